package com.eltavik.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavik.emaster.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start runner (not a test; its name keeps plain "mvn test" from running it):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stub server, launches the app's launcher activity under Robolectric, follows the
 * screens the app itself opens, signs in on UiLogin as the seeded user and prints what each
 * screen shows (activity class, visible texts, dialogs, toasts).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static final long SCREEN_TIMEOUT_MS = 20000;
	private static final long STABLE_MS = 3000;

	private Toast lastToast;

	@Test
	public void run() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Session.bindChatService();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).setClassName(app, "com.eltavik.emaster.ui.UiSplash");
		}
		ActivityController<? extends Activity> screen = launch(intent);
		boolean signedIn = false;
		for (int hop = 0; hop < 10; hop++) {
			Activity a = screen.get();
			Intent next = settle(a);
			show(a);
			if (next == null && !signedIn && a.getClass().getSimpleName().equals("UiLogin")) {
				signedIn = true;
				System.out.println("-- signing in as " + Session.ACCOUNT);
				((TextView) a.findViewById(id(a, "username"))).setText(Session.ACCOUNT);
				((TextView) a.findViewById(id(a, "passwd"))).setText(Session.PASSWORD);
				a.findViewById(id(a, "login")).performClick();
				next = settle(a);
				show(a);
			}
			if (next == null) {
				break;
			}
			leave(screen);
			screen = launch(next);
		}
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("\n== start " + cls.getName() + " " + (intent.getExtras() == null ? "" : intent.getExtras()));
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The covered screen goes to the background, as on a device (destroyed when it finished itself). */
	private static void leave(ActivityController<? extends Activity> c) {
		try {
			c.pause().stop();
			if (c.get().isFinishing()) {
				c.destroy();
			}
		} catch (RuntimeException e) {
			System.out.println("   (leaving " + c.get().getClass().getSimpleName() + " threw " + e + ")");
		}
	}

	/**
	 * Runs the main looper and gives the app's background threads time (bounded) until the app
	 * starts another screen (returned) or the screen's texts stay the same for STABLE_MS (null).
	 */
	private Intent settle(Activity a) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		long start = System.currentTimeMillis();
		long stableSince = start;
		String last = null;
		while (System.currentTimeMillis() - start < SCREEN_TIMEOUT_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Toast t = ShadowToast.getLatestToast();
			if (t != null && t != lastToast) {
				lastToast = t;
				System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			String now = String.join("|", texts(a.getWindow().getDecorView(), new ArrayList<String>()));
			if (!now.equals(last)) {
				last = now;
				stableSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - stableSince > STABLE_MS) {
				return null;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void show(Activity a) {
		System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
		for (String s : texts(a.getWindow().getDecorView(), new ArrayList<String>())) {
			System.out.println("   " + s);
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			for (String s : texts(d.getWindow().getDecorView(), new ArrayList<String>())) {
				System.out.println("   [dialog] " + s);
			}
		}
	}

	/** Texts of the shown TextViews (buttons and edit fields included), in view order. */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}
}
