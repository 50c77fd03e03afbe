/*
 * Drives the main screen's mine tab and the account screens reached from it against the local
 * server, with test data written straight into Store's lists. Each test seeds records while
 * holding the Store class lock, builds the screen with Robolectric and runs the main looper until
 * the adapter or a text shows the seeded data. It then checks rows, toasts, started intents and
 * the server records the app changed. login, add and seen build the data; mineTab, clickOpens,
 * list, row, text and drag drive the views.
 */
package com.jalretor.homeblinddate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cjj.MaterialRefreshLayout;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.umeng.socialize.UMShareAPI;

import appserver.Store;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's fourth tab: footprints, the account, withdrawals and the sent and received lists. */
public class MineAccountTest extends ServerTest {

	/**
	 * Writes the phone and password into the app's stored settings, then creates the server user
	 * with that same password, so the app's own requests sign in as this user. Each user made here
	 * is male.
	 */
	private static JSONObject login(String phone) {
		SharePreUtil.getInstance().setUserPhone(phone);
		SharePreUtil.getInstance().setUserPassword("secret1");
		return user(phone, "secret1", "男");
	}

	/**
	 * fields holds name/value pairs in turn: ("money", 5.0, "status", 0) gives {id, money: 5.0,
	 * status: 0}. An odd count throws at fields[i + 1]. The id and the append happen under the
	 * Store class lock, as every Store access in these tests does.
	 */
	private static JSONObject add(List<JSONObject> records, Object... fields) {
		synchronized (Store.class) {
			JSONObject record = new JSONObject();
			record.put("id", Store.nextId());
			for (int i = 0; i < fields.length; i += 2) {
				record.put((String) fields[i], fields[i + 1]);
			}
			records.add(record);
			return record;
		}
	}

	/**
	 * Records that who viewed whom's profile at the given time.
	 */
	private static void seen(JSONObject who, JSONObject whom, long time) {
		add(Store.visits, "userid", who.get("id"), "targetid", whom.get("id"), "createtime", time);
	}

