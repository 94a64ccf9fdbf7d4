/*
 * Base activity that the app's screens extend. On creation it sends a user with no stored key to
 * UiSplash, except from the listed entry screens. It then builds a BaseTaskPool and BaseUiHandler
 * and hands control to initActivity or reActivityData. Requests queued through doTaskAsync report
 * back as Messages (what 0 with the result, 1 on error), which BaseUiHandler turns into
 * onTaskComplete or onNetworkError calls on the subclass. The static C.key, C.isOpenGps and
 * User.userkey are shared with other screens; onResume refreshes them and shows or dismisses the
 * GPS dialog. It also provides loading and empty-state views, slide transitions, cached typefaces,
 * input checks and location lookup.
 */
package com.eltavik.emaster.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.eltavik.emaster.MyInterface.LocationInterface;
import com.eltavik.emaster.RefreshListView.PullToRefreshListView;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.PhoneInfo;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAgreement;
import com.eltavik.emaster.ui.UiAttestation;
import com.eltavik.emaster.ui.UiLogin;
import com.eltavik.emaster.ui.UiRegister;
import com.eltavik.emaster.ui.UiSplash;
import com.eltavik.emaster.ui.UiUploadApk;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseUi extends FragmentActivity {
	public static final int FILE_RESULT_CODE=6;
	public static final int IMG_RESULT_CODE=7;
	public static final int PHOTO_RESULT_CODE=8;



	/**
	 * Filled in onCreate from AppUtil.getdevives and AppUtil.getdeviveType.
	 */
	public String Device;
	public String DeviceType = "";
	Typeface typeface;
	Typeface newIcFont;
	Typeface fzFont;
	Dialog dialog;
	/**
	 * v is the content view and v1 the empty-state view remembered by shownomsgview, so
	 * hidenomsgview can swap them back.
	 */
	View v,v1;

	protected BaseTaskPool taskPool;
	protected BaseUiHandler uiHandler;
	Animation inAnim;
	Animation outAnim;

	private Gson gson = new Gson();
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		// A null bundle is replaced by an empty one; whether state was restored is recorded first,
		// so a fresh launch reaches initActivity() and a restored one gets reActivityData().
		boolean isRestored = savedInstanceState != null;
		if(savedInstanceState == null) savedInstanceState = new Bundle();
		super.onCreate(savedInstanceState);
		// Must run before any content view is set, which is why it comes straight after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 只有不是启动页且完善等未登录时
		if (!(this.getClass().getName()
				.equals(UiSplash.class.getName())
				|| this.getClass().getName()
						.equals(UiUploadApk.class.getName())
				|| this.getClass().getName()
						.equals(UiLogin.class.getName())
				|| this.getClass().getName()
						.equals(UiRegister.class.getName())

				|| this.getClass().getName()
				.equals(UiAgreement.class.getName())
				|| this.getClass().getName()
						.equals(UiAttestation.class.getName()))&& !AppUtil
				.isEntityString(User.userkey))
				forward(UiSplash.class);
		
		// The redirect above only starts UiSplash and does not finish this activity, so the setup
		// below still runs. On API 19 and above the status bar is made translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Both are created before initActivity or reActivityData, so subclass setup can already
		// queue tasks. The handler is built here on the main thread, so its messages are handled
		// there.
		taskPool = new BaseTaskPool(this);
		uiHandler = new BaseUiHandler(this);

		// 获取设备的唯一标示
		Device = AppUtil.getdevives(this);
		DeviceType = AppUtil.getdeviveType(this);

		// Cached once at creation from PhoneInfo.
		IP=PhoneInfo.getInstance().getIp();
		
		inAnim = AnimationUtils.loadAnimation(this, R.anim.translate_in);
		outAnim = AnimationUtils.loadAnimation(this, R.anim.translate_out);

		if (isRestored)
			reActivityData(savedInstanceState);
		else
			initActivity();
		// C.isOpenGps holds the value set by the latest onResume; onResume checks again after
		// this.
		if(!C.isOpenGps){
			showGpsDialog();
		}


	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
        // The stored key is reloaded only when C.key is null or empty, so a key already in memory
        // is not overwritten.
        if (C.key == null || "".equals(C.key)) {
			getSdCardKey();
        }
		// The flag is refreshed before super.onResume, so the check below sees the current GPS
		// state.
		if(AppUtil.isGpsOPen(this, false)){
			C.isOpenGps = true;
		}else {
			C.isOpenGps = false;
		}
		super.onResume();

		if(!C.isOpenGps){
			showGpsDialog();
		}else {
			// Closes the GPS prompt once GPS is on, such as after returning from the system
			// settings.
			if(mDialog!=null) mDialog.dismiss();
		}

	}

	/**
	 * Reads the value saved under "key" in the private "UserInfo" preferences into both C.key and
	 * User.userkey, using an empty string if none is stored, then passes it to C.api.refush.
	 */
	private void getSdCardKey() {
        SharedPreferences shared = getSharedPreferences("UserInfo", MODE_PRIVATE);
        C.key=shared.getString("key", "");
        User.userkey = shared.getString("key", "");
        C.api.refush(C.key);

    }

	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause-Ui", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Here the caller's task receives the result itself; the other overloads wrap a task that
	 * forwards to sendMessage.
	 */
	public void doTaskAsync(int taskId, BaseTask baseTask, int delayTime,int RequestMethod) {
		taskPool.addTask(taskId, baseTask, delayTime,RequestMethod);
	}

	/**
	 * Queues a request with no delay. onComplete posts what 0 with the task id and body; onError
	 * posts what 1 without data, which BaseUiHandler turns into hideLoadBar plus onNetworkError.
	 */
	public void doTaskAsync(int taskId, String taskUrl,int RequestMethod) {
		taskPool.addTask(taskId, taskUrl, new BaseTask() {

			public void onComplete(String httpResult) {
				BaseUi.this.sendMessage(0, getId(), httpResult);
			}

			public void onError(String error) {
				BaseUi.this.sendMessage(1, getId(), null);
			}
		}, 0,RequestMethod);
	}
	
	/**
	 * Same as the overload above, with taskArgs passed along as the request arguments.
	 */
	public void doTaskAsync(int taskId, String taskUrl,HashMap<String, Object> taskArgs,int RequestMethod) {
		taskPool.addTask(taskId, taskUrl,taskArgs ,new BaseTask() {

			public void onComplete(String httpResult) {
				BaseUi.this.sendMessage(0, getId(), httpResult);
			}

			public void onError(String error) {
				BaseUi.this.sendMessage(1, getId(), null);
			}
		}, 0,RequestMethod);
	}

	/**
	 * BaseUiHandler acts on what values 0, 1, 3 and 4; it ignores other values.
	 */
	public void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		uiHandler.sendMessage(m);
	}

	public void sendMessage(int what, String data) {
		Message m = new Message();
		m.what = what;
		Bundle b = new Bundle();
		b.putString("data", data);
		m.setData(b);
		uiHandler.sendMessage(m);
	}

	/**
	 * The data and task id are stored under "data" and "task", the keys BaseUiHandler reads back.
	 */
	public void sendMessage(int what, int taskId, String data) {
		Message m = new Message();
		m.what = what;
		Bundle b = new Bundle();
		b.putString("data", data);
		b.putInt("task", taskId);
		m.setData(b);
		uiHandler.sendMessage(m);
	}


	/**
	 * Hook for subclasses on a fresh start, called from onCreate after the task pool, handler and
	 * animations exist.
	 */
	public void initActivity() {
	}

	/**
	 * Hook called from onSaveInstanceState with the outgoing bundle.
	 */
	public void saveActivityData(Bundle saveBundle) {
	}

	/**
	 *
	 * @param reBundle
	 *            , can't be null
	 */
	public void reActivityData(Bundle reBundle) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveActivityData(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// On a restore, reActivityData runs twice: once from onCreate and again here.
		super.onRestoreInstanceState(savedInstanceState);
		reActivityData(savedInstanceState);
	}

	/**
	 * BaseUiHandler calls this for what 0 when a body is present; the overload below gets only the
	 * task id.
	 */
	public void onTaskComplete(int taskId, String jsonResult) {
	}

	public void onTaskComplete(int taskId) {
	}

	/**
	 * A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
	 * Touches outside the dialog do not close it.
	 */
	public void showLoadBar() {
		if(dialog==null||!dialog.isShowing()){
			dialog = new Dialog(this, R.style.Loading_dialog);
			View v = LayoutInflater.from(this).inflate(R.layout.progress_dialog,
					null);
			Animation anim = AnimationUtils.loadAnimation(
					this, R.anim.zhuan);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			v.findViewById(R.id.imageView1).startAnimation(anim);
			dialog.setContentView(v);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	/**
	 * Does nothing if showLoadBar was never called.
	 */
	public void hideLoadBar() {
		if(dialog!=null)
		dialog.dismiss();
	}
	public void toast(String msg) {
		ToastUtil.showToast(getContext(), msg);
	}
	/** A send that failed: the load bar is hidden and 失败 shown, on the main thread. */
	public void sendFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				toast("失败");
				hideLoadBar();
			}
		});
	}
	public void toastJsonError() {
		toast("解析错误");
	}

	public void toastHttpError() {
		toast("网络错误");
	}

	public void toastOK(String msg) {
		ToastUtil.showToastOK(getContext(), msg);
	}

	public Context getContext() {
		return this;
	}

	public void onNetworkError() {
		toast("网络错误");

	}

	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the activities above it
	 * are closed and it is brought forward.
	 */
	public void forward(Class<?> classobj) {
		Intent intent = new Intent();
		intent.setClass(this, classobj);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Puts each map entry as a String extra. It starts through startActivity(Intent, int), so
	 * unlike the other forward overloads no slide transition is applied.
	 */
	public void forward(Class<?> classobj, Map<String, String> map) {
		Intent itent = new Intent();
		itent.setClass(this, classobj);

		for (String key : map.keySet()) {
			itent.putExtra(key, map.get(key));
		}
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(itent, 3);
	}

	public void forward(Class<?> classobj, Bundle bundle) {
		Intent itent = new Intent();
		itent.setClass(this, classobj);
		itent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		itent.putExtras(bundle);
		startActivity(itent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	/**
	 * Each typeface is loaded from assets on first use and then cached in its field for this
	 * activity.
	 */
	public Typeface gettypeface() {
		if (typeface == null)
			typeface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		return typeface;
	}

	public Typeface getNewIcFont() {
		if (newIcFont == null){
			newIcFont = Typeface.createFromAsset(getAssets(), "newiconfont.ttf");
			}
		return newIcFont;
	}
	public Typeface getFZFont() {
		if (fzFont == null){
			fzFont = Typeface.createFromAsset(getAssets(), "fangzheng.TTF");
		}
		return fzFont;
	}
	public void settexttypeface(TextView... t) {
		for (int i = 0; i < t.length; i++) {
			t[i].setTypeface(gettypeface());
		}
	}


	public void settextcolor(int color, TextView... t) {

		for (int i = 0; i < t.length; i++) {
			t[i].setTextColor(color);
		}
	}

	/**
	 * Returns true if any argument is null, empty or the text "null", and false when there are no
	 * arguments. For ("a", "null") it returns true.
	 */
	public boolean isnull(String... s) {
		boolean b = false;
		for (int i = 0; i < s.length; i++) {
			if (s[i] == null || s[i].equals("") || s[i].equals("null")) {
				b = true;
				continue;
			}
		}
		return b;
	}

	/**
	 * Map keys are the indexes of fields allowed to be empty. For fields (a, b) and a map with key
	 * 1, an empty b is accepted but an empty a returns true. A null EditText returns true and
	 * stops the check.
	 */
	public boolean isnulledit(Map<Integer, Integer> map, EditText... s) {
		boolean b = false;
		for (int i = 0; i < s.length; i++) {
			if (s[i] == null) {
				b = true;
				break;
			}
			String ss = s[i].getText().toString();
			if (!map.containsKey(i))
				if (ss == null || ss.equals("") || ss.equals("null")) {
					b = true;
				}

		}
		return b;
	}

	public boolean isnulledit(EditText... s) {
		boolean b = false;
		for (int i = 0; i < s.length; i++) {
			if (s[i] == null) {
				b = true;
				break;
			}
			String ss = s[i].getText().toString();
			if (ss == null || ss.equals("") || ss.equals("null")) {
				b = true;
			}

		}
		return b;
	}

	/**
	 * Expects the date in characters 0 to 9 and the time in 11 to 18, joined with six spaces. A
	 * string shorter than 19 characters throws StringIndexOutOfBoundsException.
	 */
	public String mytime(String s) {

		String s1 = s.substring(0, 10);
		String s2 = s.substring(11, 19);
		return s1 + "      " + s2;
	}

	/**
	 * Shows the view baseid in place of id when isshow is true, and the reverse otherwise. iconid
	 * is a string resource drawn in the icon font. A size of 0 keeps the size set in the layout.
	 */
	public void shownomsgview(int iconsize, int textsize, int id, int baseid,int iconid, String s, boolean isshow,View.OnClickListener c) {
		v = findViewById(id);
		v1 = findViewById(baseid);
		TextView icon = (TextView) v1.findViewById(R.id.baseview_icon);
		TextView text = (TextView) v1.findViewById(R.id.baseview_text);
		icon.setText(iconid);
		icon.setTextColor(Color.parseColor("#CCD1D4"));
		text.setTextColor(Color.parseColor("#CCD1D4"));
		icon.setTypeface(gettypeface());
		icon.setOnClickListener(c);
		text.setText(s);
		if(iconsize!=0) icon.setTextSize(iconsize);
		if(textsize!=0) text.setTextSize(textsize);
		if (isshow) {
			v1.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
		} else {
			v1.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Before any shownomsgview call v1 is null; the resulting exception is caught and logged
	 * instead.
	 */
	public void hidenomsgview(){
		try {
			v1.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
			 log("先调用shownomsgview（）");
		}
		
	}
	/**
	 * Each start through this override slides the new screen in from the right; finish and
	 * onBackPressed use the opposite direction.
	 */
	@Override
	public void startActivity(Intent intent){
		super.startActivity(intent);
		overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
	}
	/**
	 * arg is not used; this overload starts the activity without overriding the transition.
	 */
	public void startActivity(Intent intent,int arg){
		super.startActivity(intent);
	}
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}
	
	AlertDialog mDialog ;
	/**
	 * Uses the listener set by getLocation, so that listener must be assigned first. On success
	 * coords becomes "latitude,longitude"; for example, 30.5 and 114.3 give "30.5,114.3".
	 */
	private void initLoca() {
		mLocation.getInstance().getLocation(new com.eltavik.emaster.location.LocationInterface() {

			@Override
			public void reLocation(String address, double longitude, double latitude, AMapLocation amapLocation) {

				coords = latitude +","+longitude;
				String ip = PhoneInfo.getInstance().getIp();
					Address = address;
				AppUtil.getdevives(BaseUi.this);
				String s1 = coords + "|" + Address + "|" + ip;

				if(location!=null){
					location.location(latitude, longitude, coords, Address);
				}
				}

			@Override
			public void error(String errorMessage) {
				toast(errorMessage);
				location.locationError(errorMessage);

			}
		});
	}

	LocationInterface location;
	public String coords = "";
	public String Address;
	public String IP="";
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public void getLocation(LocationInterface l) {
		this.location = l;
		initLoca();

	}
	/**
	 * Passing false closes the activity without the slide-out animation.
	 */
	public void finish(boolean isshowanim){
		if( isshowanim){
			super.finish();
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
			
		}else {
			super.finish();	
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public void startActivityForResult(Intent intent, int requestCode){
		
		super.startActivityForResult(intent,requestCode);
		overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
	} 

	public void setLastUpdateTime(PullToRefreshListView customListView) {
		String text = formatDateTime(System.currentTimeMillis());
		customListView.setLastUpdatedLabel(text);
	}

	/**
	 * A time of 0 gives an empty label; any other time is formatted as MM-dd HH:mm in the device's
	 * default locale.
	 */
	private String formatDateTime(long time) {
			return 0 == time ? "" : mDateFormat.format(new Date(time));
	}


	public void log(String tag, String s){
		LogUtil.log(tag, s);
	}

	/**
	 * The varargs array is passed to LogUtil.log as a single Object.
	 */
	public void log(Object ... s){
		LogUtil.log(s);
	}

	public void log(Map<? extends Object, ? extends Object> map){
		LogUtil.log(map);
	}

	public void log(List<? extends Object> list){
		LogUtil.log(list);
	}
	
	public Gson getGson(){
		return gson;
	}

	/**
	 * 显示提示开启GPS的Dialog
	 */
	public void showGpsDialog() {
		// A device without a GPS module gets only a toast and never sees the dialog.
		if(!AppUtil.hasGPSDevice(this)) {
			toast("设备没有GPS模块，会影响定位精度！");
		}else {
			// The dialog is built once and reused across calls. It cannot be cancelled, so the
			// user must press one of its two buttons.
			if(mDialog==null) {
				mDialog = new AlertDialog.Builder(this)
						.setTitle("提示！")
						.setMessage("为保证定位精度，请开启GPS(高精度模式)")
						.setPositiveButton("去开启", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppUtil.openGPS(getApplicationContext());
							}
						})
						.setNegativeButton("退出", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								LocationApplication.getInstance().exit();
							}
						}).create();
						mDialog.setCancelable(false);
						mDialog.setCanceledOnTouchOutside(false);
			}
			mDialog.show();
		}
	}
}
