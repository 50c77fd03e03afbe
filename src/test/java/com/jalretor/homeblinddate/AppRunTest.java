/*
 * Walks the app screen by screen in Robolectric. Each screen is built with setup, and the Intent
 * it started is read from its shadow and turned into the next Activity class. The main looper is
 * idled so that posted work runs. The guide is paged to its end and closed, then the login fields
 * are filled and submitted. The test waits for the login screen to start another Activity and
 * asserts that it is MainActivity.
 */
package com.jalretor.homeblinddate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: the manifest's launcher, with the server replacement
 * running, printing each screen it reaches and the texts it shows, through the guide and the
 * login of a user the server knows, into the main screen.
 */
public class AppRunTest extends ServerTest {

	@Test
	public void startsIntoTheMainScreen() throws Exception {
		// Registers this user with the server replacement, so the login later in the test can
		// succeed.
		user("13800000001", "secret1", "男");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher Activity is looked up from the manifest rather than named; the first
		// matching entry is used.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity screen = show(Class.forName(launcher.activityInfo.name));
		// Runs main-looper work due within two seconds, letting the first screen start the next
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		screen = show(next(screen));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.contentPager);
		// Goes to the last guide page and waits for the page change to settle before R.id.open is
		// clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.findViewById(R.id.open).performClick();

		screen = show(next(screen));
		((EditText) screen.findViewById(R.id.etUserPhone)).setText("13800000001");
		((EditText) screen.findViewById(R.id.etUserPassword)).setText("secret1");
		screen.findViewById(R.id.tvLogon).performClick();
		Activity login = screen;
		// peekNextStartedActivity leaves the Intent in place for next to take; login is a separate
		// local because the lambda needs a variable that is not reassigned.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		screen = show(next(screen));
		assertEquals(MainActivity.class, screen.getClass());
	}

	private static Class<?> next(Activity screen) throws ClassNotFoundException {
		// getNextStartedActivity removes the Intent it returns, so each started screen is followed
		// once.
		return Class.forName(shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	private static Activity show(Class<?> type) {
		// setup takes the Activity through create, start and resume until it is visible; idling
		// then runs the work those steps posted.
		Activity activity = Robolectric.buildActivity((Class<Activity>) type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("[screen] " + type.getSimpleName() + ":" + texts);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden subtrees are skipped, so only texts a user could see are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
