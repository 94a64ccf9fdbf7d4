package com.eltavik.emaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.attendance.UnstartedScreensTest;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.face.CameraPreview;
import com.eltavik.emaster.model.User;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The settings tab (FragSetting) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Signs in and opens the settings tab with the bottom bar, as the user does. */
	static UiMain settings() {
		UiMain main = Session.signIn();
		Session.click(main, R.id.settingButton);
		Session.waitFor("the settings tab", () -> main.findViewById(R.id.setting_layout_1) != null);
		return main;
	}

	static JsonObject me() {
		return StubServer.store().get("Member", "101");
	}

	/** A finger tap on a view. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
	}

	@SuppressWarnings("unchecked")
	static void serverVersion(String v) throws Exception {
		Field f = Store.class.getDeclaredField("settings");
		f.setAccessible(true);
		((Map<String, JsonElement>) f.get(StubServer.store())).put("Version", new JsonPrimitive(v));
	}

	@Test
	public void editProfileSavesTheMemberRecord() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_1);
		UiUserInfo info = Session.follow();
		assertEquals("总经理", ((TextView) info.findViewById(R.id.user_position)).getText().toString());
		Session.type(info, R.id.user_position, "副总经理");
		Session.type(info, R.id.user_tel, "010-60009999");
		Session.click(info, R.id.edit_userinfo);
		Session.waitToast("提交成功");
		assertEquals("副总经理", Store.str(me(), "Position"));
		assertEquals("010-60009999", Store.str(me(), "TelPhone"));
		assertEquals("副总经理", User.Position);
	}

	@Test
	public void aPictureFromTheGalleryBecomesTheAvatar() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_1);
		UiUserInfo info = Session.follow();
		Session.click(info, R.id.face_layout);
		PopupWindow menu = shadowOf(Session.app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.photo).performClick();
		ShadowActivity screen = shadowOf(info);
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// the gallery hands back a picture, the cropper the 300x300 square
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(300, crop.intent.getIntExtra("outputX", 0));
		screen.receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		Session.waitToast("上传成功");
		assertTrue(User.iconurl.startsWith("http"));
		assertEquals(User.iconurl, Store.str(me(), "Header"));
	}

	@Test
	public void logOutForgetsTheSignInAndRestartsAtTheLogin() throws Exception {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_1);
		UiUserInfo info = Session.follow();
		Session.click(info, R.id.quit_account);
		assertFalse(info.getSharedPreferences("userInfo", 0).getBoolean("isLogin", false));
		assertEquals("", info.getSharedPreferences("UserInfo", 0).getString("UserId", "x"));
		assertEquals("", User.userid);
		// the app's screens are closed (the process ends with them)
		assertTrue(main.isFinishing());
		AlarmManager am = (AlarmManager) Session.app().getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(UiLogin.class.getName(), restart.getComponent().getClassName());
		processEnds();
	}

	/** After log-out the process ends: its contacts singleton goes with it (the JVM of the tests lives on). */
	static void processEnds() throws Exception {
		Field f = MapAllMembers.class.getDeclaredField("mapTrends");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void pushSwitchIsSentToTheServerAndRemembered() {
		UiMain main = settings();
		View toggle = main.findViewById(R.id.toggle_btn);
		tap(toggle);
		Session.waitToast("通知关闭");
		assertFalse(me().get("IsReceive").getAsBoolean());
		assertFalse(main.getSharedPreferences("userInfo", 0).getBoolean("pushShow", true));
		tap(toggle);
		Session.waitToast("通知开启");
		assertTrue(me().get("IsReceive").getAsBoolean());
		assertTrue(main.getSharedPreferences("userInfo", 0).getBoolean("pushShow", false));
	}

	@Test
	public void soundSwitchIsStored() {
		UiMain main = settings();
		boolean before = C.PLAY;
		tap(main.findViewById(R.id.play_btn));
		assertEquals(!before, C.PLAY);
		assertEquals(!before, main.getSharedPreferences("PLAY", 0).getBoolean("PLAY", before));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		UiMain main = settings();
		new File(C.dircache).mkdirs();
		File cached = new File(C.dircache, "old.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		Session.click(main, R.id.setting_layout_3);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Session.waitToast("删除成功");
		assertFalse(cached.exists());
		assertEquals("0.0M", ((TextView) main.findViewById(R.id.cachesize)).getText().toString());
	}

	@Test
	public void checkForUpdateTellsLatestOrOffersTheDownload() throws Exception {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_5);
		Session.waitToast("已是最新版本");
		try {
			serverVersion("1.1");
			shadowOf(Session.app()).clearNextStartedActivities();
			Session.click(main, R.id.setting_layout_5);
			Session.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(UiUploadApk.class.getName(), Session.nextStarted().getComponent().getClassName());
			// a version with fewer digits is newer too: 2 after 1.0
			serverVersion("2");
			Session.click(main, R.id.setting_layout_5);
			Session.waitFor("the update dialog for 2", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			serverVersion("1.0");
		}
	}

	@Test
	public void feedbackIsStoredAndTooLongTextIsRefused() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_6);
		UiFeedback fb = Session.follow();
		Session.click(fb, R.id.sendfeedback);
		assertEquals("内容不能为空", Session.toast());
		Session.type(fb, R.id.editfeedback, new String(new char[201]).replace('\0', '字'));
		Session.click(fb, R.id.sendfeedback);
		assertEquals("超出200字限制", Session.toast());
		Session.type(fb, R.id.editfeedback, "打卡提醒很好用");
		Session.click(fb, R.id.sendfeedback);
		Session.waitToast("提交成功");
		JsonObject stored = StubServer.store().find("FeedBack", "Content", "打卡提醒很好用");
		assertNotNull(stored);
		assertEquals("101", Store.str(stored, "Member"));
		assertEquals("", ((TextView) fb.findViewById(R.id.editfeedback)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersion() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_7);
		UiAbout about = Session.follow();
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith(" 1.0"));
	}

	@Test
	public void enterpriseCardDrawsTheCompanyQrCode() {
		StubServer.store();
		me().addProperty("QRCode", "MECARD:N:王明;TEL:13800000001;;");
		try {
			UiMain main = settings();
			Session.click(main, R.id.setting_layout_10);
			UiEnterpriseCard card = Session.follow();
			assertEquals("王明", ((TextView) card.findViewById(R.id.enterprise_card_name)).getText().toString());
			ImageView img = card.findViewById(R.id.enterprise_card_img);
			assertEquals(400, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		} finally {
			me().addProperty("QRCode", "");
		}
	}

	@Test
	public void passwordChangeNeedsTheOldPassword() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_11);
		UiPassWordChange psd = Session.follow();
		try {
			Session.type(psd, R.id.old_psd_edit, "000000");
			Session.type(psd, R.id.new_psd_edit, "654321");
			Session.type(psd, R.id.new_psd_ok_edit, "654321");
			Session.click(psd, R.id.sub_new_psd);
			Session.waitToast("提交失败");
			assertEquals("123456", Store.str(me(), "Password"));
			Session.type(psd, R.id.old_psd_edit, Session.PASSWORD);
			Session.click(psd, R.id.sub_new_psd);
			Session.waitToast("提交成功");
			assertEquals("654321", Store.str(me(), "Password"));
			assertTrue(psd.isFinishing());
		} finally {
			me().addProperty("Password", Session.PASSWORD);
		}
	}

	@Test
	public void activityPageLoadsTheShareLink() {
		UiMain main = settings();
		Session.click(main, R.id.setting_layout_4);
		UiWebView web = Session.follow();
		assertEquals("活动详情", ((TextView) web.findViewById(R.id.title)).getText().toString());
		WebView page = web.findViewById(R.id.webView1);
		Session.waitFor("the share page", () -> "https://www.workhub.example/Share/101".equals(shadowOf(page).getLastLoadedUrl()));
		ShadowToast.reset();
		Session.click(web, R.id.share);
		assertEquals(0, ShadowToast.shownToastCount());
		// the one-time hint goes away for good when tapped
		View hint = web.findViewById(R.id.hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		assertTrue(web.getSharedPreferences("shared", 0).getBoolean("showHintEd", false));
	}

	@Test
	public void faceSetupSendsAPictureOfTheFace() throws Exception {
		UiMain main = settings();
		Session.click(main, R.id.setting_face);
		CameraPreview cam = Session.follow();
		assertEquals("人脸录入", ((TextView) cam.findViewById(R.id.camera_preview_title)).getText().toString());
		UnstartedScreensTest.takePicture(cam);
		Session.waitToast("人脸录入成功");
		assertTrue(me().get("FaceLearning").getAsBoolean());
		me().addProperty("FaceLearning", false);
	}
}
