package com.eltavik.emaster.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.eltavik.emaster.Session;
import com.eltavik.stub.Store;
import com.eltavik.stub.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Start jobs beside the plain sign-in: update offer, stale auto-login, guide, registration, certification. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		Session.serve();
		// an installed app older than the version the server names (the seed's 1.0), though with more digits
		shadowOf(Session.app().getPackageManager()).getInternalMutablePackageInfo(Session.app().getPackageName()).versionName = "0.9.9";
		Session.launch();
		Session.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("最新版本：1.0"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Session.nextStarted();
		assertEquals(UiUploadApk.class.getName(), next.getComponent().getClassName());
		UiUploadApk up = Session.open(next);
		Session.waitFor("the download", () -> "下载完成".equals(((TextView) up.findViewById(R.id.upload_apk_text)).getText().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = Session.started(in -> Intent.ACTION_VIEW.equals(in.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/emaster-1.0.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	@Test
	public void aStaleSavedPasswordShowsTheServersMessageAndTheLogin() {
		Session.signIn();
		JsonObject me = StubServer.store().get("Member", "101");
		me.addProperty("Password", "changed");
		try {
			shadowOf(Session.app()).clearNextStartedActivities();
			Session.launch();
			Intent next = Session.nextStarted();
			assertEquals(UiLogin.class.getName(), next.getComponent().getClassName());
			Session.settle(300);
			assertEquals("用户名或密码错误", Session.toast());
			assertFalse(Session.app().getSharedPreferences("userInfo", 0).getBoolean("isLogin", false));
			// the login screen is started once
			assertNull(shadowOf(Session.app()).getNextStartedActivity());
		} finally {
			me.addProperty("Password", Session.PASSWORD);
		}
	}

	@Test
	public void firstRunGuideHidesAfterTheLastPage() {
		Session.serve();
		Session.launch();
		UiLogin login = Session.follow();
		ViewPager pager = login.findViewById(R.id.loginpager);
		assertEquals(android.view.View.VISIBLE, pager.getVisibility());
		int last = pager.getAdapter().getCount() - 1;
		for (int p = 1; p <= last; p++) {
			pager.setCurrentItem(p);
		}
		Session.settle(50);
		assertEquals(android.view.View.GONE, pager.getVisibility());
		// forgot password opens the portal's page
		Session.click(login, R.id.repasswd);
		Intent web = Session.nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.portal-service.example/Account/ForgotPassword", web.getDataString());
	}

	@Test
	public void registerACompanyWithTheSmsCode() {
		Session.serve();
		Session.launch();
		UiLogin login = Session.follow();
		Session.click(login, R.id.register);
		UiRegister reg = Session.follow();
		Session.click(reg, R.id.agreement);
		assertEquals(UiAgreement.class.getName(), Session.nextStarted().getComponent().getClassName());
		Session.type(reg, R.id.register_phone, "13912345678");
		Session.click(reg, R.id.codebtn);
		Session.waitToast("发送成功");
		String code = Store.str(StubServer.store().get("SmsCode", "13912345678"), "Code");
		Session.type(reg, R.id.register_name, "新星贸易");
		Session.type(reg, R.id.register_email, "boss@xinxing.cn");
		Session.type(reg, R.id.register_code, "000000".equals(code) ? "111111" : "000000");
		Session.click(reg, R.id.register);
		Session.waitToast("验证码错误");
		Session.type(reg, R.id.register_code, code);
		Session.click(reg, R.id.register);
		Session.waitFor("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("恭喜！您已注册成功，密码已发送到手机", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		JsonObject m = StubServer.store().find("Member", "Email", "boss@xinxing.cn");
		assertNotNull(m);
		assertEquals("0", Store.str(StubServer.store().get("Company", Store.str(m, "Company")), "CAStatus"));
	}

	static Activity signInAs(String email, String password) {
		Session.serve();
		// what the screens before started (the dialler, the file chooser) is not this sign-in's
		while (shadowOf(Session.app()).getNextStartedActivity() != null) {
		}
		Session.launch();
		UiLogin login = Session.follow();
		Session.type(login, R.id.username, email);
		Session.type(login, R.id.passwd, password);
		Session.click(login, R.id.login);
		return Session.follow();
	}

	@Test
	public void anUncertifiedCompanySendsItsLicenceThenSeesItsStatus() throws Exception {
		Session.serve();
		if (StubServer.store().get("Company", "c9") == null) {
			JsonObject c = new JsonObject();
			c.addProperty("Id", "c9");
			c.addProperty("Name", "待认证公司");
			c.addProperty("CAStatus", 0);
			JsonObject gui = new JsonObject();
			gui.add("OA", new JsonArray());
			gui.add("CRM", new JsonArray());
			c.add("Gui", gui);
			StubServer.store().create("Company", c);
			JsonObject m = new JsonObject();
			m.addProperty("Id", "901");
			m.addProperty("Name", "周新");
			m.addProperty("Email", "zhou@daiding.example");
			m.addProperty("Password", "111111");
			m.addProperty("Company", "c9");
			StubServer.store().create("Member", m);
		}
		UiAttestation ca = (UiAttestation) signInAs("zhou@daiding.example", "111111");
		assertEquals("c9", ca.getIntent().getStringExtra("id"));
		File licence = new File(Session.app().getCacheDir(), "licence.png");
		try (FileOutputStream out = new FileOutputStream(licence)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Session.click(ca, R.id.attestation_upload_img);
		ShadowActivity screen = shadowOf(ca);
		ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
		screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
		Session.waitToast("上传成功");
		Session.type(ca, R.id.attestation_name, "待认证公司");
		Session.type(ca, R.id.attestation_number, "91310000MA1");
		Session.click(ca, R.id.attestation_send);
		Session.waitToast("操作成功");
		Button send = ca.findViewById(R.id.attestation_send);
		assertEquals("正在认证", send.getText().toString());
		assertFalse(send.isClickable());
		JsonObject company = StubServer.store().get("Company", "c9");
		assertEquals("3", Store.str(company, "CAStatus"));
		assertEquals("91310000MA1", Store.str(company, "CACode"));
		// the hotline
		Session.click(ca, R.id.dianhua);
		Intent dial = Session.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
		// signing in again shows the pending certification
		UiAttestationDetil detail = (UiAttestationDetil) signInAs("zhou@daiding.example", "111111");
		TextView name = detail.findViewById(R.id.attestation_detile_name);
		Session.waitFor("the certification details", () -> name.getText().toString().equals("公司名称：待认证公司"));
		assertEquals("机构代码：91310000MA1", ((TextView) detail.findViewById(R.id.attestation_detile_number)).getText().toString());
	}
}