	/**
	 * Idles after each click so the posted tab switch and the sub-tab's first work run before the
	 * next click or any lookup.
	 */
	private static MainActivity mineTab(int subTab) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbMine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(subTab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call checks the following
	 * start. The caller gets the intent back to build the screen with its extras.
	 */
	private static Intent clickOpens(Activity activity, int viewId, Class<?> screen) {
		activity.findViewById(viewId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The count must match exactly. A list that settles on more or fewer rows times out after ten
	 * seconds.
	 */
	private static ListView list(Activity activity, int listId, int rows) {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Passing a null convertView makes the adapter build a new row, so no layout pass is needed.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	/** A drag over the refresh layout: down by dy pixels (reload), or up (load more). */
	private static void drag(View layout, float dy) {
		// Times are t, t + 10 and t + 20, and the move and the lift both end at 200 + dy, with no
		// halfway point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // lays the list out
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 200 + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 200 + dy, 0));
	}

	@Test
	public void footprintsListCollectsAndVisitsNewestFirst() {
		JSONObject me = login("13800000001");
		JSONObject b = user("13800000002", "secret2", "女");
		JSONObject c = user("13800000003", "secret3", "女");
		add(Store.collects, "userid", me.get("id"), "targetid", b.get("id"), "createtime", 1000L);
		seen(me, b, 1000L);
		seen(me, c, 2000L);
		seen(c, me, 3000L);
		MainActivity main = mineTab(R.id.rbMyFoot);
		int[] entries = { R.id.tvMyCollect, R.id.tvISaw, R.id.tvSawMe };
		Object[][] expected = { { b.get("id") }, { c.get("id"), b.get("id") }, { c.get("id") } };
		for (int i = 0; i < 3; i++) {
			Intent intent = clickOpens(main, entries[i], MineCollectActivity.class);
			assertEquals(i + 1, intent.getIntExtra("arg1", 0));
			MineCollectActivity screen = Robolectric.buildActivity(MineCollectActivity.class, intent).setup().get();
			ListView list = list(screen, R.id.lvMyCollect, expected[i].length);
			for (int j = 0; j < expected[i].length; j++) {
				assertEquals(expected[i][j], ((NearbyUser) list.getAdapter().getItem(j)).getId());
			}
			// Tapping the first row opens the detail page with that user's id as arg1.
			list.performItemClick(row(list, 0), 0, 0);
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(FujinUserDetailActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(expected[i][0], page.getIntExtra("arg1", 0));
		}
	}

	@Test
	public void theAccountShowsTheTotalsAndReloadsOnPull() {
		JSONObject me = login("13800000001");
		synchronized (Store.class) {
			me.put("userbalance", 50.0);
			me.put("sendRedPacketAllMoney", 20.0);
			me.put("sendZhaoQinAllMoney", 100.0);
			me.put("receiveZhaoQinAllMoney", 9.5);
		}
		MainActivity main = mineTab(R.id.rbMyAccount);
		// Totals use two decimals after the yuan sign. receiveRedPacketAllMoney is never set here,
		// so it shows ￥0.00.
		waitFor(() -> text(main, R.id.tvBalance).equals("￥50.00"));
		assertEquals("￥20.00", text(main, R.id.tvSendHongbao));
		assertEquals("￥0.00", text(main, R.id.tvReceiveHongbao));
		assertEquals("￥100.00", text(main, R.id.tvSendZhaoqin));
		assertEquals("￥9.50", text(main, R.id.tvReceiveZhaoqin));

		synchronized (Store.class) {
			me.put("userbalance", 58.0);
			me.put("receiveRedPacketAllMoney", 8.0);
		}
		// Climbs from the balance text to the nearest refresh layout above it, because that layout
		// is the one that handles the drag.
		View layout = main.findViewById(R.id.tvBalance);
		while (!(layout instanceof MaterialRefreshLayout)) {
			layout = (View) layout.getParent();
		}
		// A downward drag of 300 pixels reloads the totals. Only then do the server's new values
		// 58 and 8 appear.
		drag(layout, 300);
		waitFor(() -> text(main, R.id.tvBalance).equals("￥58.00"));
		assertEquals("￥8.00", text(main, R.id.tvReceiveHongbao));

		clickOpens(main, R.id.llSendHongbao, MineSendedHongbaoActivity.class);
		clickOpens(main, R.id.llReceiveHongbao, MineReceivedHongbaoActivity.class);
		clickOpens(main, R.id.llSendZhaoqin, MineSendedCailiActivity.class);
		clickOpens(main, R.id.llReceiveZhaoqin, MineReceivedCailiActivity.class);
	}

	@Test
	public void aWithdrawalWaitsForWeixinThenIsBilled() {
		JSONObject me = login("13800000001");
		synchronized (Store.class) {
			me.put("userbalance", 50.0);
		}
		MainActivity main = mineTab(R.id.rbMyAccount);
		waitFor(() -> text(main, R.id.tvBalance).equals("￥50.00"));
		Intent intent = clickOpens(main, R.id.llGetCash, MineGetCashActivity.class);
		MineGetCashActivity screen = Robolectric.buildActivity(MineGetCashActivity.class, intent).setup().get();
		assertEquals("账户余额￥50.00", text(screen, R.id.tvBalance));
		((EditText) screen.findViewById(R.id.etCashAmount)).setText("20");
		// No authorisation result is queued here, so the app reports the sign-in as cancelled and
		// nothing reaches the cash list.
		screen.findViewById(R.id.tvGetCash).performClick();
		waitForToast("授权失败，用户取消");
		assertTrue(Store.cashes.isEmpty());

		UMShareAPI.setNextAuthResult(Collections.singletonMap("openid", "wx-openid-1"));
		screen.findViewById(R.id.tvGetCash).performClick();
		waitForToast("提现成功");
		assertTrue(screen.isFinishing());
		// The screen must finish with result code 10006.
		assertEquals(10006, shadowOf(screen).getResultCode());
		synchronized (Store.class) {
			assertEquals("wx-openid-1", me.getString("weixin_openid"));
			// 50 - 20 = 30. The server also kept the openid from the authorisation.
			assertEquals(30.0, me.getDoubleValue("userbalance"), 0);
			assertEquals(1, Store.cashes.size());
		}

		Intent bill = clickOpens(screen, R.id.tvGetCashBill, MineGetCashBillActivity.class);
		MineGetCashBillActivity bills = Robolectric.buildActivity(MineGetCashBillActivity.class, bill).setup().get();
		// The one bill row shows the 20 withdrawn and the success status.
		View row = row(list(bills, R.id.lvCashBill, 1), 0);
		assertEquals("20.00元", text(row, R.id.tvBillAmount));
		assertEquals("提现结果：成功", text(row, R.id.tvBillStatus));
	}

	@Test
	public void theSentAndReceivedListsShowPacketsAndOffers() {
		JSONObject me = login("13800000001");
		JSONObject b = user("13800000002", "secret2", "女");
		JSONObject c = user("13800000003", "secret3", "女");
		add(Store.redPackets, "senderid", me.get("id"), "receiverid", b.get("id"), "money", 5.0,
				"send_message", "你好", "need_send_message", 1, "status", 0, "sendtime", 1000L);
		add(Store.redPackets, "senderid", c.get("id"), "receiverid", me.get("id"), "money", 8.0,
				"send_message", "在吗", "end_message", "谢谢", "status", 1, "sendtime", 2000L, "answertime", 3000L);
		JSONObject mine = add(Store.zhaoqins, "userid", me.get("id"), "zhaoqinduixiang", 1, "peoplenum", 1,
				"opentime", 4000L, "money", 100.0, "createtime", 1000L, "opened", true);
		add(Store.yuyues, "zhaoqinid", mine.get("id"), "userid", b.get("id"), "createtime", 2000L, "usergetmoney", 90.0);
		JSONObject theirs = add(Store.zhaoqins, "userid", c.get("id"), "zhaoqinduixiang", 1, "peoplenum", 1,
				"opentime", 4000L, "money", 10.0, "createtime", 1000L, "opened", true);
		add(Store.yuyues, "zhaoqinid", theirs.get("id"), "userid", me.get("id"), "createtime", 2000L, "usergetmoney", 9.0);

		Activity sent = Robolectric.buildActivity(MineSendedHongbaoActivity.class).setup().get();
		// The nickname comes from user(): "13800000002".substring(7) is "0002". Status 0 shows as
		// waiting to be received, and need_send_message puts the message after its label.
		View row = row(list(sent, R.id.lvSendedHongbao, 1), 0);
		assertEquals("用户0002 5.00 等待接收 附言：你好", text(row, R.id.tvNickName) + " " + text(row, R.id.tvHongbaoAmount)
				+ " " + text(row, R.id.tvHongbaoStatus) + " " + text(row, R.id.tvHongbaoJiyu));

		Activity received = Robolectric.buildActivity(MineReceivedHongbaoActivity.class).setup().get();
		row = row(list(received, R.id.lvReceivedHongbao, 1), 0);
		// Status 1 shows as received. The list holds only the packet c sent to me.
		assertEquals("用户0003 8.00 已接收 附言：在吗", text(row, R.id.tvNickName) + " " + text(row, R.id.tvHongbaoAmount)
				+ " " + text(row, R.id.tvHongbaoStatus) + " " + text(row, R.id.tvHongbaoJiyu));

		Activity published = Robolectric.buildActivity(MineSendedCailiActivity.class).setup().get();
		// The sent-offer and won-offer screens reuse the list id of the received-packet layout.
		row = row(list(published, R.id.lvReceivedHongbao, 1), 0);
		assertEquals("100.00", text(row, R.id.tvAllMoney));
		// The board button in the row opens the board for my own offer, passing its id as arg1.
		Intent board = opensBoard(row, published, R.id.tvZhaoqinBang);
		assertEquals(mine.get("id"), board.getIntExtra("arg1", 0));

		Activity won = Robolectric.buildActivity(MineReceivedCailiActivity.class).setup().get();
		row = row(list(won, R.id.lvReceivedHongbao, 1), 0);
		// The row shows the sender c, the offer total of 10 and my share of 9 from my booking.
		assertEquals("用户0003 10.00 9.00", text(row, R.id.tvNickName) + " " + text(row, R.id.tvCailiAmount)
				+ " " + text(row, R.id.tvMyReceiveAmount));
		board = opensBoard(row, won, R.id.tvSeeOther);
		assertEquals(theirs.get("id"), board.getIntExtra("arg1", 0));
	}

	@Test
	public void listsWithNothingInThemSayNoData() {
		login("13800000001");
		for (Class<? extends Activity> screen : List.of(MineCollectActivity.class, MineSendedHongbaoActivity.class,
				MineReceivedHongbaoActivity.class, MineSendedCailiActivity.class, MineReceivedCailiActivity.class,
				MineZhaoqinBangActivity.class)) {
			// Clearing the last toast makes sure the wait sees this screen's no-data toast, not
			// the one from the previous screen.
			ShadowToast.reset();
			Robolectric.buildActivity(screen, new Intent().putExtra("arg1", 1)).setup();
			waitForToast("暂无数据");
		}
	}

	/**
	 * Like clickOpens, but the clicked view sits inside a row that getView built outside the list.
	 */
	private static Intent opensBoard(View row, Activity activity, int viewId) {
		row.findViewById(viewId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MineZhaoqinBangActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void aWithdrawalNeedsOneYuanAndTheBalance() {
		JSONObject me = login("13800000001");
		synchronized (Store.class) {
			me.put("userbalance", 50.0);
			me.put("weixin_openid", "wx-openid-1");
		}
		MineGetCashActivity screen = Robolectric.buildActivity(MineGetCashActivity.class,
				new Intent().putExtra("arg1", 50.0)).setup().get();
		EditText amount = (EditText) screen.findViewById(R.id.etCashAmount);
		amount.setText(".");
		screen.findViewById(R.id.tvGetCash).performClick();
		// The empty-amount toast is checked without waiting, so "." is rejected on the device
		// before any request.
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		amount.setText("0.5");
		screen.findViewById(R.id.tvGetCash).performClick();
		// 0.5 is below the 1 yuan minimum, and 50.01 is one cent more than the balance of 50.
		waitForToast("提现金额必须大于等于1元");
		amount.setText("50.01");
		screen.findViewById(R.id.tvGetCash).performClick();
		waitForToast("余额不足");
		synchronized (Store.class) {
			// None of the three attempts changed the balance or added a cash record.
			assertEquals(50.0, me.getDoubleValue("userbalance"), 0);
			assertTrue(Store.cashes.isEmpty());
		}
	}

	@Test
	public void aRecycledBillRowShowsNoResultOfTheRowBefore() {
		JSONObject me = login("13800000001");
		add(Store.cashes, "userid", me.get("id"), "amount", 2.0, "createtime", 2000L, "status", "SUCCESS");
		add(Store.cashes, "userid", me.get("id"), "amount", 1.0, "createtime", 1000L);
		MineGetCashBillActivity bills = Robolectric.buildActivity(MineGetCashBillActivity.class).setup().get();
		// Newest first: the 2.00 SUCCESS record comes before the 1.00 record, which has no status.
		ListView list = list(bills, R.id.lvCashBill, 2);
		View row = row(list, 0);
		assertEquals("提现结果：成功", text(row, R.id.tvBillStatus));
		// Binds position 1 into row 0's view. Since record 1 has no status, the status text must
		// be cleared, not left from row 0.
		row = list.getAdapter().getView(1, row, list);
		assertEquals("1.00元", text(row, R.id.tvBillAmount));
		assertEquals("", text(row, R.id.tvBillStatus));
	}

	@Test
	public void anEmptyPageKeepsThePageNumber() {
		JSONObject me = login("13800000001");
		add(Store.cashes, "userid", me.get("id"), "amount", 1.0, "createtime", 1000L, "status", "SUCCESS");
		MineGetCashBillActivity bills = Robolectric.buildActivity(MineGetCashBillActivity.class).setup().get();
		ListView list = list(bills, R.id.lvCashBill, 1);
		View layout = bills.findViewById(R.id.mrlLayout);
		// Pulling up past the single record asks for page 2, which is empty at this point.
		drag(layout, -300);
		waitForToast("没有更多数据了");
		for (int i = 0; i < 10; i++) {
			// Ten records newer than the first, created at 2000 to 2009. With ten rows a page,
			// page 1 now holds these ten and page 2 holds the 1.00 record.
			add(Store.cashes, "userid", me.get("id"), "amount", 2.0, "createtime", 2000L + i, "status", "SUCCESS");
		}
		// page 2 again: now it holds the oldest withdrawal
		drag(layout, -300);
		// The list keeps its one row and appends page 2, so it reaches 2 rows with the 1.00
		// withdrawal second. If the page number had moved on after the empty page, page 3 would
		// have come back empty.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1.00元", text(row(list, 1), R.id.tvBillAmount));
	}

	@Test
	public void aLoadMoreWhileOfflineAsksForThatPageAgain() {
		JSONObject me = login("13800000001");
		JSONObject b = user("13800000002", "secret2", "女");
		JSONObject theirs = add(Store.zhaoqins, "userid", b.get("id"), "zhaoqinduixiang", 1, "peoplenum", 1,
				"opentime", 4000L, "money", 10.0, "createtime", 1000L, "opened", true);
		// Eleven records for each screen, one more than a page. The bookings all point at theirs,
		// which the board screen lists through arg1.
		for (long i = 0; i < 11; i++) {
			add(Store.cashes, "userid", me.get("id"), "amount", 1.0, "createtime", i, "status", "SUCCESS");
			add(Store.redPackets, "senderid", b.get("id"), "receiverid", me.get("id"), "money", 1.0,
					"status", 0, "sendtime", i);
			add(Store.zhaoqins, "userid", me.get("id"), "zhaoqinduixiang", 1, "peoplenum", 1,
					"opentime", 4000L, "money", 10.0, "createtime", i, "opened", true);
			add(Store.yuyues, "zhaoqinid", theirs.get("id"), "userid", me.get("id"), "createtime", i);
		}
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored after each offline drag.
		NetworkInfo online = net.getActiveNetworkInfo();
		List<Class<? extends Activity>> screens = List.of(MineGetCashBillActivity.class,
				MineReceivedHongbaoActivity.class, MineSendedCailiActivity.class, MineReceivedCailiActivity.class,
				MineZhaoqinBangActivity.class);
		for (Class<? extends Activity> type : screens) {
			Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("arg1", theirs.getIntValue("id")))
					.setup().get();
			// Only the withdrawal bill screen uses lvCashBill. The other four share
			// lvReceivedHongbao.
			int listId = type == MineGetCashBillActivity.class ? R.id.lvCashBill : R.id.lvReceivedHongbao;
			ListView list = list(screen, listId, 10);
			// Selecting the last of the ten rows puts the list at its end, so an upward drag means
			// load more.
			list.setSelection(9);
			shadowOf(net).setActiveNetworkInfo(null);
			drag(screen.findViewById(R.id.mrlLayout), -300);
			// The offline toast is checked at once: the network check happens before any request.
			assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
			// back online, the same load-more brings the eleventh row
			shadowOf(net).setActiveNetworkInfo(online);
			drag(screen.findViewById(R.id.mrlLayout), -300);
			list(screen, listId, 11);
		}
	}
}
