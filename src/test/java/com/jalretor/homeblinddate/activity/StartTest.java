/*
 * Drives the app's start-up path under Robolectric against the server that ServerTest provides. It
 * covers the welcome screen's timed hand-off, the guide pager, the login form's local checks and
 * server outcome, the login header reacting to a shorter layout, and the main screen's tabs.
 * nextAfterWelcome and login each build a fresh activity and return what it did. SharePreUtil
 * flags written before nextAfterWelcome decide which screen the welcome screen opens next.
 */
package com.jalretor.homeblinddate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.utils.SharePreUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: welcome, guide, login and the main screen's tabs. */
public class StartTest extends ServerTest {

	/**
	 * Builds and runs the welcome screen, then returns the intent it started so callers can
	 * compare class names. Flags set in SharePreUtil before the call change the target, as
	 * laterRunsOpenLoginOrTheMainScreen shows.
	 */
	private static Intent nextAfterWelcome() {
		UserWelcomeActivity welcome = Robolectric.buildActivity(UserWelcomeActivity.class).setup().get();
		// Advances the main looper's fake clock by two seconds so the welcome screen's delayed
		// hand-off runs; without it, isFinishing would still be false.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		assertEquals(UserGuidePagerActivity.class.getName(), nextAfterWelcome().getComponent().getClassName());

		UserGuidePagerActivity guide = Robolectric.buildActivity(UserGuidePagerActivity.class).setup().get();
		View open = guide.findViewById(R.id.open);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.contentPager);
		// Jumps to the last guide page; the open button is checked only after a second of looper
		// time, because its visibility change does not happen at once.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// Tapping open also clears the first-run flag, so a later start skips the guide.
		assertFalse(SharePreUtil.getInstance().getFirstTimeRun());
	}

	@Test
	public void laterRunsOpenLoginOrTheMainScreen() {
		// With the first run over and no update flag, the welcome screen goes to login; once
		// setNeedToUpdateData(true) is set, the same call goes to MainActivity.
		SharePreUtil.getInstance().setFirstTimeRun(false);
		assertEquals(UserLoginActivity.class.getName(), nextAfterWelcome().getComponent().getClassName());
		SharePreUtil.getInstance().setNeedToUpdateData(true);
		assertEquals(MainActivity.class.getName(), nextAfterWelcome().getComponent().getClassName());
	}

	/**
	 * Fills in both fields and taps the login button, returning the screen so the caller can see
	 * what it started. Local check failures toast at once, while server replies arrive later.
	 */
	private static UserLoginActivity login(String phone, String password) {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etUserPhone)).setText(phone);
		((EditText) activity.findViewById(R.id.etUserPassword)).setText(password);
		activity.findViewById(R.id.tvLogon).performClick();
		return activity;
	}

	@Test
	public void loginChecksThePhoneAndPassword() {
		user("13800000001", "secret1", "男");
		// A 10-digit phone fails locally, and "12345" has 5 characters, below the 6 to 18 range.
		// The wrong password passes both checks, so its error comes from the server
		// asynchronously, hence waitForToast.
		login("1380000000", "secret1");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		login("13800000001", "12345");
		assertEquals("请输入6-18位的密码", ShadowToast.getTextOfLatestToast());
		login("13800000001", "wrong12");
		waitForToast("手机号或密码错误");
	}

	@Test
	public void theLoginTopImageHidesWhileTheKeyboardIsUp() {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		View root = activity.findViewById(R.id.softinputlyout_main);
		View image = activity.findViewById(R.id.ivLoginTopImage);
		// The first layout at full height comes before the 900-pixel one, so the shorter layout is
		// seen as a 700-pixel shrink like a keyboard opening; restoring 1600 shows the image
		// again.
		root.layout(0, 0, 480, 1600);
		root.layout(0, 0, 480, 900);
		assertEquals(View.GONE, image.getVisibility());
		root.layout(0, 0, 480, 1600);
		assertEquals(View.VISIBLE, image.getVisibility());
	}

	@Test
	public void loginOpensTheMainScreenOrStepTwo() {
		user("13800000001", "secret1", "男");
		UserLoginActivity activity = login("13800000001", "secret1");
		// Polls with peek so the queued start stays available for getNextStartedActivity below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SharePreUtil.getInstance().getSession().isEmpty());

		// Setting needRegisterInfo to false on this user's server record sends the login to
		// registration step two instead of the main screen.
		user("13800000002", "secret2", "女").put("needRegisterInfo", false);
		UserLoginActivity second = login("13800000002", "secret2");
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(UserRegistStepTwoActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theTabsSwitchFragments() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tabs and marks are parallel: the view at marks[i] exists only in the fragment behind
		// tabs[i].
		int[] tabs = { R.id.rbFujin, R.id.rbHongbao, R.id.rbZhaoqin, R.id.rbMine };
		// a view that only each tab's fragment holds
		int[] marks = { R.id.rlFujinHead, R.id.btnAcceptAll, R.id.tvToZhaoqin, R.id.ivMySet };
		// The order visits every tab, returns to the first and revisits the third, so fragments
		// that were shown earlier must be hidden again.
		for (int tab : new int[] { 1, 2, 3, 0, 2 }) {
			main.findViewById(tabs[tab]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < marks.length; i++) {
				View mark = main.findViewById(marks[i]);
				// A mark that is not in the hierarchy counts as not shown, so exactly the selected
				// tab's mark may be visible.
				assertEquals(i == tab, mark != null && mark.isShown());
			}
		}
	}

	@Test
	public void aaaClearsTheWeixinAuthorisation() {
		// Only building the activity is needed; it starts the removal itself and reports the
		// result in a toast.
		Robolectric.buildActivity(AAAActivity.class).setup();
		waitForToast("delete Authorize cancel");
	}
}
