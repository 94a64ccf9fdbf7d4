/*
 * Shows the check-in reminder when a SIGN_CLOCK alarm fires, then cancels that alarm. It looks for
 * a running task whose top and base activities both belong to MY_PKG_NAME. A match makes a tap
 * open UiMain; otherwise the tap opens UiSplash. The notification is posted under a fixed id, and
 * the alarm's PendingIntent is rebuilt from the day extra to cancel it.
 */
package com.eltavik.emaster.myBroadcastReceiver;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltavik.emaster.ui.R;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.emaster.ui.UiSplash;

import java.util.List;

public class MySignClockReceiver extends BroadcastReceiver
{
    private String MY_PKG_NAME = "com.eltavik.emaster.ui";
    boolean isRuning = false;

    @Override
    public void onReceive(Context context, Intent in)
    {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "效率大师打卡提醒";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 声音震动
		notification.defaults = Notification.DEFAULT_ALL;
		// 呼吸灯
		notification.ledARGB = 0x00FF00;
		notification.ledOffMS = 100;
		notification.ledOnMS = 100;
		CharSequence contentTitle = "效率大师打卡提醒";
		CharSequence contentText = "亲！不要忘了打卡呦~";
        //判断程序是否在前台运行
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 100 running tasks; if none match, the tap opens the splash screen.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isRuning = true;
				break;
			}
		}
		Intent notificationIntent;
		if (isRuning) {
			notificationIntent = new Intent(context, UiMain.class);
		} else {
			notificationIntent = new Intent(context, UiSplash.class);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		// The posted notification auto-cancels on tap, uses default sound, vibration and lights,
		// and blinks a green LED 100 ms on and 100 ms off.
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent)
				.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setLights(0x00FF00, 100, 100).build();
		// Fixed id 1 means each reminder replaces any earlier one still shown.
		mNotificationManager.notify(1, notification);
        Intent intent = new Intent("SIGN_CLOCK").setPackage(context.getPackageName());
        // Action, package and request code match what BootReceiver registered, and extras are not
        // compared, so this PendingIntent cancels the alarm that fired; a missing day extra gives
        // 0.
        PendingIntent pi = PendingIntent.getBroadcast(context, in.getIntExtra("day", 0), intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am1.cancel(pi);
    }
}
