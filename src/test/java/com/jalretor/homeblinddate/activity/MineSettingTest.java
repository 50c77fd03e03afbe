/*
 * Covers the settings screen and what it starts: password change, about, version check and update
 * download, and log out. Test users and server data come from Store, and settings screens are
 * built from the intents that earlier clicks recorded. The update tests set Store.latestApp before
 * any screen exists, so the check the screen makes on start finds the newer version. The helpers
 * find the update dialog among the dialogs shown so far and read the notification count.
 */
package com.jalretor.homeblinddate.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.base.ActivityManager;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.utils.UpdateMustDialogUtil;
import com.jalretor.homeblinddate.view.CommonDialog;

import appserver.Store;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Settings: change password, about, version and update, log out. */
public class MineSettingTest extends ServerTest {

	/**
	 * Creates the server user and stores the same phone and password in the app's settings, so
	 * both agree.
	 */
	private static JSONObject loggedIn() {
		JSONObject user = user("13800000001", "secret1", "男");
		SharePreUtil.getInstance().setUserPhone("13800000001");
		SharePreUtil.getInstance().setUserPassword("secret1");
		return user;
	}

	private static MineSettingActivity settings() {
		return Robolectric.buildActivity(MineSettingActivity.class).setup().get();
	}

	/**
	 * Takes the next recorded start and builds that screen from the same intent, so its extras
	 * arrive.
	 */
	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Builds a new settings screen for each call, then fills the old password, the new one and its
	 * repeat, and saves. It does not wait, so callers either wait for a toast or check one that
	 * was shown at once.
	 */
	private static MineChangePasswordActivity change(String old, String first, String again) {
		MineSettingActivity settings = settings();
		click(settings, R.id.tvChangePassword);
		MineChangePasswordActivity activity = opened(settings, MineChangePasswordActivity.class);
		((EditText) activity.findViewById(R.id.etOldPassword)).setText(old);
		((EditText) activity.findViewById(R.id.etNewPassword)).setText(first);
		((EditText) activity.findViewById(R.id.etNewPasswordAgain)).setText(again);
		activity.findViewById(R.id.tvSaveNewPassword).performClick();
		return activity;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void changePasswordKeepsTheNewOneForTheNextLogin() {
		JSONObject user = loggedIn();
		MineChangePasswordActivity activity = change("secret1", "newpass1", "newpass1");
		// A successful change finishes the screen and updates both the server record and the
		// stored password.
		waitForToast("密码修改成功");
		assertTrue(activity.isFinishing());
		assertEquals("newpass1", user.getString("password"));
		assertEquals("newpass1", SharePreUtil.getInstance().getUserPassword());

		// a stale session: the app logs in again with the new password
		SharePreUtil.getInstance().setSession("stale");
		// This change starts from newpass1, so it succeeds only if the stored password was updated
		// by the first change.
		change("newpass1", "newpass2", "newpass2");
		waitFor(() -> "newpass2".equals(user.getString("password")));
	}

	@Test
	public void changePasswordChecksTheCurrentAndNewPasswords() {
		JSONObject user = loggedIn();
		change("secret2", "newpass1", "newpass1");
		// These three toasts are checked without waiting: the screen compares the old password
		// with the stored one and checks the length and the repeat on the device.
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		change("secret1", "new1", "new1");
		assertEquals("请设置6-18位的新密码", ShadowToast.getTextOfLatestToast());
		change("secret1", "newpass1", "newpass2");
		assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());

		// the server checks the current password again
		synchronized (Store.class) {
			// The server's password now differs from the stored secret1, and the fresh session
			// lets the request through. The device check passes, but the server rejects the
			// change.
			user.put("password", "other12");
			SharePreUtil.getInstance().setSession(Store.newSession(user.getIntValue("id")));
		}
		// Clears the earlier identical toast so the wait only sees the server's answer.
		ShadowToast.reset();
		MineChangePasswordActivity activity = change("secret1", "newpass1", "newpass1");
		waitForToast("旧密码错误");
		assertFalse(activity.isFinishing());
		assertEquals("other12", user.getString("password"));
	}

