package com.beldetro.kuaid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.DealSecondClickUtil;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.Callable;

import backend.Api;
import backend.Backend;
import backend.Store;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM, and each test starts with the
 * app's own singletons as a fresh start of the app leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startApp() throws Exception {
		backend = Backend.start();
		VolleyUtil.setInstancenull();
		while (ViewManager.INSTANCE.getCurActivity() != null) {
			ViewManager.INSTANCE.popupNoFinish(ViewManager.INSTANCE.getCurActivity());
		}
		UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", "");
		// The double-click guard reads the real clock: a tap of the last test must not swallow this one's.
		Field lastClick = DealSecondClickUtil.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		UserConfigure.instance().addServerList(new ArrayList<com.beldetro.kuaid.net.entity.Server>());
		UserConfigure.instance().addAreaPrices(new ArrayList<com.beldetro.kuaid.net.entity.AreaPrice>());
	}

	/**
	 * The screens' countdown timers (SMS codes) tick on for a minute after a test and would post
	 * into the next one: they are stopped with the test.
	 */
	@After
	public void stopTimers() throws Exception {
		for (int i = 0; i < ViewManager.INSTANCE.getSize(); i++) {
			for (Field f : ViewManager.INSTANCE.getActivity(i).getClass().getDeclaredFields()) {
				if (f.getType() == Timer.class) {
					f.setAccessible(true);
					((Timer) f.get(ViewManager.INSTANCE.getActivity(i))).cancel();
				}
			}
		}
	}

	/** The state the launcher leaves: the dispatch answer and the API server stored. */
	protected void dispatched() {
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "beldatec_serivce_adcode",
				Api.ok(backend.dispatchData()).toString());
		SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "beldatec_app_ip",
				Backend.API_HOST + ":" + Backend.PORT);
	}

	/**
	 * A signed-in user with password "abc123", as LoginActivity leaves the session; the account
	 * is created on the backend when the phone is new.
	 */
	protected Store.User signIn(String phone) {
		dispatched();
		Store.User u = backend.store.userByPhone(phone);
		if (u == null) {
			u = backend.accounts.create(phone, MD5Util.MD5("abc123"));
		}
		String token = backend.accounts.login(u);
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.setParam(app, "beldatec_clienttoken", token);
		SharedPreferencesUtils.setParam(app, "id", String.valueOf(u.id));
		SharedPreferencesUtils.setParam(app, "username", phone);
		SharedPreferencesUtils.setParam(app, "isVip", u.isVip);
		SharedPreferencesUtils.setParam(app, "invtCode", u.invtCode);
		return u;
	}

	/**
	 * Taps the view and runs the main looper until the app has handled the answer to the request it
	 * sends to the API method: the backend's state changes before the app hears back.
	 */
	protected static void answered(View tap, String method) throws Exception {
		Callable<Boolean> heard = answer(method);
		tap.performClick();
		await(method + " answered", heard);
	}

	/** Whether the app has handled an answer to the API method since this call. */
	protected static Callable<Boolean> answer(String method) {
		final boolean[] heard = {false};
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).getmQueue()
				.addRequestFinishedListener(request -> heard[0] |= request.getUrl().endsWith("/" + method));
		return () -> heard[0];
	}

	/** Runs the main looper until the condition holds (the backend answers on other threads). */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	protected static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Whether the activity has asked to start another. */
	protected static Callable<Boolean> startsActivity(final Activity from) {
		return () -> shadowOf(from).peekNextStartedActivity() != null;
	}

	/** Starts the activity the given one opened once it asked for it, as the system would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
		await(type.getSimpleName(), startsActivity(from));
		return next(from, type);
	}

	/** Types into a GridPasswordView's input. */
	protected static void type(Activity a, int id, String psw) {
		((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(0)).setText(psw);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String pref(String key) {
		return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, "").toString();
	}

	/** The backend's last call of the API method. */
	protected Api.Call lastCall(String name) {
		synchronized (backend.store) {
			for (int i = backend.store.log.size() - 1; i >= 0; i--) {
				if (backend.store.log.get(i).name.equals(name)) {
					return backend.store.log.get(i);
				}
			}
		}
		throw new AssertionError("no call " + name);
	}

	/** Drags the pull-to-refresh layout from y by dy (down > 0 refreshes, up < 0 loads more). */
	protected static void drag(View layout, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** From here on the API server is out of reach: each request ends in a network error. */
	protected static void unreachable() {
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).HOST = "http://localhost:1/KYExpress/API/";
	}

	/** The text of a pull-to-refresh layout's head row (下拉刷新, 刷新失败, ...). */
	protected static String head(View layout) {
		return ((TextView) ((ViewGroup) layout).getChildAt(1)).getText().toString();
	}

	/** Whether the latest toast shows the text. */
	protected static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** Starts the activity the given one opened last, as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from, intent != null);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The texts a person sees on the screen, in layout order. */
	protected static String screen(Activity activity) {
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
