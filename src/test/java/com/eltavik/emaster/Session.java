package com.eltavik.emaster;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.emaster.addressbook.model.MapAllMembers;
import com.eltavik.emaster.addressbook.service.MessageSocket;
import com.eltavik.emaster.ui.UiMain;
import com.eltavik.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Test helpers: the stub server, the app's own start and sign-in, and bounded waits for the app's
 * background threads (Robolectric pauses the main looper; these idle it while they wait).
 */
public final class Session {
	public static final String ACCOUNT = "demo@company.example";
	public static final String PASSWORD = "123456";
	/** Beyond AndroidAsync's 30 s request timeout, after which the contacts load is asked for again; a loaded machine's first load is slow. */
	private static final long TIMEOUT_MS = 40000;

	private Session() {
	}

	/** Starts the stub server (once per JVM) and turns GPS on, as the app's GPS guard wants. */
	public static void serve() {
		StubServer.start();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		bindChatService();
	}

	/** Robolectric's bindService hands the connection this name (null unless set): the app's chat service. */
	public static void bindChatService() {
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MessageSocket.class), new Binder());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until cond holds; a cond that fails is tried again until the timeout. */
	public static void waitFor(String what, Callable<Boolean> cond) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Throwable failed = null;
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return;
				}
			} catch (Exception | AssertionError e) {
				failed = e;
			}
			if (System.currentTimeMillis() > end) {
				throw failed instanceof AssertionError ? (AssertionError) failed : new AssertionError("timed out waiting for " + what, failed);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(what, e);
			}
		}
	}

	/** Runs the main looper for a while, giving the app's threads time to answer. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app starts (waits for it). */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor("a started activity", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a started activity that matches (earlier ones of the run are skipped). */
	public static Intent started(Predicate<Intent> which) {
		Intent[] hit = new Intent[1];
		waitFor("a matching started activity", () -> {
			Intent in;
			while ((in = shadowOf(app()).getNextStartedActivity()) != null) {
				if (which.test(in)) {
					hit[0] = in;
					return true;
				}
			}
			return false;
		});
		return hit[0];
	}

	/** Launches the activity an intent names, as Android would (created, started, resumed). */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Follows the next activity the app starts and launches it. */
	public static <T extends Activity> T follow() {
		return open(nextStarted());
	}

	/** Starts the app from its launcher activity (UiSplash). */
	public static <T extends Activity> T launch() {
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Starts the app from its launcher (UiSplash), signs in on UiLogin and returns UiMain with its work tab. */
	public static UiMain signIn() {
		serve();
		launch();
		Activity login = follow();
		((TextView) login.findViewById(com.eltavik.emaster.ui.R.id.username)).setText(ACCOUNT);
		((TextView) login.findViewById(com.eltavik.emaster.ui.R.id.passwd)).setText(PASSWORD);
		login.findViewById(com.eltavik.emaster.ui.R.id.login).performClick();
		UiMain main = follow();
		waitFor("the work tab", () -> main.getSupportFragmentManager().findFragmentById(com.eltavik.emaster.ui.R.id.content) != null);
		// the contacts that the sign-in loads (the address book tab builds its tree from them once)
		waitFor("the contacts", () -> MapAllMembers.getInstance().isLoadFinsh());
		return main;
	}

	/** The first view of that class in a view tree (null if none). */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the latest toast reads text. */
	public static void waitToast(String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}
}
