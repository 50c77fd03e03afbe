package com.jalretor.homeblinddate;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import com.jalretor.homeblinddate.utils.SharePreUtil;

import appserver.AppServer;
import appserver.Store;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that drive the app against the server replacement: the server starts once
 * per test JVM and its data is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	/**
	 * Runs before the first test of every subclass, so each test class has the server up before
	 * any request is made.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	/** The app's singletons outlive a test: its stored settings start empty each time. */
	@Before
	public void reset() {
		// Both stores are cleared, so no test sees the users, sessions or saved login left by the
		// test before it.
		AppServer.reset();
		SharePreUtil.getInstance().clear();
	}

	/** No call sends a password in its URL, where servers and proxies log it. */
	@After
	public void noPasswordInUrls() {
		// Tests and the server share the store under the Store.class lock; holding it keeps
		// urlQueries from changing under the loop.
		synchronized (Store.class) {
			for (String query : Store.urlQueries) {
				// The query itself is the failure message, so a failing run shows the offending
				// URL; lower-casing catches any capitalisation of the word.
				assertFalse(query, query.toLowerCase().contains("password"));
			}
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void waitFor(BooleanSupplier condition) {
		// Wall-clock time, because the awaited work runs on other threads in real time while the
		// looper clock stays put.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Callbacks that background work posts to the main thread only run when the looper is
			// idled, so this comes before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is tested after the condition, so a condition that turns true on the
			// last pass still counts.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A drag on the list's refresh layout: down (dy > 0) at the top, up (dy < 0) at the end. */
	protected static void pull(ListView list, int dy) {
		// An up drag needs the list at its last row, a down drag at its first, or the refresh
		// layout lets the list scroll instead.
		list.setSelection(dy < 0 ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's direct parent must be the refresh layout that takes the drag.
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// The move stops halfway and the release lands at the full dy; all three events share one
		// timestamp.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		// Only the latest toast counts; a matching toast that a later one replaced never satisfies
		// this.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A user on the server whose profile is complete, as sign-up leaves it. */
	protected static JSONObject user(String phone, String password, String sex) {
		synchronized (Store.class) {
			JSONObject user = Store.addUser(phone, password);
			// For an 11-digit phone the nickname ends in its last four digits: "13800000002" gives
			// "用户0002". A phone shorter than 8 characters throws.
			user.put("nickername", "用户" + phone.substring(7));
			user.put("sex", sex);
			user.put("birthday", 631152000000L);
			user.put("height", 170);
			user.put("province_name", "河南省");
			user.put("city_name", "郑州市");
			user.put("county_name", "中原区");
			user.put("town_name", "林山寨街道");
			user.put("needRegisterInfo", true);
			return user;
		}
	}
}
