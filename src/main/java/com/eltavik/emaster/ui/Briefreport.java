/*
 * Shows a brief report screen: task, approval and customer-activity counts for one team member
 * over a chosen day, week or month. onCreate wires the views, then starts two requests for today
 * with task ids 1042 and 1043, and onTaskComplete routes each reply by its id into its block of
 * number views. A pull-down calendar holds two paged views, a day grid and a month grid. Their
 * pick listeners, the day/week/month radio group and the member picker all build a start and end
 * date and send both requests again. cusState, curYear and curMonth, memberId and the saved range
 * strings are shared by all of these.
 */
package com.eltavik.emaster.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.BriefreportDateFragment;
import com.eltavik.emaster.fragment.BriefreportMonthDate;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

//简报
public class Briefreport extends BaseUi implements View.OnClickListener {

	/**
	 * Bundle key under which each calendar page fragment gets its page index, stored as a string.
	 */
	public static final String FRAG_POS = "pos";

	/**
	 * Request code for the member picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	public static final int BRIEFTMEMBER = 40;

	TextView briefBackIc;
	TextView calendarIc;

	TextView oaNewTask;
	TextView oaCompleteTask;
	TextView oaUncompleteTask;
	TextView oaApprove;
	TextView crmNewCustom;
	TextView crmNewContacts;
	TextView crmCustomFollowUp;
	TextView crmNewChance;
	TextView crmNewContract;

	TextView lastDateIc;
	TextView nextDateIc;
	TextView dateRangeView;

	RelativeLayout memberLayout;
	TextView memberName;
	ExpandImageView memberFace;
	ImageLoader imageLoader;
	View memberDivider;

	BriefCalendarAdapter adapter;
	BriefCalendarMonthAdapter monthAdapter;

	Calendar titleCalendar;
	TextView calendarTitle;

	LinearLayout calendarLayout;
	LinearLayout weekTipsLayout;

	TextView rightArrowView;
	TextView leftArrowView;

	ViewPager datePager;
	ViewPager monthPager;

	Animation inAnim;
	Animation outAnim;
	Animation alpTransShow;
	Animation alpTransHide;
	Animation bottomIn;
	Animation bottomOut;

	View calendarTransView;
	View transView;

	Typeface iconfont;

	/**
	 * Current range mode, one of DAY_CHOOSE, WEEK_CHOOSE or MONTH_CHOOSE; it starts at 1, day
	 * mode, before any radio button is pressed.
	 */
	int cusState = 1;

	int curYear;
	int curMonth;
	int curDay;
	int recentYear;
	int recentMonth;

	/**
	 * Page index shared by both pagers' arrow buttons. Page 5000 is the present, and each step
	 * down is one page further back.
	 */
	int curItemPos = 5000;

	/**
	 * True while the pull-down calendar is open. The calendar icon uses it to choose between
	 * opening and closing.
	 */
	boolean isShowing = false;
	int calendarLayoutHeight;
	private boolean isInit = false;

	RadioGroup radioGroup;
	RadioButton radioDayBtn;
	RadioButton radioWeekBtn;
	RadioButton radioMonthBtn;

	String memberId;
	String chooseDate;
	String todayStr;
	/**
	 * Start of the last single-day pick, seeded with today in initCalendar. The member picker
	 * falls back to it when no other range is saved.
	 */
	String newChooseDate;
	String rangeDate;
	String startDateStr;
	String endDateStr;
	String startMonthDate;
	String endMonthDate;
	String maxDay;
	String monthDate;
	String noLineDate;
	String singleDate;
	String rangeDateStart;
	String rangeDateEnd;
	String rangeDateStartStr;
	String rangeDateEndStr;

	String curDateStr;
	TextView radioBtnTip;

