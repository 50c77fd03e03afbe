/*
 * Tests BaseHttpCallback, the request layer under the business classes, through the real client
 * against the test servers. It covers a new login and retry on a stale session, the login screen
 * when that new login fails, and the error results for a body that is not JSON and for an unknown
 * path. Replies reach handler on the main looper as a SimpleJsonResult under "resultData", and
 * handler stores them in answer for waitFor to poll.
 */
package com.jalretor.homeblinddate.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.jalretor.homeblinddate.ServerTest;
import com.jalretor.homeblinddate.activity.UserLoginActivity;
import com.jalretor.homeblinddate.bean.BalanceInfo;
import com.jalretor.homeblinddate.bean.SimpleJsonResult;
import com.jalretor.homeblinddate.business.FujinBusiness;
import com.jalretor.homeblinddate.utils.SharePreUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import appserver.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The HTTP base every screen stands on, through the real client and server. */
public class BaseHttpCallbackTest extends ServerTest {

	/**
	 * Holds the last reply handler received; tests set it back to null before sending a second
	 * request.
	 */
	private SimpleJsonResult answer;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answer = (SimpleJsonResult) msg.getData().getSerializable("resultData");
		}
	};

	@Test
	public void aStaleSessionLogsInAgainAndRetries() {
		user("13800000001", "secret1", "男").put("userbalance", 12.5);
		SharePreUtil.getInstance().setUserPhone("13800000001");
		SharePreUtil.getInstance().setUserPassword("secret1");
		// With a session the server rejects, the layer logs in again with the stored phone and
		// password and retries. The balance of 12.5 therefore still arrives, and the stored
		// session changes.
		SharePreUtil.getInstance().setSession("stale");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new FujinBusiness(activity).getBalance(1, new RequestParams(), handler);
		waitFor(() -> answer != null);
		assertEquals(1, answer.getResult());
		assertEquals(12.5, JSON.parseObject(answer.getData(), BalanceInfo.class).getUserbalance(), 0);
		assertNotEquals("stale", SharePreUtil.getInstance().getSession());
	}

	@Test
	public void aFailedReLoginOpensTheLoginScreen() {
		// No such user exists on the server, so the new login fails; instead of a reply, the login
		// screen is started.
		SharePreUtil.getInstance().setUserPhone("13800000009");
		SharePreUtil.getInstance().setUserPassword("nobody1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new FujinBusiness(activity).getBalance(1, new RequestParams(), handler);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBodyThatIsNotJsonOrAnUnknownPathFails() {
		String path;
		synchronized (Store.class) {
			// A stored file is served as a body that is not JSON, which yields result 998 with its
			// message. An unknown path on the API server yields 404.
			path = Store.keepFile("head", "a.jpg", "not json".getBytes());
		}
		new BaseHttpCallback().request(HttpMethod.GET, "http://image.example:9001" + path,
				new RequestParams(), 1, handler, false);
		waitFor(() -> answer != null);
		assertEquals(998, answer.getResult());
		assertEquals("数据异常！", answer.getMessage());

		answer = null;
		new BaseHttpCallback().request(HttpMethod.GET, "http://www.server.example:8080/no/such",
				new RequestParams(), 1, handler, false);
		waitFor(() -> answer != null);
		assertEquals(404, answer.getResult());
		assertEquals("请求不存在！", answer.getMessage());
	}
}
