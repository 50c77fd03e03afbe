/*
 * Walks sign-up from the login screen through step one (phone, SMS code, password, agreement) and
 * step two (head picture, profile, area picks, birthday, salary, voice), plus the password reset
 * by code. It then checks what the server stored. Store supplies the SMS codes, user records and
 * uploaded files. MediaScanner stands in for the media provider, and camera, gallery and crop
 * answers are fed back through Robolectric's recorded starts. pickArea walks the chain of area
 * screens, each of which starts the next.
 */
package com.jalretor.homeblinddate.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.utils.SharePreUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import appserver.Store;

/** Sign-up in two steps with the area pick and the voice, and the password reset. */
public class RegisterTest extends ServerTest {

	/**
	 * Fixed bytes compared with what the server stored after upload.
	 */
	private static final byte[] HEAD = "head picture".getBytes();
	/**
	 * Begins with the AMR file header.
	 */
	private static final byte[] VOICE = "#!AMR\nvoice".getBytes();

	/** The device's media scanner, which Robolectric lacks: a scanned file keeps its own address. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a file URI for the path given as arg, under EXTRA_STREAM. The
		 * other methods do nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The code from the newest SMS in Store's outbox. It throws if none has been sent.
	 */
	private static String lastCode() {
		synchronized (Store.class) {
			return Store.smsOutbox.get(Store.smsOutbox.size() - 1).getString("code");
		}
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built new and reads only the area-name text.
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAreaName))
					.getText().toString());
		}
		return rows;
	}

	/** Picks the names level by level from the row's province list; answers the provinces shown. */
	private static List<String> pickArea(Activity two, int row, String... names) throws Exception {
		// The click opens the province list. Each pick then starts the next level's screen, which
		// is waited for and built in turn.
		click(two, row);
		Activity screen = two;
		List<String> provinces = null;
		for (String name : names) {
			Activity from = screen;
			waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
			screen = next(from);
			ListView list = (ListView) screen.findViewById(R.id.lvProvince);
			// Only the first screen's rows are kept, so the method returns the province list.
			provinces = provinces == null ? rows(list) : provinces;
			// indexOf gives -1 for a name that is not in the list.
			list.performItemClick(null, rows(list).indexOf(name), 0);
		}
		Activity last = screen;
		// The last screen closes once its pick is final, handing the whole area back to step two.
		waitFor(last::isFinishing);
		return provinces;
	}

	private static void touch(TextView view, int action) {
		// Only the action matters here, so the time and position are zero.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Takes or chooses the picture, then answers the cropper. */
	private static void headPicture(Activity two, Intent chooserAnswer) {
		Intent chooser = shadowOf(two).getNextStartedActivity();
		// The camera is answered with no data, because its output path was set in the intent. The
		// gallery is answered with the chosen URI.
		shadowOf(two).receiveResult(chooser, Activity.RESULT_OK, chooserAnswer);
		Intent crop = shadowOf(two).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is answered with no data, and the upload toast follows.
		shadowOf(two).receiveResult(crop, Activity.RESULT_OK, null);
		waitForToast("头像上传成功");
		new File(crop.getData().getPath()).delete();
	}

	@Test
	public void signUpFromTheLoginScreenIntoTheMainScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.tvToRegist);
		UserRegistStepOneActivity one = next(login);
		click(one, R.id.tvRegistRule);
		PublicWebViewActivity web = next(one);
		assertEquals("注册协议", text(web, R.id.tvCommonActivityMiddle));
		// The agreement link opens the web screen on the site's agreement page.
		assertEquals("http://www.homesite.example/website/agreement",
				shadowOf((WebView) web.findViewById(R.id.wvLoad)).getLastLoadedUrl());

		type(one, R.id.etUserPhone, "13900000001");
		click(one, R.id.tvGetRegistCode);
		// Once the code is sent, the button shows a 60-second countdown and cannot be clicked.
		waitFor(() -> text(one, R.id.tvGetRegistCode).equals("60秒"));
		assertFalse(one.findViewById(R.id.tvGetRegistCode).isClickable());
		type(one, R.id.etRegistCode, lastCode());
		type(one, R.id.etRegistPassword, "secret1");
		((CheckBox) one.findViewById(R.id.cbRegistRule)).setChecked(true);
		click(one, R.id.tvRegistNext);
		waitFor(one::isFinishing);

		UserRegistStepTwoActivity two = next(one);
		click(two, R.id.llHeadImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvPhotograph).performClick();
		Intent camera = shadowOf(two).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		taken.getParentFile().mkdirs();
		// Writes the photo where the camera intent asked, before the result arrives.
		Files.write(taken.toPath(), HEAD);
		headPicture(two, null);
		type(two, R.id.etNickName, "小明");
		((RadioButton) two.findViewById(R.id.rbSexMan)).setChecked(true);
		assertEquals(Arrays.asList("北京市", "广东省", "河南省", "四川省"),
				pickArea(two, R.id.llHomeTown, "河南省", "郑州市", "中原区", "林山寨街道"));
		waitFor(() -> text(two, R.id.tvHomeTown).equals("河南省郑州市中原区林山寨街道"));
		pickArea(two, R.id.llOftenPlace, "广东省", "广州市", "天河区", "石牌街道");
		waitFor(() -> text(two, R.id.tvOftenPlace).equals("广东省广州市天河区石牌街道"));
		click(two, R.id.llBirthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 is May, shown as 05.
		date.updateDate(1992, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(two, R.id.tvBirthday).equals("1992年05月20日"));
		((Spinner) two.findViewById(R.id.csSalary)).setSelection(2);

		TextView hold = (TextView) two.findViewById(R.id.tvVoiceToRecord);
		touch(hold, MotionEvent.ACTION_DOWN);
		File voice = new File(Environment.getExternalStorageDirectory(), "my/voice.amr");
		// The voice file is written while the button is held, at the path the recording uses.
		Files.write(voice.toPath(), VOICE);
		// Holding for 1.5 seconds is accepted. The 150 ms hold in the next test is not, and the
		// prompt comes back.
		Thread.sleep(1500);
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals("录音完成!按住重录", hold.getText().toString());
		// Gives the voice file a 2000 ms length so playing it starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		click(two, R.id.tvVoiceRecord);
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(two, "mediaPlayer")).isPlaying());

		click(two, R.id.tvRegistCommit);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(two.isFinishing());
		JSONObject user;
		synchronized (Store.class) {
			user = Store.userByPhone("13900000001");
		}
		// Salary choice 2 was stored as 5001 to 8000, and the live county comes from the second
		// pick. Height is never set here, so 164 is the value step two sends on its own.
		assertEquals("小明|男|中原区|林山寨街道|天河区|164|5001|8000|1992-05-20", String.join("|",
				user.getString("nickername"), user.getString("sex"), user.getString("county_name"),
				user.getString("town_name"), user.getString("live_county_name"), user.getString("height"),
				user.getString("minincome"), user.getString("maxincome"),
				new java.text.SimpleDateFormat("yyyy-MM-dd").format(user.getLongValue("birthday"))));
		// The head picture is fetched from the server at its stored path and must match the
		// uploaded bytes.
		assertArrayEquals(HEAD, new URL("http://127.0.0.1:9001" + user.getString("headimage"))
				.openStream().readAllBytes());
		assertArrayEquals(VOICE, Store.files.get(user.getString("voicefile")));
	}

	@Test
	public void stepOneChecksThePhoneCodePasswordAndAgreement() throws Exception {
		user("13900000002", "secret2", "女");
		UserRegistStepOneActivity one = Robolectric.buildActivity(UserRegistStepOneActivity.class).setup().get();
		type(one, R.id.etUserPhone, "13900000002");
		click(one, R.id.tvGetRegistCode);
		// A phone that already exists is refused before any code is sent.
		waitForToast("该手机号已注册");
		type(one, R.id.etUserPhone, "13900000003");
		click(one, R.id.tvGetRegistCode);
		waitForToast("验证码发送成功");
		type(one, R.id.etRegistPassword, "secret3");
		click(one, R.id.tvRegistNext);
		// The agreement and code-length checks happen on the device, so their toasts are read at
		// once.
		assertEquals("请同意注册协议", lastToast());
		((CheckBox) one.findViewById(R.id.cbRegistRule)).setChecked(true);
		click(one, R.id.tvRegistNext);
		assertEquals("请输入4位验证码", lastToast());
		type(one, R.id.etRegistCode, "0000");
		click(one, R.id.tvRegistNext);
		// A wrong code is rejected by the server, so this toast is waited for.
		waitForToast("验证码错误");
		type(one, R.id.etRegistCode, lastCode());
		// Lengths 5 and 19 lie just outside the 6 to 18 allowed.
		for (String password : new String[] { "12345", "1234567890123456789" }) {
			type(one, R.id.etRegistPassword, password);
			click(one, R.id.tvRegistNext);
			assertEquals("请设置6-18位的密码", lastToast());
		}
		synchronized (Store.class) {
			// None of the failed attempts created the user.
			assertNull(Store.userByPhone("13900000003"));
		}
	}

	@Test
	public void stepTwoAsksForEachPartAndAPickMayStopEarly() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user exists with a stored login, as step one would leave it.
		user("13900000004", "secret4", "女").put("needRegisterInfo", false);
		SharePreUtil.getInstance().setUserPhone("13900000004");
		SharePreUtil.getInstance().setUserPassword("secret4");
		UserRegistStepTwoActivity two = Robolectric.buildActivity(UserRegistStepTwoActivity.class).setup().get();
		click(two, R.id.tvRegistCommit);
		assertEquals("您还没有上传头像", lastToast());
		click(two, R.id.llHeadImage);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(two).peekNextStartedActivity().getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		// The chosen gallery URI reads as HEAD, which then gets cropped and uploaded.
		shadowOf(two.getApplicationContext().getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(HEAD));
		headPicture(two, new Intent().setData(chosen));
		synchronized (Store.class) {
			assertArrayEquals(HEAD, Store.files.get(Store.userByPhone("13900000004").getString("headimage")));
		}

		click(two, R.id.tvRegistCommit);
		assertEquals("请输入您的昵称", lastToast());
		type(two, R.id.etNickName, "小红");
		click(two, R.id.tvRegistCommit);
		assertEquals("请选择您的性别", lastToast());
		((RadioButton) two.findViewById(R.id.rbSexWoman)).setChecked(true);
		click(two, R.id.tvRegistCommit);
		// The remaining checks come in a fixed order: nickname, sex, home town, birthday, usual
		// place, voice. Each one is filled in to reach the next.
		assertEquals("请选择您的您的家乡", lastToast());
		// Wuhou county has no towns in the data: the pick ends at the county
		pickArea(two, R.id.llHomeTown, "四川省", "成都市", "武侯区");
		waitFor(() -> text(two, R.id.tvHomeTown).equals("四川省成都市武侯区"));
		click(two, R.id.tvRegistCommit);
		assertEquals("请选择您的您的生日", lastToast());
		// Birthday and usual place are typed straight into their texts. The check reads only the
		// text.
		type(two, R.id.tvBirthday, "1990年12月31日");
		click(two, R.id.tvRegistCommit);
		assertEquals("请选择您的常驻地", lastToast());
		type(two, R.id.tvOftenPlace, "北京市市辖区东城区东华门街道");
		TextView hold = (TextView) two.findViewById(R.id.tvVoiceToRecord);
		touch(hold, MotionEvent.ACTION_DOWN);
		Thread.sleep(150);
		touch(hold, MotionEvent.ACTION_UP);
		// A short hold restores the prompt text, so no voice counts and the last check still
		// fails.
		assertEquals("按住开始录音", hold.getText().toString());
		click(two, R.id.tvRegistCommit);
		assertEquals("请录制您的乡音", lastToast());
	}

	@Test
	public void forgottenPasswordIsResetByCode() throws Exception {
		user("13900000005", "oldpass1", "男");
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.tvForgetPassword);
		UseForgetPasswordActivity forget = next(login);
		type(forget, R.id.etUserPhone, "13900000006");
		click(forget, R.id.tvGetRegistCode);
		// Reset is refused for a phone with no account.
		waitForToast("该手机号未注册");
		type(forget, R.id.etUserPhone, "13900000005");
		click(forget, R.id.tvGetRegistCode);
		waitForToast("验证码发送成功");
		type(forget, R.id.etRegistCode, "0000");
		type(forget, R.id.etRegistPassword, "newpass1");
		click(forget, R.id.tvRegistNext);
		waitForToast("验证码错误");
		type(forget, R.id.etRegistCode, lastCode());
		click(forget, R.id.tvRegistNext);
		waitForToast("密码修改成功");
		assertTrue(forget.isFinishing());

		type(login, R.id.etUserPhone, "13900000005");
		type(login, R.id.etUserPassword, "oldpass1");
		click(login, R.id.tvLogon);
		// After the reset the old password fails and the new one opens the main screen.
		waitForToast("手机号或密码错误");
		type(login, R.id.etUserPassword, "newpass1");
		click(login, R.id.tvLogon);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
