/*
 * Drives the red packet screens against the server replacement and checks both the UI and the
 * money recorded in Store. Helpers log a user in by stored credentials, open the send screen for a
 * receiver, open the red packet tab and wait for dialogs. waitFor from ServerTest lets the
 * asynchronous requests finish. Money fields and Store lists are read under the Store class lock.
 * Tests cover paying from the balance, paying a shortfall, refusing, the amount floor and message
 * fee, asking for contact details before accepting, and a packet answered twice.
 */
package com.jalretor.homeblinddate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.activity.FujinContactActivity;
import com.jalretor.homeblinddate.activity.FujinSendHongbaoActivity;
import com.jalretor.homeblinddate.activity.FujinUserDetailActivity;
import com.jalretor.homeblinddate.bean.NearbyUser;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.view.AddContactDialog;
import com.jalretor.homeblinddate.view.LikeIOSDialog;
import com.jalretor.homeblinddate.view.SendMsgDialog;
import com.pingplusplus.android.PaymentActivity;

import appserver.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Red packets: sending one from the balance or through the payment stand-in, and the red packet tab. */
public class RedPacketTest extends ServerTest {

	/**
	 * Stores the user's phone and password in preferences and clears the stored session; returns
	 * the user for chaining.
	 */
	private static JSONObject loginAs(JSONObject user) {
		SharePreUtil.getInstance().setUserPhone(user.getString("username"));
		SharePreUtil.getInstance().setUserPassword(user.getString("password"));
		SharePreUtil.getInstance().setSession("");
		return user;
	}

	private static double money(JSONObject user, String field) {
		synchronized (Store.class) {
			return user.getDoubleValue(field);
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ActivityController<FujinSendHongbaoActivity> sendTo(JSONObject receiver, boolean fromDetail) {
		// The receiver goes in as a NearbyUser parsed from its JSON; arg2 carries fromDetail.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FujinSendHongbaoActivity.class)
				.putExtra("arg1", JSON.parseObject(receiver.toJSONString(), NearbyUser.class))
				.putExtra("arg2", fromDetail);
		ActivityController<FujinSendHongbaoActivity> screen = Robolectric.buildActivity(FujinSendHongbaoActivity.class, intent)
				.setup();
		// The balance text stays empty until the balance request answers, and the tests rely on it
		// being loaded before they submit.
		waitFor(() -> text(screen.get().getWindow().getDecorView(), R.id.tvBalance).length() > 0);
		return screen;
	}

	/** The red packet tab of the main screen, its first page loaded. */
	private static ListView tab(int rows) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbHongbao).performClick();
		// The list view may not exist right after the click, so both conditions are waited on;
		// rows is the count expected on the first page.
		waitFor(() -> main.findViewById(R.id.lvHongbao) != null
				&& ((ListView) main.findViewById(R.id.lvHongbao)).getAdapter().getCount() == rows);
		return (ListView) main.findViewById(R.id.lvHongbao);
	}