	@Test
	public void aboutIsAStaticPageThatTheTitleArrowCloses() {
		MineSettingActivity settings = settings();
		click(settings, R.id.tvAboutUs);
		MineAboutUsActivity about = opened(settings, MineAboutUsActivity.class);
		assertEquals("关于回家相亲",
				((TextView) about.findViewById(R.id.tvCommonActivityMiddle)).getText().toString());
		click(about, R.id.ivCommonActivityLeft);
		assertTrue(about.isFinishing());
	}

	/**
	 * Returns the first CommonDialog among all the dialogs shown so far that is still showing, or
	 * null.
	 */
	private static CommonDialog shownUpdateDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CommonDialog && dialog.isShowing()) {
				return (CommonDialog) dialog;
			}
		}
		return null;
	}

	private static CommonDialog updateDialog() {
		waitFor(() -> shownUpdateDialog() != null);
		return shownUpdateDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theVersionShowsAndOnlyAHigherVersionCodeIsOffered() {
		loggedIn();
		MineSettingActivity settings = settings();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
		// the same version: a tap on the row says so, and nothing is offered
		click(settings, R.id.llVersion);
		// When the server's version matches, a tap only gives the latest-version toast and offers
		// nothing.
		waitForToast("已经是最新版本");
		assertNull(shownUpdateDialog());

		Store.latestApp.put("versioncode", 2);
		Store.latestApp.put("content", "修复问题");
		// A higher version code on the server makes the main screen's check offer the update, with
		// the server's content after the heading.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CommonDialog dialog = updateDialog();
		assertEquals("有新版本\n修复问题", text(dialog, R.id.tvDialogMessage));
		dialog.findViewById(R.id.tvDialogLeftBtn).performClick();
		assertFalse(dialog.isShowing());
		// Declining dismisses the dialog and starts no download notification.
		assertEquals(0, shadowOf(notifications(main)).size());
	}

	@Test
	public void aPackageNotSignedAsTheAppIsNotInstalled() throws Exception {
		Store.latestApp.put("versioncode", 2);
		MineSettingActivity settings = settings();
		updateDialog().findViewById(R.id.tvDialogRightBtn).performClick();
		// Accepting shows one notification while the file downloads, and it goes away when the
		// download ends.
		assertEquals(1, shadowOf(notifications(settings)).size());
		waitFor(() -> shadowOf(notifications(settings)).size() == 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "homeBlindDate/homeBlindDate.apk");
		// The saved file matches the server's bytes byte for byte, yet no activity starts.
		assertArrayEquals(Store.files.get("/app/homeBlindDate.apk"), Files.readAllBytes(apk.toPath()));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void theMustUpdateDialogOffersOnlyUpdatingOrLeaving() throws Exception {
		Store.latestApp.put("versioncode", 2);
		Store.latestApp.put("mustupdate", true);
		// AsyncTask work waits in this executor until runAll, so the progress dialog can be
		// checked before any download runs.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		MineSettingActivity settings = settings();
		CommonDialog dialog = updateDialog();
		assertTrue(text(dialog, R.id.tvDialogMessage).startsWith("本次更新为必须更新"));
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.tvDialogRightBtn).performClick();

		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof UpdateMustDialogUtil);
		assertFalse(shadowOf(progress).isCancelable());
		// Neither dialog can be cancelled, and the progress dialog hides its confirm button.
		assertEquals(View.GONE, progress.findViewById(R.id.btn_dialog_sure).getVisibility());
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// After the queued work and the main looper run, the progress text reads 100%.
		assertEquals("100%", text(progress, R.id.download_tv));
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void logOutClosesTheMainScreenAndListsAndOpensLogin() {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain activity added to the app's activity list stands for any other open screen.
		ActivityManager.addActivityToList(list);
		click(main, R.id.rbMine);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.ivMySet);
		MineSettingActivity settings = opened(main, MineSettingActivity.class);
		click(settings, R.id.tvLogout);
		assertTrue(main.isFinishing() && list.isFinishing() && settings.isFinishing());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Log out also clears the stored phone.
		assertEquals("", SharePreUtil.getInstance().getUserPhone());
	}
}
