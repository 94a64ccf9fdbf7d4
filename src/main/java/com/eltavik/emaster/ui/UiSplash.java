/*
 * Shows the splash screen, checks the server for a newer app version, then either offers the
 * update or logs in automatically with credentials saved in preferences. onCreate starts task
 * 1032; onTaskComplete compares versions and calls showUpdateDialog or toLogin. toLogin either
 * opens UiLogin or fills urlParams and calls getLoginInfo, which posts from a worker thread and
 * hands the response to handler. handler stores the key and user fields in C, User and
 * preferences, then opens UiMain through checkIntent. reLogin repeats only the credential post to
 * refresh the key and reports the outcome through a callback.
 */
package com.eltavik.emaster.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.base.BaseUi;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LocationApplication;
import com.eltavik.emaster.location.LocationInterface;
import com.eltavik.emaster.location.mLocation;
import com.eltavik.emaster.model.Module_Modle;
import com.eltavik.emaster.model.Url;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.util.AppUtil;
import com.eltavik.emaster.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UiSplash extends BaseUi {
	boolean isLogin = false;
	String userAcount;
	String userPasswd;
	/**
	 * Preferences named "userInfo", holding the login flag and saved credentials; assigned in
	 * onCreate and read by toLogin, handler and reLogin.
	 */
	static SharedPreferences userInfo;
	/**
	 * Form fields for the login post, rebuilt by toLogin and reLogin and read later on a worker
	 * thread.
	 */
	static HashMap<String, Object> urlParams;
	/**
	 * startTime is set on the worker thread just before the login post, and endTime in handler, so
	 * their difference covers the request and its handoff.
	 */
	long startTime, endTime, requestTime;
	boolean loginFlag;
	/**
	 * Message code that handler treats as a finished login post.
	 */
	public static final int ISLOGIN = 0;
	public static final int MEMBER = 1;
	String version;
	String newVersion;
	String key;
	LocationApplication app;
	/**
	 * Written by the login worker thread; handler reads the copy carried in the message bundle,
	 * not this field.
	 */
	String result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_splash);
		app = (LocationApplication) getApplication();
		try {
			ShareSDK.initSDK(this);
		} catch (Exception e) {
			toast("我崩溃了");
		}
		// Offline, no version request is made and only the no-network dialog is shown.
		if (AppUtil.isOnLine(this)) {
			Log.e("Version-URL", C.api.getVersion);
			this.doTaskAsync(1032, C.api.getVersion, 0);
		} else
			noNetShowDialog(this);
		LocationApplication.getInstance().addActivity(this);
		userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Defaults to false, so a first run or cleared preferences lead to the login screen.
		isLogin = userInfo.getBoolean("isLogin", false);
	}

	private void toLogin() {
		// No saved login: open UiLogin with extra code 1 and close the splash.
		if (!isLogin) {
			Intent in = new Intent();
			in.setClass(UiSplash.this, UiLogin.class);
			in.putExtra("code", 1);
			startActivity(in);
			finish();
		} else {
			if (isLogin) {
				// Missing credentials fall back to empty strings, which are still posted.
				userAcount = userInfo.getString("Acount", "");
				userPasswd = userInfo.getString("Password", "");
			}
			urlParams = new HashMap<String, Object>();
			urlParams.put("Email", userAcount);
			urlParams.put("Password", userPasswd);
			if (AppUtil.isOnLine(this)) {
				getLoginInfo();
			} else {
				noNetShowDialog(this);
			}
		}
	}

	@Override
	public void onTaskComplete(int taskId, String result) {
		super.onTaskComplete(taskId, result);
		switch (taskId) {
		case 1032:
			hideLoadBar();
			Log.e("Result-1", result);
			try {
				JSONObject oriJson = new JSONObject(result);
				// A false Flag skips the version comparison and goes straight to login.
				if (oriJson.getBoolean("Flag")) {
					newVersion = oriJson.getString("Content");
					version = AppUtil.getAppVersionName(this);
					if (compare(version, newVersion)) {
						showUpdateDialog();
					} else
						toLogin();
				} else
					toLogin();

			} catch (JSONException e) {
				Log.e("EXP-1", e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				// Reached for failures other than JSON parsing, such as a null result; after
				// either catch no navigation follows.
				toast("请求为空");
			}
			break;

		}
	}

	/**
	 * True only when both strings are non-null and AppUtil.compareVersion(oldv, newv) returns a
	 * positive number.
	 */
	private boolean compare(String oldv, String newv) {
		if (oldv != null && newv != null) {
			if (AppUtil.compareVersion(oldv, newv) > 0) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("检测到新版本");
		builder.setMessage("最新版本：" + newVersion + "\n当前版本" + version + "\n是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The splash stays open behind the download screen, and the download flag is set
				// on the application object.
				forward(UiUploadApk.class);
				app.setDownload(true);
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Declining the update continues with the usual login path.
				toLogin();
			}
		});
		builder.show();
	}

	/**
	 * Both buttons finish this activity; the settings button first opens the system wireless
	 * settings.
	 */
	public void noNetShowDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage("连接不到网络")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
						finish();
					}
				}).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	};

	private void getLoginInfo() {

		// The post runs off the main thread; its result returns through handler. Without a saved
		// login the thread instead waits two seconds and opens UiLogin.
		new Thread(new Runnable() {
			@Override
			public void run() {
				startTime = System.currentTimeMillis();
				if (isLogin) {
					Log.e("Login", C.api.toLogin);
					// doPost returns null on a non-200 status or an exception, and handler treats
					// null as a network failure.
					result = doPost(C.api.toLogin, urlParams, "UTF-8");
					Message msg = handler.obtainMessage();
					msg.what = ISLOGIN;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					forward(UiLogin.class);
					finish();
				}
			}
		}).start();
	}

	/**
	 * Created with the activity, so handleMessage and posted runnables run on the thread that
	 * created it, normally the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ISLOGIN:
				String id = null;
				String jsonResult = msg.getData().getString("result");
				// A null body means the post failed, so the user is sent to manual login.
				if (jsonResult == null) {
					toast("自动登录失败,请检查网络");
					forward(UiLogin.class);
					finish();
				} else {
					try {
						JSONObject json = new JSONObject(jsonResult);
						try {
							loginFlag = json.getBoolean("Flag");
							// A rejected login clears every entry in "userInfo", including
							// isLogin, so the next start goes to the login screen. A missing Flag
							// is ignored and processing continues.
							if (!loginFlag) {
								toast(json.getString("Content"));
								SharedPreferences.Editor editor = userInfo.edit();
								editor.clear();
								editor.commit();
								forward(UiLogin.class);
								finish();
								return;
							}
						} catch (Exception e) {
						}
						try {
							// If Id or Key is missing, id stays null and the failure branch below
							// is taken.
							id = json.getString("Id");
							key = json.getString("Key");
							C.pushShow = json.getBoolean("IsReceive");
							C.key = key;
							C.userId = id;
							User.userid = id;
							C.api.refush(key);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Two preference files differ only in case: "UserInfo" gets the key and
						// later the user id, while "userInfo" gets the push setting.
						SharedPreferences.Editor mEditor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
						mEditor.putString("key", key);
						mEditor.commit();
						mEditor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
						mEditor.putBoolean("pushShow", C.pushShow);
						mEditor.commit();
						// keep the splash screen visible for at least two seconds
						endTime = System.currentTimeMillis();
						// Pads the splash to at least two seconds; a 500 ms request sleeps 1500 ms
						// more, a 2500 ms request does not sleep.
						requestTime = endTime - startTime;
						if (requestTime < 2000) {
							try {
								Thread.sleep(2000 - requestTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Success depends on a usable Id; the Flag check alone does not decide it.
						if (AppUtil.isEntityString(id)) {
							toastOK("登录成功");
							MapAllMembers.getInstance();
							User.userid = json.getString("Id");
							mEditor = getSharedPreferences("UserInfo", MODE_PRIVATE).edit();
							mEditor.putString("UserId", User.userid);
							mEditor.commit();
							User.username = json.getString("Name");
							User.userkey = json.getString("Key");
							User.Company = json.getString("Company");
							User.Description = json.getString("Description");
							User.PhoneNumber = json.getString("PhoneNumber");
							User.Position = json.getString("Position");
							User.TelPhone = json.getString("TelPhone");
							User.Email = json.getString("Email");
							User.iconurl = json.getString("Header");
							User.QRCard = json.getString("QRCode");
							C.SET_FACE = json.getBoolean("FaceLearning");
							System.out.println("学习"+C.SET_FACE);
							// An icon address that does not start with "http" is replaced by a
							// fixed default.
							if (!User.iconurl.startsWith("http")) {
								User.iconurl = "http://www.123.com.123.jpg";
							}
							Url.getInstance().setUserId(json.getString("Id"));
							checkIntent();
							Module_Modle.getInstance().addDataByJson(jsonResult);
							// Interval is in minutes; 5 gives 5 * 1000 * 60 = 300000 ms between
							// location sends, and 0 leaves location tracking off.
							if (json.getInt("Interval") != 0) {
								mLocation.getInstance().init(UiSplash.this);
								mLocation.getInstance().setAlways(true);
								mLocation.getInstance().setRunInBack(true);
								mLocation.getInstance().setSend(true);
								mLocation.getInstance().setTime(json.getInt("Interval") * 1000 * 60);
								mLocation.getInstance().getLocationNow(new LocationInterface() {
									@Override
									public void reLocation(String address, double longitude, double latitude,
											AMapLocation amapLocation) {

									}

									@Override
									public void error(String errorMessage) {

									}
								});
							}

						} else {
							// Unlike the other failure paths, the splash is not finished here.
							toast("登录失败");
							forward(UiLogin.class);
						}
					} catch (Exception e) {
						// Any missing user field throws at that point and skips the remaining
						// steps, including opening UiMain.
						Log.e("Login-Failure", e + "");
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Passes the push extras "_id" and "PushType" on to UiMain; either may be null when the app
	 * was not opened from a notification.
	 */
	void checkIntent() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("_id", getIntent().getStringExtra("_id"));
		map.put("PushType", getIntent().getStringExtra("PushType"));
		forward(UiMain.class, map);
	}

	/**
	 * Sends each map entry as a form field and returns the response body only for status 200,
	 * otherwise null. Every value must be non-null, since toString is called on it.
	 */
	public String doPost(String path, Map<String, Object> map, String encode) {
		String result = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (map != null && !map.isEmpty()) {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(),
						entry.getValue().toString()));
			}
		}
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					encode);
			HttpPost httpPost = new HttpPost(path);
			httpPost.setEntity(entity);
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("exp", e.getMessage());
			// may be called from a worker thread, so show the toast on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(UiSplash.this, "请求出错", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return result;
	}

	/**
	 * Does nothing when the listener is null. It reports true only after a non-null response whose
	 * Key was parsed and applied to C and C.api; any parse error reports false.
	 */
	public void reLogin(final reLoginLienter lisenter) {
		if (lisenter != null) {
			String userAcount = userInfo.getString("Acount", "");
			String userPasswd = userInfo.getString("Password", "");
			urlParams = new HashMap<String, Object>();
			urlParams.put("Email", userAcount);
			urlParams.put("Password", userPasswd);
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil conn = new HttpClientUtil(C.api.toLogin);
					final String result = conn.post(urlParams);
					// Delivers the outcome on handler's thread, so the listener can update the UI.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (result == null) {
									lisenter.reLogin(false);
								} else {
									JSONObject json = new JSONObject(result);
									key = json.getString("Key");
									C.key = key;
									C.api.refush(key);
									lisenter.reLogin(true);
								}
							} catch (Exception e) {
								lisenter.reLogin(false);
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Callback for reLogin, told whether a new key was obtained.
	 */
	public interface reLoginLienter {
		public void reLogin(boolean relogin);
	}
	@Override
	public void onResume() {
		super.onResume();
		// JPush's resume and pause calls follow this activity's lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);

	}
}
