/*
 * Tests the main screen's Mine tab and the screens it opens for a result: profile display and
 * pull-to-refresh, a cropped head picture from the album, photo upload and delete, recording and
 * playing a voice, the profile editor, values beyond the ends of the ranges, and the ten-photo
 * limit. openMine logs in the user held in me and waits for the profile to show. Tests that need
 * particular fields create me and set them before calling openMine. Screens started for a result
 * are read with nextForResult, built as their own activities, and their results returned with
 * receiveResult. Photo paths are kept in one string joined by ",;,".
 */
package com.jalretor.homeblinddate.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.activity.FujinUserPhotosActivity;
import com.jalretor.homeblinddate.activity.MineChangeDataActivity;
import com.jalretor.homeblinddate.activity.MineChangeVoiceActivity;
import com.jalretor.homeblinddate.photocheck.MultiImageSelectorActivity;
import com.jalretor.homeblinddate.utils.SharePreUtil;

import appserver.Store;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The main screen's fourth tab: my data, head picture, photos, voice and the edit screen. */
public class MineDataTest extends ServerTest {

	/**
	 * Voice file URLs are formed from FILES, and the head image view's tag is expected to start
	 * with HEADS.
	 */
	private static final String FILES = "http://image.sample-host.example:9001";
	private static final String HEADS = "http://image.appserver.example:9001";
	private JSONObject me;
	private MainActivity main;

