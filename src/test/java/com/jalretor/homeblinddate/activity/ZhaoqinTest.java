/*
 * Tests match offers end to end against the shared Store: publishing from the balance or through
 * payment, listing and signing up on the main screen's tab, the minimum amount, paging online and
 * offline, refused sign-ups, and the one-time opening. loginAs writes the login straight into
 * SharePreUtil without a request. publishScreen returns a publish screen whose balance has loaded.
 * offer seeds an offer with id 900 directly into Store.zhaoqins, and yuyue signs up through
 * ZhaoqinBusiness and returns the server's answer. The test writes to Store inside synchronized
 * (Store.class) blocks.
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalretor.homeblinddate.MainActivity;
import com.jalretor.homeblinddate.R;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.bean.ZhaoQinUserEntity;
import com.jalretor.homeblinddate.business.ZhaoqinBusiness;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.jalretor.homeblinddate.view.pickerview.WheelView;
import com.lidroid.xutils.http.RequestParams;
import com.pingplusplus.android.PaymentActivity;

import appserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Match offers: publishing, the list and signing up, the opening and its results. */
public class ZhaoqinTest extends ServerTest {

	/**
	 * Clears every stored preference first, so a session or flag left by the previous user does
	 * not carry over, then stores this user's phone, password, id and sex. No request is made
	 * here.
	 */
	private static void loginAs(JSONObject user) {
		SharePreUtil pre = SharePreUtil.getInstance();
		pre.clear();
		pre.setUserPhone(user.getString("username"));
		pre.setUserPassword(user.getString("password"));
		pre.setUserId(user.getIntValue("id"));
		pre.setUserSex(user.getString("sex"));
	}

	/**
	 * Returns the controller rather than the activity so a test can recreate the screen. It waits
	 * until tvBalance is filled, meaning the balance request has answered.
	 */
	private static ActivityController<ZhaoqinPublishActivity> publishScreen() {
		ActivityController<ZhaoqinPublishActivity> publish = Robolectric.buildActivity(ZhaoqinPublishActivity.class).setup();
		TextView balance = (TextView) publish.get().findViewById(R.id.tvBalance);
		waitFor(() -> balance.getText().length() > 0);
		return publish;
	}

	private static void submit(Activity publish, String amount) {
		((EditText) publish.findViewById(R.id.etZhaoqinAmount)).setText(amount);
		((EditText) publish.findViewById(R.id.etZhaoqinMsg)).setText("来吧");
		publish.findViewById(R.id.tvSubmit).performClick();
	}

	/**
	 * Adds an offer for one person with 100.0 money, not yet opened, under the fixed id 900 that
	 * yuyue and the results screen use. Callers later change "id" or "opentime" on the returned
	 * object and rely on Store seeing the change.
	 */
	private static JSONObject offer(JSONObject publisher, long opentime) {
		JSONObject offer = new JSONObject();
		offer.put("id", 900);
		offer.put("userid", publisher.getIntValue("id"));
		offer.put("zhaoqinduixiang", 1);
		offer.put("peoplenum", 1);
		offer.put("opentime", opentime);
		offer.put("money", 100.0);
		offer.put("opened", false);
		synchronized (Store.class) {
			Store.zhaoqins.add(offer);
		}
		return offer;
	}

