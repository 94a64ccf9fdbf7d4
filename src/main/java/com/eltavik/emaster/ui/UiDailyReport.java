/*
 * Shows and edits one member's daily work report for a chosen day: a summary, a reflection, an
 * improvement note, a mood picked from ten faces, and the list of tasks changed that day. Each
 * load starts with request 1022 for the member's month records. Its handler decides whether the
 * viewed day already has a report, then, when online, requests the report detail (1018) if there
 * is one and the day's task changes (1023) either way. The fields today, rulelessDate, memberId,
 * isReported and summaryId are shared state that the day arrows, the calendar pages and the member
 * chooser all reset before reloading. Submitting sends request 1019.
 */
package com.eltavik.emaster.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.adapter.DailyReportTaskAdapter;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.FragDailyDate;
import com.eltavik.emaster.fragment.FragDefaultDailyDate;
import com.eltavik.emaster.model.MapDaysClaendar;
import com.eltavik.emaster.model.MapDefDailyDate;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.ReportDate;
import com.eltavik.emaster.model.SubDailyDate;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiDailyReport extends BaseUi implements View.OnClickListener {

	// message error tip
	RelativeLayout errorLayout;
	TextView errorText;
	String impStr = null;
	/**
	 * True once the viewed day is known to have a saved report. It is set from the month list or
	 * after a successful submit, and cleared whenever the day or member changes.
	 */
	boolean isReported = false;
	TextView backView;
	Typeface fz;
	Typeface iconfont;
	HorizontalScrollView hScrollView;
	RadioGroup radioGroup;
	ScrollView scrollView;
	TextView toSubmit;
	TextView fzTitle, sumStr, reflectionStr, improveStr,
			dailyWorkStr, noMsg, dMemberName, moodStr;
	ImageLoader imageLoader;
	EditText workSummary, workReflection, workImprove;
	String summary = null;
	String reflection = null;
	String mSummary, mReflection;
	SimpleDateFormat dateFormat, dayFormat;
	String formatDate;
	public static final String FRAG_POS = "pos";
	/**
	 * Despite its name, today holds the day being viewed as yyyy-MM-dd and moves with navigation.
	 * maxDay keeps the real current date.
	 */
	String today, nextDay;
	public String rulelessDate;
	TextView titleDate;
	/**
	 * Mood score from 10 down to 1. The icon shown for it is moodIcons[10 - mood], so 10 maps to
	 * index 0 and 1 maps to index 9.
	 */
	int mood = 10;
	int moodPos;
	Animation inAnim, outAnim, bottomIn, bottomOut, alpTransShow,
			alpTransHide;
	LinearLayout moodLinearLayout;
	RelativeLayout moodChooseLayout;
	RelativeLayout dMemberChoose;
	TextView dailyTextView,moodTextView, sumTextView,
	refTextView;
	ImageView leftMore, rightMore;
	LinearLayout moodLayout;
	TextView moodIcon;
	TextView moodName;
	/**
	 * Ten face glyphs ordered from mood 10 to mood 1. Their order must match moodNames position
	 * for position.
	 */
	int[] moodIcons = new int[] { R.string.face_icon_10, R.string.face_icon_9,
			R.string.face_icon_8, R.string.face_icon_7, R.string.face_icon_6,
			R.string.face_icon_5, R.string.face_icon_4, R.string.face_icon_3,
			R.string.face_icon_2, R.string.face_icon_1 };
	String[] moodNames = new String[] { "大笑", "微笑", "郁闷", "擦汗", "奋斗", "无聊",
			"慵懒", "难过", "愤怒", "悲伤" };
	GridView moodList;
	boolean hasSummary = false, hasReflection = false;
	/**
	 * summaryId is the server Id of the viewed day's report. Submit sends it back so the existing
	 * record can be identified.
	 */
	String moodId = null, reflectionId = null,summaryId = null;
	String moodString = null, reflectionString = null,summString = null;
	ExpandImageView dMemberFace;
	/**
	 * Rows of the day's task changes, each with Id, Content, Progress, Increase and Edit, shared
	 * with DailyReportTaskAdapter.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	ArrayList<HashMap<String, Object>> taskList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Month records are appended here by the 1022 handler and are never cleared in this class.
	 */
	ArrayList<HashMap<String, Object>> monthList = new ArrayList<HashMap<String, Object>>();// 工作日志列表
	ListView taskListView;
	LinearLayout bottomBar;
	RelativeLayout leftLayout, rightLayout;
	TextView leftArrow, rightArrow;
	RelativeLayout toastLayout;
	TextView lefText, rightText, toastInfo;

	String memberName = User.username;
	/**
	 * Report type echoed back on submit. It is replaced by the server value when a saved report is
	 * loaded.
	 */
	int type = 0;
	public static final int TODO_TASK = 1;
	public static final int DAILYMEMBER = 2;
	public static final int COMPELETED_TASK = 3;
	public static final int CUSTODIAN_TASK = 5;
	public static final int TEAM = 10;
	public static final int PERSON = 11;
	ArrayList<String> completeReportDate = new ArrayList<String>();
	/**
	 * Launch flag read from the intent. It equals FROM_SIGN_IN when the screen was opened from
	 * sign-in.
	 */
	private int acceptedFlag = 0;
	public static final int FROM_SIGN_IN = 2000;

	public String getSummaryUrl;
	String getMonthUrl;
	DailyReportTaskAdapter dailyReportTaskAdapter;

	// new calendar time
	Calendar calendar, titleCalendar;
	Animation anim;
	View transView, calendarTransView;
	LinearLayout calendarLayout;
	TextView calendarIcon;
	TextView calendarTitle;
	int mem;
	int year;
	int monthOfYear;
	int dayOfMonth;
	ViewPager datePager;
	TextView leftArrowView, rightArrowView;

	PopupWindow dateWindow;
	CalendarAdapter calendarAdapter;
	/**
	 * Tracks whether the calendar panel is open, so the calendar icon can toggle it.
	 */
	boolean isShowing = false;

	/**
	 * Pager index of the shown month. Index 5000 is the current month, and each step of one moves
	 * a month.
	 */
	int curItemPos = 5000;
	int realMonth;
	/**
	 * Set after the calendar pager adapter and page listener are created on the first open.
	 */
	private boolean isInit = false;
	int curYear, curMonth;
	PopupWindow moodWindow;
	String chooseDate;
	String noLineDate;
	String memberId = null;
	String maxDay = "";
	String checkDay, checkNextDay, checkChooseDay;
	boolean inputIsShowing = false;
	String getReportChangeUrl;
	boolean isOver = false;
	/**
	 * Set by a member change so the next month-list result rebuilds the calendar pages.
	 */
	boolean isMemberChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_daily_report);
		fz = getFZFont();
		// Icon glyphs are drawn from this asset font. Each view showing a glyph must use it, or
		// the codes show as plain characters.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		backView = (TextView) findViewById(R.id.back);
		backView.setTypeface(iconfont);
		// 动画效果
		inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
		bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
		alpTransShow = new AlphaAnimation(0.00f, 1.00f);
		alpTransShow.setDuration(300);
		alpTransHide = new AlphaAnimation(1.00f, 0.00f);
		alpTransHide.setDuration(300);
		sumStr = (TextView) findViewById(R.id.summary_string);
		sumStr.setTypeface(fz);
		dailyWorkStr = (TextView) findViewById(R.id.daily_string);
		dailyWorkStr.setTypeface(fz);
		reflectionStr = (TextView) findViewById(R.id.reflection_string);
		reflectionStr.setTypeface(fz);
		moodStr = (TextView) findViewById(R.id.mood_string);
		moodStr.setTypeface(fz);
		improveStr = (TextView) findViewById(R.id.improve_string);
		improveStr.setTypeface(fz);
		fzTitle = (TextView) findViewById(R.id.daily_title);
		fzTitle.setTypeface(fz);
		scrollView = (ScrollView) findViewById(R.id.daily_scrollView);

		calendarIcon = (TextView) findViewById(R.id.calendar_icon);
		calendarIcon.setTypeface(iconfont);
		calendarIcon.setOnClickListener(this);
		// 动画效果
		anim = AnimationUtils.loadAnimation(this, R.anim.sliding_top);

		errorLayout = (RelativeLayout) findViewById(R.id.error_tip);
		toastLayout = (RelativeLayout) findViewById(R.id.toast_layout);
		toastInfo = (TextView) findViewById(R.id.toast_text);
		errorText = (TextView) findViewById(R.id.error_text);
		// A launch with flag FROM_SIGN_IN shows a notice banner and, after a successful submit for
		// the real current day, goes on to the attendance screen.
		acceptedFlag = getIntent().getIntExtra("flag", 0);
		if (acceptedFlag == FROM_SIGN_IN) {
			toastLayout.setVisibility(View.VISIBLE);
			toastInfo.setText(R.string.error_toast);
			toastInfo.setTextColor(getResources().getColor(R.color.black));
		}

		toSubmit = (TextView) findViewById(R.id.complete);
		toSubmit.setOnClickListener(this);
		toSubmit.setTypeface(iconfont);

		imageLoader = ImageLoaderFactory.create(this);
		dMemberChoose = (RelativeLayout) findViewById(R.id.d_member_layout);
		dMemberChoose.setOnClickListener(this);
		dMemberFace = (ExpandImageView) findViewById(R.id.d_member_face);
		dMemberName = (TextView) findViewById(R.id.d_member_name);
		// 其他成员头像获取
		if (MapExecutor.getInstance().size() > 1) {
			scrollView.setPadding(0, 100, 0, 0);
			dMemberChoose.setVisibility(View.VISIBLE);
			dMemberFace.loadImage(imageLoader, User.iconurl,
					R.drawable.address_list_down);
			dMemberName.setText(User.username);
		} else {
			dMemberChoose.setVisibility(View.GONE);
		}

		// init date
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		dayFormat = new SimpleDateFormat("yyyy-MM-dd");
		today = dayFormat.format(calendar.getTime());
		// 确定到今天的日期
		maxDay = today;
		checkDay = today;
		checkChooseDay = today;
		titleDate = (TextView) findViewById(R.id.daily_date_title);
		titleDate.setTypeface(fz);
		titleDate.setText("(" + today + ")");
		calendar.add(Calendar.DATE, 1);
		nextDay = dayFormat.format(calendar.getTime());
		checkNextDay = nextDay;
		// yyyyMMdd date
		dateFormat = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar gregorianCalendar = new GregorianCalendar(year,
				monthOfYear, dayOfMonth);
		rulelessDate = dateFormat.format(gregorianCalendar.getTime());
		ReportDate.getInstance().setchooseDate(rulelessDate);
		// get report list
		Url.getInstance().setUserId(C.userId);
		// Initial task-change URL with page size 20. The 1022 handler replaces it with a 100-row
		// version before it is used.
		getReportChangeUrl = C.api.getReportChange
				+ Url.getInstance().getUserId() + "?start=" + today + "&end="
				+ nextDay + "&p=1&s=" + 20;
		taskListView = (ListView) findViewById(R.id.daily_list);
		noMsg = (TextView) findViewById(R.id.no_msg);
		noMsg.setTypeface(fz);
		workSummary = (EditText) findViewById(R.id.work_summary);
		workSummary.setTypeface(fz);
		workReflection = (EditText) findViewById(R.id.work_reflection);
		workReflection.setTypeface(fz);
		workImprove = (EditText) findViewById(R.id.work_improve);
		workImprove.setTypeface(fz);
		memberId = Url.getInstance().getUserId();
		getSummaryUrl = C.api.getSummary + memberId + rulelessDate;
		getMonthUrl = C.api.getMonth + memberId + "?date=" + today
				+ "&type=" + 0;

		// Without a connection the error tip stays visible and nothing loads until the user
		// navigates.
		if (isOnLine()) {
			errorLayout.setVisibility(View.GONE);
			showLoadBar();
			doTaskAsync(1022, getMonthUrl, 0);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
		}

		ReportDate.getInstance().setchooseDate(rulelessDate);
		ReportDate.getInstance().settoday(today);

		moodIcon = (TextView) findViewById(R.id.mood_icon);
		moodIcon.setText(moodIcons[0]);
		moodIcon.setTypeface(iconfont);
		moodIcon.setOnClickListener(this);

		bottomBar = (LinearLayout) findViewById(R.id.daily_bottom_bar);
		bottomBar.setVisibility(View.VISIBLE);

		leftLayout = (RelativeLayout) findViewById(R.id.last_day_layout);
		rightLayout = (RelativeLayout) findViewById(R.id.next_day_layout);
		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);

		leftArrow = (TextView) findViewById(R.id.last_day_icon);
		rightArrow = (TextView) findViewById(R.id.next_day_icon);
		leftArrow.setTypeface(iconfont);
		rightArrow.setTypeface(iconfont);
		lefText = (TextView) findViewById(R.id.last_day_text);
		rightText = (TextView) findViewById(R.id.next_day_text);
		lefText.setTypeface(fz);
		rightText.setTypeface(fz);

		transView = findViewById(R.id.dialy_mood_trans_view);
		transView.setOnClickListener(this);

		// calendar
		calendarLayout = (LinearLayout) findViewById(R.id.pull_clendar_layout);

		calendarTransView = findViewById(R.id.daily_calendar_trans_view);
		calendarTransView.setOnClickListener(this);

		datePager = (ViewPager) findViewById(R.id.daily_clendar_viewPager);
		int screenWidth = AppUtil.getScreenWidth(UiDailyReport.this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) datePager
				.getLayoutParams();
		// Sizes the pager for six rows of square day cells. For example, a 1080-pixel width gives
		// (1080 - 40) / 7 = 148 per cell by integer division, so 888 pixels.
		params.height = (screenWidth - 40) / 7 * 6;
		datePager.setLayoutParams(params);

		leftArrowView = (TextView) findViewById(R.id.daily_left_arrow);
		rightArrowView = (TextView) findViewById(R.id.daily_right_arrow);
		leftArrowView.setTypeface(iconfont);
		rightArrowView.setTypeface(iconfont);
		leftArrowView.setOnClickListener(this);
		rightArrowView.setOnClickListener(this);

		calendarTitle = (TextView) findViewById(R.id.daily_calendar_title);
		titleCalendar = Calendar.getInstance();
		// The offset is 0 here, so the title starts on the current month.
		titleCalendar.add(Calendar.MONTH, curItemPos - 5000);
		curYear = titleCalendar.get(Calendar.YEAR);
		curMonth = titleCalendar.get(Calendar.MONTH) + 1;
		calendarTitle.setText(curYear + "年" + curMonth + "月");
		// The month is zero-padded: month 3 gives "03", month 11 stays "11". chooseDate gets a
		// hyphen and noLineDate does not.
		chooseDate = curYear + "-"
				+ (curMonth < 10 ? ("0" + curMonth) : curMonth);
		noLineDate = curYear + "" + (curMonth < 10 ? ("0" + curMonth) : curMonth);

		// mood chooser

		moodLinearLayout = (LinearLayout) findViewById(R.id.mood_linear);
		moodChooseLayout = (RelativeLayout) findViewById(R.id.mood_choose_layout);
		moodChooseLayout.setOnClickListener(this);
		moodList = (GridView) findViewById(R.id.mood_list);
		moodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Equivalent to 10 - position, so the first face gives mood 10 and the tenth gives
				// mood 1.
				mood = 9 - position + 1;
				moodIcon.setText(moodIcons[position]);
				moodList.setSelection(position);
				moodLinearLayout.setVisibility(View.GONE);
				moodLinearLayout.startAnimation(bottomOut);
			}
		});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.complete:
			// Only text that passes AppUtil.isEntityString goes into the request. Mood, member,
			// name, type, status 0 and the viewed day are always sent.
			summString = workSummary.getText().toString();
			reflectionString = workReflection.getText().toString();
			String impString = workImprove.getText().toString();
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (AppUtil.isEntityString(summString)) {
				map.put("Content", summString);
			}
			if (AppUtil.isEntityString(reflectionString)) {
				map.put("SelfQuestioning", reflectionString);
			}
			if (AppUtil.isEntityString(impString)) {
				map.put("AdvanceDefeat", impString);
			}
			map.put("Mood", mood);
			map.put("Member", memberId);
			map.put("MemberName", memberName);
			map.put("Type", type);
			map.put("Status", 0);
			map.put("DateTime", today);

			// A summary is required. Without one only a toast is shown and nothing is sent.
			if (!AppUtil.isEntityString(summString)) {
				toast("请填写总结");
			} else {
				// The chosen date is refreshed from rulelessDate so the URL suffix is the viewed
				// day.
				ReportDate.getInstance().setchooseDate(rulelessDate);
				if (isReported) {
					showLoadBar();
					// An existing report's Id is added so the server receives the same record.
					// Both branches post to the same URL.
					map.put("Id", summaryId);
					doTaskAsync(1019,
							C.api.workSummary
									+ C.userId
									+ ReportDate.getInstance().getchooseDate(),
							map, 1);
				} else {
					showLoadBar();
					doTaskAsync(1019,
							C.api.workSummary
									+ C.userId
									+ ReportDate.getInstance().getchooseDate(),
							map, 1);

				}

			}
			break;
		case R.id.calendar_icon:
			// An open mood panel is closed first by simulating a tap on its backdrop.
			if (transView != null && transView.isShown()) {
				transView.performClick();
			}
			calendarLayout.setVisibility(View.VISIBLE);
			if (isShowing == true) {
				isShowing = false;
				calendarLayout.startAnimation(outAnim);
				calendarLayout.setVisibility(View.GONE);
				calendarTransView.startAnimation(alpTransHide);
				calendarTransView.setVisibility(View.GONE);
				calendarTransView.startAnimation(alpTransHide);
			} else {
				isShowing = true;
				calendarLayout.startAnimation(inAnim);
				calendarLayout.setVisibility(View.VISIBLE);
				calendarTransView.startAnimation(alpTransShow);
				calendarTransView.setVisibility(View.VISIBLE);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) calendarLayout
						.getLayoutParams();
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				calendarLayout.setLayoutParams(params);

				// The pager adapter is built on the first open only. It starts at index 5000, the
				// current month.
				if (isInit == false) {
					calendarAdapter = new CalendarAdapter(
							getSupportFragmentManager());
					datePager.setAdapter(calendarAdapter);
					datePager.setCurrentItem(5000);
					datePager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageSelected(int arg0) {

									// The title month is recomputed from the page index. Page
									// 4998, for example, shows the month two before the current
									// one.
									titleCalendar = Calendar.getInstance();
									titleCalendar.add(Calendar.MONTH,
											arg0 - 5000);
									curYear = titleCalendar.get(Calendar.YEAR);
									curMonth = titleCalendar
											.get(Calendar.MONTH) + 1;
									calendarTitle.setText(curYear + "年"
											+ curMonth + "月");
									chooseDate = curYear
											+ "-"
											+ (curMonth < 10 ? ("0" + curMonth)
													: curMonth);
									noLineDate = curYear
											+ ""
											+ (curMonth < 10 ? ("0" + curMonth)
													: curMonth);

								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {

								}

								@Override
								public void onPageScrollStateChanged(int arg0) {

								}
							});
					isInit = true;
				}
			}
			break;
		case R.id.mood_icon:
			// A fresh adapter is set on each open, so the highlighted face follows the current
			// mood.
			MoodAdapter moodAdapter = new MoodAdapter(UiDailyReport.this);
			moodList.setAdapter(moodAdapter);
			moodLinearLayout.setVisibility(View.VISIBLE);
			moodLinearLayout.startAnimation(bottomIn);
			TextView moodTitle = (TextView) findViewById(R.id.daily_mood_text);
			moodTitle.setTypeface(fz);
			TextView cancleView = (TextView) findViewById(R.id.daily_mood_cancle);
			cancleView.setTypeface(fz);
			cancleView.setOnClickListener(this);
			transView.setVisibility(View.VISIBLE);
			transView.startAnimation(alpTransShow);
			break;
		case R.id.last_day_layout:
			// Moving back one day resets the fields, task list and mood, then reloads from the
			// month list for the new day.
			today = getLastDay(today);
			rulelessDate = getRulelessDate(today);
			titleDate.setText("(" + today + ")");

			isOver = false;
			isReported = false;
			list.clear();
			AppUtil.setListViewHeightBasedOnChildren(taskListView);
			taskList.clear();
			if (dailyReportTaskAdapter != null) {
				dailyReportTaskAdapter.notifyDataSetChanged();
			}
			workReflection.setText("");
			workSummary.setText("");
			workImprove.setText("");
			mood = 10;
			moodIcon.setText(moodIcons[0]);
			AppUtil.setListViewHeightBasedOnChildren(taskListView);
			showLoadBar();
			getMonthUrl = C.api.getMonth + memberId + "?date="
					+ today + "&type=" + 0;
			doTaskAsync(1022, getMonthUrl, 0);
			break;
		case R.id.next_day_layout:
			today = getNextDay(today);
			// Moving forward is refused past maxDay. The day is stepped back again, so today stays
			// at the real date.
			if (compareDate(maxDay, today) == true) {
				toast("已到尽头");
				today = getLastDay(today);
				isOver = true;
			} else {
				rulelessDate = getRulelessDate(today);
				titleDate.setText("(" + today + ")");
				isReported = false;
				list.clear();
				AppUtil.setListViewHeightBasedOnChildren(taskListView);
				taskList.clear();
				if (dailyReportTaskAdapter != null) {
					dailyReportTaskAdapter.notifyDataSetChanged();
				}
				workReflection.setText("");
				workSummary.setText("");
				workImprove.setText("");
				mood = 10;
				moodIcon.setText(moodIcons[0]);
				AppUtil.setListViewHeightBasedOnChildren(taskListView);
				showLoadBar();
				getMonthUrl = C.api.getMonth + memberId + "?date="
						+ today + "&type=" + 0;
				doTaskAsync(1022, getMonthUrl, 0);
			}
			break;
		case R.id.d_member_layout:
			intent = new Intent(this, UiMemberChoice.class);
			startActivityForResult(intent, DAILYMEMBER);
			break;
		case R.id.dialy_mood_trans_view:
			moodLinearLayout.setVisibility(View.GONE);
			moodLinearLayout.startAnimation(bottomOut);
			transView.setVisibility(View.GONE);
			transView.startAnimation(alpTransHide);
			break;
		case R.id.daily_calendar_trans_view:
			isShowing = false;
			calendarLayout.startAnimation(outAnim);
			calendarLayout.setVisibility(View.GONE);
			calendarTransView.startAnimation(alpTransHide);
			calendarTransView.setVisibility(View.GONE);
			break;
		case R.id.daily_mood_cancle:
			moodLinearLayout.setVisibility(View.GONE);
			moodLinearLayout.startAnimation(bottomOut);
			transView.setVisibility(View.GONE);
			transView.startAnimation(alpTransHide);
			break;
		// Paging left has no lower limit here. Paging right only moves the pager while the index
		// stays at or below 5000, the current month.
		case R.id.daily_left_arrow:
			curItemPos--;
			datePager.setCurrentItem(curItemPos, true);
			break;
		case R.id.daily_right_arrow:
			curItemPos++;
			if (curItemPos <= 5000) {
				datePager.setCurrentItem(curItemPos, true);
			}
			break;
		}
	}

	/**
	 * Parses a yyyy-MM-dd day, subtracts one day, and rebuilds the string from its parts. It then
	 * parses and formats again to restore zero padding, so day 9 becomes "09", and the first of a
	 * month becomes the last day of the month before.
	 */
	public String getLastDay(String date) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(s.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, -1);
		String lastDay = c.get(Calendar.YEAR) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		try {
			lastDay = s.format(s.parse(lastDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lastDay;
	}

	/**
	 * Same steps as getLastDay but adds one day, so the last day of a month rolls into the first
	 * of the next.
	 */
	public String getNextDay(String date) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			c.setTime(s.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, +1);
		String lastDay = c.get(Calendar.YEAR) + "-"
				+ (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		try {
			lastDay = s.format(s.parse(lastDay));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lastDay;
	}

	/**
	 * Strips the hyphens, turning yyyy-MM-dd into yyyyMMdd.
	 */
	public String getRulelessDate(String date) {
		String ruleDate = date.replace("-", "");
		return ruleDate;
	}

	/**
	 * Returns true only when newDate is strictly later than todayDate. The same day or an earlier
	 * day returns false, which is what the future-date checks rely on.
	 */
	public boolean compareDate(String todayDate, String newDate) {
		boolean isOver;
		long todayDateL = 0;
		long newDateL = 0;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			todayDateL = s.parse(todayDate).getTime();
			newDateL = s.parse(newDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (todayDateL >= newDateL) {
			isOver = false;
		} else {
			isOver = true;
		}
		return isOver;
	}

	/**
	 * True only when both yyyy-MM-dd strings parse to the same instant, meaning the same calendar
	 * day.
	 */
	public boolean isToday(String oldToday, String newToday) {
		boolean isOver;
		long todayDateL = 0;
		long newDateL = 0;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			todayDateL = s.parse(oldToday).getTime();
			newDateL = s.parse(newToday).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (todayDateL == newDateL) {
			isOver = true;
		} else {
			isOver = false;
		}
		return isOver;
	}

	/**
	 * Builds the task-change URL for a start and end day with a page size of 20.
	 */
	public void setReportChangeUrl(String checkDay, String checkNextDay) {
		getReportChangeUrl = C.api.getReportChange + memberId
				+ "?start=" + checkDay + "&end=" + checkNextDay + "&p=1&s="
				+ 20;
	}

	public String getReportChangeUrl() {
		return getReportChangeUrl;
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		JSONObject jsonObj, jsonContent;
		JSONArray jsonArray;
		switch (taskId) {
		case 1018: // summary detail
			hideLoadBar();
			try {
				jsonObj = new JSONObject(result);
				if (jsonObj.getBoolean("Flag")) {
					try {
						jsonContent = jsonObj.getJSONObject("Content");
						try {
							summary = jsonContent.getString("Content");
							if (AppUtil.isEntityString(summary)) {
								// Saved text is rendered through Html.fromHtml, so the server may
								// return markup in these fields.
								workSummary.setText(Html.fromHtml(summary));
							}
							reflection = jsonContent
									.getString("SelfQuestioning");
							if (AppUtil.isEntityString(reflection)) {
								workReflection.setText(Html
										.fromHtml(reflection));
							}
							impStr = jsonContent.getString("AdvanceDefeat");
							if (AppUtil.isEntityString(impStr)) {
								workImprove.setText(Html.fromHtml(impStr));
							}
							// The mood must lie between 1 and 10 for the icon index below. An
							// empty value falls back to 10.
							mood = jsonContent.getInt("Mood");
							if (AppUtil.isEmptyInt(mood)) {
								mood = 10;// default
							}
							moodIcon.setText(moodIcons[10 - mood]);
							// Member name and type are kept so a later submit sends the same
							// values back.
							memberName = jsonContent.getString("MemberName");
							type = jsonContent.getInt("Type");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
					}
				} else {
					toast("请求失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1019: // submit work summary
			hideLoadBar();
			try {
				jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				// On failure the server's Content is shown as the message. On success Content is
				// an object carrying the new report's Id.
				if (!flag) {
					String content = jsonObj.getString("Content");
					toast(content);
				} else {
					jsonContent = jsonObj.getJSONObject("Content");
					if (flag) {
						toast("提交成功");
						isReported = true;
						// Storing the Id makes the next submit carry it, so it targets the same
						// report.
						summaryId = jsonContent.getString("Id");
						// The hand-off to attendance happens only when launched from sign-in and
						// the saved day equals maxDay, the real current date.
						if (acceptedFlag == FROM_SIGN_IN
								&& isToday(maxDay, today)) {
							Intent intentAttendance = new Intent(UiDailyReport.this,
									FragAttendance.class);
							intentAttendance.putExtra("flag", FROM_SIGN_IN);
							startActivity(intentAttendance);
							finish();
							overridePendingTransition(
									R.anim.move_right_in_activity,
									R.anim.move_left_out_activity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			break;
		case 1020:
			hideLoadBar();
			try {
				jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				jsonContent = jsonObj.getJSONObject("Content");
				if (flag) {
					toast("提交成功");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1021:
			hideLoadBar();
			try {
				jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				jsonContent = jsonObj.getJSONObject("Content");
				if (flag) {
					toast("提交成功");
					// The returned Id is kept in moodId.
					moodId = jsonContent.getString("Id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1022: // month report list
			try {
				jsonObj = new JSONObject(result);
				boolean flag = jsonObj.getBoolean("Flag");
				if (!flag) {
					String str = jsonObj.getString("Content");
					toast(str);
					hideLoadBar();
					break;
				}
				// The month-record singletons are cleared before refilling, so only this
				// response's entries remain.
				jsonArray = jsonObj.getJSONArray("Content");
				MapDaysClaendar.getInstance().clear();
				MapDefDailyDate.getInstance().clear();
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						SubDailyDate sum = new SubDailyDate();
						// dialy record
						String date = jsonObject.getString("DateTime").substring(0, 10);
						String id = jsonObject.getString("Id");
						int status = jsonObject.getInt("Status");
						map.put("Id", id);
						map.put("date", date);
						monthList.add(map);
						sum.setPos(dateToPos(date));
						sum.setStatus(status);
						// Entries are keyed by their index in the response, each holding its
						// calendar grid position and status.
						MapDefDailyDate.getInstance().put(i, sum);
						// A record dated on the viewed day marks it as reported and supplies the
						// Id used for loading and resubmitting.
						if (date.equals(today)) {
							isReported = true;
							summaryId = id;
						}
					}
				}
				
				Calendar endCalendar = Calendar.getInstance();
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				try {
					endCalendar.setTime(s.parse(today));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				endCalendar.add(Calendar.DAY_OF_MONTH, +1);
				String endDay = dayFormat.format(endCalendar.getTime());
				// The task-list range is the viewed day up to the following day and asks for up
				// to 100 rows.
				getReportChangeUrl = C.api.getReportChange + memberId + "?start=" + today + "&end="
						+ endDay + "&p=1&s=100";
				Log.e("getReportChangeUrl--11",getReportChangeUrl);
				// A reported day loads both the saved text (1018) and the task changes (1023).
				// Otherwise only the task changes are fetched.
				if (isReported) {
					if(isOnLine()){
						errorLayout.setVisibility(View.GONE);
						getSummaryUrl = C.api.getSummary + memberId + rulelessDate;
						doTaskAsync(1018, getSummaryUrl, 0);
						doTaskAsync(1023, getReportChangeUrl, 0);
					}else{
						errorLayout.setVisibility(View.VISIBLE);
					}
					
				}else{
					isReported = false;
					if(isOnLine()){
						errorLayout.setVisibility(View.GONE);
						doTaskAsync(1023, getReportChangeUrl,0);
					}else{
						errorLayout.setVisibility(View.VISIBLE);
					}					
				}
				
				// After a member change the calendar pages are rebuilt from the fresh records and
				// the pager returns to the current month.
				if ((calendarAdapter != null) && isMemberChanged) {
					isMemberChanged = false;
					calendarAdapter.notifyDataSetChanged();
					datePager.setCurrentItem(5000);
				}
				
			} catch (JSONException e) {
				toast("解析异常");
			}
			break;
		case 1023: // report change task list
			Log.e("ReportChange",result);
			hideLoadBar();
			// Visibility is reset first, and the no-data message is shown again only when the list
			// comes back empty.
			noMsg.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);

			try {
				jsonObj = new JSONObject(result);
				if (jsonObj.getBoolean("Flag")) {
					try {
						jsonArray = jsonObj.getJSONArray("Content");
						if (jsonArray.length() == 0) {
							noMsg.setVisibility(View.VISIBLE);
							list.clear();
							if (dailyReportTaskAdapter != null) {
								dailyReportTaskAdapter.notifyDataSetChanged();
							}
							AppUtil.setListViewHeightBasedOnChildren(taskListView);
						} else {
							list.clear();
							noMsg.setVisibility(View.GONE);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("Id", json.getString("Id"));
								map.put("Content", json.getString("Content"));
								map.put("Progress", json.getInt("Progress"));
								map.put("Increase", json.getInt("Increase"));
								map.put("Edit", json.getInt("Edit"));
								list.add(map);
							}
							
							// A new adapter is created on every load and the click listener reads
							// from the shared list by position.
							dailyReportTaskAdapter =new DailyReportTaskAdapter(UiDailyReport.this, list);
							taskListView.setAdapter(dailyReportTaskAdapter);
							AppUtil.setListViewHeightBasedOnChildren(taskListView);
							taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											Intent intent = new Intent(UiDailyReport.this, UiTaskDetails.class);
											// Opens the task detail screen with the row's Id, its
											// position, and isSubTask set to 100.
											intent.putExtra("taskId", list.get(position).get("Id").toString());
											intent.putExtra("position", position);
											intent.putExtra("isSubTask", 100);
											startActivity(intent);
											overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			
										}
								});
						}
						
					} catch (JSONException e) {
						
					}

				} else {
					toast("请求失败");
				}
			} catch (JSONException e) {
				
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DAILYMEMBER && resultCode == RESULT_OK) {
			if (data != null) {
				list.clear();
				taskList.clear();
				workSummary.setText("");
				workReflection.setText("");
				workImprove.setText("");
				mood = 10;
				moodIcon.setText(moodIcons[0]);
				isMemberChanged = true;
				isReported = false;
				summaryId = null;
				// The returned position indexes MapExecutor, the same collection the member
				// chooser appears to list.
				int pos = data.getIntExtra("pos", 0);
				SubExecutor member = MapExecutor.getInstance().get(pos);
				memberId = member.getId();
				if (memberId.equals(User.userid)) {
					workSummary.setEnabled(true);
					workReflection.setEnabled(true);
					workImprove.setEnabled(true);
					moodIcon.setClickable(true);
					toSubmit.setVisibility(View.VISIBLE);
				} else {
					workImprove.setEnabled(false);
					workSummary.setEnabled(false);
					workReflection.setEnabled(false);
					moodIcon.setClickable(false);
					toSubmit.setVisibility(View.INVISIBLE);
				}
				String name = member.getName();
				memberName = name;
				dMemberFace.loadImage(imageLoader, member.getHeader(),
						R.drawable.address_list_down);
				dMemberName.setText(name);
				// The Url singleton's user id is switched to the chosen member for later requests.
				Url.getInstance().setUserId(memberId);
				getMonthUrl = C.api.getMonth + memberId + "?date="
						+ today + "&type=" + 0;
				if(isOnLine()){
					errorLayout.setVisibility(View.GONE);
					showLoadBar();
					doTaskAsync(1022, getMonthUrl, 0);
				}else{
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void forBack(View view) {
		finish();
	}

	/**
	 * Grid adapter for the ten mood faces. The face matching the current mood is drawn in blue and
	 * the rest in gray.
	 */
	class MoodAdapter extends BaseAdapter {
		Context context;

		public MoodAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return moodIcons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_mood, null);
				holder.holderMoodIcon = (TextView) convertView
						.findViewById(R.id.grid_mood_icon);
				holder.holderMoodName = (TextView) convertView
						.findViewById(R.id.grid_mood_name);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.gridview_layout_mood);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			int screenWidth = AppUtil.getScreenWidth(UiDailyReport.this);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout
					.getLayoutParams();
			// Each cell is one fifth of the screen width tall, for example 216 pixels on a
			// 1080-pixel screen.
			params.height = screenWidth / 5;
			holder.layout.setLayoutParams(params);
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a face sets the mood to 10 - position and closes the panel and its
					// backdrop.
					mood = 10 - position;
					moodIcon.setText(moodIcons[position]);
					moodList.setSelection(position);
					moodLinearLayout.setVisibility(View.GONE);
					moodLinearLayout.startAnimation(bottomOut);
					transView.setVisibility(View.GONE);
					transView.setAnimation(alpTransHide);
				}
			});
			holder.holderMoodIcon.setText(moodIcons[position]);
			holder.holderMoodIcon.setTypeface(iconfont);

			holder.holderMoodName.setText(moodNames[position]);
			holder.holderMoodName.setTypeface(fz);
			// position == 10 - mood picks the current face, for example mood 8 highlights position
			// 2.
			if (position == 10 - mood) {
				holder.holderMoodIcon.setTextColor(getResources().getColor(
						R.color.blue_2));
				holder.holderMoodName.setTextColor(getResources().getColor(
						R.color.blue_2));
			} else {
				holder.holderMoodIcon.setTextColor(getResources().getColor(
						R.color.item_gray_1));
				holder.holderMoodName.setTextColor(getResources().getColor(
						R.color.item_gray_1));
			}

			return convertView;
		}

		class Holder {
			TextView holderMoodIcon;
			TextView holderMoodName;
			LinearLayout layout;
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected.
	 */
	public boolean isOnLine() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Month pages for the calendar. Index 5000 is the current month and lower indexes go back one
	 * month each, so 5001 pages allow no future months.
	 */
	public class CalendarAdapter extends FragmentStatePagerAdapter {

		public CalendarAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which the
			// member-change refresh relies on.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			if (position == 5000) {
				FragDefaultDailyDate defaultDate = new FragDefaultDailyDate(
						new FragDefaultDailyDate.OnDefChooseListener() {
							@Override
							public void onDefChoose(String date) {
								// The day arrives as text and is zero-padded: 7 becomes "07". It
								// is appended to chooseDate for yyyy-MM-dd and to noLineDate for
								// yyyyMMdd.
								int theDay = Integer.valueOf(date);
									String chooseNewDate = chooseDate + "-"
											+ ((theDay < 10)? ("0" + theDay) : theDay);
									// Only the current month's page needs this check, because its
									// later days are in the future relative to maxDay.
									if(compareDate(maxDay, chooseNewDate) == true){
										toast("不可查看未来日期");
									}else{
									today = chooseNewDate;
									rulelessDate = noLineDate
											+ ((theDay < 10)? ("0" + theDay) : theDay);
										titleDate.setText("(" + today + ")");
										isReported = false;
										list.clear();
										AppUtil.setListViewHeightBasedOnChildren(taskListView);
										taskList.clear();
										if (dailyReportTaskAdapter != null) {
											dailyReportTaskAdapter.notifyDataSetChanged();
										}
										workReflection.setText("");
										workSummary.setText("");
										workImprove.setText("");
										mood = 10;
										moodIcon.setText(moodIcons[0]);
										AppUtil.setListViewHeightBasedOnChildren(taskListView);
		
										showLoadBar();
										// This page requests the month list with the yyyy-MM
										// month, while past-month pages send the full chosen day.
										getMonthUrl = C.api.getMonth
												+ memberId + "?date=" + chooseDate + "&type="
												+ 0;
										Log.e("getMonth",getMonthUrl);
										checkChooseDay = chooseNewDate;
										checkNextDay = getNextDay(chooseNewDate);
										doTaskAsync(1022, getMonthUrl, 0);

										isShowing = false;
										calendarLayout.startAnimation(outAnim);
										calendarLayout.setVisibility(View.GONE);
										calendarTransView.setAnimation(alpTransHide);
										calendarTransView
												.setVisibility(View.GONE);
										calendarTransView
												.setAnimation(alpTransHide);										
									}
								}
								
						});
				fragment = defaultDate;
				Bundle b = new Bundle();
				b.putString(FRAG_POS, "" + position);
				defaultDate.setArguments(b);
			} else {
				FragDailyDate otherFragDailyDate = new FragDailyDate(
						new FragDailyDate.OnChooseListener() {
							@Override
							public void onChoose(String date) {
								int theDay = Integer.valueOf(date);
	
									String dateSelected = chooseDate + "-"
											+ ((theDay < 10) ? ("0" + theDay) : theDay);
									today = dateSelected;
									rulelessDate = noLineDate
											+ ((theDay < 10) ? ("0" + theDay) : theDay);
									titleDate.setText("(" + dateSelected + ")");
									isReported = false;
									list.clear();
									AppUtil.setListViewHeightBasedOnChildren(taskListView);
									taskList.clear();
									if (dailyReportTaskAdapter != null) {
										dailyReportTaskAdapter.notifyDataSetChanged();
									}
									workReflection.setText("");
									workSummary.setText("");
									workImprove.setText("");
									mood = 10;
									moodIcon.setText(moodIcons[0]);
									AppUtil.setListViewHeightBasedOnChildren(taskListView);
									showLoadBar();
									getMonthUrl = C.api.getMonth
											+ memberId + "?date=" + dateSelected + "&type=" + 0;
									Log.e("getMonth-Other",getMonthUrl);
									checkChooseDay = dateSelected;
									checkNextDay = getNextDay(dateSelected);
									doTaskAsync(1022, getMonthUrl, 0);
									isShowing = false;
									calendarLayout.startAnimation(outAnim);
									calendarLayout.setVisibility(View.GONE);
									calendarTransView.setAnimation(alpTransHide);
									calendarTransView.setVisibility(View.GONE);
									calendarTransView.setAnimation(alpTransHide);
								}
								
						});
				Bundle b = new Bundle();
				b.putString(FRAG_POS, "" + position);
				otherFragDailyDate.setArguments(b);
				fragment = otherFragDailyDate;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5001;
		}
	}

	/**
	 * Maps a day to a slot in a month grid: its day of month plus an offset of AppUtil.getWeek for
	 * the first of the current month, minus one. With an offset of 3, the 5th gives 5 + 3 - 1 = 7.
	 * The offset always comes from the current month, whatever month the date is in.
	 */
	public int dateToPos(String date) {
		int pos = 0;
		Calendar c = Calendar.getInstance();
		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;
		String formatDate = curYear + "-" + curMonth + "-01";
		int firstDayOfMonth = AppUtil.getWeek(formatDate) - 1;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			try {
				c.setTime(s.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			pos = c.get(Calendar.DAY_OF_MONTH) + firstDayOfMonth - 1;
		} catch (android.net.ParseException e) {
			e.printStackTrace();
		}
		return pos;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dailyReportTaskAdapter != null) {
			dailyReportTaskAdapter.notifyDataSetChanged();
		}
	}

}