	private static Dialog dialog(Class<? extends Dialog> type) {
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	private static void clickRow(ListView list, int position, int id) {
		// getView with no recycled view builds a fresh row whose click handlers come from the
		// adapter, so the click acts on that position.
		list.getAdapter().getView(position, null, list).findViewById(id).performClick();
	}

	@Test
	public void aPacketFromTheBalanceIsAcceptedAndOpensTheContact() {
		// With a balance of 20, the preset amount of 10 should leave 10 and count 10 as sent.
		JSONObject me = loginAs(user("13800000001", "secret1", "男").fluentPut("userbalance", 20.0));
		JSONObject her = user("13800000002", "secret2", "女").fluentPut("weixin", "herweixin").fluentPut("qq", "123456");
		FujinSendHongbaoActivity send = sendTo(her, true).get();
		assertEquals("20.00", text(send.getWindow().getDecorView(), R.id.tvBalance));
		send.findViewById(R.id.rbMoney2).performClick();
		assertEquals("10", text(send.getWindow().getDecorView(), R.id.etBaoAmount));
		send.findViewById(R.id.tvSubmit).performClick();
		waitFor(send::isFinishing);
		assertEquals(10007, shadowOf(send).getResultCode());
		assertEquals(10.0, money(me, "userbalance"), 0);
		assertEquals(10.0, money(me, "sendRedPacketAllMoney"), 0);

		loginAs(her);
		ListView list = tab(1);
		// To accept, she confirms in the LikeIOSDialog; the thanks dialog then shows 8.00 received
		// out of the 10.00 sent.
		assertEquals("10.00", text(list.getAdapter().getView(0, null, list), R.id.tvHongbaoAmount));
		clickRow(list, 0, R.id.tvAccept);
		click(dialog(LikeIOSDialog.class), R.id.tvDialogLeftBtn);
		Dialog thanks = dialog(SendMsgDialog.class);
		assertEquals("8.00", text(thanks.getWindow().getDecorView(), R.id.tvGetAmount));
		click(thanks, R.id.tvDialogLeftBtn);
		// The answered packet leaves the pending list and is stored with status 1 and the end
		// message asserted below, though no text was typed.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(8.0, money(her, "userbalance"), 0);
		assertEquals(8.0, money(her, "receiveRedPacketAllMoney"), 0);
		synchronized (Store.class) {
			assertEquals(1, Store.redPackets.get(0).getIntValue("status"));
			assertEquals("谢谢", Store.redPackets.get(0).getString("end_message"));
		}

		loginAs(me);
		// Back as the sender, her detail page shows the packet already sent and opens her contact
		// screen with her weixin.
		FujinUserDetailActivity page = Robolectric.buildActivity(FujinUserDetailActivity.class,
				new Intent().putExtra("arg1", her.getIntValue("id"))).setup().get();
		waitFor(() -> "用户0002".equals(text(page.getWindow().getDecorView(), R.id.tvNickname)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.llAlreadySend).getVisibility());
		page.findViewById(R.id.tvContact).performClick();
		FujinContactActivity contact = Robolectric.buildActivity(FujinContactActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		waitFor(() -> "herweixin".equals(text(contact.getWindow().getDecorView(), R.id.tvWeixin)));
	}

	private static void pay(FujinSendHongbaoActivity send, Intent charge) {
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
				new Intent().putExtras(charge)).setup().get();
		shadowOf(send).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	@Test
	public void aShortBalanceGoesToThePaymentStandInAndStaysUnpaid() {
		JSONObject me = loginAs(user("13800000001", "secret1", "男").fluentPut("userbalance", 3.0));
		// A balance of 3 against the 5 packet that rbMoney1 picks leaves 5 - 3 = 2.00 to pay by
		// other means.
		ActivityController<FujinSendHongbaoActivity> screen = sendTo(user("13800000002", "secret2", "女"), false);
		FujinSendHongbaoActivity send = screen.get();
		send.findViewById(R.id.rbMoney1).performClick();
		assertEquals("2.00", text(send.getWindow().getDecorView(), R.id.tvOtherPAY));
		send.findViewById(R.id.tvSubmit).performClick();
		waitFor(() -> shadowOf(send).peekNextStartedActivityForResult() != null);
		Intent charge = shadowOf(send).getNextStartedActivityForResult().intent;
		// The charge Intent is addressed to the WXPayEntryActivity class; pay runs PaymentActivity
		// with its extras and hands that result back to the send screen as the answer to this
		// request.
		assertEquals("com.jalretor.homeblinddate.wxapi.WXPayEntryActivity", charge.getComponent().getClassName());
		pay(send, charge);
		// The first payment result leaves an order of 2 unpaid and no packet.
		assertEquals("您的手机未安装支付控件", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		JSONObject order;
		synchronized (Store.class) {
			order = Store.orders.get(0);
			assertEquals(2.0, order.getDoubleValue("amount"), 0);
			assertFalse(order.getBooleanValue("paid"));
			assertTrue(Store.redPackets.isEmpty());
		}

		// only a test pays: the screen, even rebuilt while the payment screen was open, then asks
		// for the order and closes
		synchronized (Store.class) {
			order.put("paid", true);
		}
		PaymentActivity.setNextPayResult("success");
		// The rebuilt screen must still handle the payment result; it then sends the packet, using
		// the whole balance of 3 plus the 2 paid.
		FujinSendHongbaoActivity rebuilt = screen.recreate().get();
		pay(rebuilt, charge);
		waitFor(rebuilt::isFinishing);
		assertEquals(0.0, money(me, "userbalance"), 0);
		synchronized (Store.class) {
			assertEquals(1, Store.redPackets.size());
			assertEquals(5.0, Store.redPackets.get(0).getDoubleValue("money"), 0);
		}
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// One drag at x 10: down, a move to the midpoint and up, all with the same timestamp.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	private static void packet(JSONObject from, JSONObject to, double money) {
		synchronized (Store.class) {
			// Adds a pending packet (status 0) straight to Store, as if it had been sent earlier.
			Store.redPackets.add(new JSONObject().fluentPut("id", Store.nextId()).fluentPut("senderid", from.get("id"))
					.fluentPut("receiverid", to.get("id")).fluentPut("money", money).fluentPut("status", 0)
					.fluentPut("sendtime", System.currentTimeMillis()));
		}
	}

	@Test
	public void refusingGivesTheMoneyBack() {
		JSONObject him = user("13800000001", "secret1", "男");
		JSONObject me = loginAs(user("13800000002", "secret2", "女"));
		for (int i = 0; i < 11; i++) {
			packet(him, me, 5);
		}
		// With 11 pending packets the first page holds 10; scrolling to the last row and dragging
		// up on the list's parent loads the 11th.
		ListView list = tab(10);
		View refresh = (View) list.getParent();
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drag(refresh, 400, 0);
		waitFor(() -> list.getAdapter().getCount() == 11);

		// Refusing row 0 with a typed reason returns its 5 to the sender; that row is the packet
		// stored last, index 10, whose end message is checked below.
		clickRow(list, 0, R.id.tvRefuse);
		click(dialog(LikeIOSDialog.class), R.id.tvDialogLeftBtn);
		Dialog message = dialog(SendMsgDialog.class);
		((EditText) message.findViewById(R.id.etBaoJiyu)).setText("不合适");
		click(message, R.id.tvDialogLeftBtn);
		waitFor(() -> list.getAdapter().getCount() == 10);
		assertEquals(5.0, money(him, "userbalance"), 0);

		// Refuse-all answers the other 10, so the sender ends with 11 × 5 = 55 and the receiver
		// keeps nothing.
		list.getRootView().findViewById(R.id.btnRefuseAll).performClick();
		click(dialog(LikeIOSDialog.class), R.id.tvDialogLeftBtn);
		click(dialog(SendMsgDialog.class), R.id.tvDialogLeftBtn);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(55.0, money(him, "userbalance"), 0);
		assertEquals(0.0, money(me, "userbalance"), 0);
		synchronized (Store.class) {
			assertEquals("不合适", Store.redPackets.get(10).getString("end_message"));
		}
		// Back at the top, a pull down reloads and finds nothing pending.
		list.setSelection(0);
		drag(refresh, 0, 400);
		waitForToast("暂无数据");
	}

	@Test
	public void theSendButtonWaitsForTheBalanceAndTheAmountHasAFloorAndAFee() {
		JSONObject me = loginAs(user("13800000001", "secret1", "男").fluentPut("userbalance", 6.0));
		JSONObject her = user("13800000002", "secret2", "女");
		FujinSendHongbaoActivity early;
		synchronized (Store.class) {
			// Submitted at once, before the balance has loaded, so the screen refuses with the
			// toast asserted.
			early = Robolectric.buildActivity(FujinSendHongbaoActivity.class, new Intent()
					.putExtra("arg1", JSON.parseObject(her.toJSONString(), NearbyUser.class))).setup().get();
			early.findViewById(R.id.tvSubmit).performClick();
			assertEquals("余额获取失败，请退出后重试", ShadowToast.getTextOfLatestToast());
		}

		FujinSendHongbaoActivity send = sendTo(her, false).get();
		View screen = send.getWindow().getDecorView();
		// a lone decimal point, as typing an amount like .5 begins, counts as nothing yet
		((EditText) send.findViewById(R.id.etBaoAmount)).setText(".");
		assertEquals("0.00", text(screen, R.id.tvPayMoney));
		((EditText) send.findViewById(R.id.etBaoAmount)).setText("1.5");
		((CheckBox) send.findViewById(R.id.cbMsgTip)).setChecked(true);
		// Ticking the message tip adds a 1.00 fee, so 1.5 + 1 = 2.50; this is still refused
		// because the packet itself is under 2.
		assertEquals("1.00", text(screen, R.id.tvMsgPay));
		assertEquals("2.50", text(screen, R.id.tvPayMoney));
		send.findViewById(R.id.tvSubmit).performClick();
		assertEquals("红包金额必须2元或以上", ShadowToast.getTextOfLatestToast());

		((EditText) send.findViewById(R.id.etBaoAmount)).setText("5");
		// 5 + 1 = 6.00 uses the whole balance of 6; the stored packet is 5, with need_send_message
		// "1".
		assertEquals("6.00", text(screen, R.id.tvPayMoney));
		send.findViewById(R.id.tvSubmit).performClick();
		waitFor(send::isFinishing);
		assertEquals(0.0, money(me, "userbalance"), 0);
		synchronized (Store.class) {
			assertEquals(5.0, Store.redPackets.get(0).getDoubleValue("money"), 0);
			assertEquals("1", Store.redPackets.get(0).getString("need_send_message"));
		}
	}

	@Test
	public void theContactIsAskedForBeforeAccepting() {
		JSONObject me = loginAs(user("13800000002", "secret2", "女"));
		packet(user("13800000001", "secret1", "男"), me, 5);
		// With this preference set, accepting skips the confirmation dialog the first test clicks
		// through and goes straight to the contact dialog.
		SharePreUtil.getInstance().setShouxufeiTipsNoMore(true);
		ListView list = tab(1);
		clickRow(list, 0, R.id.tvAccept);
		Dialog contact = dialog(AddContactDialog.class);
		((EditText) contact.findViewById(R.id.etWeixin)).setText("wx1");
		click(contact, R.id.tvDialogLeftBtn);
		assertEquals("请填写正确的微信号", ShadowToast.getTextOfLatestToast());
		((EditText) contact.findViewById(R.id.etWeixin)).setText("myweixin");
		((EditText) contact.findViewById(R.id.etQQ)).setText("1234567");
		click(contact, R.id.tvDialogLeftBtn);
		click(dialog(SendMsgDialog.class), R.id.tvDialogLeftBtn);
		waitFor(() -> list.getAdapter().getCount() == 0);
		synchronized (Store.class) {
			assertEquals("myweixin", me.getString("weixin"));
			assertEquals("1234567", me.getString("qq"));
			assertEquals(4.0, me.getDoubleValue("userbalance"), 0);
		}
	}

	@Test
	public void aPacketAnsweredTwiceMovesMoneyOnce() {
		JSONObject him = user("13800000001", "secret1", "男");
		// She already has contact details, so accepting needs no contact dialog.
		JSONObject me = loginAs(user("13800000002", "secret2", "女").fluentPut("weixin", "myweixin").fluentPut("qq", "1234567"));
		packet(him, me, 5);
		SharePreUtil.getInstance().setShouxufeiTipsNoMore(true);
		// Two tab instances load the same pending packet; stale still holds it after list has
		// accepted it.
		ListView stale = tab(1);
		ListView list = tab(1);
		clickRow(list, 0, R.id.tvAccept);
		click(dialog(SendMsgDialog.class), R.id.tvDialogLeftBtn);
		waitFor(() -> list.getAdapter().getCount() == 0);
		// the same packet again, from a list loaded before it was answered
		clickRow(stale, 0, R.id.tvRefuse);
		click(dialog(LikeIOSDialog.class), R.id.tvDialogLeftBtn);
		click(dialog(SendMsgDialog.class), R.id.tvDialogLeftBtn);
		// The second answer is refused, so the balances stay at her 4 and his 0.
		waitForToast("没有待处理的红包");
		assertEquals(4.0, money(me, "userbalance"), 0);
		assertEquals(0.0, money(him, "userbalance"), 0);
	}
}
