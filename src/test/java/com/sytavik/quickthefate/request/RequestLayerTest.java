/*
 * Tests of the request layer, run against the test server. The first test requests an SMS code,
 * registers with it, then logs in with a wrong and then the right password, and checks the token.
 * The second swaps the user-info endpoint for a handler that returns each raw reply in turn, and
 * checks the status the client reports. The third stops the server to get a network failure.
 * Requests.run executes a request and hands back its ResponseResult.
 */
package com.sytavik.quickthefate.request;

import static com.sytavik.quickthefate.Requests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.request.ResponseResult;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.server.Server;
import com.sytavik.quickthefate.server.Sms;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 请求层的规则：信封的解析、客户端自设的失败码，以及经服务器替身的一次注册与登录。 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	@Before
	public void setUp() throws Exception {
		// Starts the server before each test. networkErrorGives5000 stops it and restarts it in
		// its finally block, so tests after it still have a server.
		Requests.startServer();
	}

	@Test
	public void loginWithWrongThenRightPassword() throws Exception {
		String phone = "13800138000";
		// Registration needs the code that was just issued; Sms.lastCode reads it back for this
		// phone number.
		assertTrue(run(new GetSMSCounselorVerifyCodeRequest(phone, "67479", "1")).isSuccess());
		assertTrue(run(new RegisteredUserRequest("小明", "0", "北京", "1990-01-01", "secret", phone,
				Sms.lastCode(phone), "", "/picDir/h.jpg")).isSuccess());

		// A wrong password gives a failed result with the message 密码错误 and no data object.
		ResponseResult wrong = run(new LoginXlUserRequest("oops", phone));
		assertFalse(wrong.isSuccess());
		assertEquals("密码错误", wrong.getMsg());
		assertNull(wrong.getData());

		ResponseResult right = run(new LoginXlUserRequest("secret", phone));
		assertTrue(right.isSuccess());
		Xluservo user = ((LoginXlUserRequest.LoginXlUserResponse) right.getData()).getXluservo();
		assertEquals("小明", user.getUsername());
		assertNotNull(user.getUpdatedate());
		// 登录所得的令牌让下次启动直接进入（SplashActivity）
		ResponseResult token = run(new CheckUserTokenRequest(user.getToken()));
		// The token from login resolves back to the same userid.
		assertEquals(user.getUserid(), ((CheckUserTokenRequest.CheckUserTokenResponse) token.getData()).getXluservo().getUserid());
	}

	/** 同一接口回不同的原始内容：HTTP 码、正文、客户端应得的 status */
	@Test
	public void envelopeRules() throws Exception {
		// Each row holds the HTTP code, the raw body and the status the client should report. Per
		// the rows, data that parses as a user object reports 0 even though the body says 7, while
		// array data keeps 7. HTML, a missing status or the value "x" in flowerstotal give 5004,
		// and HTTP 500 gives 5002.
		Object[][] cases = {
				{ 200, "{\"status\":7,\"msg\":\"m\",\"data\":{\"xluservo\":{\"userid\":\"9\"}}}", 0 },
				{ 200, "{\"status\":7,\"msg\":\"m\",\"data\":[1]}", 7 },
				{ 200, "<html>", 5004 },
				{ 200, "{\"msg\":\"m\",\"data\":{}}", 5004 },
				{ 200, "{\"status\":0,\"data\":{\"xluservo\":{\"flowerstotal\":\"x\"}}}", 5004 },
				{ 500, "boom", 5002 },
		};
		// The HttpServer handle is needed so the test can add its own context for the user-info
		// path.
		HttpServer http = Server.start(Requests.PORT);
		for (Object[] c : cases) {
			// A context is registered per row and removed in finally. HttpServer refuses to create
			// a second context on a path that already has one, so a leftover context would break
			// the next row.
			HttpContext ctx = http.createContext("/app/android/" + QuickTheFateRequestData.GET_USER, ex -> {
				byte[] body = ((String) c[1]).getBytes(StandardCharsets.UTF_8);
				// In sendResponseHeaders, -1 means no body. A zero length there would instead mean
				// a chunked body of any length.
				ex.sendResponseHeaders((Integer) c[0], body.length == 0 ? -1 : body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			try {
				ResponseResult r = run(new GetUserInfoRequest("9"));
				// The raw body is the assertion message, so a failure names the row that broke.
				assertEquals((String) c[1], c[2], r.getStatus());
				if (r.isSuccess()) {
					assertEquals("9", ((GetUserInfoRequest.GetUserInfoResponse) r.getData()).getXluservo().getUserid());
				}
			} finally {
				http.removeContext(ctx);
			}
		}
	}

	@Test
	public void networkErrorGives5000() throws Exception {
		// With the server stopped the connection fails, and the client reports status 5000 with
		// the message 网络错误.
		Server.stop();
		try {
			ResponseResult r = run(new GetUserInfoRequest("1"));
			assertEquals(5000, r.getStatus());
			assertEquals("网络错误", r.getMsg());
		} finally {
			Requests.startServer();
		}
	}
}
