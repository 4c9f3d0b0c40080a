/*
 * Robolectric tests of the VIP screens, reached from the settings screen through SettingsTest's
 * setting and open helpers. They cover the hub's summary rows, the call-price editor and its input
 * checks, the license agreement gate and upgrade-code screen, a refund through a newly added bank
 * card, and real-name authentication with an ID photo picked through the album screen. setUp signs
 * in a new user before each test. The assertions compare the screens with AppState.user and with
 * the server's copy read through Requests.server.
 */
package com.sytavik.quickthefate.settings;

import static com.sytavik.quickthefate.Requests.server;
import static com.sytavik.quickthefate.Requests.text;
import static com.sytavik.quickthefate.Requests.type;
import static com.sytavik.quickthefate.settings.SettingsTest.open;
import static com.sytavik.quickthefate.settings.SettingsTest.setting;
import static com.sytavik.quickthefate.settings.SettingsTest.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.sytavik.quickthefate.AppState;
import com.sytavik.quickthefate.R;
import com.sytavik.quickthefate.Requests;
import com.sytavik.quickthefate.activity.AccessUpgradeLicenseLayoutActivity;
import com.sytavik.quickthefate.activity.AddBankCardLayoutActivity;
import com.sytavik.quickthefate.activity.AlbumLayoutActivity;
import com.sytavik.quickthefate.activity.BalanceRefundLayoutActivity;
import com.sytavik.quickthefate.activity.BalanceRefundResultsLayoutActivity;
import com.sytavik.quickthefate.activity.PriceSettingLayoutActivity;
import com.sytavik.quickthefate.activity.RealNameAuthenticationLayoutActivity;
import com.sytavik.quickthefate.activity.UpgradeCodeLayoutActivity;
import com.sytavik.quickthefate.activity.VipCertificationLayoutActivity;
import com.sytavik.quickthefate.activity.VipCertificationOptionsLayoutActivity;
import com.sytavik.quickthefate.activity.VipPermissionsLayoutActivity;
import com.sytavik.quickthefate.model2.Xluservo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** VIP：总览、特权、通话价格、升级许可与升级码、余额退款、实名认证。 */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

	/**
	 * The user as created. Its amount, usercode and height are what the screens are compared
	 * against.
	 */
	private Xluservo me;

	@Before
	public void setUp() throws Exception {
		Requests.startServer();
		me = Requests.newUser("会员", "1");
		Requests.signIn(me);
	}

	/**
	 * Opens a new hub from the settings row each time. The price test calls it again at the end to
	 * see the saved price rather than the values shown earlier.
	 */
	private static VipCertificationLayoutActivity hub() {
		return open(setting(), R.id.vip_permissions_layout);
	}

	@Test
	public void hubPrivilegesAndCallPrice() throws Exception {
		VipCertificationLayoutActivity hub = hub();
		// A new user's hub shows a price of 0 and no payment password.
		assertEquals("0元/分钟", text(hub, R.id.call_price_view));
		assertEquals("未设置", text(hub, R.id.pay_password_view));
		assertEquals("余额：" + me.getAmount() + "元", text(hub, R.id.balance_refund_view));
		VipPermissionsLayoutActivity privileges = open(hub, R.id.check_view);
		assertEquals("VIP特权", text(privileges, R.id.titlebar_textview));

		PriceSettingLayoutActivity price = open(hub, R.id.call_price_layout);
		assertEquals("当前价格：0元/分钟", text(price, R.id.current_price_view));
		// Empty input is refused with a toast and leaves the screen open.
		assertEquals("请输入价格", toastAfterClick(price, R.id.ok_btn));
		type(price, R.id.priceview_editext_price, "."); // 没有数字的小数点不收
		assertEquals("请输入价格", toastAfterClick(price, R.id.ok_btn));
		type(price, R.id.priceview_editext_price, "100.5");
		// 100.5 lies above the 1-100 range, so it gets the range toast instead of the empty-input
		// one.
		assertEquals("价格须在1-100元之间", toastAfterClick(price, R.id.ok_btn));
		type(price, R.id.priceview_editext_price, "30");
		// 30 is accepted: the success toast shows and the screen finishes.
		assertEquals("修改价格成功", toastAfterClick(price, R.id.ok_btn));
		assertTrue(price.isFinishing());
		// 价格落在 price 上，身高不变
		assertEquals("30", AppState.user.getPrice());
		assertEquals(me.getSgheight(), AppState.user.getSgheight());
		// The server copy holds the new price too, not only the local user.
		assertEquals("30", server(me.getUserid()).getPrice());
		assertEquals("30元/分钟", text(hub(), R.id.call_price_view));
	}

	@Test
	public void upgradeNeedsTheAgreementAndGrantsNothingByItself() throws Exception {
		VipCertificationOptionsLayoutActivity options = open(hub(), R.id.vip_privilege_layout);
		AccessUpgradeLicenseLayoutActivity license = open(options, R.id.access_upgrade_license_layout);
		// Opening the license screen closes the options screen.
		assertTrue(options.isFinishing());
		View ok = license.findViewById(R.id.ok_btn);
		// The confirm button stays disabled until the agreement checkbox is ticked.
		assertFalse(ok.isEnabled());
		license.findViewById(R.id.checkbox).performClick();
		assertTrue(ok.isEnabled());
		UpgradeCodeLayoutActivity code = open(license, R.id.ok_btn);
		assertEquals("请输入升级码", toastAfterClick(code, R.id.ok_btn));
		type(code, R.id.upgrade_code_editext, "VIP-2015");
		// Toast counts are compared because the latest toast would still be the earlier 请输入升级码. No
		// new toast, no started activity and isvip still "0" together show that the code alone
		// grants nothing.
		int toasts = ShadowToast.shownToastCount();
		code.findViewById(R.id.ok_btn).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(code).peekNextStartedActivity());
		assertEquals("0", server(me.getUserid()).getIsvip());
	}

	@Test
	public void balanceRefundWithBankCard() throws Exception {
		BalanceRefundLayoutActivity refund = open(hub(), R.id.balance_refund_layout);
		AddBankCardLayoutActivity card = open(refund, R.id.add_bank_card_layout);
		type(card, R.id.name_of_the_bank_edittext, "招商银行");
		type(card, R.id.the_cardholder_edittext, "会员");
		// With bank name and holder filled in but no card number, the toast names the missing
		// field.
		assertEquals("银行卡号", toastAfterClick(card, R.id.ok_btn));
		type(card, R.id.the_card_number_edittext, "6225880000000000");
		card.findViewById(R.id.ok_btn).performClick();
		// With all three fields filled the card screen finishes and control returns to the refund
		// screen.
		assertTrue(card.isFinishing());

		// The refund screen checks for an amount before it opens the results screen.
		assertEquals("请输入退款金额", toastAfterClick(refund, R.id.ok_btn));
		type(refund, R.id.amount_editext, "12.5");
		BalanceRefundResultsLayoutActivity results = open(refund, R.id.ok_btn);
		assertEquals("退款金额：12.5元", text(results, R.id.the_refund_amount_view));
		assertEquals("退款人：会员", text(results, R.id.refund_people_view));
		// The results screen shows the refund amount, the holder's name and the usercode of the
		// user created in setUp.
		assertEquals("ID号：" + me.getUsercode(), text(results, R.id.id_number_view));
	}

	@Test
	public void realNameWithIdPhotoFromTheAlbum() throws Exception {
		VipCertificationOptionsLayoutActivity options = open(hub(), R.id.vip_privilege_layout);
		options.findViewById(R.id.real_name_authentication_layout).performClick();
		// The activity is built by hand from the started intent so the test keeps its controller.
		// The test needs that controller later to pause and resume around the album result.
		ActivityController<RealNameAuthenticationLayoutActivity> controller = Robolectric.buildActivity(
				RealNameAuthenticationLayoutActivity.class, shadowOf(options).getNextStartedActivity()).setup();
		RealNameAuthenticationLayoutActivity realName = controller.get();
		// The button checks the name first and the ID number next, reporting one missing field per
		// click.
		assertEquals("请输入真实姓名", toastAfterClick(realName, R.id.right4_btn));
		type(realName, R.id.real_name_edittext, "王会员");
		assertEquals("请输入身份证号码", toastAfterClick(realName, R.id.right4_btn));

		// 相册页：点“添加”，从相册选一张身份证照片
		realName.findViewById(R.id.id_number_image).performClick();
		// The album screen was started for a result, and its intent is kept so that result can be
		// routed back to realName below.
		Intent albumIntent = shadowOf(realName).getNextStartedActivityForResult().intent;
		AlbumLayoutActivity album = Robolectric.buildActivity(AlbumLayoutActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.id_album_listview);
		// Cell 0 is the add cell. Clicking it opens a popup whose local-picture button starts the
		// content picker.
		grid.getAdapter().getView(0, null, grid).performClick();
		shadowOf(album.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sendfromlocal_personinfo)
				.performClick();
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real PNG file is written so there is actual image content to return as the picked
		// file.
		File photo = File.createTempFile("idphoto", ".png");
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The grid now holds the add cell plus the picked photo.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick(); // 不在编辑状态，点照片不删
		assertEquals(2, grid.getAdapter().getCount());
		// The left button closes the album and sets the result that is handed back below.
		album.findViewById(R.id.left_btn).performClick();

		// Robolectric does not pass results between separately built activities. The album's
		// result code and intent are therefore given to realName by hand, inside a pause and
		// resume as happens when returning from another screen.
		controller.pause();
		shadowOf(realName).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		controller.resume();
		// Once a photo is returned, the photo gallery shows and the add image hides.
		assertEquals(View.VISIBLE, realName.findViewById(R.id.id_number_photo_gallery).getVisibility());
		assertEquals(View.GONE, realName.findViewById(R.id.id_number_image).getVisibility());
	}
}
