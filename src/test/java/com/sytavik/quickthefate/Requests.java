/*
 * Test helpers that drive the app's own request classes against a local server and wait for
 * results by running the main looper. run and until turn asynchronous callbacks into blocking
 * calls, and newUser, online and server build on run. signIn and topUp set the current user, and
 * next follows a started activity. phone and its counter are shared static state.
 */
package com.sytavik.quickthefate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.common.request.RequestTask;
import com.common.request.ResponseResult;
import com.common.request.ResultCallback;
import com.common.store.PreferenceStore;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.sytavik.quickthefate.activity.PayorderOneLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.GetSMSCounselorVerifyCodeRequest;
import com.sytavik.quickthefate.request.GetUserRequest;
import com.sytavik.quickthefate.request.LoginXlUserRequest;
import com.sytavik.quickthefate.request.RegisteredUserRequest;
import com.sytavik.quickthefate.server.Server;
import com.sytavik.quickthefate.server.Sms;

import java.net.URI;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** 测试辅助：在 quickthefate.server 所指的端口启动服务器替身，同步地跑完请求，建用户、记登录、跟随打开的界面。 */
public class Requests {

	/**
	 * The port comes from the quickthefate.server system property; when that is not set, the
	 * default gives 18088. Only the port is used.
	 */
	public static final int PORT = URI.create(System.getProperty("quickthefate.server", "http://127.0.0.1:18088")).getPort();

	public static void startServer() throws Exception {
		Server.start(PORT);
	}

	/** 发出请求，让主线程 Looper 运转直到回调收到结果（最多 20 秒） */
	public static ResponseResult run(RequestTask task) throws Exception {
		// A one-element array lets the anonymous callback store the result; until then waits for
		// it to become non-null.
		final ResponseResult[] out = new ResponseResult[1];
		task.StartRequest(new ResultCallback() {
			@Override
			public void onResult(ResponseResult result) {
				out[0] = result;
			}
		});
		until(() -> out[0] != null);
		return out[0];
	}

	/** 让主线程 Looper 运转（后台请求照常在真线程上跑），直到条件成立；20 秒不成立则测试失败 */
	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before each pass, so a condition that is already true returns
		// without running the looper.
		while (!done.call()) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to post their results to the main
			// looper.
			Thread.sleep(5);
		}
	}

	private static int phones = 0;
	/** newUser 最后注册所用的手机号（登录要用） */
	public static String phone;

	/** 经注册接口新建一个用户（每次换一个手机号），密码 secret1，头像各不相同 */
	public static Xluservo newUser(String name, String sex) throws Exception {
		// The counter is incremented before use, so the first user gets 13900000001 and the second
		// 13900000002.
		phone = String.valueOf(13900000000L + ++phones);
		// A code is requested first, and registration then passes Sms.lastCode for the same phone.
		run(new GetSMSCounselorVerifyCodeRequest(phone, "67479", "1"));
		ResponseResult r = run(new RegisteredUserRequest(name, sex, "北京", "1995-05-05", "secret1", phone,
				Sms.lastCode(phone), "", "/picDir/" + phone + ".jpg"));
		assertTrue(r.getMsg(), r.isSuccess());
		return ((RegisteredUserRequest.RegisteredUserResponse) r.getData()).getXluservo();
	}

	/** 注册后再用手机号登录一次：登录过的用户在线 */
	public static Xluservo online(String name, String sex) throws Exception {
		newUser(name, sex);
		return ((LoginXlUserRequest.LoginXlUserResponse) run(new LoginXlUserRequest("secret1", phone)).getData()).getXluservo();
	}

	/** 服务器上的本人资料，经应用自己的请求读出 */
	public static Xluservo server(String userid) throws Exception {
		return ((GetUserRequest.LoginXlUserResponse) run(new GetUserRequest(userid, userid)).getData()).getXluservo();
	}

	/** 像登录成功那样记下当前用户（TheLoginLayoutActivity 的做法） */
	public static void signIn(Xluservo user) {
		AppState.user = user;
		PreferenceStore.getInstance().putString("xluservo", new Gson().toJson(user));
	}

	/** 经充值页给 payer 充值，由支付宝（替身）付款：只有测试自己的这次调用让支付成功 */
	public static void topUp(Xluservo payer, String fee) throws Exception {
		// Makes payer the current user while the top-up page is built and used, and restores the
		// previous user even if the payment throws.
		Xluservo current = AppState.user;
		AppState.user = payer;
		try {
			topUp(Robolectric.buildActivity(PayorderOneLayoutActivity.class).setup().get(), fee);
		} finally {
			AppState.user = current;
		}
	}

	/** 在打开着的充值页上付款充值 */
	public static void topUp(PayorderOneLayoutActivity pay, String fee) throws Exception {
		((EditText) pay.findViewById(R.id.payoder_editext_totalfee)).setText(fee);
		// The status is 9000 only for this click and goes back to 6001 in finally, so every other
		// payment in the tests gets 6001 again.
		PayTask.setResultStatus("9000");
		try {
			pay.findViewById(R.id.ok_btn).performClick();
			until(pay::isFinishing);
		} finally {
			PayTask.setResultStatus("6001");
		}
	}

	/** 子界面关闭后把它的结果交回打开它的界面 */
	public static void back(Activity caller, Activity child) throws Exception {
		until(child::isFinishing);
		// Once the child has finished, hands its start intent, result code and result intent to
		// the caller as a returned result.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** 跟随 from 刚打开的界面：按系统的方式创建它并走到 resume */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Takes the next intent from the activity's queue of started activities; each call uses
		// one up, and a missing one fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有打开新界面", intent);
		try {
			// Loads the activity class by its component name, builds it with the same intent, and
			// setup then creates, starts and resumes it.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
