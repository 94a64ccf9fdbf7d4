package com.eltavik.emaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltavik.emaster.Session;
import com.eltavik.emaster.base.C;
import com.eltavik.emaster.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: launcher, version check, manual and automatic sign-in, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void signInFromTheLauncherReachesTheWorkTab() {
		UiMain main = Session.signIn();
		assertFalse(C.key.isEmpty());
		assertEquals("101", User.userid);
		assertTrue(main.getSharedPreferences("userInfo", 0).getBoolean("isLogin", false));
		// the saved sign-in starts the next launch without the login screen
		Session.launch();
		Intent next = Session.nextStarted();
		assertEquals(UiMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		Session.serve();
		Session.launch();
		UiLogin login = Session.follow();
		Session.type(login, R.id.username, Session.ACCOUNT);
		Session.type(login, R.id.passwd, "wrong");
		Session.click(login, R.id.login);
		Session.waitFor("the error toast", () -> "用户名或密码错误".equals(Session.toast()));
		assertFalse(login.isFinishing());
	}
}
