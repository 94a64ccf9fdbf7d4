/*
 * Hosts one of three task lists (today/future to-do, completed, supervised) in the
 * personal_task_content container and swaps them on user input. The Intent extra "task" picks the
 * first list in initContent, and the title text then records which list is shown. The title text
 * is read back when launching the new-task screen and when handling pull-down choices. Tapping the
 * title slides open a pull-down list with a rotating arrow and a dimming overlay. The bottom bar
 * switches between today and future to-dos, and a member choice re-points Url at another user and
 * rebuilds the list. Every swap goes through switchContent, which tracks the shown fragment in the
 * static mContent.
 */
package com.eltavik.emaster.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.testimageloader.ExpandImageView;
import com.example.testimageloader.imgloader.ImageLoader;
import com.example.testimageloader.imgloader.ImageLoaderFactory;
import com.eltavik.emaster.adapter.PullListAdapter;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.fragment.FragCompleteTask;
import com.eltavik.emaster.fragment.FragTask;
import com.eltavik.emaster.fragment.FrgCustodianTask;
import com.eltavik.emaster.model.MapExecutor;
import com.eltavik.emaster.model.SubExecutor;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;

public class UiPersonalTask extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Static, so the fragment last shown is shared by every instance of this activity;
	 * switchContent compares the new fragment against it by identity.
	 */
	public static Fragment mContent;
	private static Fragment fragTodoTask;
	private static Fragment fragCompeleted;
	private static Fragment fragCustodian;
	/**
	 * FUTURE_TASK and TODAY_TASK are the "taskType" arguments given to FragTask for the tomorrow
	 * and today tabs.
	 */
	public static final int FUTURE_TASK = 25;
	public static final int TODAY_TASK = 15;
	/**
	 * Same value as the literal "flag" extra sent to UiNewTask from the add button.
	 */
	public static final int NEW_TASK = 3001;
	public static final int TODO_TASK = 1;
	public static final int COMPELETED_TASK = 3;
	public static final int CUSTODIAN_TASK = 5;
	
	public static final int TEAM = 10;
	public static final int PERSON = 11;
	public static final int FORMEMBER = 1;
	
	TextView title;
	
	RelativeLayout titleLayout;
	TextView arrowView;
	
	RotateAnimation rotate;
	RotateAnimation rotateBack;
	
	private PopupWindow popupWindow;
	
	ImageLoader imageLoader;
	
	ImageView menuImageView;
	
	Typeface fzFont;
	Typeface iconFont;
	RelativeLayout title_bar;
	
	RelativeLayout memberChoose;
	
	ExpandImageView memberFace;
	TextView memberName;

	// 获取前一activity的tab标识
    int taskFlag = 0;
	 
	// 前后按钮
	TextView backView;
	TextView slidingView;
	
	// 左右布局
	LinearLayout todoBarLayout;
	
	RelativeLayout todayTodoLayout;
	RelativeLayout tomorrowTodoLayout;
	
	// 今天圆圈背景
	LinearLayout todayLayout;
	// 明天圆圈背景
	LinearLayout tomorrowLayout;
	
	// 上下滑动箭头
	boolean isRotated = false;
	// 待办完成切换
	boolean isToday = true;
	 
	 //今日待办
	 TextView todayTodoText;
	 
	 //明日待办
	 TextView tomorrowTodoText;
	 
	/**
	 * Debounce window in milliseconds for the today tab. With lastTime at 10000, a tap at 10800 is
	 * ignored (800 is not over 1000), and a tap at 11001 is accepted.
	 */
	public int MIN_CLICK_TIME = 1000;
	public long lastTime = 0;
	
	// 明日待办点击
	public int MIN_CLICK_TIME_TOM = 1000;
	/**
	 * Separate timestamp for the tomorrow tab, so a today tap does not block an immediate tomorrow
	 * tap.
	 */
	public long lastTomTime = 0;
	// 顶部下拉布局
	RelativeLayout pullLayout;
	
	View transView;
	
	ListView pullListView;
	
	PullListAdapter pullListAdapter;
	
	Animation inAnim;
	Animation outAnim;
	
	public boolean isShowTom = false;
	
	int mem;
	
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_personal_task);
		iconFont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		arrowView =(TextView) findViewById(R.id.arrow_icon);
		arrowView.setTypeface(iconFont);
		
		// The arrow turns 0→180 degrees about its own centre, and fillAfter keeps it flipped.
		// isRotated flips only when the 300 ms animation ends, so a tap during the animation still
		// sees the old state.
		rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillAfter(true);
		rotate.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				isRotated = true;
			}
		});
		
		
		// Turns 180→360, which puts the arrow back in its starting orientation. Its end listener
		// clears isRotated.
		rotateBack = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateBack.setDuration(300);
		rotateBack.setFillAfter(true);
		rotateBack.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				isRotated = false;
			}
		});
		
		
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.title);
		title.setText("待办任务");
		
		
		fzFont = Typeface.createFromAsset(getAssets(), "fangzheng.TTF");
		title.setTypeface(fzFont);
		
		pullLayout = (RelativeLayout) findViewById(R.id.pull_list_layout);
		pullListView = (ListView) findViewById(R.id.window_list);
		pullListAdapter = new PullListAdapter(this);
		
		pullListView.setAdapter(pullListAdapter);
		pullListView.setOnItemClickListener(pullClickListener);
		
		transView = findViewById(R.id.trans_view);
		transView.setOnClickListener(this);
		inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);
		
		LayoutInflater inflater = LayoutInflater.from(this);

		View contentView = inflater.inflate(R.layout.window_top, null);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.window_top);

		backView= (TextView) findViewById(R.id.back);
		
		slidingView = (TextView) findViewById(R.id.sliding_menu);

		backView.setTypeface(iconFont);
		slidingView.setTypeface(iconFont);
		
		slidingView.setOnClickListener(this);
		
		// Points Url at the logged-in user before any fragment is created. A member choice in
		// onActivityResult later overwrites this value.
		Url.getInstance().setUserId(C.userId);
		
		imageLoader = ImageLoaderFactory.create(this);
		memberChoose = (RelativeLayout) findViewById(R.id.member_layout);
		memberChoose.setOnClickListener(this);
		
		memberFace = (ExpandImageView) findViewById(R.id.member_face);
		
		memberName = (TextView) findViewById(R.id.member_name);
		
		// The member chooser is shown only when MapExecutor holds more than one executor. With one
		// or none it is removed from the layout with GONE.
		if(MapExecutor.getInstance().size() > 1){
			
			memberChoose.setVisibility(View.VISIBLE);
			
			memberFace.loadImage(imageLoader, User.iconurl, R.drawable.address_list_down);
			
			memberName.setText(User.username);
		}else
			memberChoose.setVisibility(View.GONE);
		
		taskFlag = getIntent().getIntExtra("task", 0);
		
		initContent();
		
		buildBar();
		
		// The today/tomorrow bar only makes sense for the to-do list, so it is hidden when the
		// screen opens on the other lists.
		if(taskFlag == 0)
			todoBarLayout.setVisibility(View.VISIBLE);
		else
			todoBarLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Looks up the bottom bar views and wires their clicks. Today starts highlighted in blue to
	 * match the TODAY_TASK fragment created by initContent.
	 */
	private void buildBar(){
		
		todoBarLayout = (LinearLayout) findViewById(R.id.todo_bottom_bar);
		
		todayTodoLayout = (RelativeLayout) findViewById(R.id.today_todo_layout);
		tomorrowTodoLayout = (RelativeLayout) findViewById(R.id.tomorrow_todo_layout);
		
		todayLayout = (LinearLayout) findViewById(R.id.today_circle_layout);
		// 今日待办字
		todayTodoText = (TextView) findViewById(R.id.today_todo_text);
		
		tomorrowLayout = (LinearLayout) findViewById(R.id.tomorrow_circle_layout);
		// 明日待办字
		tomorrowTodoText = (TextView) findViewById(R.id.tomorrow_todo_text);
		
		todayTodoText.setTextColor(getResources().getColor(R.color.blue_2));
		todayTodoText.setTypeface(fzFont);
		tomorrowTodoText.setTypeface(fzFont);
		todayTodoLayout.setOnClickListener(this);
		tomorrowTodoLayout.setOnClickListener(this);
	}
	
	/**
	 * Adds the first fragment with replace and records it in mContent. The title set in each
	 * branch is the string that onClick and the pull-down listener later compare against.
	 */
	private void initContent(){
		
		switch (taskFlag) {
		case 0:
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			title.setText("待办任务");
			fragTodoTask = new FragTask();
			Bundle bundle = new Bundle();
			bundle.putInt("taskType", TODAY_TASK);
			fragTodoTask.setArguments(bundle);
			trans.replace(R.id.personal_task_content, fragTodoTask);
			mContent = fragTodoTask;
			trans.commit();
			break;
		case 1:
			FragmentTransaction transCom = getSupportFragmentManager().beginTransaction();
			title.setText("完成任务");
			fragCompeleted = new FragCompleteTask();
			transCom.replace(R.id.personal_task_content, fragCompeleted);
			mContent = fragCompeleted;
			transCom.commit();
			break;
		case 2:
			FragmentTransaction transCus = getSupportFragmentManager().beginTransaction();
			title.setText("监督任务");
			fragCustodian = new FrgCustodianTask();
			transCus.replace(R.id.personal_task_content, fragCustodian);
			mContent = fragCustodian;
			transCus.commit();
			break;

		default:
			break;
		}

		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Closes the screen with the same slide-out transition used for the back key.
	 */
	public void forBack(View view) {
		finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-right transition, and the event is still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			finish();
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 上下滑动布局
		case R.id.title_layout:
			// isRotated tells whether the pull-down is open. Closing plays the slide-out animation
			// and a 300 ms fade on the overlay; opening does the reverse with a fade-in.
			if(isRotated){
				arrowView.startAnimation(rotateBack);
				
				pullLayout.startAnimation(outAnim);
				pullLayout.setVisibility(View.GONE);
				AlphaAnimation apl = new AlphaAnimation(1.0f, 0.0f);
				apl.setDuration(300);
				transView.setVisibility(View.GONE);
				transView.setAnimation(apl);
			} else {
				arrowView.startAnimation(rotate);
				pullLayout.startAnimation(inAnim);
				pullLayout.setVisibility(View.VISIBLE);
				AlphaAnimation apl = new AlphaAnimation(0.0f, 1.0f);
				apl.setDuration(300);
				transView.setVisibility(View.VISIBLE);
				transView.setAnimation(apl);
			}
			break;
		
		// 右侧添加按钮
		case R.id.sliding_menu:
			// The title text is mapped back to 0/1/2, the same codes initContent reads from
			// "task", and sent as "tag" to the new-task screen. This screen finishes right after
			// the launch.
			int fragFlag = 0;
			Intent i = new Intent(UiPersonalTask.this, UiNewTask.class);
			i.putExtra("flag", 3001);
			
			if(title.getText().toString().equals("待办任务")){
				fragFlag = 0;
			} else if(title.getText().toString().equals("完成任务")){
				fragFlag = 1;
			} else if(title.getText().toString().equals("监督任务")){
				fragFlag = 2;
			}
			i.putExtra("tag", fragFlag);
			startActivity(i);
			overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			finish();
			break;
		
		// 成员选择
		case R.id.member_layout:
			Intent intent = new Intent(UiPersonalTask.this, UiMemberChoice.class);
			// Request code 1 is the one onActivityResult checks for a member selection.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.window_in, R.anim.close_exit);
			break;
			
		// 今日待办
		case R.id.today_todo_layout:
			// Each accepted tap builds a new FragTask with TODAY_TASK, swaps it in, and turns
			// today blue and tomorrow gray.
			if(System.currentTimeMillis() - lastTime > MIN_CLICK_TIME){
				lastTime = System.currentTimeMillis();
				fragTodoTask = new FragTask();
				Bundle bundle = new Bundle();
				bundle.putInt("taskType", TODAY_TASK);
				fragTodoTask.setArguments(bundle);
				switchContent(fragTodoTask, this);
				
				todayTodoText.setTextColor(getResources().getColor(R.color.blue_2));
				todayLayout.setBackgroundResource(R.drawable.circle_blue_bg);
				tomorrowLayout.setBackgroundResource(R.drawable.circle_gray_bg);
				tomorrowTodoText.setTextColor(getResources().getColor(R.color.item_gray_1));
			}
			break;
			
		// 明日待办
		case R.id.tomorrow_todo_layout:
			// Same as the today tab, but uses FUTURE_TASK and the reversed colours. It is guarded
			// by lastTomTime.
			if(System.currentTimeMillis() - lastTomTime > MIN_CLICK_TIME){
				lastTomTime = System.currentTimeMillis();
				fragTodoTask = new FragTask();
				Bundle tomorrowBundle = new Bundle();
				tomorrowBundle.putInt("taskType", FUTURE_TASK);
				fragTodoTask.setArguments(tomorrowBundle);
				switchContent(fragTodoTask, this);
				
				todayLayout.setBackgroundResource(R.drawable.circle_gray_bg);
				tomorrowLayout.setBackgroundResource(R.drawable.circle_blue_bg);
				tomorrowTodoText.setTextColor(getResources().getColor(R.color.blue_2));
				todayTodoText.setTextColor(getResources().getColor(R.color.item_gray_1));
			}
			break;
			
			// 下滑收回
		case R.id.trans_view:
			// The overlay is visible only while the pull-down is open, so this always takes the
			// closing path. rotateBack's end listener resets isRotated to false.
			isRotated  = true;
			arrowView.startAnimation(rotateBack);
			
			pullLayout.startAnimation(outAnim);
			pullLayout.setVisibility(View.GONE);
			AlphaAnimation apl = new AlphaAnimation(1.0f, 0.0f);
			apl.setDuration(300);
			transView.setVisibility(View.GONE);
			transView.setAnimation(apl);
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 团队成员
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			
			// "pos" defaults to 0, the first entry in MapExecutor, when the extra is missing.
			int pos = data.getIntExtra("pos", 0);
			
			SubExecutor member = MapExecutor.getInstance().get(pos);
			
			String memId = member.getId();
			String name = member.getName();
			// 切换成员
			if(!memId.equals(User.userid)){
				
				slidingView.setVisibility(View.INVISIBLE);
			}else 
				slidingView.setVisibility(View.VISIBLE);
			
			memberFace.loadImage(imageLoader, member.getHeader(), R.drawable.address_list_down);
			
			memberName.setText(name);
			
				
			//用Url来传参
			Url.getInstance().setUserId(memId);
			
			// The list is rebuilt for the new user according to Url's stored state. Only the to-do
			// case also resets the bottom bar highlight to today, and states other than the three
			// constants leave the current fragment in place.
			int state = Url.getInstance().getState();
			switch (state) {
			// 待办
			case TODO_TASK:
				todayTodoText.setTextColor(getResources().getColor(R.color.blue_2));
				todayLayout.setBackgroundResource(R.drawable.circle_blue_bg);
				tomorrowLayout.setBackgroundResource(R.drawable.circle_gray_bg);
				tomorrowTodoText.setTextColor(getResources().getColor(R.color.item_gray_1));
				fragTodoTask = new FragTask();
				Bundle bundle = new Bundle();
				bundle.putInt("taskType", TODAY_TASK);
				fragTodoTask.setArguments(bundle);
				switchContent(fragTodoTask, this);
				break;
			// 完成
			case COMPELETED_TASK:
				fragCompeleted = new FragCompleteTask();
				switchContent(fragCompeleted, this);
				break;
			//监督
			case CUSTODIAN_TASK:
				Log.e("11111111>>", "2222");
				fragCustodian = new FrgCustodianTask();
				Log.e("11111111>>", "3333");
				switchContent(fragCustodian, this);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Handles taps in the pull-down list: position 0 is to-do, 1 is completed, and 2 is
	 * supervised.
	 */
	AdapterView.OnItemClickListener pullClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			switch (position) {
			case 0:
				
				// performClick runs the trans_view branch of onClick, so the pull-down closes
				// before any fragment swap. When the title already names the chosen list, nothing
				// else happens.
				transView.performClick();
				if(title.getText().toString().equals("待办任务")){
				}else {
					title.setText("待办任务");
					
					fragTodoTask = new FragTask();
					Bundle bundle = new Bundle();
					bundle.putInt("taskType", TODAY_TASK);
					fragTodoTask.setArguments(bundle);
					switchContent(fragTodoTask, UiPersonalTask.this);

					todayTodoText.setTextColor(getResources().getColor(R.color.blue_2));
					todayLayout.setBackgroundResource(R.drawable.circle_blue_bg);
					tomorrowLayout.setBackgroundResource(R.drawable.circle_gray_bg);
					tomorrowTodoText.setTextColor(getResources().getColor(R.color.item_gray_1));

					// The bar is shown again when returning to to-do, and the highlight is reset
					// to today because a fresh TODAY_TASK fragment was just created.
					todoBarLayout.setVisibility(View.VISIBLE);
				}
				
				break;
			case 1:
				transView.performClick();
				if(title.getText().toString().equals("完成任务")){
				}else {
					title.setText("完成任务");
					fragCompeleted = new FragCompleteTask();
					switchContent(fragCompeleted, UiPersonalTask.this);
					
					TranslateAnimation ta = new TranslateAnimation(0, 0, 1, 0);
					ta.setDuration(300);
					
					// The completed and supervised lists have no today/tomorrow split, so the bar
					// is hidden.
					todoBarLayout.setVisibility(View.GONE);
					
				}
				break;
			case 2:
				transView.performClick();
				if(title.getText().toString().equals("监督任务")){
				}else {
					title.setText("监督任务");
					fragCustodian = new FrgCustodianTask();
					switchContent(fragCustodian, UiPersonalTask.this);
					
					TranslateAnimation ta = new TranslateAnimation(0, 0, 1, 0);
					ta.setDuration(300);
					
					todoBarLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			
		}
	};
	
	/**
	 * Static, so it takes the activity to reach its fragment manager. replace removes whatever
	 * fragment is in the container. Every caller shown passes a newly built fragment, so the
	 * identity check passes each time and mContent is updated.
	 */
	private static void switchContent(Fragment to, FragmentActivity activity) {
		Log.e("tihuan", ""+(mContent != to));
		
		if (mContent != to) {
			
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.personal_task_content, to).commit();
			mContent = to;
			Log.e("11111111>>", "4444");
		}
	}
	
}
