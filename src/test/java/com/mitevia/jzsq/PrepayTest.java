/*
 * Tests prepaying the property fee and paying arrears: the prepay form opened from a push, its
 * records page, the arrears list from the service tab, the checks that refuse a pay, and then each
 * offered pay way. setUp puts the app into a logged-in state through statics and loads the menus,
 * while startLoggedIn clears those statics and relies on the splash's remembered login instead.
 * Tests change StubServer's JSON data (a community's PaymentMethods, CanPay and Reason, the
 * houses, the users) before a screen opens. They then read the recorded payments, toasts,
 * broadcasts and dialogs.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.Arr_Prepay_Quiry;
import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.yjZfbPay;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrepayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	/** Logged in as zhangsan (client code 100000000001, houses 11 and 12 in community 1), menus loaded. */
	@Before
	public void setUp() {
		// StubServer.start() runs first, so the statics and the menu load below work against this
		// run's data.
		StubServer.start();
		host = new AppHost();
		AppStatusManager.getInstance().setAppStatus(2);
		SharedUtil.setIsCommonVersion(app, false);
		SharedUtil.setSharedCurrentVersion(app, CommonUtils.getCurrentVersion(app));
		// Community 0 is the default; the refusal test switches to 2 and 1 and loads the menus
		// again.
		CommonUtils.setDefaultCommunityId(app, 0);
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.baseurl1 = app.getString(R.string.baseurl);
		StaticBean.USERID = "1";
		StaticBean.ClientCode = "100000000001";
		StaticBean.LOGINBOO = true;
		StaticBean.PushUrl = "";
		StaticBean.ToApp = "";
		// The settle after the menu load gives it time to finish before a test starts.
		AppController.initCommonMenuList(app);
		host.settle(500);
	}

	/** The remembered user's auto-login at the splash, started by a tap on a push or on the launcher icon. */
	private Activity startLoggedIn(String user, String pwd, String push, Class<? extends Activity> to) {
		// commit() stores the remembered login synchronously, before the splash reads it.
		app.getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
				.putString("name", user).putString("pass", pwd).putInt("logintype", 2).commit();
		// Clearing the user, client code and saved payment menu makes the splash's auto-login fill
		// them again, so the test sees what the login produced.
		StaticBean.USERID = "";
		StaticBean.ClientCode = "";
		SharedUtil.setSharedPaymentMenu(app, "");
		// A non-null push goes through the receiver with that ToApp; null starts the splash the
		// way the launcher would.
		if (push != null) {
			new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
					.putExtra("cn.jpush.android.EXTRA", "{\"ToApp\":\"" + push + "\"}"));
		} else {
			host.start(SplashActivity.class, null);
		}
		Activity a = host.until(to, 25000);
		// The message shows which screen came up instead when the check fails.
		assertTrue(a.toString(), to.isInstance(a));
		host.settle(2000);
		return a;
	}

	private JsonObject community(int i) {
		return StubServer.data().getAsJsonArray("communities").get(i).getAsJsonObject();
	}

	/** Community 1 offers these pay ways; the prepay screen loaded for house 1栋1单元101, 物业管理费, 1 month. */
	private PrepayPropertyFeeActivity prepay(String payWays) {
		// The pay ways are set before the screen starts, since it reads them while loading.
		community(0).addProperty("PaymentMethods", payWays);
		PrepayPropertyFeeActivity a = host.start(PrepayPropertyFeeActivity.class, null);
		host.settle(2500);
		// 150.0 is the amount for one month of 物业管理费 on the default house.
		assertEquals("150.0", text(a, R.id.etMoneyNum));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void confirm(Activity a, long ms) {
		a.findViewById(R.id.layConfirm).performClick();
		host.settle(ms);
	}

	private JsonObject lastPayment() {
		JsonArray l = StubServer.data().getAsJsonArray("payments");
		return l.get(l.size() - 1).getAsJsonObject();
	}

	private boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) return true;
		return false;
	}

	@Test
	public void prepayFromAPushFillsTheFormShowsRecordsAndPaysByAlipay() {
		// The yj push opens the prepay screen straight after login.
		Activity a = startLoggedIn("zhangsan", "123456", "yj", PrepayPropertyFeeActivity.class);
		assertTrue(AppHost.texts(a).containsAll(java.util.Arrays.asList("客户号：100000000001", "房屋：1栋1单元101",
				"物业管理费", "1个月", "150.0", "支付宝支付", "微信支付", "银行卡支付")));
		((Spinner) a.findViewById(R.id.csMouths)).setSelection(3);
		// Spinner position 3 gives 1800.0, twelve times the one-month 150.0.
		host.settle(1500);
		assertEquals("1800.0", text(a, R.id.etMoneyNum));

		// The menu button opens the prepay records, here two rows.
		a.findViewById(R.id.ibMenu).performClick();
		Activity records = host.until(Arr_Prepay_Quiry.class, 3000);
		host.settle(1500);
		assertTrue(AppHost.texts(records).contains("预缴物业费记录"));
		assertEquals(2, ((ListView) records.findViewById(R.id.lv_list)).getCount());

		// A 9000 status leads from the prepay to the bill list, and the order is saved as 预缴物业费
		// with 1800.0.
		com.alipay.sdk.app.PayTask.setNextResult("resultStatus={9000};result={};memo={}");
		confirm(a, 500);
		assertTrue(host.until(PaymentBillActivity.class, 4000) instanceof PaymentBillActivity);
		assertEquals("预缴物业费", lastPayment().get("Subject").getAsString());
		assertEquals(1800.0, lastPayment().get("Amount").getAsDouble(), 0.001);
	}

	@Test
	public void arrearsFromTheServiceTabPayTheTickedBills() {
		// A launcher start with the remembered login lands on the tabs.
		startLoggedIn("zhangsan", "123456", null, TabMainActivity.class);
		ServiceActivity tab = host.start(ServiceActivity.class, null);
		ListView menu = (ListView) tab.findViewById(R.id.base_listview);
		// Row 2 of the service list opens the arrears list, which holds four bills.
		menu.performItemClick(null, 2, 2);
		Activity a = host.until(Arrearage_Quiry.class, 2000);
		host.settle(1500);
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		assertEquals(4, lv.getCount());
		// Ticking rows 0 and 2 totals 180.00.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 2, 2);
		assertEquals("合计：180.00元", text(a, R.id.tv_total));
		((Arrearage_Quiry) a).clickSubmit(null);
		// The bill numbers of the ticked rows go to the server as a JSON array in order, and the
		// pay ends with pay_cancel.
		host.settle(1500);
		JsonObject paid = lastPayment();
		assertEquals(180.0, paid.get("Amount").getAsDouble(), 0.001);
		assertEquals("[\"B202404-11-1\",\"B202405-11-2\"]", paid.get("BillNos").toString());
		assertTrue(broadcast("pay_cancel"));
	}

	@Test
	public void arrearsPayOneHouseAtATimeAndQuickPaySendsTheTotalGiven() {
		// Started directly, relying on setUp's logged-in statics.
		Arrearage_Quiry a = host.start(Arrearage_Quiry.class, null);
		host.settle(1500);
		int before = StubServer.data().getAsJsonArray("payments").size();
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// Submit with nothing ticked is refused.
		a.clickSubmit(null);
		assertEquals("请选择要缴纳的账单", ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, 0, 0);
		// Rows 0 and 3 belong to different houses, so submit is refused and no payment is posted.
		lv.performItemClick(null, 3, 3);
		a.clickSubmit(null);
		host.settle(1000);
		assertEquals("请选择同一房屋的账单", ShadowToast.getTextOfLatestToast());
		assertEquals(before, StubServer.data().getAsJsonArray("payments").size());

		// quickPay is called directly; the amount it posts is the given 123.45.
		new PayUtil(a, null).quickPay("12", "123.45", "", null, "body", "subject", false);
		host.settle(1500);
		assertEquals(123.45, lastPayment().get("Amount").getAsDouble(), 0.001);
	}

	@Test
	public void withoutAClientCodeTheBindDialogShowsAndNoAmountIsAsked() {
		// A user without a client code gets the bind dialog when the screen opens.
		StaticBean.USERID = "2";
		StaticBean.ClientCode = "";
		Activity a = host.start(PrepayPropertyFeeActivity.class, null);
		host.settle(1000);
		Dialog bind = ShadowDialog.getLatestDialog();
		assertTrue(bind.isShowing());
		((Spinner) a.findViewById(R.id.csMouths)).setSelection(2);
		// Changing the months without a client code shows no progress dialog and leaves the amount
		// empty.
		host.settle(1500);
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof CustomProgressDialog && d.isShowing());
		assertEquals("", text(a, R.id.etMoneyNum));
		// Confirm in the bind dialog opens BindClientCode.
		bind.findViewById(R.id.tvConfirm).performClick();
		assertTrue(host.settle(500) instanceof BindClientCode);
		// With no fee item loaded, pay is refused.
		a.findViewById(R.id.layConfirm).performClick();
		assertEquals("未找到您的预缴项目，请联系管理处！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payIsRefusedWithoutMenuRightAmountPayWayOrWhenTheServerSaysCannotPay() {
		// Community 2 does not grant the prepay menu, so confirm is refused.
		CommonUtils.setDefaultCommunityId(app, 2);
		AppController.initCommonMenuList(app);
		host.settle(500);
		confirm(prepay("AliQuickPay"), 1000);
		assertEquals("抱歉，当前客户号没有预缴物业费功能", ShadowToast.getTextOfLatestToast());

		// With community 1 the menu is granted; both "." and an empty amount are refused.
		CommonUtils.setDefaultCommunityId(app, 1);
		AppController.initCommonMenuList(app);
		host.settle(500);
		Activity a = prepay("AliQuickPay");
		((EditText) a.findViewById(R.id.etMoneyNum)).setText(".");
		confirm(a, 1000);
		assertEquals("请输入预缴金额！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.etMoneyNum)).setText("");
		confirm(a, 1000);
		assertEquals("请输入预缴金额！", ShadowToast.getTextOfLatestToast());

		// With no pay ways the screen toasts on load, and confirm reports that pay ways could not
		// be fetched.
		a = prepay("");
		assertEquals("暂不支持在线缴费", ShadowToast.getTextOfLatestToast());
		confirm(a, 1000);
		assertEquals("支付方式获取失败！", ShadowToast.getTextOfLatestToast());

		// CanPay false with a Reason: the reason shows as the notice and as the toast on confirm,
		// and the payments array keeps its single entry.
		community(0).addProperty("CanPay", false);
		community(0).addProperty("Reason", "本月暂停预缴");
		a = prepay("AliQuickPay");
		assertEquals("本月暂停预缴", text(a, R.id.tvNotice));
		confirm(a, 1000);
		assertEquals("本月暂停预缴", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.data().getAsJsonArray("payments").size());

		// The house is gone on the server: the amount is refused, the dialog closes and says why.
		StubServer.data().getAsJsonArray("houses").remove(0);
		((Spinner) a.findViewById(R.id.csMouths)).setSelection(1);
		// The amount reload fails once the house is gone.
		host.settle(1500);
		assertEquals("未找到收费项目", ShadowToast.getTextOfLatestToast());
		// Every progress dialog is closed after the failed load.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof CustomProgressDialog && d.isShowing());
	}

	@Test
	public void eachOfferedPayWayTakesItsOwnRoute() {
		// Alipay web: a login credit, then the jump page with the prepay page as returnurl.
		confirm(prepay("AliWapPay"), 1000);
		// Web Alipay first gets a login credit, then opens the yjZfbPay page with the url extra.
		Activity web = host.until(yjZfbPay.class, 2000);
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(StaticBean.baseurl1 + "jump.html?uid="));
		// The returnurl names room 11 and a total of 150.0, the one-month amount.
		assertTrue(url, url.contains("returnurl=%2Fpay%2Fpay.html%3Froomid%3D11%26total%3D150.0"));

		// UnionPay: the order's TN goes to the pay control; its answer is shown in a dialog.
		PrepayPropertyFeeActivity a = prepay("UnionPhonePay");
		confirm(a, 1000);
		// The UnionPay order's trade number is handed to the pay control.
		Activity pay = host.until(com.unionpay.uppay.PayActivity.class, 2000);
		assertTrue(pay instanceof com.unionpay.uppay.PayActivity);
		// receiveResult hands the control's answer to the prepay screen, which shows it in a
		// dialog.
		shadowOf(a).receiveResult(pay.getIntent(), Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Back on the screen the fee items and the amount come again.
		for (ActivityController<?> c : host.screens) if (c.get() == a) c.pause().stop().restart().start().resume();
		// After the restart the fee items and the amount are loaded again.
		host.settle(2500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.csProject).getVisibility());
		assertEquals("150.0", text(a, R.id.etMoneyNum));

		// Several ways: Alipay quick is ticked first; a tap on the WeChat row pays by WeChat.
		a = prepay("AliWapPay,UnionPhonePay,AliQuickPay,SwiftpassWxAppPay");
		// Alipay quick is ticked first, although it is listed third.
		assertTrue(((CheckBox) a.findViewById(R.id.ZFBCheckBox)).isChecked());
		a.findViewById(R.id.wx_pay).performClick();
		assertFalse(((CheckBox) a.findViewById(R.id.ZFBCheckBox)).isChecked());
		// Toasts and broadcasts are cleared so the checks see only this pay's output.
		ShadowToast.reset();
		shadowOf(app).clearBroadcastIntents();
		confirm(a, 1500);
		assertTrue(broadcast("pay_cancel"));
		// WeChat reports through the broadcast alone and shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(150.0, lastPayment().get("Amount").getAsDouble(), 0.001);

		// No login credit for the web page: the dialog closes and the failure shows.
		a = prepay("AliWapPay");
		// Removing the first user leaves the web page without a login credit.
		StubServer.data().getAsJsonArray("users").remove(0);
		confirm(a, 1000);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Every progress dialog is closed after the failure.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof CustomProgressDialog && d.isShowing());
	}
}