	/**
	 * Values stored in cusState; the calendar pick listeners and onActivityResult compare against
	 * them.
	 */
	public static final int DAY_CHOOSE = 1;
	public static final int WEEK_CHOOSE = 2;
	public static final int MONTH_CHOOSE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_briefreport);

		// The order matters: init finds dateRangeView, which initCalendar writes to, and
		// initCalendar creates the pagers, week tips and animations that initBottomBtn's listener
		// uses.
		init();
		initCalendar();
		initBottomBtn();

		checkTeamMembers();
	}

	/**
	 * Sets up the member row. Tapping it opens the member picker; the row shows the logged-in
	 * user's face and name only when MapExecutor holds more than one member.
	 */
	private void checkTeamMembers() {
		memberLayout = (RelativeLayout) findViewById(R.id.brief_member_layout);
		memberDivider = findViewById(R.id.member_divider);
		memberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Briefreport.this,
						UiMemberChoice.class);
				startActivityForResult(intent, BRIEFTMEMBER);
			}
		});
		imageLoader = ImageLoaderFactory.create(this);
		memberName = (TextView) findViewById(R.id.brieft_member_name);
		memberFace = (ExpandImageView) findViewById(R.id.brieft_member_face);
		// With one member or none, the name and divider are hidden, so the report stays on the
		// logged-in user.
		if (MapExecutor.getInstance().size() > 1) {
			memberLayout.setVisibility(View.VISIBLE);
			memberDivider.setVisibility(View.VISIBLE);
			memberFace.loadImage(imageLoader, User.iconurl,
					R.drawable.address_list_down);
			memberName.setText(User.username);
		} else {
			memberName.setVisibility(View.GONE);
			memberDivider.setVisibility(View.GONE);
		}
	}

	// 初始化bottombtn
	private void initBottomBtn() {
		// Finds the day/week/month radio buttons and installs the listener that swaps between the
		// date pager and the month pager.
		radioGroup = (RadioGroup) findViewById(R.id.brief_date_choose);
		radioDayBtn = (RadioButton) findViewById(R.id.day_btn);
		radioWeekBtn = (RadioButton) findViewById(R.id.week_btn);
		radioMonthBtn = (RadioButton) findViewById(R.id.month_btn);
		monthPager = (ViewPager) findViewById(R.id.brief_month_viewPager);
		radioBtnTip = (TextView) findViewById(R.id.radio_btn_tip);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.day_btn:
							// Leaving month mode has to hide the month pager and bring back the
							// week-day header and the date pager. Switching between day and week
							// only fades the date pager in again.
							if (cusState == MONTH_CHOOSE) { // weekTips显示
								weekTipsLayout.setVisibility(View.VISIBLE);
								weekTipsLayout.startAnimation(inAnim);
								monthPager.setVisibility(View.GONE);
								monthPager.startAnimation(alpTransHide);
								datePager.setVisibility(View.VISIBLE);
								datePager.startAnimation(inAnim);
							} else {
								datePager.setVisibility(View.VISIBLE);
								datePager.startAnimation(alpTransShow);
							}
							radioBtnTip.setText(R.string.radio_btn_tip_other);
							cusState = DAY_CHOOSE;
							break;
						case R.id.week_btn:
							if (cusState == MONTH_CHOOSE) { // weekTips显示
								weekTipsLayout.setVisibility(View.VISIBLE);
								weekTipsLayout.startAnimation(inAnim);
								monthPager.setVisibility(View.GONE);
								monthPager.startAnimation(bottomOut);
								datePager.setVisibility(View.VISIBLE);
								datePager.startAnimation(inAnim);
							} else {
								datePager.setVisibility(View.VISIBLE);
								datePager.startAnimation(alpTransShow);
							}
							radioBtnTip.setText(R.string.radio_btn_tip_week);
							cusState = WEEK_CHOOSE;
							break;
						// Month mode hides the week header and date pager. It then installs a
						// fresh month adapter on each selection, so the month grid restarts at
						// page 5000.
						case R.id.month_btn:
							cusState = MONTH_CHOOSE;
							radioBtnTip.setText(R.string.radio_btn_tip_other);
							weekTipsLayout.setVisibility(View.INVISIBLE);
							weekTipsLayout.startAnimation(outAnim);
							datePager.setVisibility(View.GONE);
							datePager.startAnimation(alpTransHide);
							monthAdapter = new BriefCalendarMonthAdapter(
									getSupportFragmentManager());
							monthPager.setVisibility(View.VISIBLE);
							monthPager.startAnimation(bottomIn);
							monthPager.setAdapter(monthAdapter);
							monthPager
									.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
										@Override
										public void onPageSelected(int pos) {
											// Month pages step by year, not by month. Page 4999 is
											// one year back, and the title shows that year with
											// the current month.
											titleCalendar = Calendar
													.getInstance();
											titleCalendar.add(Calendar.YEAR,
													pos - 5000);
											curYear = titleCalendar
													.get(Calendar.YEAR);
											curMonth = titleCalendar
													.get(Calendar.MONTH) + 1;
											calendarTitle.setText(curYear
													+ "年" + curMonth + "月");
										}

										@Override
										public void onPageScrolled(int arg0,
												float arg1, int arg2) {
										}

										@Override
										public void onPageScrollStateChanged(
												int arg0) {
										}

									});
							// Page 5000 is the current year, the last of 5001 pages, so the grid
							// can only go back in time.
							monthPager.setCurrentItem(5000);
							break;
						default:
							break;
						}
					}
				});

	}

	// 日历初始化
	private void initCalendar() {
		// Loads the icon font and animations, sizes the date pager, works out today's strings,
		// requests today's figures and attaches the day-grid adapter.
		iconfont = gettypeface();
		inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
		bottomIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		bottomOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);

		// Fades of 300 ms, used to show and hide the dimming view behind the calendar.
		alpTransShow = new AlphaAnimation(0, 1);
		alpTransShow.setDuration(300);

		alpTransHide = new AlphaAnimation(1, 0);
		alpTransHide.setDuration(300);

		calendarLayout = (LinearLayout) findViewById(R.id.brief_pull_clendar_layout);
		calendarTransView = findViewById(R.id.brief_calendar_trans_view);
		calendarTransView.setOnClickListener(this);
		datePager = (ViewPager) findViewById(R.id.brief_clendar_viewPager);
		int screenWidth = AppUtil.getScreenWidth(this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) datePager
				.getLayoutParams();
		// Six rows of square cells, seven per row. A 1080-pixel screen gives (1080 - 40) / 7 = 148
		// in integer division, so 888 pixels tall.
		params.height = (screenWidth - 40) / 7 * 6;
		datePager.setLayoutParams(params);
		leftArrowView = (TextView) findViewById(R.id.brief_left_arrow);
		rightArrowView = (TextView) findViewById(R.id.brief_right_arrow);
		leftArrowView.setTypeface(iconfont);
		rightArrowView.setTypeface(iconfont);
		leftArrowView.setOnClickListener(this);
		rightArrowView.setOnClickListener(this);
		calendarTitle = (TextView) findViewById(R.id.brief_calendar_title);
		// curItemPos is still 5000 here, so the offset is zero and the calendar holds the current
		// date.
		titleCalendar = Calendar.getInstance();
		titleCalendar.add(Calendar.MONTH, curItemPos - 5000);
		curYear = titleCalendar.get(Calendar.YEAR);
		curMonth = titleCalendar.get(Calendar.MONTH) + 1;
		curDay = titleCalendar.get(Calendar.DAY_OF_MONTH);

		// The present month and year are kept so the month picker can reject months after the
		// current one.
		recentMonth = curMonth;
		recentYear = curYear;

		// Zero-padded to yyyy-MM-dd so compareDate can parse it. Month 3 and day 7 become 03 and
		// 07.
		todayStr = curYear
				+ "-"
				+ (curMonth < 10 ? "0" + curMonth : curMonth)
				+ "-"
				+ (curDay < 10 ? "0" + curDay : curDay);

		calendarTitle.setText(curYear + "年" + curMonth + "月");

		// Year and padded month, yyyy-MM. Day picks append -dd to this.
		chooseDate = curYear + "-" + (curMonth < 10 ? "0" + curMonth : curMonth);

		noLineDate = curYear + ""
				+ (curMonth < 10 ? "0" + curMonth : curMonth);

		singleDate = curYear + "年" + curMonth + "月";

		weekTipsLayout = (LinearLayout) findViewById(R.id.week_tip);

		curDateStr = chooseDate + "-" + (curDay < 10 ? "0" + curDay : curDay);
		dateRangeView.setText(curYear + "-" + curMonth + "-" + curDay);

		// The first load asks for one day starting today. The end bound comes from
		// AppUtil.getFormatDate with offset 1, and the same range goes to both endpoints.
		showLoadBar();
		memberId = User.userid;
		newChooseDate = curDateStr;
		String taskUrl = C.api.getRangeDateData + memberId
				+ "?start=" + curDateStr + "&end="
				+ AppUtil.getFormatDate(curDateStr, 1);
		doTaskAsync(1042, taskUrl, 0);

		String crmUrl = C.api.getRangeDateCRMData + memberId
				+ "?start=" + curDateStr + "&end="
				+ AppUtil.getFormatDate(curDateStr, 1);
		doTaskAsync(1043, crmUrl, 0);

		FrameLayout.LayoutParams calendarParams = (FrameLayout.LayoutParams) calendarLayout
				.getLayoutParams();
		calendarParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		calendarParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		calendarLayout.setLayoutParams(calendarParams);
		// The date grid opens on page 5000, this month. onPageSelected turns a page back into a
		// month by its offset from 5000.
		adapter = new BriefCalendarAdapter(getSupportFragmentManager());
		datePager.setAdapter(adapter);
		datePager.setCurrentItem(5000);
		datePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// Page 4998 is two months back. The year rolls over through Calendar.add, and
				// chooseDate and singleDate follow the page so later day picks fall in the shown
				// month.
				titleCalendar = Calendar.getInstance();
				titleCalendar.add(Calendar.MONTH, pos - 5000);
				curYear = titleCalendar.get(Calendar.YEAR);
				curMonth = titleCalendar.get(Calendar.MONTH) + 1;
				calendarTitle.setText(curYear + "年" + curMonth + "月");
				chooseDate = curYear
						+ "-"
						+ (curMonth < 10 ? "0" + curMonth
								: curMonth);
				singleDate = curYear + "年" + curMonth + "月";
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Finds the header icons and the nine number views that onTaskComplete fills; the back icon
	 * closes the screen.
	 */
	private void init() {
		briefBackIc = (TextView) findViewById(R.id.brief_back);
		briefBackIc.setTypeface(gettypeface());
		briefBackIc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		calendarIc = (TextView) findViewById(R.id.brief_calendar_icon);
		calendarIc.setTypeface(gettypeface());
		calendarIc.setOnClickListener(this);
		lastDateIc = (TextView) findViewById(R.id.brief_last_day_icon);
		lastDateIc.setTypeface(gettypeface());
		nextDateIc = (TextView) findViewById(R.id.brief_next_day_icon);
		nextDateIc.setTypeface(gettypeface());
		dateRangeView = (TextView) findViewById(R.id.brief_range_date);

		oaNewTask = (TextView) findViewById(R.id.brief_num_1);
		oaCompleteTask = (TextView) findViewById(R.id.brief_num_2);
		oaUncompleteTask = (TextView) findViewById(R.id.brief_num_3);
		oaApprove = (TextView) findViewById(R.id.brief_num_4);
		crmNewCustom = (TextView) findViewById(R.id.brief_num_5);
		crmNewContacts = (TextView) findViewById(R.id.brief_num_6);
		crmCustomFollowUp = (TextView) findViewById(R.id.brief_num_7);
		crmNewChance = (TextView) findViewById(R.id.brief_num_8);
		crmNewContract = (TextView) findViewById(R.id.brief_num_9);
	}

	/**
	 * Handles the calendar icon, the dimming view and the two arrows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brief_calendar_icon:
			// If transView exists and is on screen, the tap is passed to it instead of toggling
			// the calendar.
			if (transView != null && transView.isShown()) {
				transView.performClick();
			} else {
				// Toggles the calendar. The dimming view is shown and hidden together with it, so
				// a tap outside the calendar closes it.
				if (isShowing) {
					isShowing = false;
					calendarLayout.startAnimation(outAnim);
					calendarLayout.setVisibility(View.GONE);
					calendarTransView.startAnimation(alpTransHide);
					calendarTransView.setVisibility(View.GONE);
				} else {
					isShowing = true;
					calendarLayout.startAnimation(inAnim);
					calendarLayout.setVisibility(View.VISIBLE);
					calendarTransView.startAnimation(alpTransShow);
					calendarTransView.setVisibility(View.VISIBLE);
					// After the first opening, later openings break out here, so the measured
					// height is read only on the first opening and on each closing.
					if (!isInit) {
						isInit = true;
					} else {
						break;
					}
				}
				calendarLayoutHeight = calendarLayout.getMeasuredHeight();
			}
			break;
		// Tapping the dimming view always closes the calendar, whatever isShowing was.
		case R.id.brief_calendar_trans_view:
			isShowing = false;
			calendarLayout.startAnimation(outAnim);
			calendarLayout.setVisibility(View.GONE);
			calendarTransView.startAnimation(alpTransHide);
			calendarTransView.setVisibility(View.GONE);
			break;
		// Both pagers move one page back, whichever one is visible.
		case R.id.brief_left_arrow:
			curItemPos--;
			datePager.setCurrentItem(curItemPos, true);
			monthPager.setCurrentItem(curItemPos, true);
			break;
		// curItemPos still grows past 5000, but the pagers are moved only while it is 5000 or
		// less, the last page.
		case R.id.brief_right_arrow:
			curItemPos++;
			if (curItemPos <= 5000) {
				datePager.setCurrentItem(curItemPos, true);
				monthPager.setCurrentItem(curItemPos, true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both requests come back here; the task id chooses which block of views to fill. The load bar
	 * is hidden before parsing.
	 */
	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1042:
			hideLoadBar();
			JSONObject jsonObj;
			try {
				// An empty object or a false Flag shows a toast and returns before any view
				// changes.
				jsonObj = new JSONObject(result);
				if (jsonObj.length() <= 0) {
					toast("解析为空");
					return;
				}
				if (!jsonObj.getBoolean("Flag")) {
					toast("请求出错");
					return;
				}

				boolean flag = jsonObj.getBoolean("Flag");
				if (!flag) {
					toast(jsonObj.getString("Content"));
				}
				JSONObject conJson = jsonObj.getJSONObject("Content");

				// Each count over zero turns green, except unfinished tasks, which turn red; zero
				// turns grey. The number is shown with a unit suffix.
				int customerNum = conJson.getInt("tc_add");
				if (customerNum > 0) {
					oaNewTask.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					oaNewTask.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				oaNewTask.setText(customerNum + "个");

				if (conJson.getInt("tc_finnish") > 0) {
					oaCompleteTask.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					oaCompleteTask.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				oaCompleteTask.setText(conJson.getInt("tc_finnish") + "个");

				if (conJson.getInt("tc_todo") > 0) {
					oaUncompleteTask.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					oaUncompleteTask.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				oaUncompleteTask.setText(conJson.getInt("tc_todo") + "个");

				if (conJson.getInt("wf_c") > 0) {
					oaApprove.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					oaApprove.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				oaApprove.setText(conJson.getInt("wf_c") + "次");

			} catch (Exception e) {
				break;
			}
			break;
		// Same checks as the task reply, for the five customer-side counts.
		case 1043:
			hideLoadBar();
			JSONObject crmJsonObj;
			try {
				crmJsonObj = new JSONObject(result);
				if (crmJsonObj.length() <= 0) {
					toast("解析为空");
					return;
				}
				if (!crmJsonObj.getBoolean("Flag")) {
					toast("请求出错");
					return;
				}
				boolean flag = crmJsonObj.getBoolean("Flag");
				if (!flag) {
					toast(crmJsonObj.getString("Content"));
				}
				JSONObject conJson = crmJsonObj.getJSONObject("Content");

				int newCustomer = conJson.getInt("Customer");
				if (newCustomer > 0) {
					crmNewCustom.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					crmNewCustom.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				crmNewCustom.setText(newCustomer + "个");

				if (conJson.getInt("Contact") > 0) {
					crmNewContacts.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					crmNewContacts.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				crmNewContacts.setText(conJson.getInt("Contact") + "个");

				if (conJson.getInt("TrackRecord") > 0) {
					crmCustomFollowUp.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					crmCustomFollowUp.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				crmCustomFollowUp
						.setText(conJson.getInt("TrackRecord") + "次");

				if (conJson.getInt("Chance") > 0) {
					crmNewChance.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					crmNewChance.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				crmNewChance.setText(conJson.getInt("Chance") + "个");

				if (conJson.getInt("Contract") > 0) {
					crmNewContract.setTextColor(getResources().getColor(
							R.color.green_font));
				} else {
					crmNewContract.setTextColor(getResources().getColor(
							R.color.light_black_4));
				}
				crmNewContract.setText(conJson.getInt("Contract") + "份");
			} catch (Exception e) {
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pager of year pages for month picks, with 5001 pages ending on the current year at page
	 * 5000.
	 */
	public class BriefCalendarMonthAdapter extends FragmentStatePagerAdapter {

		public BriefCalendarMonthAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A month pick closes the calendar, checks the month and requests that whole month for
			// the selected member.
			BriefreportMonthDate ft = new BriefreportMonthDate(
					new BriefreportMonthDate.OnBriefMonthChooseListener() {
						@Override
						public void onBriefDateChoose(String date) {
							isShowing = false;
							calendarLayout.startAnimation(outAnim);
							calendarLayout.setVisibility(View.GONE);
							calendarTransView.startAnimation(alpTransHide);
							calendarTransView.setVisibility(View.GONE);
							// The fragment reports the month as a number string; 9 becomes 09 in
							// the date strings.
							int dateNumber = Integer.valueOf(date);
							// In the current year only months up to the present one may be chosen.
							// Earlier years allow all months.
							if (curYear == recentYear
									&& dateNumber > recentMonth) {
								toast("不可查看未来月份");
							} else {
								startMonthDate = curYear
										+ "-"
										+ (dateNumber < 10 ? "0" + dateNumber
												: dateNumber) + "-01";
								// The last day of the month comes from AppUtil.getDaysByYearMonth,
								// so the range runs from day 01 to that day.
								endMonthDate = curYear
										+ "-"
										+ (dateNumber < 10 ? "0" + dateNumber
												: dateNumber)
										+ "-"
										+ AppUtil.getDaysByYearMonth(curYear,
												dateNumber);
								dateRangeView.setText(curYear + "年" + dateNumber
										+ "月");
								calendarTitle.setText(curYear + "年" + dateNumber
										+ "月");
								showLoadBar();
								String taskUrl = C.api.getRangeDateData
										+ memberId
										+ "?start="
										+ startMonthDate
										+ "&end=" + endMonthDate;
								doTaskAsync(1042, taskUrl, 0);
								String crmUrl = C.api.getRangeDateCRMData
										+ memberId
										+ "?start="
										+ startMonthDate + "&end=" + endMonthDate;
								doTaskAsync(1043, crmUrl, 0);
							}
						}
					});
			Bundle b = new Bundle();
			// Each fragment reads its page index from this argument to know which month or year it
			// shows.
			b.putString(FRAG_POS, position + "");
			ft.setArguments(b);
			return ft;
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild its pages whenever the adapter's data set
		 * changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 5001;
		}

	}

	/**
	 * Pager of month pages for day and week picks; page 5000 is the current month.
	 */
	public class BriefCalendarAdapter extends FragmentStatePagerAdapter {

		public BriefCalendarAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			BriefreportDateFragment ft = new BriefreportDateFragment(
					new BriefreportDateFragment.OnBriefDateChooseListener() {
						@Override
						public void onBriefDateChoose(String date) {
							isShowing = false;
							calendarLayout.startAnimation(outAnim);
							calendarLayout.setVisibility(View.GONE);
							calendarTransView.startAnimation(alpTransHide);
							calendarTransView.setVisibility(View.GONE);
							// Day mode: one day, from the chosen date to the
							// AppUtil.getFormatDate(..., 1) bound, the same shape as the first
							// load.
							if (cusState == DAY_CHOOSE) {
								int numDate = Integer.valueOf(date);
								newChooseDate = chooseDate
										+ "-"
										+ (numDate < 10 ? "0" + numDate
												: numDate);
								// compareDate is true only when the pick is after today, so today
								// itself is allowed.
								if (compareDate(todayStr, newChooseDate)) {
									toast("不可统计未来日期");
									return;
								}
								dateRangeView.setText(newChooseDate);
								calendarTitle.setText(singleDate + date + "日");
								showLoadBar();
								String taskUrl = C.api.getRangeDateData
										+ memberId
										+ "?start="
										+ newChooseDate
										+ "&end="
										+ AppUtil.getFormatDate(newChooseDate,
												1);
								doTaskAsync(1042, taskUrl, 0);
								String crmUrl = C.api.getRangeDateCRMData
										+ memberId
										+ "?start="
										+ newChooseDate
										+ "&end="
										+ AppUtil.getFormatDate(newChooseDate,
												1);
								doTaskAsync(1043, crmUrl, 0);
							}
							// Week mode: the picked day is expanded to a seven-day range around
							// it.
							if (cusState == WEEK_CHOOSE) {
								SimpleDateFormat myFormatter = new SimpleDateFormat(
										"yyyy-MM-dd");
								int numDate = Integer.valueOf(date);
								// This local shadows the field, so a week pick leaves the saved
								// day pick as it was for the member-picker fallback.
								String newChooseDate = chooseDate
										+ "-"
										+ (numDate < 10 ? "0" + numDate
												: numDate);
								if (compareDate(todayStr, newChooseDate)) {
									toast("不可统计未来日期");
									return;
								}
								// weekNum sets how far the range reaches each way. With weekNum 3,
								// start is two days earlier and end four days later: seven days in
								// all.
								int weekNum = AppUtil.DateToWeek(newChooseDate);

								Date startDate = null;
								try {
									startDate = myFormatter
											.parse(newChooseDate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								calendarTitle.setText(AppUtil.getDateBeforeStr(
										startDate, 0));
								// The request uses yyyy-MM-dd bounds; the label uses AppUtil's
								// display strings for the same two days.
								rangeDateStart = myFormatter.format(AppUtil
										.getDateBefore(startDate, weekNum - 1));
								rangeDateEnd = myFormatter.format(AppUtil
										.getDateAfter(startDate, 7 - weekNum));
								/* 显示 */
								rangeDateStartStr = AppUtil.getDateBeforeStr(
										startDate, weekNum - 1);
								rangeDateEndStr = AppUtil.getDateAfterStr(
										startDate, 7 - weekNum);
								dateRangeView.setText(rangeDateStartStr + "-"
										+ rangeDateEndStr);
								showLoadBar();
								String taskUrl = C.api.getRangeDateData
										+ memberId
										+ "?start="
										+ rangeDateStart
										+ "&end=" + rangeDateEnd;
								doTaskAsync(1042, taskUrl, 0);
								String crmUrl = C.api.getRangeDateCRMData
										+ memberId
										+ "?start="
										+ rangeDateStart
										+ "&end="
										+ rangeDateEnd;
								doTaskAsync(1043, crmUrl, 0);
							}
						}
					});
			Bundle b = new Bundle();
			b.putString(FRAG_POS, position + "");
			ft.setArguments(b);
			return ft;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 5001;
		}

	}

	/**
	 * Returns true when newDate is strictly after todayDate, parsing both as yyyy-MM-dd.
	 */
	public boolean compareDate(String todayDate, String newDate) {
		long todayDateL = 0;
		long newDateL = 0;
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If either string fails to parse, its value stays 0 for the comparison below.
			todayDateL = s.parse(todayDate).getTime();
			newDateL = s.parse(newDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		boolean isOver;
		if (todayDateL >= newDateL) {
			isOver = false;
		} else {
			isOver = true;
		}
		return isOver;
	}

	/**
	 * After a member is chosen, reloads both reports for that member over the range of the current
	 * mode.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BRIEFTMEMBER && resultCode == RESULT_OK) {
			if (data == null)
				return;
			// The picker returns an index into MapExecutor; without the extra, index 0 is used.
			int pos = data.getIntExtra("pos", 0);
			SubExecutor member = MapExecutor.getInstance().get(pos);
			memberId = member.getId();
			String name = member.getName();
			memberFace.loadImage(imageLoader, member.getHeader(),
					R.drawable.address_list_down);
			memberName.setText(name);

			// Uses the range saved by the last pick in the current mode. Day mode rebuilds the
			// one-day end bound from newChooseDate.
			switch (cusState) {
			case DAY_CHOOSE:
				startDateStr = newChooseDate;
				endDateStr = AppUtil.getFormatDate(startDateStr, 1);
				break;
			case WEEK_CHOOSE:
				startDateStr = rangeDateStart;
				endDateStr = rangeDateEnd;
				break;
			case MONTH_CHOOSE:
				startDateStr = startMonthDate;
				endDateStr = endMonthDate;
				break;
			default:
				break;
			}
			// If the current mode has had no pick yet, its saved start is null, so the day range
			// from newChooseDate is used; it is never null after initCalendar.
			if (startDateStr == null) {
				startDateStr = newChooseDate;
				endDateStr = AppUtil.getFormatDate(startDateStr, 1);
			}
			showLoadBar();
			String taskUrl = C.api.getRangeDateData + memberId
					+ "?start=" + startDateStr + "&end=" + endDateStr;
			doTaskAsync(1042, taskUrl, 0);
			String crmUrl = C.api.getRangeDateCRMData + memberId
					+ "?start=" + startDateStr + "&end=" + endDateStr;
			doTaskAsync(1043, crmUrl, 0);
		}
	}
}
