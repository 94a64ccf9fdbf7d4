/*
 * Handles push broadcasts from the JPush library in three ways, depending on the action. When the
 * push connection comes up, it registers the saved user id as the push alias. When a custom
 * message arrives for an approval or daily-report discussion, it fetches that message from the
 * server and stores it. When the user taps a notification, it opens a screen chosen from the push
 * type. onReceive first parses PushType and _id from the extras JSON into fields; every branch,
 * doneIntent, startIntent and MyRunnable then reads those fields. notificationIntent is also
 * shared: it gets the _id extra and the NEW_TASK flag first, then a target class and a PushType
 * extra.
 */
package com.eltavik.emaster.myBroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.orhanobut.logger.Logger;
import com.eltavik.emaster.addressbook.entity.MessageList;
import com.eltavik.emaster.addressbook.entity.Model;
import com.eltavik.emaster.addressbook.model.AddressbookMap;
import com.eltavik.emaster.addressbook.ui.UiMessage;
import com.eltavik.emaster.addressbook.util.AddressbookUtil;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.base.LogUtil;
import com.eltavik.emaster.model.User;
import com.eltavik.emaster.ui.UiActivityDetails;
import com.eltavik.emaster.ui.UiAddressDetails;
import com.eltavik.emaster.ui.UiAnnouncementDetail;
import com.eltavik.emaster.ui.UiChanceDetails;
import com.eltavik.emaster.ui.UiClientDetails;
import com.eltavik.emaster.ui.UiContractDetails;
import com.eltavik.emaster.ui.UiExaminationdetail;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiMarketDetails;
import com.eltavik.emaster.ui.UiOrderDetils;
import com.eltavik.emaster.ui.UiOrderManageDeatils;
import com.eltavik.emaster.ui.UiProductDetils;
import com.eltavik.emaster.ui.UiSplash;
import com.eltavik.emaster.ui.UiTaskDetails;
import com.eltavik.emaster.util.ToastUtil;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Built up in steps across onReceive, doneIntent and startIntent before a single startActivity
	 * call; the NEW_TASK flag set on it is what lets an activity start from a receiver context.
	 */
	Intent notificationIntent = new Intent();
	/**
	 * Set only in the notification-opened branch, so doneIntent and startIntent give a meaningful
	 * result only when called after that assignment.
	 */
	private boolean isRuning;
	/**
	 * Starts as "" so the equals checks below match nothing when the extras carry no JSON;
	 * getPushTypeAndID overwrites it.
	 */
	String PushType = "";
	String _id = "";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Must run before any branch, because every dispatch below reads PushType and _id.
		getPushTypeAndID(bundle);
		LogUtil.log("接收到推送下来的通知: " + intent + "\n通知extras: "
				+ AddressbookUtil.printBundle(bundle));
		LogUtil.log("通知类型：" + PushType + "\n通知id:" + _id);

		if (intent.getAction().equals(JPushInterface.ACTION_CONNECTION_CHANGE)) {

			// 从保存用户信息的xml文件中取出用户ID
			SharedPreferences user = context.getSharedPreferences("UserInfo",
					Context.MODE_PRIVATE);
			// The saved id is copied into the static User.userid, which MyRunnable polls; with no
			// saved id, no alias is set.
			User.userid = user.getString("UserId", "");
			if (User.userid.equals(""))
				return;
			boolean connected = bundle
					.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE);
			
			// Only a connect event sets the alias; a disconnect is ignored.
			if (connected) {
				JPushInterface.setAlias(context, User.userid,
						new TagAliasCallback() {
							// A field of this callback instance, so each setAlias made from this
							// branch gets at most one retry.
							private boolean retried;

							@Override
							public void gotResult(int code, String alias,
									Set<String> tags) {
								if (code == 0) {
									Logger.v("设置极光推送别名成功");
								} else {
									// 设置失败时重新设置别名
									Logger.v("设置极光推送别名失败，错误码：%s", code);
									// The retry reuses this same callback and is made only once;
									// a later connection change sets the alias again.
									if (!retried) {
										retried = true;
										JPushInterface.setAlias(context,
												User.userid, this);
									}
								}
							}
						});
			}

		}

		// Custom messages start a background fetch only for the two discussion types; any other
		// type does nothing here. The else-if below belongs to this check, not to the
		// connection-change check above.
		if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {

			// 如果通知类型为审批讨论
			if (PushType.equals("ChatWF")) {
				LogUtil.log("收到审批讨论");
				// run() is called directly, so the first attempt happens on the receiver's thread;
				// only the retries are posted later through the Handler.
				myRunnable = new MyRunnable(context, C.CHAT_WF, 305);
				myRunnable.run();

			}
			// 如果通知类型为日报讨论
			else if (PushType.equals("ChatSummary")) {
				LogUtil.log("收到日报讨论");
				myRunnable = new MyRunnable(context, C.CHAT_SUMMARY, 307);
				myRunnable.run();
			}
		}
		// 相应 点击通知啦 逻辑
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// Decides every target below: if the app is running, the matching screen opens; if
			// not, UiSplash opens with the same extras.
			isRuning = AddressbookUtil.appIsRunning(context);
			System.out.println(isRuning + "");
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			System.out.println(PushType + "**" + _id);
			// Attached before the type is known, so every opened notification carries its _id
			// whatever screen it leads to.
			notificationIntent.putExtra("_id", _id);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 如果通知类型为审批人员通知
			if ("WF".equals(PushType)) {
				LogUtil.log("收到审批通知");
				if (isRuning) {
					notificationIntent.setClass(context,
							UiExaminationdetail.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "WF");
				context.startActivity(notificationIntent);
			}
			// 如果通知类型为单聊讨论
			else if ("ChatSingle".equals(PushType)) {
				LogUtil.log("收到私聊消息通知");
				if (!isRuning) {
					notificationIntent.setClass(context, UiSplash.class);
				} else {
					notificationIntent.setClass(context, UiMain.class);
				}
				notificationIntent.putExtra("PushType", "ChatSingle");
				context.startActivity(notificationIntent);
			}
			// 如果通知类型为任务讨论
			else if ("ChatTask".equals(PushType)) {
				LogUtil.log("收到任务讨论");
				Log.e("", _id);
				if (isRuning) {
					notificationIntent.setClass(context, UiMain.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "ChatTask");
				context.startActivity(notificationIntent);

			}
			// 如果通知类型为审批讨论
			else if ("ChatWF".equals(PushType)) {
				LogUtil.log("点击审批讨论消息推送");
				notificationIntent.putExtra("PushType", "ChatWF");
				notificationIntent.putExtra("url", C.CHAT_WF);
				doneIntent(context);
			}
			// 如果通知类型为生产流程讨论
			else if ("ChatWFRT".equals(PushType)) {
				LogUtil.log("点击生产流程讨论消息推送");
				if (isRuning) {
					notificationIntent.setClass(context, UiMain.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "ChatWFRT");
				context.startActivity(notificationIntent);
			}
			// 如果通知类型为日报讨论
			else if ("ChatSummary".equals(PushType)) {
				LogUtil.log("点击日报讨论消息推送");
				notificationIntent.putExtra("PushType", "ChatSummary");
				notificationIntent.putExtra("url", C.CHAT_SUMMARY);
				doneIntent(context);
			}
			// 如果通知类型为公告
			else if ("Notice".equals(PushType)) {
				LogUtil.log("收到公告");
				if (isRuning) {
					notificationIntent.setClass(context,
							UiAnnouncementDetail.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "Notice");

				context.startActivity(notificationIntent);

			}
			// 如果通知类型为任务
			else if ("Task".equals(PushType)) {
				LogUtil.log("收到renwu");
				if (isRuning) {
					notificationIntent.setClass(context, UiTaskDetails.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "Task");

				context.startActivity(notificationIntent);
			}
			// 如果通知类型为生产
			else if ("Production".equals(PushType)) {

				if (isRuning) {
					notificationIntent.setClass(context,
							UiOrderManageDeatils.class);
				} else {
					notificationIntent.setClass(context, UiSplash.class);
				}
				notificationIntent.putExtra("PushType", "Production");

				context.startActivity(notificationIntent);
			}
			// 如果通知类型为其他
			else if ("Other".equals(PushType)) {

			}
			// 如果通知类型为公司发送的聊天通知
			else if ("ChatCompany".equals(PushType)) {

			}
			// 如果通知类型为系统发送过来的聊天通知
			else if ("ChatSystem".equals(PushType)) {

			}
			// 如果通知类型为任务池提醒推送
			else if ("TaskPool".equals(PushType)) {

			}
			// 如果通知类为商机
			else if ("Chance".equals(PushType)) {
				// The Other, ChatCompany, ChatSystem and TaskPool branches above start nothing,
				// and neither does a PushType left as "" or not listed. From here on, each type
				// opens its detail screen through startIntent.
				startIntent(context, UiChanceDetails.class, PushType);
			}
			// 如果通知类型为客户
			else if ("Customer".equals(PushType)) {

				startIntent(context, UiClientDetails.class, PushType);

			}
			// 如果通知类型为联系人
			else if ("Contact".equals(PushType)) {

				startIntent(context, UiAddressDetails.class, PushType);

			}
			// 如果通知类型为合同
			else if ("Contract".equals(PushType)) {

				startIntent(context, UiContractDetails.class, PushType);

			}
			// 如果通知类型为活动
			else if ("Market".equals(PushType)) {

				startIntent(context, UiActivityDetails.class, PushType);

			}
			// 如果通知类型为竞争对手
			else if ("Rival".equals(PushType)) {

				startIntent(context, UiMarketDetails.class, PushType);

			}
			// 如果通知类型为产品
			else if ("Product".equals(PushType)) {

				startIntent(context, UiProductDetils.class, PushType);

			}
			// 如果通知类型为CRM订单
			else if ("CrmOrder".equals(PushType)) {

				startIntent(context, UiOrderDetils.class, PushType);

			}

		}
	}

	/**
	 * 讨论聊天的点击通知相应逻辑
	 * 
	 * @param context
	 */
	private void doneIntent(Context context) {
		// A conversation missing from the in-memory map means nothing opens at all for this tap.
		MessageList ml = AddressbookMap.map.get(_id);
		if(ml!=null){
			// Only the latest message of the conversation is used, to work out the receiver list.
			Model m = ml.getLast();
			if (!isRuning) {
				notificationIntent.setClass(context, UiSplash.class);
			} else {
				notificationIntent.setClass(context, UiMessage.class);
			}
			notificationIntent.putExtra("name", ml.getTalkName());
			notificationIntent.putExtra("id", _id);
			// Every occurrence of the current user id is replaced with the sender. For example,
			// receiver "u1,u2" with User.userid "u1" and sender "u3" gives "u3,u2", so the opened
			// chat lists the other party instead of the user. A null receiver leaves the Revice
			// extra unset.
			String reciver=m.getReceiver();
			if(reciver!=null){
				reciver=reciver.replace(User.userid, m.getSender());
				notificationIntent.putExtra("Revice", reciver);
			}
			context.startActivity(notificationIntent);
		}
	}

	/**
	 * 取出推送的类型和ID
	 * 
	 * @param bundle
	 */
	private void getPushTypeAndID(Bundle bundle) {
		// With no bundle or no EXTRA_EXTRA string, both fields keep their previous values
		// (initially ""). If either key is missing or the JSON is malformed, the catch resets
		// PushType to "", so no dispatch branch matches, even when PushType was parsed before _id
		// failed.
		try {
			if (bundle != null
					&& bundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
				JSONObject json = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));
				PushType = json.getString("PushType");
				_id = json.getString("_id");
				System.out.println(PushType + "**" + _id);
			}
		} catch (Exception e) {
			PushType = "";
			e.printStackTrace();
		}

	}

	/**
	 * 应用运行时打开对应页面，否则打开启动页
	 * 
	 * @param context
	 * @param activityClass
	 * @param type
	 */
	void startIntent(Context context, Class<?> activityClass, String type) {
		// The same running-or-splash rule used by the explicitly coded branches in onReceive,
		// applied to any detail screen.
		if (isRuning) {
			notificationIntent.setClass(context, activityClass);
		} else {
			notificationIntent.setClass(context, UiSplash.class);
		}
		notificationIntent.putExtra("PushType", type);

		context.startActivity(notificationIntent);
	}

	private MyRunnable myRunnable;

	/**
	 * Fetches the newest message for _id from the server, saves it to the local database, updates
	 * the conversation list and refreshes the UI. It waits in one-second steps until a user id is
	 * known.
	 */
	class MyRunnable implements Runnable {
		private Handler handler;
		private Context context;
		private String code;
		private int type;

		/**
		 * 
		 * @param context
		 * @param code
		 *            消息请求后缀 如：C.CHAT_WF
		 * @param type
		 *            消息类型 如：305
		 */
		public MyRunnable(Context context, String code, int type) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				Logger.v("当前线程为主线程");
			} else {
				Logger.v("当前线程为子线程");
			}
			// A Handler made with no argument uses the Looper of the constructing thread, so the
			// delayed retries in run() come back on that thread.
			handler = new Handler();
			this.context = context;
			this.code = code;
			this.type = type;
		}

		public void run() {
			// There is no retry limit; it re-posts itself every second for as long as User.userid
			// stays empty.
			if (User.userid.equals(""))// 如果还没有获取到用户信息
			{
				handler.postDelayed(this, 1000);// 1秒后在执行一次
			} else {
				final AddressbookMap addressbookMap = AddressbookMap
						.getInstance(context);

				// Maps the code to the query type: CHAT_TASK gives 1, CHAT_WF gives 2,
				// CHAT_SUMMARY gives 3, and any other code gives 0. For ChatWF the request is
				// getMessage + _id + "?page=1&size=1&type=2", so only the single newest record
				// comes back.
				int tag = 0;
				if (code.equals(C.CHAT_TASK)) {
					tag = 1;
				} else if (code.equals(C.CHAT_WF)) {
					tag = 2;
				} else if (code.equals(C.CHAT_SUMMARY)) {
					tag = 3;
				}
				String url = C.api.getMessage + _id
						+ "?page=1&size=1&type=" + tag;
				addressbookMap.jsonObjectRequest = new JsonObjectRequest(url,
						null, new Response.Listener<JSONObject>() {
							public void onResponse(JSONObject jsonObject) {
								try {
									// When Flag is false, nothing is stored and no toast appears.
									if (jsonObject.getBoolean("Flag")) {
										// Uses only element 0 of Content, which with size=1 is the
										// newest message.
										final Model m = AddressbookUtil
												.getModelByMessageRecord(
														jsonObject.getJSONArray(
																"Content")
																.getJSONObject(0),
														code);
										m.setMessageState(11);
										// 在sqltag中记录推送的_id
										m.setSqltag(_id);
										// 先删除数据库中可能已经存在的一条记录，以防出现UNIQUE冲突
										addressbookMap.db
												.deleteByWhere(
														Model.class,
														"msgid="
																+ DatabaseUtils.sqlEscapeString(String.valueOf(m.getMsgid())));
										// 把这条消息更新到数据库
										addressbookMap.db.save(m);
										// 依据这条消息更新记录表
										addressbookMap
												.getMessageListByModel(
														type,
														m,
														new AddressbookMap.GetTalkNameCallBack() {
															/**
															 * 设置从网络获取通知类型名称
															 * 
															 * @param name
															 * @param listid
															 */
															@Override
															public void getTalkNameCallBack(
																	String name,
																	String listid) {
																// If the conversation is not in the map, the
																// callback returns without saving the name or
																// refreshing the view.
																if (AddressbookMap.map.get(listid) == null) {
																	return;
																}
																// 更新内存中的记录
																AddressbookMap.map
																		.get(listid)
																		.setTalkName(
																				name);
																// 保存该条记录
																addressbookMap.db
																		.update(AddressbookMap.map
																				.get(listid),
																				"listid="
																						+ DatabaseUtils.sqlEscapeString(String.valueOf(listid)));
																// 更新主页面
																addressbookMap
																		.updateView(m);
															}
														});
										// 更新主页面
										addressbookMap.updateView(m);

									}
								} catch (JSONException e) {
									// A malformed response shows the same toast as a failed
									// request below.
									ToastUtil.showToast(context, "网络错误！");
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								ToastUtil.showToast(context, "网络错误！");
								volleyError.printStackTrace();
							}
						});
				// 将请求加入到请求队列中
				AddressbookMap.queue.add(addressbookMap.jsonObjectRequest);
			}
		}
	}

}
