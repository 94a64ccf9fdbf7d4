package com.eltavik.emaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

/** Receivers of the system and of the push service, run with the broadcasts those would send. */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

	@Test
	public void clockInReminderPostsANotification() {
		Session.serve();
		Session.app().sendBroadcast(new Intent("SIGN_CLOCK").setPackage(Session.app().getPackageName()).putExtra("day", 7));
		Session.settle(50);
		NotificationManager nm = (NotificationManager) Session.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("效率大师打卡提醒", shadowOf(n).getContentTitle().toString());
		assertEquals("亲！不要忘了打卡呦~", shadowOf(n).getContentText().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(tap.getComponent().getClassName().startsWith("com.eltavik.emaster.ui.Ui"));
	}

	@Test
	public void aTappedPushOpensItsScreen() {
		Session.signIn();
		shadowOf(Session.app()).clearNextStartedActivities();
		Session.app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.setPackage(Session.app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"PushType\":\"Notice\",\"_id\":\"n7\"}"));
		Intent next = Session.nextStarted();
		String target = next.getComponent().getClassName();
		// the notice screen when the app runs, else the splash that routes there
		assertTrue(target, target.equals(UiAnnouncementDetail.class.getName()) || target.equals(UiSplash.class.getName()));
		assertEquals("n7", next.getStringExtra("_id"));
	}

	@Test
	public void pushConnectionSetsTheAliasOfTheSavedUser() {
		Session.serve();
		Session.app().getSharedPreferences("UserInfo", 0).edit().putString("UserId", "101").commit();
		User.userid = "";
		Session.app().sendBroadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE)
				.setPackage(Session.app().getPackageName()).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		Session.settle(50);
		assertEquals("101", User.userid);
	}
}
