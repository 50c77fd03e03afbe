/*
 * Runs the nearby screen of MainActivity, which has a home tab and an other-province tab, together
 * with the person's page, photo viewer, search picker and contact screen, under Robolectric
 * against the in-process Store. Each test logs a man in, seeds women into Store with a chosen age,
 * latitude and extra fields, and can seed red packets from him. It then opens MainActivity and
 * waits for the asynchronous list loads before it taps views. The controller field is shared with
 * the @After hook, so any screen a test opens through open() is torn down even when an assertion
 * fails.
 */
package com.jalretor.homeblinddate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.activity.FujinContactActivity;
import com.jalretor.homeblinddate.activity.FujinSearchItemActivity;
import com.jalretor.homeblinddate.activity.FujinSendHongbaoActivity;
import com.jalretor.homeblinddate.activity.FujinUserDetailActivity;
import com.jalretor.homeblinddate.activity.FujinUserPhotosActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.bean.ShowUserInfo;
import com.jalretor.homeblinddate.utils.SharePreUtil;

import appserver.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Nearby people (the main screen's first tab) and a person's page, against the server replacement. */
public class NearbyTest extends ServerTest {

	private JSONObject me;
	/**
	 * Set by open() and read by pick() and closeMain(); stays null in tests that never open the
	 * main screen.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void closeMain() {
		// Null when no screen was opened, or when a test already destroyed it and cleared the
		// field, so the activity is never destroyed twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** A man logged in (the app logs in by itself on its first call). */
	private void login() {
		me = user("13800000000", "secret0", "男");
		SharePreUtil.getInstance().setUserInfo(me.toJavaObject(ShowUserInfo.class));
		SharePreUtil.getInstance().setUserPassword("secret0");
	}

	/** A woman of that age, last seen at longitude 113.6 and that latitude, named 用户 + the phone's last four digits. */
	private static JSONObject woman(String phone, int age, double lat, Object... fields) {
		// The trailing fields are key/value pairs read two at a time, so an odd count throws
		// ArrayIndexOutOfBoundsException at fields[i + 1].
		JSONObject user = user(phone, "secret1", "女");
		Calendar born = Calendar.getInstance();
		born.add(Calendar.YEAR, -age);
		// The extra month puts the birthday a month in the past, so a year-based age count gives
		// exactly the given age and not one less on a boundary day.
		born.add(Calendar.MONTH, -1);
		// The puts take the same Store class lock that the tests hold when they read Store lists.
		synchronized (Store.class) {
			user.put("birthday", born.getTimeInMillis());
			user.put("lastloginlon", 113.6);
			user.put("lastloginlat", lat);
			for (int i = 0; i < fields.length; i += 2) {
				user.put((String) fields[i], fields[i + 1]);
			}
		}
		return user;
	}

	/**
	 * Seeds a red packet from the caller to the given user; the tests show status 0 as not yet
	 * accepted (contact refused) and status 1 as accepted (contact opens).
	 */
	private void packet(JSONObject to, int status) {
		JSONObject packet = new JSONObject();
		packet.put("id", Store.nextId());
		packet.put("senderid", me.getIntValue("id"));
		packet.put("receiverid", to.getIntValue("id"));
		packet.put("status", status);
		Store.redPackets.add(packet);
	}

	private MainActivity open() {
		// setup() runs create, start and resume, so the tab lists begin loading before this
		// returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is cast to NearbyUser, so this only works while the adapter holds
			// NearbyUser rows.
			names.add(((NearbyUser) list.getItemAtPosition(i)).getNickername());
		}
		return names;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static View popup() {
		// The most recently shown popup; in these tests that is the search panel opened by
		// ivSearch.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void bothTabsListTheOtherSexAndPage() {
		login();
		// Twelve local women, two more than the ten rows the first load shows, so a load-more is
		// needed for the last two.
		for (int i = 1; i <= 12; i++) {
			woman(String.format("1380000%04d", 1000 + i), 30, 34.8);
		}
		// A man and two Hubei women must not show on the home tab, so every home name starts with
		// 用户10.
		user("13800002001", "secret1", "男");
		woman("13800003001", 30, 34.9, "province_name", "湖北省");
		woman("13800003002", 30, 34.71, "province_name", "湖北省");
		packet(Store.users.get(1), 0);
		// The fix is 0.01 degree of latitude south of the woman at 34.71; at about 111.2 km per
		// degree that is 1.11 km, the distance asserted later.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLongitude(113.6);
		fix.setLatitude(34.7);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		MainActivity main = open();

		ListView home = (ListView) main.findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 10);
		// Pulling up by 300 loads the next page, a second pull finds nothing, and pulling down by
		// 300 refreshes back to the first ten.
		pull(home, -300);
		waitFor(() -> home.getCount() == 12);
		assertTrue(names(home).stream().allMatch(name -> name.startsWith("用户10")));
		pull(home, -300);
		waitForToast("没有更多数据了");
		pull(home, 300);
		waitFor(() -> home.getCount() == 10);

		// With the caller at Store index 0, list position n holds Store.users entry n + 1, so row
		// 0 is the packet's receiver and shows the already-sent mark.
		View sent = home.getAdapter().getView(0, null, home);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.llAlreadySend).getVisibility());
		sent.findViewById(R.id.tvContact).performClick();
		assertEquals("您发送的红包对方还未接收，您还不能查看对方的联系方式", ShadowToast.getTextOfLatestToast());
		home.getAdapter().getView(1, null, home).findViewById(R.id.tvSendHongbao).performClick();
		Intent send = shadowOf(main).getNextStartedActivity();
		assertEquals(FujinSendHongbaoActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("用户1002", ((NearbyUser) send.getSerializableExtra("arg1")).getNickername());
		home.performItemClick(null, 2, 2);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(FujinUserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Store.users.get(3).getIntValue("id"), page.getIntExtra("arg1", 0));

		main.findViewById(R.id.rbFromOther).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView other = (ListView) main.findViewById(R.id.lvFromOther);
		waitFor(() -> other.getCount() == 2);
		// Nearer first: 用户3002 at 34.71 comes before 用户3001 at 34.9.
		assertEquals(Arrays.asList("用户3002", "用户3001"), names(other));
		assertEquals("1.11公里", text(other.getAdapter().getView(0, null, other), R.id.tvDistance));
	}

	/** Picks the item of a condition's list in FujinSearchItemActivity and hands it back. */
	private void pick(int row, int item) {
		// Opens the condition's picker, clicks the list item in a real FujinSearchItemActivity,
		// and feeds its result code and intent back into MainActivity as an activity result.
		MainActivity main = controller.get();
		popup().findViewById(row).performClick();
		Intent request = shadowOf(main).getNextStartedActivity();
		FujinSearchItemActivity picker = Robolectric.buildActivity(FujinSearchItemActivity.class, request).setup().get();
		((ListView) picker.findViewById(R.id.lvSearchCondition)).performItemClick(null, item, item);
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void theSearchNarrowsTheTabShowing() {
		login();
		// Only 用户1001 is both 22 to 25 and 160 to 165 cm tall: 1002 has no height and 1003 is 30.
		woman("13800001001", 23, 34.8, "height", 162);
		woman("13800001002", 23, 34.8);
		woman("13800001003", 30, 34.8, "height", 162);
		woman("13800003001", 24, 34.8, "height", 163, "province_name", "湖北省");
		woman("13800003002", 40, 34.8, "height", 163, "province_name", "湖北省");
		MainActivity main = open();
		ListView home = (ListView) main.findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 3);

		main.findViewById(R.id.ivSearch).performClick();
		((RadioButton) popup().findViewById(R.id.rbSearchWoman)).setChecked(true);
		pick(R.id.llSearchAge, 1);
		pick(R.id.llSearchHeight, 3);
		assertEquals("22-25岁", text(popup(), R.id.tvSearchAge));
		assertEquals("160-165cm", text(popup(), R.id.tvSearchHeight));
		popup().findViewById(R.id.tvSearch).performClick();
		waitFor(() -> names(home).equals(Arrays.asList("用户1001")));

		main.findViewById(R.id.rbFromOther).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView other = (ListView) main.findViewById(R.id.lvFromOther);
		// The same conditions then apply on the other tab: 3001 (24, 163 cm) passes and 3002 (40)
		// does not, while the home list keeps its filtered result.
		waitFor(() -> other.getCount() == 2);
		main.findViewById(R.id.ivSearch).performClick();
		popup().findViewById(R.id.tvSearch).performClick();
		waitFor(() -> names(other).equals(Arrays.asList("用户3001")));
		assertEquals(Arrays.asList("用户1001"), names(home));

		// Reset clears both labels and unchecks the sex choice.
		popup().findViewById(R.id.tvSearchReset).performClick();
		assertEquals("", text(popup(), R.id.tvSearchAge));
		assertEquals("", text(popup(), R.id.tvSearchHeight));
		assertFalse(((RadioButton) popup().findViewById(R.id.rbSearchWoman)).isChecked());
	}

	@Test
	public void aPersonsPageShowsCollectsSharesAndRefusesTheContact() {
		login();
		JSONObject her;
		synchronized (Store.class) {
			// Photos are one string split on ",;,", giving three paths; the voice file is eight
			// stored bytes.
			her = woman("13800001001", 30, 34.71, "addressshow", "河南省郑州市中原区",
					"live_addressshow", "北京市朝阳区", "voicefile", Store.keepFile("voice", "v.amr", new byte[8]),
					"photos", "/photos/1.jpg,;,/photos/2.jpg,;,/photos/3.jpg");
		}
		MainActivity main = open();
		ListView home = (ListView) main.findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 1);
		// The page's 1.11 km is measured from here to her latitude 34.71, so these values must be
		// set before the tap opens the page.
		synchronized (Store.class) {
			// where a login with a fix leaves the caller
			me.put("lastloginlon", 113.6);
			me.put("lastloginlat", 34.7);
		}
		home.performItemClick(null, 0, 0);
		ActivityController<FujinUserDetailActivity> pageScreen = Robolectric.buildActivity(FujinUserDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		FujinUserDetailActivity page = pageScreen.get();
		waitFor(() -> "用户1001".equals(text(page, R.id.tvNickname)));
		assertEquals("30岁", text(page, R.id.tvUserAge));
		assertEquals("1.11公里", text(page, R.id.tvDistance));
		assertEquals("河南省郑州市中原区", text(page, R.id.tvHomeTown));
		assertEquals("北京市朝阳区", text(page, R.id.tvOftenPlace));
		synchronized (Store.class) {
			// Opening the page records a visit with her id as target.
			assertEquals(her.getIntValue("id"), Store.visits.get(0).getIntValue("targetid"));
		}

		// the voice takes two seconds to load: the tap does not wait for it
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The data source must match the URI the page builds from her voice path, or the shadow
		// has no media info; MediaInfo gives 1000 ms duration and 2000 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(page, Uri.parse("http://image.matchapp.example:9001"
				+ her.getString("voicefile"))), new ShadowMediaPlayer.MediaInfo(1000, 2000));
		long tapped = SystemClock.uptimeMillis();
		page.findViewById(R.id.ivUserVoice).performClick();
		// Returning in under 2000 ms of uptime shows the preparation runs asynchronously, and the
		// animated background shows playback is pending.
		assertTrue(SystemClock.uptimeMillis() - tapped < 2000);
		assertTrue(page.findViewById(R.id.ivUserVoice).getBackground() instanceof AnimationDrawable);
		// Advancing the main looper by two seconds lets preparation finish so the first player
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(players.get(0).isPlaying());
		// a second tap releases the first player; leaving the page releases the second
		page.findViewById(R.id.ivUserVoice).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		((GridView) page.findViewById(R.id.nsgvUserPhotos)).performItemClick(null, 1, 1);
		FujinUserPhotosActivity photos = Robolectric.buildActivity(FujinUserPhotosActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("2/3", text(photos, R.id.tvCurrentPhoto));
		assertEquals(View.GONE, photos.findViewById(R.id.tvDeletePhoto).getVisibility());
		((ViewPager) photos.findViewById(R.id.touch_viewpager)).setCurrentItem(2, false);
		assertEquals("3/3", text(photos, R.id.tvCurrentPhoto));

		ImageView heart = (ImageView) page.findViewById(R.id.ivToCollect);
		// The first tap adds a collect for her and swaps to the filled heart; the second removes
		// it and swaps back.
		heart.performClick();
		waitForToast("已加入心动");
		assertEquals(R.drawable.icon_collect_true, shadowOf(heart.getDrawable()).getCreatedFromResId());
		synchronized (Store.class) {
			assertEquals(her.getIntValue("id"), Store.collects.get(0).getIntValue("targetid"));
		}
		heart.performClick();
		waitFor(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_collect_false);
		synchronized (Store.class) {
			assertTrue(Store.collects.isEmpty());
		}

		page.findViewById(R.id.ivToShare).performClick();
		waitForToast("取消分享");
		// With no packet sent, the contact is refused by a toast and no screen opens.
		page.findViewById(R.id.ivSeeContact).performClick();
		assertEquals("发红包给Ta，Ta接受后，即可看到联系方式", ShadowToast.getTextOfLatestToast());
		// Leaving the page must release the player created by the second tap.
		pageScreen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void openEndedConditionsLeaveOneBoundOpen() {
		login();
		// The seeds sit just on each side of the bounds: 1001 is 20, 138 cm and earns at most
		// 3000; 1002 is 55 and earns from 3001; 1003 is 205 cm and earns from 15001.
		woman("13800001001", 20, 34.8, "height", 138, "maxincome", 3000);
		woman("13800001002", 55, 34.8, "minincome", 3001, "maxincome", 5000);
		woman("13800001003", 30, 34.8, "height", 205, "minincome", 15001, "maxincome", 15002);
		MainActivity main = open();
		ListView home = (ListView) main.findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 3);
		main.findViewById(R.id.ivSearch).performClick();
		View pop = popup();
		int[] fields = { R.id.tvSearchAge, R.id.tvSearchAge, R.id.tvSearchSalary, R.id.tvSearchHeight,
				R.id.tvSearchHeight, R.id.tvSearchSalary };
		String[] picks = { "50岁以上", "21岁以下", "15000元以上", "140cm以下", "200cm以上", "3000元以下" };
		String[] found = { "用户1002", "用户1001", "用户1003", "用户1001", "用户1003", "用户1001" };
		// Each round resets first so conditions don't stack, then sets the label text directly
		// without the picker; for example "3000元以下" matches 1001's maximum of 3000 but not 1002's
		// minimum of 3001.
		for (int i = 0; i < picks.length; i++) {
			pop.findViewById(R.id.tvSearchReset).performClick();
			((TextView) pop.findViewById(fields[i])).setText(picks[i]);
			pop.findViewById(R.id.tvSearch).performClick();
			// Copied into a local so the lambda captures a fixed value and not the loop counter.
			String name = found[i];
			waitFor(() -> names(home).equals(Arrays.asList(name)));
		}
	}

	@Test
	public void anEmptyLoadMorePageKeepsItsNumber() {
		login();
		for (int i = 1; i <= 10; i++) {
			woman(String.format("1380000%04d", 1000 + i), 30, 34.8);
		}
		ListView home = (ListView) open().findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 10);
		// Ten fill the first page exactly, so the first load-more comes back empty.
		pull(home, -300);
		waitForToast("没有更多数据了");
		woman("13800001011", 30, 34.8);
		// The empty page must not advance the page number, or this pull would skip past the
		// eleventh woman.
		pull(home, -300);
		waitFor(() -> home.getCount() == 11);
	}

	@Test
	public void nobodyFoundShowsNoDataOnBothTabs() {
		login();
		MainActivity main = open();
		waitForToast("暂无数据");
		// Cleared so the second wait cannot be satisfied by the first tab's toast.
		ShadowToast.reset();
		main.findViewById(R.id.rbFromOther).performClick();
		waitForToast("暂无数据");
		assertEquals(0, ((ListView) main.findViewById(R.id.lvFromOther)).getCount());
	}

	@Test
	public void aRecreatedMainScreenHoldsTheNearbyScreensOnce() {
		login();
		open();
		// After recreation, each container must hold one child, so the nearby screens are not
		// added again.
		controller.recreate();
		MainActivity main = controller.get();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_center_fragment)).getChildCount());
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.flWhereFrom)).getChildCount());
	}

	@Test
	public void leavingBeforeAFixStopsTheLocationUpdates() {
		login();
		open();
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// Opening registers one network-provider request, which destroying before any fix must
		// remove.
		assertEquals(1, location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		controller.pause().stop().destroy();
		// Cleared so closeMain does not destroy the screen a second time.
		controller = null;
		assertTrue(location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void theContactOpensOnceAPacketWasAccepted() {
		login();
		JSONObject her = woman("13800001001", 30, 34.8, "qq", "12345", "weixin", "wx_her");
		// An accepted packet lets both the list row and the person's page open the contact screen.
		packet(her, 1);
		MainActivity main = open();
		ListView home = (ListView) main.findViewById(R.id.lvFromHome);
		waitFor(() -> home.getCount() == 1);
		home.getAdapter().getView(0, null, home).findViewById(R.id.tvContact).performClick();
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(FujinContactActivity.class.getName(), contact.getComponent().getClassName());
		FujinContactActivity screen = Robolectric.buildActivity(FujinContactActivity.class, contact).setup().get();
		waitFor(() -> "13800001001".equals(text(screen, R.id.tvPhone)));
		assertEquals("12345", text(screen, R.id.tvQQ));
		assertEquals("wx_her", text(screen, R.id.tvWeixin));

		// The page is built directly with her id as arg1, without going through the list.
		FujinUserDetailActivity page = Robolectric.buildActivity(FujinUserDetailActivity.class,
				new Intent().putExtra("arg1", her.getIntValue("id"))).setup().get();
		waitFor(() -> "用户1001".equals(text(page, R.id.tvNickname)));
		page.findViewById(R.id.ivSeeContact).performClick();
		assertEquals(FujinContactActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
