/*
 * Drives the parking screens end to end under Robolectric: each test has a remembered user logged
 * in through a push-open broadcast, then walks from the parking menu to month-card recharge, fee
 * payment or the fee records. Results are checked through screen text, toasts, broadcasts and the
 * payments StubServer recorded. Tests change the server's JSON data directly, such as who owns a
 * month card or a community's ParkPaymentMethods, so the data set before a screen opens decides
 * what it shows. The helpers chain in order: openPush reaches a first screen, tapRow moves on from
 * it, and the screen-specific helpers act on the result.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.activity.park.BindMonthCardActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
	/**
	 * Every helper reaches screens through this object, and one test reads its screens list to get
	 * the controller of an earlier activity.
	 */
	private AppHost host;

	@Before
	public void setUp() {
		// StubServer.start() runs before anything else, so each test's changes to
		// StubServer.data() are made on the data this run serves.
		StubServer.start();
		host = new AppHost();
		// ToApp, PushUrl and isBindSuccess are static and outlive a test, so they are cleared here
		// to keep an earlier push target or bind result from steering this one.
		StaticBean.ToApp = "";
		StaticBean.PushUrl = "";
		CommonUtils.isBindSuccess = false;
	}

	/** zhangsan (remembered login) opens a push with this ToApp; the splash logs in and opens the screen. */
	private Activity openPush(String toApp, Class<? extends Activity> screen) {
		// The saved version is set to the running one before the receiver fires, so the splash
		// sees a repeat launch of this version.
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setSharedCurrentVersion(app, CommonUtils.getCurrentVersion(app));
		// commit() writes the remembered-login values synchronously, so they are already stored
		// when the receiver starts the splash's login.
		app.getSharedPreferences("longinvalue", Context.MODE_PRIVATE).edit().putBoolean("isrmb", true)
				.putString("name", "zhangsan").putString("pass", "123456").putInt("logintype", 2).commit();
		// The receiver gets the action and extra that a tapped notification delivers, with ToApp
		// picking the target: tck leads to Park and an empty string to TabMainActivity in these
		// tests. toApp goes into the JSON unescaped, so it must not contain a quote.
		new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.putExtra("cn.jpush.android.EXTRA", "{\"ToApp\":\"" + toApp + "\"}"));
		// The 25000 ms covers splash, login and the opening of the target; the isInstance check
		// fails the test if any other screen comes up instead.
		Activity a = host.until(screen, 25000);
		assertTrue(screen.isInstance(a));
		// The extra settle lets the opened screen finish its own loading before the caller reads
		// its views.
		host.settle(500);
		return a;
	}

	/**
	 * Clicks the row at pos, passing pos as both position and id, and returns the activity that
	 * opens. getChildAt counts from the first visible row, so pos must be on screen.
	 */
	private Activity tapRow(Activity a, int id, int pos, Class<? extends Activity> opens) {
		ListView lv = (ListView) a.findViewById(id);
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		Activity next = host.until(opens, 5000);
		assertTrue(opens.isInstance(next));
		// 1500 ms gives the new screen time to load and show its server data before the caller
		// asserts on it.
		host.settle(1500);
		return next;
	}

	/**
	 * Recharge is row 0 of the parking menu that the tck push opens.
	 */
	private MonthCardRechargeActivity openMonthCard() {
		return (MonthCardRechargeActivity) tapRow(openPush("tck", Park.class), R.id.lv_list, 0, MonthCardRechargeActivity.class);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Selects a renewal duration by grid position, for example position 2 on card 302 becomes
	 * Months 3 and Amount 750.0, and position 1 on card 301 becomes Months 2 and a total of
	 * 600.00.
	 */
	private static void tapFee(Activity a, int pos) {
		GridView gv = (GridView) a.findViewById(R.id.mGridView);
		gv.performItemClick(gv.getChildAt(pos), pos, pos);
	}

	/** Taps the card row and picks the card at pos in the single-choice dialog. */
	private void chooseCard(Activity a, int pos) {
		// The card row opens the single-choice dialog, so the latest alert dialog is that chooser
		// and clickOnItem picks the card by its index.
		a.findViewById(R.id.layMonthCard).performClick();
		host.settle(1500);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pos);
		host.settle(1500);
	}

	/**
	 * The server appends payments, so the last element is the order from the latest pay request;
	 * with no payments this would throw.
	 */
	private JsonObject lastPayment() {
		com.google.gson.JsonArray p = StubServer.data().getAsJsonArray("payments");
		return p.get(p.size() - 1).getAsJsonObject();
	}

	/**
	 * Sets the comma-separated parking pay ways of the first community, such as
	 * AliWapPay,SwiftpassWxAppPay,UnionPhonePay; it must run before the screen loads them.
	 */
	private void setParkWays(String ways) {
		StubServer.data().getAsJsonArray("communities").get(0).getAsJsonObject().addProperty("ParkPaymentMethods", ways);
	}

	// ---- one test a job

	@Test
	public void serviceTabOpensTheParkingMenuAndItsScreens() {
		// The empty ToApp only gets the user logged in on the tab screen; ServiceActivity is then
		// started on its own.
		openPush("", TabMainActivity.class);
		// Row 3 of the service list opens the parking menu.
		Activity park = tapRow(host.start(ServiceActivity.class, null), R.id.base_listview, 3, Park.class);
		// The menu's visible texts in order, title first, then the three jobs.
		assertEquals("[智慧停车, 月卡续费, 交停车费, 停车缴费记录]", AppHost.texts(park).toString());
		// Rows 1, 2 and 0 open fee payment, records and recharge, each tapped from the same menu
		// activity.
		tapRow(park, R.id.lv_list, 1, PayParkFeeActivity.class);
		tapRow(park, R.id.lv_list, 2, ParkFeeRecordActivity.class);
		tapRow(park, R.id.lv_list, 0, MonthCardRechargeActivity.class);
	}

	@Test
	public void monthCardRechargeWithAnotherCardPaidByAlipayOpensTheRecords() {
		MonthCardRechargeActivity m = openMonthCard();
		// The first card is shown by default, together with its 300.00元 price.
		assertEquals("YK0001", text(m, R.id.tvCardNo));
		assertTrue(AppHost.texts(m).contains("300.00元"));
		// Picking index 1 switches to the second card and its plate, and its grid offers 12
		// durations.
		chooseCard(m, 1);
		assertEquals("YK0002", text(m, R.id.tvCardNo));
		assertEquals("(粤B67890)", text(m, R.id.tvCarNum));
		assertEquals(12, ((GridView) m.findViewById(R.id.mGridView)).getCount());
		tapFee(m, 2);
		m.findViewById(R.id.layConfirm).performClick(); // the Alipay stand-in answers unpaid
		host.settle(2000);
		// The unpaid result leaves the user on the recharge screen with the cancel toast, yet the
		// order was already posted: card 302, 3 months, 750.0.
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertSame(m, host.current());
		JsonObject pay = lastPayment();
		assertEquals(302, pay.get("CardID").getAsInt());
		assertEquals(3, pay.get("Months").getAsInt());
		assertEquals(750.0, pay.get("Amount").getAsDouble(), 0.001);
		// A 9000 status for the next pay lets the same confirm lead on to the fee records.
		PayTask.setNextResult("resultStatus={9000};result={};memo={}");
		m.findViewById(R.id.layConfirm).performClick();
		assertTrue(host.until(ParkFeeRecordActivity.class, 4000) instanceof ParkFeeRecordActivity);
	}

	@Test
	public void oneTouchButtonPaysTheParkingFeeByWeChat() {
		Activity tabs = openPush("", TabMainActivity.class);
		tabs.findViewById(R.id.ll_menu1).performClick(); // one-touch menu code 04
		PayParkFeeActivity p = (PayParkFeeActivity) host.until(PayParkFeeActivity.class, 3000);
		((EditText) p.findViewById(R.id.et_car)).setText("粤B99999");
		// clickQuery and clickSubmit are the buttons' click methods, called directly with a null
		// view.
		p.clickQuery(null);
		host.settle(2000);
		assertTrue(text(p, R.id.tv_info).contains("应缴金额：20.0元")); // 185 minutes at 5 a started hour
		// The community offers WeChat, so its row shows and picking it sends the submit there.
		assertEquals(View.VISIBLE, p.findViewById(R.id.wx_pay).getVisibility());
		p.findViewById(R.id.wx_pay).performClick();
		p.clickSubmit(null);
		host.settle(2000);
		JsonObject pay = lastPayment();
		// The order carries the in-record id 9002 that the query found and the 20.0 it showed.
		assertEquals(9002, pay.get("CurInID").getAsInt());
		assertEquals(20.0, pay.get("Amount").getAsDouble(), 0.001);
		// The most recent broadcast carries the outcome of the WeChat pay.
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("pay_cancel", last.getAction()); // the WeChat stand-in answers unpaid
	}

	@Test
	public void parkFeeRecordsListTheUsersPayments() {
		// Row 2 of the menu lists the user's fee records: the title, then one payment with plate,
		// amount and time.
		Activity r = tapRow(openPush("tck", Park.class), R.id.lv_list, 2, ParkFeeRecordActivity.class);
		assertEquals("[停车缴费记录, 粤B99999, 15.0元  2024-05-18 19:40:00]", AppHost.texts(r).toString());
	}

	// ---- the rules the jobs rest on

	@Test
	public void withNoCardBoundTheUserBindsOneAndTheCardIsReloadedOnce() {
		// Setting UserId 0 on every card before the screen opens leaves the user with no bound
		// card.
		for (JsonElement c : StubServer.data().getAsJsonArray("monthCards")) c.getAsJsonObject().addProperty("UserId", 0);
		MonthCardRechargeActivity m = openMonthCard();
		// With no card the number is empty and confirm stays disabled.
		assertEquals("", text(m, R.id.tvCardNo));
		assertFalse(m.findViewById(R.id.layConfirm).isEnabled());
		// tvConfirm is static and set when a prompt is built, so clearing it first proves the
		// prompt read below is a new one.
		CommonUtils.tvConfirm = null;
		m.findViewById(R.id.layMonthCard).performClick(); // an empty card list prompts too, instead of an empty chooser
		host.settle(1500);
		assertEquals("是", CommonUtils.tvConfirm.getText().toString());
		CommonUtils.tvConfirm.performClick(); // "是" in the not-bound prompt
		BindMonthCardActivity b = (BindMonthCardActivity) host.until(BindMonthCardActivity.class, 3000);
		((EditText) b.findViewById(R.id.et_card)).setText("YK0003");
		((EditText) b.findViewById(R.id.et_car)).setText("粤B00000");
		b.clickSubmit(null);
		host.settle(1500);
		// A plate that does not match the card is refused and the bind screen stays open.
		assertEquals("车牌号与月卡不符", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
		((EditText) b.findViewById(R.id.et_car)).setText("粤B55555");
		b.clickSubmit(null);
		host.settle(1500);
		// A matching plate finishes the bind screen.
		assertTrue(b.isFinishing());
		// The recharge screen sits just below the bind screen in the host's list; replaying pause,
		// stop, restart and resume on it is the return to it, which reloads the card.
		ActivityController<?> back = host.screens.get(host.screens.size() - 2);
		assertSame(m, back.get());
		back.pause().stop().restart().resume();
		host.settle(1500);
		assertEquals("YK0003", text(m, R.id.tvCardNo));
		assertTrue(m.findViewById(R.id.layConfirm).isEnabled());
		// After the reload the bind flag reads false again.
		assertFalse(CommonUtils.isBindSuccess);
		m.findViewById(R.id.layConfirm).performClick();
		// Confirm is enabled now, but no duration has been chosen, so it asks for one.
		assertEquals("请选择续费时长", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedCardLookupClearsTheCardGridAndConfirm() {
		MonthCardRechargeActivity m = openMonthCard();
		m.findViewById(R.id.layMonthCard).performClick();
		host.settle(1500);
		// The second card is given to user 3 after the chooser opened but before the pick, so the
		// lookup for index 1 fails.
		StubServer.data().getAsJsonArray("monthCards").get(1).getAsJsonObject().addProperty("UserId", 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.settle(1500);
		assertEquals("月卡不存在", ShadowToast.getTextOfLatestToast());
		// A failed lookup empties the card number and the duration grid, disables confirm and
		// hides the pay-way rows.
		assertEquals("", text(m, R.id.tvCardNo));
		assertEquals(0, ((GridView) m.findViewById(R.id.mGridView)).getCount());
		assertFalse(m.findViewById(R.id.layConfirm).isEnabled());
		assertEquals(View.GONE, m.findViewById(R.id.line_pay).getVisibility());
	}

	@Test
	public void switchingCardsDropsTheChosenDuration() {
		MonthCardRechargeActivity m = openMonthCard();
		// The count taken before shows below that no order was posted.
		int payments = StubServer.data().getAsJsonArray("payments").size();
		// The duration chosen for the first card is dropped when the second card is picked, so
		// confirm asks for one again.
		tapFee(m, 0);
		chooseCard(m, 1);
		m.findViewById(R.id.layConfirm).performClick();
		host.settle(1000);
		assertEquals("请选择续费时长", ShadowToast.getTextOfLatestToast());
		assertEquals(payments, StubServer.data().getAsJsonArray("payments").size());
	}

	@Test
	public void eachOfferedWayPaysThroughItsOwnChannel() throws Exception {
		// Three ways are offered; Alipay web, UnionPay and WeChat each get their own check below.
		setParkWays("AliWapPay,SwiftpassWxAppPay,UnionPhonePay");
		MonthCardRechargeActivity m = openMonthCard();
		// The Alipay row is the one ticked when the screen opens.
		assertTrue(((android.widget.CheckBox) m.findViewById(R.id.ZFBCheckBox)).isChecked());
		tapFee(m, 1);
		// Alipay web: the jump page with the recharge as the return address
		m.findViewById(R.id.layConfirm).performClick();
		Activity z = host.until(ZfbPay.class, 4000);
		// The web page gets its address in the url extra: the server's jump page, followed by a
		// URL-encoded returnurl.
		String url = z.getIntent().getStringExtra("url");
		assertTrue(url, url.startsWith(StubServer.BASE + "jump.html?uid="));
		// For card 301 at two months the return address holds total 600.00, cardid 301 and Months
		// 2.
		assertTrue(url, url.endsWith("&returnurl=" + URLEncoder.encode("/pay/pay.html?parkpayment=1&parkpaymenttype=2"
				+ "&total=600.00&accountused=0&cardid=301&Months=2&online=true&busiType=8", "utf-8")));
		// UnionPay: unpaid, then paid opens the records
		m.findViewById(R.id.yhk_pay).performClick();
		// cancel first keeps the user on recharge; success then opens the records.
		for (String result : new String[]{"cancel", "success"}) {
			PayActivity.setNextResult(result);
			// Counting screens before the click proves that exactly one new activity, the pay
			// control, was started.
			int screens = host.screens.size();
			m.findViewById(R.id.layConfirm).performClick();
			Activity u = host.settle(2000);
			assertEquals(screens + 1, host.screens.size());
			assertTrue(u instanceof PayActivity);
			// The control must have been given a trade number in tn.
			assertFalse(u.getIntent().getStringExtra("tn").isEmpty());
			// receiveResult hands the control's result code and intent to the recharge screen's
			// onActivityResult.
			shadowOf(m).receiveResult(u.getIntent(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(result.equals("success") ? "支付成功！" : "用户取消了支付", shadowOf(d).getMessage().toString());
			// The negative button closes the result dialog; only after success does that lead to
			// the records.
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			host.settle(1000);
			assertEquals(result.equals("success"), host.current() instanceof ParkFeeRecordActivity);
		}
		// WeChat: the token request carries the months as a number
		int payments = StubServer.data().getAsJsonArray("payments").size();
		m.findViewById(R.id.wx_pay).performClick();
		m.findViewById(R.id.layConfirm).performClick();
		host.settle(2000);
		assertEquals(payments + 1, StubServer.data().getAsJsonArray("payments").size());
		// Months is read back as an int, 2 for the two-month choice, with card 301.
		assertEquals(2, lastPayment().get("Months").getAsInt());
		assertEquals(301, lastPayment().get("CardID").getAsInt());
	}

	@Test
	public void parkingFeeByTemporaryCardNeedsAQueryAndWeChat() {
		// Alipay quick and WeChat are offered for parking.
		setParkWays("AliQuickPay,SwiftpassWxAppPay");
		PayParkFeeActivity p = (PayParkFeeActivity) tapRow(openPush("tck", Park.class), R.id.lv_list, 1, PayParkFeeActivity.class);
		// Submit before any query is refused with a toast.
		p.clickSubmit(null);
		assertEquals("请先查询停车费", ShadowToast.getTextOfLatestToast());
		((RadioButton) p.findViewById(R.id.rb_card)).setChecked(true);
		((EditText) p.findViewById(R.id.et_car)).setText("粤B88888"); // a car number is not a card number
		// In card mode the car number finds no parking record.
		p.clickQuery(null);
		host.settle(1500);
		assertEquals("未找到该车辆的在场记录", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.et_car)).setText("LS0088");
		// The temporary card number finds the record of car 粤B88888 with 5.0 due.
		p.clickQuery(null);
		host.settle(1500);
		assertTrue(text(p, R.id.tv_info).startsWith("车牌号：粤B88888"));
		assertTrue(text(p, R.id.tv_info).endsWith("应缴金额：5.0元"));
		// The count taken before shows below that the refused submit posts no order.
		int payments = StubServer.data().getAsJsonArray("payments").size();
		p.clickSubmit(null); // Alipay is preselected, but the parking fee goes by WeChat only
		assertEquals("停车费请选择微信支付", ShadowToast.getTextOfLatestToast());
		assertEquals(payments, StubServer.data().getAsJsonArray("payments").size());
	}
}
