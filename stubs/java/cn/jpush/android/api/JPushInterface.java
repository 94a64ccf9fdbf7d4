// Stand-in for JPush's JPushInterface (not served by any registry): the client API of an outside
// push service. There is no push server here, so it only lets the app's code run: the broadcast
// action and extra names the app's receiver reads, setAlias/setAliasAndTags reporting success
// (code 0) to the callback on the main looper, and no-op lifecycle/builder calls. A test can send
// the app's PushReceiver a broadcast with these actions and extras, as the service would.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	/** 推送附带的 JSON 文本 */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** boolean: 与推送服务的连接是否建立 */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		setAliasAndTags(context, alias, null, callback);
	}

	/** 没有推送服务器可登记别名, 直接在主线程以 code 0 (成功) 回调 */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** 这里不会有推送服务弹出的通知, 样式无处可用 */
	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