	/** A signed-up user, logged in on the device, on the Mine tab with its profile loaded. */
	private void openMine() {
		// Keeps a record a test has already created and filled with extra fields.
		if (me == null) {
			me = user("13800000001", "secret1", "男");
		}
		SharePreUtil.getInstance().setUserPhone("13800000001");
		SharePreUtil.getInstance().setUserPassword("secret1");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbMine).performClick();
		// A nickname equal to the server record's is taken as the sign that the profile has
		// loaded.
		waitFor(() -> text(R.id.tvMyNickname).equals(me.getString("nickername")));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Climbs from the head picture to the refresh layout mrlLayout, then sends a touch down at y
	 * 10, moves to 100 and 400 and releases at 400. This 390-pixel downward drag at x 50 triggers
	 * a reload.
	 */
	private void pullDown() {
		View layout = main.findViewById(R.id.civMyHead);
		while (layout.getId() != R.id.mrlLayout) {
			layout = (View) layout.getParent();
		}
		for (int[] event : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 50, event[1], 0));
		}
	}

	/**
	 * Idles the looper first so a start posted by the click is queued before it is read.
	 */
	private IntentForResult nextForResult() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private GridView photoGrid() {
		return (GridView) main.findViewById(R.id.nsgvMyPhotos);
	}

	/**
	 * A grid with no adapter yet counts as no photos.
	 */
	private int photoCount() {
		return photoGrid().getAdapter() == null ? 0 : photoGrid().getAdapter().getCount();
	}

	private static byte[] bytes(String s) {
		return s.getBytes();
	}

	private static File file(String name, String content) throws Exception {
		File file = new File(Files.createTempDirectory("mine").toFile(), name);
		Files.write(file.toPath(), bytes(content));
		return file;
	}

	/**
	 * Gathers the message text of every dialog shown so far, so each upload's message can still be
	 * checked after later ones replace it.
	 */
	private static List<String> hudTexts() {
		List<String> texts = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.message);
			if (message != null) {
				texts.add(message.getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void myDataShowsTheProfileAndPullDownReloadsIt() {
		me = user("13800000001", "secret1", "男");
		me.putAll(new JSONObject().fluentPut("introduce", "爱好旅游").fluentPut("xueli", "本科")
				.fluentPut("minincome", 5001).fluentPut("maxincome", 8000).fluentPut("weight", 60)
				.fluentPut("nation", "汉族").fluentPut("maritalstatus", "未婚").fluentPut("companytype", "制造业")
				.fluentPut("vocation", "工人").fluentPut("parenttongzhu", "愿意").fluentPut("voicestring", "老家话")
				.fluentPut("voicefile", "/voice/1_v.amr").fluentPut("headimage", "/head/1_h.jpg")
				.fluentPut("live_province_name", "广东省").fluentPut("live_city_name", "深圳市")
				.fluentPut("live_county_name", "南山区").fluentPut("photos", "/photo/1_a.jpg,;,/photo/2_b.jpg"));
		openMine();
		assertEquals(me.getString("id"), text(R.id.tvMyID));
		// Height, hometown and birthday are not set above, so these expectations depend on the
		// values user gives a new record.
		assertEquals("170cm", text(R.id.tvMyHeight));
		assertEquals("5001-8000元", text(R.id.tvMySaraly));
		assertEquals("60公斤", text(R.id.tvMyWeight));
		assertEquals("河南省郑州市中原区林山寨街道", text(R.id.tvMyHomeTown));
		assertEquals("广东省深圳市南山区", text(R.id.tvMyOftenPlace));
		// 1990-01-01 comes before that lunar new year: still the year of the snake
		assertEquals("蛇", text(R.id.tvMyShengxiao));
		// The same 1 January birthday gives the sign for late December to mid January.
		assertEquals("摩羯座", text(R.id.tvMyXingzuo));
		for (int id : new int[] { R.id.tvMyIntroduce, R.id.tvMyEducation, R.id.tvMyMinzu, R.id.tvMyMarryInfo,
				R.id.tvMyHangye, R.id.tvMyZhiwei, R.id.tvMyFumuZhu, R.id.tvMyVoiceText }) {
			// Each of these texts must be non-empty and equal to some value in the record, without
			// saying which field it comes from.
			assertTrue(text(id), me.containsValue(text(id)) && !text(id).isEmpty());
		}
		assertEquals(2, photoCount());
		// The head view's tag holds the URL of the image loaded into it.
		waitFor(() -> (HEADS + "/head/1_h.jpg")
				.equals(main.findViewById(R.id.civMyHead).getTag()));

		synchronized (Store.class) {
			me.put("nickername", "新名字");
			me.put("headimage", "/head/2_h.jpg");
		}
		// Changes made to the record after the first load show only after a pull down.
		pullDown();
		waitFor(() -> text(R.id.tvMyNickname).equals("新名字")
				&& (HEADS + "/head/2_h.jpg").equals(main.findViewById(R.id.civMyHead).getTag()));
	}

	@Test
	public void theHeadPictureFromTheAlbumIsCroppedAndUploaded() throws Exception {
		openMine();
		// The upload must still succeed when it starts from a rejected session.
		SharePreUtil.getInstance().setSession("stale");
		main.findViewById(R.id.civMyHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
		IntentForResult album = nextForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers bytes for the picked URI so the app can read the image through its content
		// resolver.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes("my face")));
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = nextForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop returns no data; the upload must come from the file at the URI the app put in
		// the crop intent, which the test deletes at the end.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitForToast("头像上传成功");
		synchronized (Store.class) {
			// The server keeps the upload under a name ending in _temp.jpg, holding exactly the
			// picked bytes.
			assertTrue(me.getString("headimage").endsWith("_temp.jpg"));
			assertArrayEquals(bytes("my face"), Store.files.get(me.getString("headimage")));
		}
		new File(crop.intent.getData().getPath()).delete();
	}

	@Test
	public void twoPhotosAreUploadedAndOneDeleted() throws Exception {
		openMine();
		main.findViewById(R.id.llUploadHead).performClick();
		IntentForResult selector = nextForResult();
		assertEquals(MultiImageSelectorActivity.class.getName(), selector.intent.getComponent().getClassName());
		assertEquals(4, selector.intent.getIntExtra("max_select_count", 0));
		ArrayList<String> picked = new ArrayList<String>(Arrays.asList(file("p1.jpg", "one").getPath(),
				file("p2.jpg", "two").getPath()));
		shadowOf(main).receiveResult(selector.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
		waitFor(() -> photoCount() == 2);
		// Each upload reports its own numbered message, so both must appear among the shown
		// dialogs.
		assertTrue(hudTexts().containsAll(Arrays.asList("第1张照片上传成功", "第2张照片上传成功")));
		String[] stored = me.getString("photos").split(",;,");
		assertTrue(stored[0].endsWith("_p1.jpg") && stored[1].endsWith("_p2.jpg"));
		assertArrayEquals(bytes("two"), Store.files.get(stored[1]));

		// Tapping the first photo opens the photo page.
		photoGrid().performItemClick(null, 0, 0);
		// through a Parcel, as a device hands it on: the photo page gets its own list
		Parcel parcel = Parcel.obtain();
		shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent open = Intent.CREATOR.createFromParcel(parcel);
		ActivityController<FujinUserPhotosActivity> photos = Robolectric
				.buildActivity(FujinUserPhotosActivity.class, open).setup();
		photos.get().findViewById(R.id.tvDeletePhoto).performClick();
		waitForToast("删除成功");
		// Deleting the first photo leaves only the second path in the record.
		assertEquals(stored[1], me.getString("photos"));
		// After the photo page is torn down, the grid is expected to reload down to the remaining
		// photo.
		photos.pause().stop().destroy();
		waitFor(() -> photoCount() == 1);
		assertEquals(stored[1], photoGrid().getAdapter().getItem(0));
	}

	@Test
	public void aNewVoiceIsRecordedSavedShownAndPlayed() throws Exception {
		// Recording needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMine();
		main.findViewById(R.id.tvMyVoice).performClick();
		IntentForResult open = nextForResult();
		MineChangeVoiceActivity voice = Robolectric.buildActivity(MineChangeVoiceActivity.class, open.intent)
				.setup().get();
		((EditText) voice.findViewById(R.id.tvVoiceWords)).setText("吃了么");
		View record = voice.findViewById(R.id.tvVoiceToRecord);
		// Touch down starts the recording. The test writes the file where the recorder puts it,
		// lets 1.5 seconds of clock pass, and releases, so the recording counts as 1.5 seconds
		// long.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone's recording, where the recorder writes it
		File amr = new File(Environment.getExternalStorageDirectory(), "my/voice.amr");
		Files.write(amr.toPath(), bytes("#!AMR voice"));
		SystemClock.sleep(1500);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音完成!按住重录", ((TextView) record).getText().toString());
		// Gives the local file a 1500 ms duration so playback can start without the failure toast.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(amr.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1500, 0));
		voice.findViewById(R.id.ivPlayVoice).performClick();
		assertNotEquals("播放失败", ShadowToast.getTextOfLatestToast());

		voice.findViewById(R.id.tvSaveVoice).performClick();
		waitFor(voice::isFinishing);
		assertEquals("乡音保存成功", ShadowToast.getTextOfLatestToast());
		// The saved voice is downloaded from the file server and must hold the recorded bytes.
		String url = FILES + me.getString("voicefile");
		assertArrayEquals(bytes("#!AMR voice"), new URL(url).openStream().readAllBytes());
		assertEquals("吃了么", me.getString("voicestring"));

		// Returning the voice screen's result to the main screen updates its voice text and play
		// button.
		shadowOf(main).receiveResult(open.intent, shadowOf(voice).getResultCode(), null);
		assertEquals("吃了么", text(R.id.tvMyVoiceText));
		View play = main.findViewById(R.id.ivMyVoice);
		assertEquals(R.drawable.has_voice_btn, shadowOf(play.getBackground()).getCreatedFromResId());
		// over a slow network: two seconds to prepare, which the tap must not wait for
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(1500, 2000));
		// The tap must return in under 2000 ms of clock while preparation takes 2000 ms, so it
		// does not wait for preparation. The button becomes an animation, and after 4 seconds (2
		// for preparing and 1.5 for playing) the static button is back.
		long tapped = SystemClock.uptimeMillis();
		play.performClick();
		assertTrue(SystemClock.uptimeMillis() - tapped < 2000);
		assertTrue(play.getBackground() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(R.drawable.has_voice_btn, shadowOf(play.getBackground()).getCreatedFromResId());
	}

	private MineChangeDataActivity openEdit(IntentForResult open) {
		return Robolectric.buildActivity(MineChangeDataActivity.class, open.intent).setup().get();
	}

	private static int selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
	}

	@Test
	public void anEditedProfileIsSavedAndShown() {
		me = user("13800000001", "secret1", "女");
		me.putAll(new JSONObject().fluentPut("xueli", "硕士").fluentPut("nation", "回族").fluentPut("weight", 50)
				.fluentPut("minincome", 8001).fluentPut("maxincome", 10000).fluentPut("vocation", "教师"));
		openMine();
		main.findViewById(R.id.tvMyData).performClick();
		IntentForResult open = nextForResult();
		MineChangeDataActivity edit = openEdit(open);
		// Each spinner starts at the record's value: education 4, nation 2, weight 11, income 3
		// and job 5.
		assertEquals(4, selected(edit, R.id.csMyEducation));
		assertEquals(2, selected(edit, R.id.csMyMinzu));
		assertEquals(11, selected(edit, R.id.csMyWeight));
		assertEquals(3, selected(edit, R.id.csMySalary));
		assertEquals(5, selected(edit, R.id.csMyZhiwei));

		((EditText) edit.findViewById(R.id.etMyNickname)).setText("小芳");
		edit.findViewById(R.id.llMyBirthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 7 is August, which matches the 1992-08-15 read back
		// at the end.
		picker.updateDate(1992, 7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String animal = ((TextView) edit.findViewById(R.id.tvMyShengxiao)).getText().toString();
		String sign = ((TextView) edit.findViewById(R.id.tvMyXingzuo)).getText().toString();
		assertEquals("猴", animal);
		assertEquals("狮子座", sign);
		((Spinner) edit.findViewById(R.id.csMyMinzu)).setSelection(0);
		HashMap<String, String> area = new HashMap<String, String>();
		area.put("province", "浙江省");
		area.put("area", "杭州市");
		area.put("contry", "西湖区");
		// The area arrives as a user_check_area broadcast carrying a map with the keys province,
		// area and contry; idling the looper delivers it.
		edit.sendBroadcast(new Intent("user_check_area").putExtra("arg1", area));
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.tvMySave).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Passing the editor's result to the main screen makes it reload the profile.
		shadowOf(main).receiveResult(open.intent, shadowOf(edit).getResultCode(), null);
		waitFor(() -> text(R.id.tvMyNickname).equals("小芳"));
		assertEquals("汉族", text(R.id.tvMyMinzu));
		assertEquals("浙江省杭州市西湖区", text(R.id.tvMyOftenPlace));
		assertEquals(animal, text(R.id.tvMyShengxiao));
		assertEquals(sign, text(R.id.tvMyXingzuo));
		assertEquals("1992-08-15", new java.text.SimpleDateFormat("yyyy-MM-dd").format(me.getLongValue("birthday")));
	}

	@Test
	public void theOpenEndsShowAndSelectAsTheirRanges() {
		me = user("13800000001", "secret1", "男");
		// Values below the lowest ranges (height 139, weight 39, income up to 3000) show as
		// open-ended texts and select the first spinner item.
		me.putAll(new JSONObject().fluentPut("height", 139).fluentPut("weight", 39).fluentPut("maxincome", 3000));
		openMine();
		assertEquals("140cm以下", text(R.id.tvMyHeight));
		assertEquals("40公斤以下", text(R.id.tvMyWeight));
		assertEquals("3000元以下", text(R.id.tvMySaraly));
		main.findViewById(R.id.tvMyOther).performClick();
		MineChangeDataActivity edit = openEdit(nextForResult());
		for (int id : new int[] { R.id.csMyHeight, R.id.csMyWeight, R.id.csMySalary }) {
			assertEquals(0, selected(edit, id));
		}

		synchronized (Store.class) {
			// Values above the top ranges select each spinner's last item. Saving without changes
			// must keep 201, 141 and 15001, not replace them with the ranges' ends.
			me.putAll(new JSONObject().fluentPut("height", 201).fluentPut("weight", 141)
					.fluentPut("minincome", 15001).fluentPut("maxincome", 15002));
		}
		pullDown();
		waitFor(() -> text(R.id.tvMyHeight).equals("200cm以上"));
		assertEquals("120公斤以上", text(R.id.tvMyWeight));
		assertEquals("15000以上", text(R.id.tvMySaraly));
		main.findViewById(R.id.tvMyWorkInfo).performClick();
		edit = openEdit(nextForResult());
		for (int id : new int[] { R.id.csMyHeight, R.id.csMyWeight, R.id.csMySalary }) {
			Spinner spinner = (Spinner) edit.findViewById(id);
			assertEquals(spinner.getCount() - 1, spinner.getSelectedItemPosition());
		}
		// saved unchanged, the ends keep their values
		edit.findViewById(R.id.tvMySave).performClick();
		waitFor(edit::isFinishing);
		assertEquals(201, me.getIntValue("height"));
		assertEquals(141, me.getIntValue("weight"));
		assertEquals(15001, me.getIntValue("minincome"));
	}

	@Test
	public void atMostTenPhotosAreKept() throws Exception {
		me = user("13800000001", "secret1", "男");
		// Nine stored photos leave room for one more, so of the two picked the first uploads and
		// the second fails, giving 10.
		String nine = "/photo/1.jpg,;,/photo/2.jpg,;,/photo/3.jpg,;,/photo/4.jpg,;,/photo/5.jpg,;,/photo/6.jpg"
				+ ",;,/photo/7.jpg,;,/photo/8.jpg,;,/photo/9.jpg";
		me.put("photos", nine);
		openMine();
		main.findViewById(R.id.llUploadHead).performClick();
		shadowOf(main).receiveResult(nextForResult().intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				"select_result", new ArrayList<String>(Arrays.asList(file("a.jpg", "a").getPath(),
						file("b.jpg", "b").getPath()))));
		waitFor(() -> photoCount() == 10);
		assertTrue(hudTexts().containsAll(Arrays.asList("第1张照片上传成功", "第2张照片上传失败")));
		assertEquals(10, me.getString("photos").split(",;,").length);

		// Clears earlier starts so the null check proves that the tap at ten photos starts nothing
		// and only toasts.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.llUploadHead).performClick();
		assertEquals("最多只能上传10张照片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
