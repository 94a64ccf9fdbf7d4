package com.eltavik.emaster.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiSplash;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Top-level fragment class
 */
public class BaseFragment extends Fragment {

	public String Device;
	
	public String Devicetype;
	
	/**
	 * Task thread pool
	 */
	protected BaseTaskPool taskPool;

	/**
	 * Handler
	 */
	protected BaseHandler handler;
	
	public View view;
	
	public View v;
	
	public View v1;
	
	Dialog dialog;
	
	protected Typeface fzFont;
	
	protected Typeface newIcFont;
	
	Typeface typeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment gets its own pool and handler, so results come back to this fragment's
		// callbacks.
		taskPool = new BaseTaskPool(this);
		handler = new BaseHandler(this);
		Device=AppUtil.getdevives(getFraContext());//获取设备号
		Devicetype=AppUtil.getdeviveType(getFraContext());//获取设备类型
		// A missing user key sends the user to the splash screen on every create; the same check
		// runs again in onPause.
		if(!AppUtil.isEntityString(User.userkey)){//没登录，固自动退出
			forward(UiSplash.class);
		}
	}
	
	/**
	 * Execute the task
	 * 
	 * @param taskId
	 *            The task ID
	 * @param baseTask
	 *            Task
	 * @param delayTime
	 *            Delay implementation time
	 * @param requestMethod
	 *            Request mode
	 */
	public void doTaskAsync(int taskId, BaseTask baseTask, int delayTime,
			int requestMethod) {
		taskPool.addTask(taskId, baseTask, delayTime, requestMethod);
	}

	/**
	 * Perform asynchronous tasks instant
	 * 
	 * @param taskId
	 *            The task ID
	 * @param taskUrl
	 *            URL to request
	 * @param requestMethod
	 *            Request mode
	 */
	public void doTaskAsync(final int taskId, String taskUrl,
			int requestMethod) {
		taskPool.addTask(taskId, taskUrl, new BaseTask() {

			@Override
			public void onComplete(String httpResult) {
				// getId() here is BaseTask.getId(), the taskId set by addTask; the handler routes by
				// the "task" key, so subclasses receive it in onTaskComplete.
				BaseFragment.this.sendMessage(0, getId(), httpResult);
			}

			@Override
			public void onError(String error) {
				// Status 1 makes the handler call onNetworkError; the error text is dropped.
				BaseFragment.this.sendMessage(1, getId(), null);
			}

		}, 0, requestMethod);
	}

	/**
	 * Perform asynchronous tasks instant
	 * 
	 * @param taskId
	 *            The task ID
	 * @param taskUrl
	 *            URL to request
	 * @param taskArgs
	 *            Parameter list
	 * @param requestMethod
	 *            Request mode
	 */
	public void doTaskAsync(final int taskId, String taskUrl,
			HashMap<String, Object> taskArgs, int requestMethod) {
		taskPool.addTask(taskId, taskUrl, taskArgs, new BaseTask() {
			@Override
			public void onComplete(String httpResult) {
				BaseFragment.this.sendMessage(0, getId(), httpResult);
			}

			@Override
			public void onError(String error) {
				BaseFragment.this.sendMessage(1, getId(), null);
			}
		}, 0, requestMethod);
	}

	/**
	 * To send a message
	 * 
	 * @param what
	 *            Message ID
	 */
	public void sendMessage(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	/**
	 * To send a message
	 * 
	 * @param what
	 *            Message ID
	 * @param data
	 *            data
	 */
	public void sendMessage(int what, String data) {
		Message m = new Message();
		m.what = what;
		Bundle b = new Bundle();
		b.putString("data", data);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * To send a message
	 * 
	 * @param what
	 *            Message ID
	 * @param task_ID
	 *            Task ID
	 * @param data
	 *            data
	 */
	public void sendMessage(int what, int task_ID, String data) {
		Message m = new Message();
		m.what = what;
		Bundle b = new Bundle();
		b.putString("data", data);
		b.putInt("task", task_ID);
		m.setData(b);
		handler.sendMessage(m);
	}

	/**
	 * Task complete
	 * 
	 * @param taskId
	 * @param result
	 */
	public void onTaskComplete(int taskId, String result) {
	}

	/**
	 * Task completion does not return data
	 * 
	 * @param taskId
	 */
	public void onTaskComplete(int taskId) {
	}

	/**
	 * Display progress bar
	 */
	public void showLoadBar() {
		// The dialog is created once and reused; each call inflates a fresh content view and
		// restarts the spinner animation.
		if(null==dialog){
			dialog = new Dialog(getFraContext(),R.style.Loading_dialog);//创建Dialog并设置样式主题
		}
		LayoutInflater factory = LayoutInflater.from(getFraContext());
		View v = factory.inflate(R.layout.progress_dialog, null);
		Animation anim = AnimationUtils.loadAnimation(getFraContext(), R.anim.zhuan);
		anim.setInterpolator(new LinearInterpolator());
		v.findViewById(R.id.imageView1).startAnimation(anim);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Hide Progress bar
	 */
	public void hideLoadBar() {
		if (null!=dialog) {
			dialog.dismiss();
		}
	}

	/**
	 * Display Prompt
	 * 
	 * @param msg
	 */
	public void toast(String msg) {
		ToastUtil.showToast(getFraContext(), msg);
	}

	/**
	 * Display Prompt
	 * 
	 * @param msg
	 */
	public void toastOK(String msg) {
		ToastUtil.showToastOK(getFraContext(), msg);
	}

	/**
	 * Get the context
	 * 
	 * @return
	 */
	public Context getFraContext() {
		return getActivity();
	}

	/**
	 * Network error
	 */
	public void onNetworkError() {
		toast("网络错误");
	}

	/**
	 * Launch new UI
	 * 
	 * @param classObj
	 *            The new UI class object
	 */
	public void forward(Class<?> classObj) {
		Intent intent = new Intent();
		intent.setClass(getFraContext() , classObj);
		// CLEAR_TOP finishes any activities above an existing instance of the target in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Launch new UI
	 * 
	 * @param classObj
	 *            The new UI class object
	 * @param params
	 *            parameter
	 */
	public void forward(Class<?> classObj, Bundle params) {
		Intent intent = new Intent();
		intent.setClass(getFraContext() , classObj);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(params);
		startActivity(intent);
	}
	
	/**
	 * Each typeface is loaded from assets on first use and cached per fragment instance.
	 */
	public Typeface gettypeface() {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(getFraContext().getAssets(), "iconfont.ttf");
		} 
		return typeface;
	}
	
	public Typeface getFZFont() {
		if (fzFont == null) {
			fzFont = Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.TTF");
		} 
		return fzFont;
	}
	
	public Typeface getNewIcFont() {
		if (newIcFont == null) {
			newIcFont = Typeface.createFromAsset(getActivity().getAssets(), "newiconfont.ttf");
		} 
		return newIcFont;
	}
	
	/**
	 * Swaps between the content view (id) and the placeholder view (baseid); isshow true shows the
	 * placeholder. A size of 0 keeps the layout's text size. The ids must resolve in the given
	 * root, or a NullPointerException follows.
	 */
	public void shownomsgview(View view,int iconsize,int textsize,int id,int baseid,int iconid,String s,boolean isshow,android.view.View.OnClickListener c){
		v = view.findViewById(id);
		v1= view.findViewById(baseid);
		TextView icon= (TextView) v1.findViewById(R.id.baseview_icon);
		TextView text= (TextView) v1.findViewById(R.id.baseview_text);
		icon.setText(iconid);
		icon.setTextColor(Color.parseColor("#CCD1D4"));
		text.setTextColor(Color.parseColor("#CCD1D4"));
		icon.setTypeface(gettypeface());
		icon.setOnClickListener(c);
		text.setText(s);
		if(iconsize!=0){
			icon.setTextSize(iconsize);
		}
		if(textsize!=0){
			text.setTextSize(textsize);
		}
		if(isshow){
			v1.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
		}else{
			v1.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Exceptions are caught because v and v1 stay null until shownomsgview has run.
	 */
	public void hidenomsgview(){
		try {
			v1.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
	}
	
	/**
	 * 打印调试信息
	 * 
	 * @param tag 日志标识
	 * @param msg 日志信息
	 */
	public void log(String tag, String msg) {
		LogUtil.log(tag, msg);
	}

	/**
	 * 打印调试信息 *
	 * 
	 * @param msg
	 *            日志信息，可多个
	 */
	public void log(Object... msg) {
		LogUtil.log(msg);
	}

	/**
	 * 打印调试信息
	 * 
	 * @param msg 日志信息
	 */
	public void log(String msg) {
		LogUtil.log(msg);
	}

	public void log(Map<? extends Object, ? extends Object> list) {
		LogUtil.log(list);
	}

	public void log(List<? extends Object> list) {
		LogUtil.log(list);
	}
	
	/**
	 * Leaving the fragment without a user key also redirects to splash.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.e("onPause-Fragment", "onPause");
		if(!AppUtil.isEntityString(User.userkey)){//没登录，固自动退出
			forward(UiSplash.class);
		}
	}
}
