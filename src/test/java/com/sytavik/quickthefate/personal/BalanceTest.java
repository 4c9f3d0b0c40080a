/*
 * Covers top-up and account history against a test server: payment goes through a PayTask whose
 * result status the tests set, and the server credits an order only after it is paid. One test
 * drives the top-up screen, one sends order requests directly to check amount validation and
 * single crediting, and one builds spending and income records before reading them back in the
 * account list. Server amounts are two-decimal strings, while the list shows one decimal.
 */
package com.sytavik.quickthefate.personal;

import static com.sytavik.quickthefate.Requests.next;
import static com.sytavik.quickthefate.Requests.run;
import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.MenuPersonalCenterTab;
import com.sytavik.quickthefate.model2.Xluservo;
import com.sytavik.quickthefate.request.BuyFlowersRequest;
import com.sytavik.quickthefate.request.CreateUserOrderRequest;
import com.sytavik.quickthefate.request.GetCallDetailRequest;
import com.sytavik.quickthefate.request.MakeCallRequest;
import com.sytavik.quickthefate.request.UpdatePayOrderRequest;
import com.sytavik.quickthefate.request.UpdateUserItemRequest;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 充值与账户明细 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

	/**
	 * Signed-in user whose balance each test reads back from the server; it starts at 0.00.
	 */
	private Xluservo me;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("小金", "0");
		Requests.signIn(me);
	}

	@After
	public void unpaid() {
		// Runs after each test and puts the pay status back to "6001", so a "9000" set inside one
		// test does not carry into the next.
		PayTask.setResultStatus("6001");
	}

	/**
	 * Use only for amounts the server accepts; rejected amounts are checked through getMsg
	 * instead, as in the validation test.
	 */
	private static String order(String userid, String fee) throws Exception {
		return ((CreateUserOrderRequest.CreateUserOrderResponse) run(new CreateUserOrderRequest(userid, fee)).getData()).getOrderid();
	}

	@Test
	public void topUpIsCreditedOnlyOncePaid() throws Exception {
		// The controller is kept, not just the activity, so the tab can be paused and resumed
		// later to refresh its balance.
		ActivityController<MenuPersonalCenterTab> tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup();
		tab.get().findViewById(R.id.top_up_layout).performClick();
		Activity pay = next(tab.get());
		pay.findViewById(R.id.ok_btn).performClick();
		// With no amount entered, the click must only toast.
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.payoder_editext_totalfee)).setText("12.5");
		pay.findViewById(R.id.ok_btn).performClick();
		// With the status still unpaid, the server balance must stay at 0.00.
		until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.00", server(me.getUserid()).getAmount());

		// Same screen and amount, now paid: the activity finishes, and 12.5 entered is credited as
		// 12.50.
		PayTask.setResultStatus("9000");
		pay.findViewById(R.id.ok_btn).performClick();
		until(pay::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals("12.50", server(me.getUserid()).getAmount());
		// Pausing and resuming the tab makes it show the new balance, which the label must reach.
		tab.pause().resume();
		until(() -> text(tab.get(), R.id.balance_text).equals("余额：12.50元"));
	}

	@Test
	public void ordersAreCheckedBeforeCrediting() throws Exception {
		Xluservo other = Requests.newUser("小银", "1");
		// Zero and an amount with three decimals (1.005) are both refused before any order is
		// created.
		assertEquals("充值金额有误", run(new CreateUserOrderRequest(me.getUserid(), "0")).getMsg());
		assertEquals("充值金额有误", run(new CreateUserOrderRequest(me.getUserid(), "1.005")).getMsg());
		String orderid = order(me.getUserid(), "5");
		// An id changed by a trailing 0 must be reported missing, and the real order must be
		// refused while unpaid.
		assertEquals("订单不存在", run(new UpdatePayOrderRequest(orderid + "0")).getMsg());
		assertEquals("订单尚未支付", run(new UpdatePayOrderRequest(orderid)).getMsg());
		PayTask.setResultStatus("9000");
		// The pay call carries the order id in out_trade_no; after it the update succeeds once and
		// the second try reports the order already credited, so 5 is added only once.
		new PayTask(null).pay("out_trade_no=\"" + orderid + "\"", true);
		assertTrue(run(new UpdatePayOrderRequest(orderid)).isSuccess());
		assertEquals("订单已入账", run(new UpdatePayOrderRequest(orderid)).getMsg());
		// 资料接口改不了余额
		assertEquals("不能修改该项资料", run(new UpdateUserItemRequest(me.getUserid(), "amount", "999")).getMsg());
		assertEquals("5.00", server(me.getUserid()).getAmount());
		assertEquals("0.00", server(other.getUserid()).getAmount());
	}

	@Test
	public void historyListsTopUpsSpendingAndIncome() throws Exception {
		// Balance trace: 20 topped up, 1.0 spent on flowers gives 19.0, then 2.0 earned from a
		// one-minute call gives 21.0, matching the rows and the server amount asserted below.
		Requests.topUp(me, "20");
		assertTrue(run(new BuyFlowersRequest(me.getUserid(), "5")).isSuccess());
		// 别人打来一分钟的快捷通话，每分钟 2 元
		run(new UpdateUserItemRequest(me.getUserid(), "price", "2"));
		Xluservo caller = Requests.newUser("小铜", "1");
		Requests.topUp(caller, "10");
		// me is the first id and caller the second; fetching the call detail is part of the setup,
		// and its result is not checked.
		String callId = ((MakeCallRequest.CallIdResponse) run(new MakeCallRequest(me.getUserid(), caller.getUserid(), "1", "1")).getData()).getCallId();
		run(new GetCallDetailRequest(callId));

		MenuPersonalCenterTab tab = Robolectric.buildActivity(MenuPersonalCenterTab.class).setup().get();
		tab.findViewById(R.id.my_account_layout).performClick();
		Activity account = next(tab);
		ListView list = account.findViewById(R.id.listview);
		// The list first shows the single top-up row.
		until(() -> list.getAdapter().getCount() == 1);
		assertEquals("充值 金额：20.0元 余额：20.0元", row(list));
		// A null view is enough to open the detail for position 0; the order number shown must
		// start with CZ.
		list.performItemClick(null, 0, 0);
		Activity detail = next(account);
		assertEquals("类型：充值", text(detail, R.id.tv_type));
		assertTrue(text(detail, R.id.tv_item_type).startsWith("订单号：CZ"));

		// The same ListView is refilled on each tab switch, so the wait checks the first row's
		// type prefix rather than the count.
		account.findViewById(R.id.consumption_layout).performClick();
		until(() -> row(list).startsWith("消费"));
		assertEquals("消费 金额：1.0元 余额：19.0元", row(list));
		account.findViewById(R.id.income_layout).performClick();
		until(() -> row(list).startsWith("收入"));
		assertEquals("收入 金额：2.0元 余额：21.0元", row(list));
		assertEquals("21.00", server(me.getUserid()).getAmount());
	}

	/**
	 * Idles 100 ms so the first row is laid out; with no row yet it returns an empty string, so
	 * the startsWith waits keep polling instead of throwing.
	 */
	private static String row(ListView list) {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View v = list.getChildAt(0);
		if (v == null) {
			return "";
		}
		return ((android.widget.TextView) v.findViewById(R.id.tv_type)).getText() + " "
				+ ((android.widget.TextView) v.findViewById(R.id.tv_amount)).getText() + " "
				+ ((android.widget.TextView) v.findViewById(R.id.tv_balance)).getText();
	}
}
