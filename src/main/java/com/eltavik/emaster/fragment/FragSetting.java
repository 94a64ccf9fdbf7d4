/*
 * Builds the settings screen: it binds the rows and two toggles, then sends each row click to
 * another screen, a cache-clearing dialog or a version check. The notification-sound toggle is
 * kept in the private "PLAY" preferences and mirrored in C.PLAY. The push toggle flips C.pushShow
 * first and sends the new value to the server as task 1037. Server replies arrive in
 * onTaskComplete, which keeps or rolls back the push state. For task 1032 it compares the
 * installed version name with the server's and may offer an update dialog that reads the
 * newVersion and version fields set there.
 */
package com.eltavik.emaster.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.BaseFragment;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiAbout;
import com.eltavik.emaster.ui.UiEnterpriseCard;
import com.eltavik.emaster.ui.UiFeedback;
import com.eltavik.emaster.ui.UiPassWordChange;
import com.eltavik.emaster.ui.UiUploadApk;
import com.eltavik.emaster.ui.UiUserInfo;
import com.eltavik.emaster.ui.UiWebView;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.widget.CustomToggleBtn;

import java.util.HashMap;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class FragSetting extends BaseFragment implements View.OnClickListener {

	/**
	 * setting_8 and setting_9 are bound to the ids setting_10 and setting_11, and layout_8 and
	 * layout_9 to setting_layout_10 and setting_layout_11; msgVoice and face only receive the
	 * shared typeface.
	 */
	TextView titleTextView, cachesize,setting_1,setting_2,setting_3, setting_4,
			setting_5, setting_6,setting_7,setting_8,setting_9,msgVoice,face;
	RelativeLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6,layout_7,
                    layout_8,layout_9,layout_face;
	View view;
	/**
	 * Both are set in onTaskComplete for task 1032 just before compare runs, and showUpdateDialog
	 * reads them for its message.
	 */
	String newVersion, version;
	CustomToggleBtn toggleBtn, play_btn;
	/**
	 * Preferences file "PLAY" holds the sound toggle; the push state lives in a separate
	 * "userInfo" file written by edit().
	 */
	SharedPreferences shape;
	SharedPreferences.Editor editor;
	LocationApplication app;
	TextView  icon_1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_setting, container, false);

		 shape = getFraContext().getSharedPreferences("PLAY", getFraContext().MODE_PRIVATE);
		 editor = shape.edit();
		 app = (LocationApplication) getActivity().getApplication();
		TextView userName = (TextView) view.findViewById(R.id.set_title);
		// When AppUtil.isEntityString rejects User.username, the title keeps the text it was
		// inflated with.
		if (AppUtil.isEntityString(User.username)) {
			userName.setText(User.username);
		}

		layout_1 = (RelativeLayout) view.findViewById(R.id.setting_layout_1);
		layout_1.setOnClickListener(this);

		toggleBtn = (CustomToggleBtn) view.findViewById(R.id.toggle_btn);

		 play_btn = (CustomToggleBtn) view.findViewById(R.id.play_btn);

		// The saved value replaces whatever C.PLAY held before, and is false when nothing has been
		// stored yet.
		C.PLAY = shape.getBoolean("PLAY",false);
		play_btn.setState(C.PLAY);

		// Both slide directions call setPush, which flips C.pushShow rather than taking the
		// direction as input.
		toggleBtn.setState(C.pushShow);
		toggleBtn.setSlideListener(new CustomToggleBtn.SlideListener() {
			@Override
			public void open() {
				setPush();
			}

			@Override
			public void close() {
				setPush();
			}
		});


		// Each branch commits the preference and sets C.PLAY before
		// AddressbookUtil.setJPushBuilder is called, so that call runs after both hold the new
		// value.
		play_btn.setSlideListener(new CustomToggleBtn.SlideListener() {
			@Override
			public void open() {
				C.PLAY=true;
				editor.putBoolean("PLAY",true);
				editor.commit();
				AddressbookUtil.setJPushBuilder(LocationApplication.getInstance());
			}

			@Override
			public void close() {
				editor.putBoolean("PLAY",false);
				editor.commit();
				C.PLAY=false;
				AddressbookUtil.setJPushBuilder(LocationApplication.getInstance());
			}
		});
		cachesize = (TextView) view.findViewById(R.id.cachesize);
		// Integer division and remainder by 1000 build the text: a size of 2345 shows "2.345M",
		// and 2050 shows "2.50M" because the remainder is not zero-padded. The same expression
		// refreshes the label after clearing.
		cachesize.setText(AppUtil.cachesize(C.dircache)/1000+"."+AppUtil.cachesize(C.dircache)%1000+"M");

		layout_3 = (RelativeLayout) view.findViewById(R.id.setting_layout_3);
		layout_3.setOnClickListener(this);
		layout_4 = (RelativeLayout) view.findViewById(R.id.setting_layout_4);
		layout_4.setOnClickListener(this);
		layout_5 = (RelativeLayout) view.findViewById(R.id.setting_layout_5);
		layout_5.setOnClickListener(this);
		layout_6 = (RelativeLayout) view.findViewById(R.id.setting_layout_6);
		layout_6.setOnClickListener(this);
		layout_7 = (RelativeLayout) view.findViewById(R.id.setting_layout_7);
		layout_7.setOnClickListener(this);

		layout_8 = (RelativeLayout) view.findViewById(R.id.setting_layout_10);
		layout_8.setOnClickListener(this);

		layout_9 = (RelativeLayout) view.findViewById(R.id.setting_layout_11);
		layout_9.setOnClickListener(this);

		layout_face = (RelativeLayout) view.findViewById(R.id.setting_face);
		layout_face.setOnClickListener(this);
		// titleTextView points at the same set_title view as userName above.
		titleTextView = (TextView) view.findViewById(R.id.set_title);
		setting_1 = (TextView)view.findViewById(R.id.setting_1);
		setting_2 = (TextView)view.findViewById(R.id.setting_2);
		setting_3 = (TextView)view.findViewById(R.id.setting_3);
		setting_4 = (TextView)view.findViewById(R.id.setting_4);
		setting_5 = (TextView)view.findViewById(R.id.setting_5);
		setting_6 = (TextView)view.findViewById(R.id.setting_6);
		setting_7 = (TextView)view.findViewById(R.id.setting_7);
		setting_8 = (TextView)view.findViewById(R.id.setting_10);
		setting_9 = (TextView)view.findViewById(R.id.setting_11);
		msgVoice=(TextView)view.findViewById(R.id.msgVoice);
		face = (TextView)view.findViewById(R.id.face);
		Typeface typeface=getFZFont();
		setting_1.setTypeface(typeface);
		setting_2.setTypeface(typeface);
		setting_3.setTypeface(typeface);
		setting_4.setTypeface(typeface);
		setting_5.setTypeface(typeface);
		setting_6.setTypeface(typeface);
		setting_7.setTypeface(typeface);
		setting_8.setTypeface(typeface);
		setting_9.setTypeface(typeface);
		msgVoice.setTypeface(typeface);
		face.setTypeface(typeface);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_layout_1:
			forward(UiUserInfo.class);
			
			getActivity().overridePendingTransition(R.anim.move_right_in_activity,
					R.anim.move_left_out_activity);
			break;



		case R.id.setting_face://人脸
			forward(CameraPreview.class);
			break;
		case R.id.setting_layout_3://清除缓存
			new AlertDialog.Builder(getFraContext()).setTitle("提示！").setMessage("本操作仅清空聊天记录，和缓存文件夹，不会清空下载的文件，确定清除？(建议保留，缓存文件将大大提高图片加载速度，节省流量)").setPositiveButton("确定",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which){
					showLoadBar();
					// Taken now: the thread may finish after the user has left this screen.
					final Activity activity = getActivity();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The worker deletes the cache directory and empties
							// AddressbookMap.map. It then drops the database captured just before
							// and puts a fresh FinalDb for User.userid on the singleton, so later
							// AddressbookMap users get the new one.
							AppUtil.deleteDir(C.dircache);
							final FinalDb db=AddressbookMap.getInstance(activity).db;
							AddressbookMap.map.clear();
							db.dropDb();
							AddressbookMap.getInstance(activity).db= FinalDb.create(activity, User.userid, true);

							// The toast, size label and load bar touch views, so they run back on
							// the UI thread; the label is recomputed from the emptied directory.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toast("删除成功");
									cachesize.setText(AppUtil.cachesize(C.dircache)/1000+"."+AppUtil.cachesize(C.dircache)%1000+"M");
									hideLoadBar();
								}
							});
						}
					}).start();
				}
			}).setNegativeButton("取消", null).show();
			break;

            case R.id.setting_layout_10://企业名片
                forward(UiEnterpriseCard.class);
                break;

		case R.id.setting_layout_11://更改密码
			forward(UiPassWordChange.class);
			break;
		case R.id.setting_layout_4:
			Intent mIntent = new Intent();
			mIntent.setClass(getFraContext(), UiWebView.class);
			mIntent.putExtra("url", "http://www.baidu.com");
			mIntent.putExtra("title", "活动详情");
			startActivity(mIntent);
			break;
		case R.id.setting_layout_5:
			showLoadBar();
			// The version check goes out as task 1032 and finishes in onTaskComplete, which hides
			// the load bar.
			doTaskAsync(1032, C.api.getVersion, 0);
			break;
		case R.id.setting_layout_6:
			forward(UiFeedback.class);
			break;

		
		case R.id.setting_layout_7://关于
			forward(UiAbout.class);
			break;

		}

		// Runs after every branch, including ids that match no case.
		getActivity().overridePendingTransition(R.anim.move_right_in_activity,
				R.anim.move_left_out_activity);
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
        // setPush has already flipped C.pushShow before this reply arrives. Success keeps the
        // value and stores it with edit(), while a false Flag or unreadable JSON flips it back and
        // resets the toggle to match.
        case 1037:
            hideLoadBar();
            try {
                JSONObject object = new JSONObject(result);
                if (object.getBoolean("Flag")) {
                    if (C.pushShow)
                        toast("通知开启");
                    else
                        toast("通知关闭");
                    edit();
                } else {
                    toast("操作失败");
                    C.pushShow = !C.pushShow;
                    toggleBtn.setState(C.pushShow);
                }
            } catch (JSONException e) {
                toast("操作失败");
                C.pushShow = !C.pushShow;
                toggleBtn.setState(C.pushShow);
                e.printStackTrace();
            }
            break;
		// When Flag is false, the load bar is hidden and nothing else is shown; Content carries
		// the server's version name.
		case 1032:
			hideLoadBar();
			try {
				JSONObject oriJson = new JSONObject(result);
				boolean flag = oriJson.getBoolean("Flag");
				if (flag) {
					newVersion = oriJson.getString("Content");
					version = AppUtil.getAppVersionName(getFraContext());
					compare(version, newVersion);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Versions are compared segment by segment, e.g. "1.3" is newer than "1.2.10". A segment that
	 * is not a number makes parseInt throw NumberFormatException, which is not caught here.
	 */
	private void compare(String oldv, String newv) {
		// If either version is missing, the check ends silently with no toast.
		if (oldv == null || newv == null)
			return;
		// A positive result from AppUtil.compareVersion(installed, server) opens the update
		// dialog; zero or a negative result reports the app as up to date.
		int ver = AppUtil.compareVersion(oldv, newv);
		if (ver <= 0) {
			toast("已是最新版本");
		} else {
			showUpdateDialog();
		}
	}


	/**
	 * 创建检测到新版本更新对话框
	 */
	private void showUpdateDialog() {
		// Built on the fragment view's context; the message shows newVersion and version as set by
		// the last 1032 reply.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setTitle("检测到新版本");
		builder.setMessage("最新版本：" + newVersion + "\n当前版本" + version
				+ "\n是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Download opens UiUploadApk and marks the application as downloading; Cancel only
				// dismisses the dialog.
				forward(UiUploadApk.class);
				app.setDownload(true);
				getActivity().overridePendingTransition(R.anim.move_right_in_activity,
						R.anim.move_left_out_activity);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	void setPush() {
		// The flag is flipped before the request and the new value is sent as "status";
		// onTaskComplete undoes the flip when the server refuses.
		C.pushShow = !C.pushShow;
		showLoadBar();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", C.pushShow);
		doTaskAsync(1037, C.api.setPush, map, 1);
	}

	void edit(){
		// Stores the confirmed push state under "pushShow" in the private "userInfo" preferences;
		// it is called only after a successful 1037 reply.
		SharedPreferences userInfo = getFraContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = userInfo.edit();
		edit.putBoolean("pushShow", C.pushShow);
		edit.commit();
	}

}