	@Test
	public void anOfferPublishedFromTheBalanceIsListedForAnotherWhoSignsUp() {
		JSONObject man = user("13800000001", "secret1", "男");
		man.put("userbalance", 100.0);
		JSONObject woman = user("13800000002", "secret2", "女");
		loginAs(man);
		ZhaoqinPublishActivity publish = publishScreen().get();
		publish.findViewById(R.id.tvZhaoqinRule).performClick();
		assertEquals(ZhaoqinRuleActivity.class.getName(),
				shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		submit(publish, "60");
		waitForToast("招亲发布成功");
		assertTrue(publish.isFinishing());
		// Publishing 60 from a balance of 100 leaves 40 and adds 60 to the user's total sent; the
		// test reads this from the same record object that user returned.
		assertEquals(40, man.getDoubleValue("userbalance"), 0);
		assertEquals(60, man.getDoubleValue("sendZhaoQinAllMoney"), 0);

		loginAs(woman);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbZhaoqin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.lvZhaoqin);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("用户0001", ((TextView) row.findViewById(R.id.tvNickName)).getText().toString());
		// The amount is shown with two decimals, so 60 appears as 60.00.
		assertEquals("60.00", ((TextView) row.findViewById(R.id.tvCailiAmount)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvYuyueNo).getVisibility());
		row.findViewById(R.id.tvYuyueNo).performClick();
		waitForToast("预约成功");
		// Waits for the adapter's item to show hasyuyue 1, then renders row 0 again, because the
		// row built before the sign-up still shows the sign-up button.
		waitFor(() -> ((ZhaoQinUserEntity) list.getAdapter().getItem(0)).getHasyuyue() == 1);
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvYuyueYes).getVisibility());
		assertEquals("1人", ((TextView) row.findViewById(R.id.tvYuyueNum)).getText().toString());

		// Tapping the row opens the publisher's detail page, passing the publisher's id as arg1.
		list.performItemClick(row, 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(FujinUserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(man.getIntValue("id"), page.getIntExtra("arg1", 0));
	}

	@Test
	public void anOfferOpensOnceAfterItsTimeAndPaysThoseSignedUp() {
		JSONObject man = user("13800000001", "secret1", "男");
		JSONObject[] women = { user("13800000002", "secret2", "女"), user("13800000003", "secret3", "女") };
		// An open time one second in the past makes the offer due to open when its results are
		// first viewed.
		offer(man, System.currentTimeMillis() - 1000);
		synchronized (Store.class) {
			for (JSONObject woman : women) {
				JSONObject yuyue = new JSONObject();
				yuyue.put("id", Store.nextId());
				yuyue.put("zhaoqinid", 900);
				yuyue.put("userid", woman.getIntValue("id"));
				Store.yuyues.add(yuyue);
			}
		}
		loginAs(man);
		// The results screen is built twice with the same offer. The second pass must show the
		// same figures, and the first user's balance must stay at 90 rather than reach 180, so the
		// payout happens only once.
		for (int time = 0; time < 2; time++) {
			Intent intent = new Intent().putExtra("arg1", 900);
			Activity bang = Robolectric.buildActivity(MineZhaoqinBangActivity.class, intent).setup().get();
			ListView list = (ListView) bang.findViewById(R.id.lvReceivedHongbao);
			waitFor(() -> list.getAdapter().getCount() == 2);
			View first = list.getAdapter().getView(0, null, list);
			assertEquals("用户0002", ((TextView) first.findViewById(R.id.tvNickName)).getText().toString());
			// Of the 100 offered, the first signed-up user is shown 90.00 and marked as top, and
			// the second gets 0.
			assertEquals("90.00", ((TextView) first.findViewById(R.id.tvMyAmount)).getText().toString());
			assertEquals(View.VISIBLE, first.findViewById(R.id.tvZhuangYuan).getVisibility());
			assertEquals(0, ((ZhaoQinUserEntity) list.getAdapter().getItem(1)).getUsergetmoney(), 0);
			assertEquals(90, women[0].getDoubleValue("userbalance"), 0);
			assertEquals(90, women[0].getDoubleValue("receiveZhaoQinAllMoney"), 0);
			assertEquals(0, women[1].getDoubleValue("userbalance"), 0);
		}
	}

	@Test
	public void theLeastAmountComesFromDaysAndPeopleAndLessIsRefused() {
		loginAs(user("13800000001", "secret1", "男"));
		ZhaoqinPublishActivity publish = publishScreen().get();
		TextView least = (TextView) publish.findViewById(R.id.tvAtLeast);
		// The minimum starts at 50. Picking item 2 on the open-time wheel raises it to 150, and
		// then item 11 on the people wheel raises it to 200.
		assertEquals("50", least.getText().toString());
		int[][] picks = { { R.id.llOpenTime, 2, 150 }, { R.id.llZhaoqinNum, 11, 200 } };
		for (int[] pick : picks) {
			publish.findViewById(pick[0]).performClick();
			// Each picker opens as a popup window, found as the latest one the application
			// registered.
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((WheelView) popup.getContentView().findViewById(R.id.options1)).setCurrentItem(pick[1]);
			popup.getContentView().findViewById(R.id.btnSubmit).performClick();
			assertEquals(pick[2] + "", least.getText().toString());
		}
		// a lone decimal point, as typing an amount like .5 begins, is no amount yet
		submit(publish, ".");
		// The lone point is refused locally with a toast before any request is sent.
		assertEquals("请输入招亲金额", ShadowToast.getTextOfLatestToast());
		// 199 passes the local check, but its refusal against the 200 minimum arrives later, so
		// the test waits for it; afterwards Store holds neither an offer nor an order.
		submit(publish, "199");
		waitForToast("招亲金额必须大于等于200.0元");
		assertTrue(Store.zhaoqins.isEmpty() && Store.orders.isEmpty());
	}

	@Test
	public void noOffersShowNoDataAndAPageMissedOfflineLoadsLater() {
		JSONObject man = user("13800000001", "secret1", "男");
		loginAs(user("13800000002", "secret2", "女"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rbZhaoqin).performClick();
		// With no offers the tab reports that there is no data, and the list stays empty.
		waitForToast("暂无数据");
		ListView list = (ListView) main.findViewById(R.id.lvZhaoqin);
		assertEquals(0, list.getAdapter().getCount());

		synchronized (Store.class) {
			for (int i = 0; i < 11; i++) {
				// offer always stores id 900, so each one is renumbered here, giving ids 900 to
				// 910, all opening an hour from now.
				offer(man, System.currentTimeMillis() + 3600000).put("id", 900 + i);
			}
		}
		// Pulling down reloads the list; the first page holds 10 of the 11 offers, leaving one for
		// the next page.
		pull(list, 300);
		waitFor(() -> list.getAdapter().getCount() == 10);
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network, pulling up for the next page only shows the no-network toast.
		// Restoring the saved network and pulling again loads the eleventh offer.
		shadowOf(network).setActiveNetworkInfo(null);
		pull(list, -300);
		waitForToast(main.getString(R.string.has_no_net));
		shadowOf(network).setActiveNetworkInfo(online);
		pull(list, -300);
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	/**
	 * Written by the handler on the main looper and polled by waitFor in yuyue.
	 */
	private SimpleJsonResult answer;

	/**
	 * Logs in as the given user and signs up for offer 900 through ZhaoqinBusiness. It returns
	 * "ok" when the result is 1 and the server's message otherwise. answer is reset first so a
	 * reply from an earlier call cannot end the wait.
	 */
	private String yuyue(JSONObject user) {
		loginAs(user);
		answer = null;
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("zhaoqinid", "900");
		// A bare activity is enough to give ZhaoqinBusiness a context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ZhaoqinBusiness(activity).yuyueZhaoqin(1, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer = (SimpleJsonResult) msg.getData().getSerializable("resultData");
			}
		});
		waitFor(() -> answer != null);
		return answer.getResult() == 1 ? "ok" : answer.getMessage();
	}

	@Test
	public void signingUpTwiceToOnesOwnOrToAnOpenedOfferIsRefused() {
		JSONObject man = user("13800000001", "secret1", "男");
		JSONObject woman = user("13800000002", "secret2", "女");
		JSONObject offer = offer(man, System.currentTimeMillis() + 3600000);
		assertEquals("ok", yuyue(woman));
		assertEquals("您已预约过该招亲", yuyue(woman));
		assertEquals("不能预约自己发布的招亲", yuyue(man));
		// Moving the open time into the past makes the offer opened, so a third user is refused.
		// The count of 1 shows that only the first sign-up was stored.
		offer.put("opentime", System.currentTimeMillis() - 1000);
		assertEquals("招亲已放榜", yuyue(user("13800000003", "secret3", "女")));
		assertEquals(1, Store.yuyues.size());
	}

	@Test
	public void aShortBalanceGoesThroughThePaymentStandIn() {
		JSONObject man = user("13800000001", "secret1", "男");
		// A balance of 20 against an amount of 60 leads to a payment order for the missing 40 and
		// starts the payment screen.
		man.put("userbalance", 20.0);
		loginAs(man);
		ActivityController<ZhaoqinPublishActivity> controller = publishScreen();
		submit(controller.get(), "60");
		ShadowActivity screen = shadowOf(controller.get());
		waitFor(() -> screen.peekNextStartedActivity() != null);
		Intent pay = screen.getNextStartedActivity();
		assertTrue(pay.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
		JSONObject order = Store.orders.get(0);
		assertEquals(40, order.getDoubleValue("amount"), 0);
		// In the first pass no pay result is set before PaymentActivity runs; the publish screen
		// reports the missing payment control and publishes nothing. In the second pass the result
		// is set to success and the order is marked paid before PaymentActivity runs.
		for (String result : new String[] { "invalid", "success" }) {
			if (result.equals("success")) {
				PaymentActivity.setNextPayResult("success");
				order.put("paid", true);
				// the screen may be rebuilt while the payment screen is open
				controller.recreate();
			}
			Activity standIn = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
			// Hands PaymentActivity's result code and data back to the current publish screen as
			// the answer to the pay request. After the recreate, controller.get() returns the
			// rebuilt instance.
			shadowOf(controller.get()).receiveResult(pay, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
			if (result.equals("invalid")) {
				waitForToast("您的手机未安装支付控件");
				assertTrue(Store.zhaoqins.isEmpty());
			}
		}
		waitForToast("招亲发布成功");
		assertEquals(1, Store.zhaoqins.size());
		// Once payment succeeds the 20 in the balance is used as well, leaving 0.
		assertEquals(0, man.getDoubleValue("userbalance"), 0);
	}
}
