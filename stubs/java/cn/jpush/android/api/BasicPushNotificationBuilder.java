// Stand-in for JPush's BasicPushNotificationBuilder (not served by any registry): the look of
// the notifications the push service would show (icon, flags, defaults), set as public fields.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
