/*
 * Tests the bill list reached from the My tab: paging with pull-to-refresh, cancelling a bill, and
 * paying it by Alipay quick or web, WeChat and UnionPay, plus direct checks of AliPayUtils,
 * PayResult and PayUtil. Each test seeds StubServer's JSON data, the payments and a community's
 * PaymentMethods, before opening the screen, then drives it through AppHost. Outcomes are read
 * from toasts, broadcasts, the pay popup and the server's data. setUp sets the logged-in statics
 * (user 1, client code 100000000001, addresses from resources), so screens can reach the server
 * without a login run.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.alipay.PayResult;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.util.PayUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.PullToRefreshView;
import com.unionpay.uppay.PayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentBillTest {
	private AppHost host;

	@Before
	public void setUp() {
		StubServer.start();
		AppStatusManager.getInstance().setAppStatus(2);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The addresses come from the app's resources; the web-pay test checks the jump URL
		// against baseurl1.
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.baseurl1 = app.getString(R.string.baseurl);
		StaticBean.USERID = "1";
		StaticBean.ClientCode = "100000000001";
		host = new AppHost();
	}

	/** The user opens the bills from the My tab, as the tab hosts it. */
	private PaymentBillActivity openBills() {
		// Row 0 of the My menu opens the bills.
		MineActivityStandard mine = host.start(MineActivityStandard.class, null);
		ListView menu = mine.findViewById(R.id.base_listview);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		PaymentBillActivity bills = (PaymentBillActivity) host.until(PaymentBillActivity.class, 3000);
		// Polls in 200 ms steps, at most 100 times, while the list has no adapter and the pull
		// view is visible; a hidden pull view means there are no bills, which also ends the wait.
		for (int t = 0; t < 100 && list(bills).getAdapter() == null
				&& bills.findViewById(R.id.pullToRefresh).getVisibility() == View.VISIBLE; t++) host.settle(200);
		host.settle(500);
		return bills;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.lvRealList);
	}

	/**
	 * Builds every row through the adapter rather than the on-screen children, so rows scrolled
	 * out of view are read too; with no adapter it returns an empty list.
	 */
	private static List<String> rows(Activity a) {
		List<String> out = new ArrayList<>();
		ListView lv = list(a);
		for (int k = 0; lv.getAdapter() != null && k < lv.getAdapter().getCount(); k++) {
			View v = lv.getAdapter().getView(k, null, lv);
			out.add(((TextView) v.findViewById(R.id.v_tv_bill_subject)).getText().toString());
		}
		return out;
	}

	/**
	 * row is an adapter position; subtracting the first visible position gives the child index, so
	 * the row must be on screen.
	 */
	private void tapRow(Activity a, int row, int button) {
		ListView lv = list(a);
		lv.getChildAt(row - lv.getFirstVisiblePosition()).findViewById(button).performClick();
		host.settle(3000);
	}

	/**
	 * Deep copies of the first payment get ids from 6000 and subjects from 订单0, so addPayments(11)
	 * makes 6000 to 6010 and 订单0 to 订单10 while the original is left unchanged.
	 */
	private void addPayments(int n) {
		JsonArray pays = StubServer.data().getAsJsonArray("payments");
		for (int k = 0; k < n; k++) {
			JsonObject x = pays.get(0).getAsJsonObject().deepCopy();
			x.addProperty("PaymentId", 6000 + k);
			x.addProperty("Subject", "订单" + k);
			pays.add(x);
		}
	}

	/**
	 * Sends a down, three moves of dy, 2dy and 3dy, and an up at x 100 from y 400, all stamped
	 * with the same time. A negative dy drags up to load more and a positive one drags down to
	 * refresh; for example dy -150 ends at y -50.
	 */
	private void pull(PullToRefreshView v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = 400;
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_MOVE, 2 * dy},
				{MotionEvent.ACTION_MOVE, 3 * dy}, {MotionEvent.ACTION_UP, 3 * dy}})
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, y + step[1], 0));
		// 3000 ms lets the refresh or load-more request complete before rows are read.
		host.settle(3000);
	}

	/**
	 * Robolectric keeps every broadcast the app sent, so this finds any with the action at any
	 * point in the test.
	 */
	private boolean broadcast(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction())) return true;
		return false;
	}

	private static boolean serverHasPayment(int id) {
		for (com.google.gson.JsonElement e : StubServer.data().getAsJsonArray("payments"))
			if (e.getAsJsonObject().get("PaymentId").getAsInt() == id) return true;
		return false;
	}

	@Test
	public void billListPagesRefreshesAndLoadsMore() {
		// 11 copies plus the seeded bill make 12; the first page holds 10, headed by the last copy
		// 订单10.
		addPayments(11);
		PaymentBillActivity bills = openBills();
		List<String> first = rows(bills);
		assertEquals(10, first.size());
		assertEquals("订单10", first.get(0));
		PullToRefreshView pull = bills.findViewById(R.id.pullToRefresh);
		// Selecting the last row of the page puts the list at its end, where the upward pull loads
		// more.
		list(bills).setSelection(9);
		host.settle(200);
		pull(pull, -150);
		// The second page adds the remaining two, and the seeded bill is last.
		assertEquals(12, rows(bills).size());
		assertEquals("物业缴费", rows(bills).get(11));
		list(bills).setSelection(11);
		host.settle(200);
		pull(pull, -150);
		// A third load-more finds nothing, toasts that all data is loaded and keeps the 12 rows.
		assertEquals("所有数据已加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(bills).size());
		// The seeded bill is removed on the server, then a downward pull from the top reloads page
		// one: 10 rows, without it.
		StubServer.data().getAsJsonArray("payments").remove(0);
		list(bills).setSelection(0);
		host.settle(200);
		pull(pull, 150);
		assertEquals(10, rows(bills).size());
		assertFalse(rows(bills).contains("物业缴费"));
		list(bills).setSelection(9);
		host.settle(200);
		// Load-more now adds the one bill left, 11 rows in all.
		pull(pull, -150);
		assertEquals(11, rows(bills).size());
		// Restarting the bills screen reloads from the first page, back to 10 rows.
		for (ActivityController<?> c : host.screens) if (c.get() == bills) c.pause().stop().restart().start().resume();
		host.settle(3000);
		assertEquals(10, rows(bills).size());
	}

	@Test
	public void noBillsHidesTheList() {
		// Removing the only seeded bill leaves the user with none.
		StubServer.data().getAsJsonArray("payments").remove(0);
		PaymentBillActivity bills = openBills();
		assertEquals(View.GONE, bills.findViewById(R.id.pullToRefresh).getVisibility());
		assertEquals("暂无缴费订单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelRemovesTheRowAndTheOrder() {
		// With one copy added the list holds two rows; row 1 is the seeded bill 5001, and
		// cancelling it removes the row and the server's payment, leaving 订单0.
		addPayments(1);
		PaymentBillActivity bills = openBills();
		tapRow(bills, 1, R.id.v_tv_bill_cancel);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(bills).size());
		assertEquals("订单0", rows(bills).get(0));
		assertFalse(serverHasPayment(5001));
	}

	private void setPayWays(String methods) {
		StubServer.data().getAsJsonArray("communities").get(0).getAsJsonObject().addProperty("PaymentMethods", methods);
	}

	/** Taps Pay on the bill; picks the popup row when one is given, else asserts no popup opened. */
	private PaymentBillActivity pay(String methods, int popupRow) {
		// Pay ways are set before the screen opens, so the pay tap reads them.
		setPayWays(methods);
		PaymentBillActivity bills = openBills();
		tapRow(bills, 0, R.id.v_tv_bill_pay);
		// The popup is found through the application's shadow; with one way, or no way, the pay
		// goes ahead without it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popupRow == 0) {
			assertTrue(popup == null || !popup.isShowing());
		} else {
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(popupRow).performClick();
			host.settle(3000);
		}
		return bills;
	}

	@Test
	public void alipayQuickPayFromThePopupEndsUnpaid() {
		// Three ways bring up the popup; Alipay quick ends unpaid, with the cancel toast and
		// pay_cancel but no pay_success, and the bill stays on the server and in the list.
		PaymentBillActivity bills = pay("AliQuickPay,SwiftpassWxAppPay,UnionPhonePay", R.id.v_tv_pay_ali);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertTrue(broadcast("pay_cancel"));
		assertFalse(broadcast("pay_success"));
		assertTrue(serverHasPayment(5001));
		assertEquals(1, rows(bills).size());
	}

	@Test
	public void alipayWebPayOpensThePageAndReloadsAfter() {
		// Web Alipay opens ZfbPay, whose WebView loads the jump page with payment 5001 and paytype
		// 1 in the encoded returnurl.
		PaymentBillActivity bills = pay("AliWapPay,UnionPhonePay", R.id.v_tv_pay_ali);
		Activity page = host.current();
		assertTrue(page instanceof ZfbPay);
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.v_wv_pay)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(StaticBean.baseurl1 + "jump.html?uid="));
		assertTrue(url, url.contains("returnurl=%2Fpay%2Fpay.html%3Fonline%3Dtrue%26paymentid%3D5001%26paytype%3D1%26busiType%3D1"));
		// Back from the page sets RESULT_OK; the bill is removed on the server and that result is
		// handed to the list, which reloads and hides itself because nothing is left.
		page.findViewById(R.id.top_img_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		StubServer.data().getAsJsonArray("payments").remove(0);
		shadowOf(bills).receiveResult(page.getIntent(), Activity.RESULT_OK, null);
		host.settle(3000);
		assertEquals(View.GONE, bills.findViewById(R.id.pullToRefresh).getVisibility());
	}

	@Test
	public void wechatThroughSwiftPassEndsUnpaid() {
		// WeChat reports only through a broadcast and shows no toast.
		PaymentBillActivity bills = pay("AliQuickPay,SwiftpassWxAppPay", R.id.v_tv_pay_wx);
		assertTrue(broadcast("pay_cancel"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(serverHasPayment(5001));
		assertEquals(1, rows(bills).size());
	}

	@Test
	public void unionPayGetsATradeNumberAndEndsUnpaid() {
		// UnionPay alone needs no popup; the pay control receives a digits-only tn and answers
		// cancel.
		pay("UnionPhonePay", 0);
		Activity plugin = host.current();
		assertTrue(plugin instanceof PayActivity);
		assertTrue(plugin.getIntent().getStringExtra("tn").matches("\\d+"));
		assertEquals("cancel", shadowOf(plugin).getResultIntent().getStringExtra("pay_result"));
		assertTrue(serverHasPayment(5001));
	}

	@Test
	public void payWayChoiceWithoutThePopup() {
		// Without a popup: WeChat alone broadcasts a cancel, both Alipay ways together take quick
		// pay rather than the web page, web alone opens ZfbPay, and an empty set toasts that
		// online pay is not supported.
		pay("SwiftpassWxAppPay", 0);
		assertTrue(broadcast("pay_cancel"));
		assertNull(ShadowToast.getTextOfLatestToast());
		pay("AliQuickPay,AliWapPay", 0);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertFalse(host.current() instanceof ZfbPay);
		pay("AliWapPay", 0);
		assertTrue(host.current() instanceof ZfbPay);
		pay("", 0);
		assertEquals("暂不支持在线缴费", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void popupListsOnlyTheOfferedWays() {
		// The popup's cancel row closes it without paying; only the offered rows were visible.
		pay("SwiftpassWxAppPay,UnionPhonePay", R.id.v_tv_pay_cancel);
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, v.findViewById(R.id.v_tv_pay_ali).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.v_tv_pay_wx).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.v_tv_pay_union).getVisibility());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(broadcast("pay_cancel"));
	}

	@Test
	public void alipayOutcomes() {
		// A bare activity is enough as context for AliPayUtils.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// A successful order with spec and sign; each case sets the next status and expects a
		// toast and a broadcast, except 8000, which toasts and broadcasts nothing.
		String order = "{\"IsSuccess\":true,\"OrderSpec\":\"partner=\\\"p\\\"\",\"Sign\":\"s\"}";
		String[][] cases = {{"9000", "支付成功", "pay_success"}, {"8000", "支付结果确认中", null},
				{"6001", "支付取消", "pay_cancel"}, {"4000", "支付失败", "pay_fail"}};
		for (String[] c : cases) {
			int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
			PayTask.setNextResult("resultStatus={" + c[0] + "};result={};memo={m}");
			AliPayUtils.parseOrderInfo(a, order);
			host.settle(2000);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// A case with an action adds exactly one broadcast and one without it adds none.
			assertEquals(c[2] == null ? before : before + 1, sent.size());
			if (c[2] != null) assertEquals(c[2], sent.get(sent.size() - 1).getAction());
		}
		// A failed order shows its ErrorMessage as the toast.
		AliPayUtils.parseOrderInfo(a, "{\"IsSuccess\":false,\"ErrorMessage\":\"订单不存在\"}");
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultParsing() {
		// Each field is the text between the braces after its key.
		PayResult r = new PayResult("resultStatus={9000};result={partner=\"p\"&success=\"true\"};memo={处理成功}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("partner=\"p\"&success=\"true\"", r.getResult());
		assertEquals("处理成功", r.getMemo());
		// A null input gives an empty status rather than null.
		assertEquals("", new PayResult(null).getResultStatus());
	}

	@Test
	public void payUtilShowsTheOfferedWays() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The pay-row layout is set on a bare activity so PayUtil finds its rows and check boxes.
		a.setContentView(R.layout.pay_way_rows);
		PayUtil pu = new PayUtil(a, null);
		CheckBox zfb = a.findViewById(R.id.ZFBCheckBox), wx = a.findViewById(R.id.WXCheckBox), yhk = a.findViewById(R.id.YHKCheckBox);
		a.findViewById(R.id.zfb_pay).performClick();
		// Before any ways are loaded, a tap on the Alipay row leaves pay type 0.
		assertEquals(0, pu.getPayType());
		// With all four ways the rows show, and the defaults become pay type 3 and Alipay type 3.
		pu.updatePayWayUI("r", "AliQuickPay,AliWapPay,SwiftpassWxAppPay,UnionPhonePay");
		assertEquals(View.VISIBLE, a.findViewById(R.id.line_pay).getVisibility());
		assertEquals(3, pu.getPayType());
		assertEquals(3, pu.getAliType());
		a.findViewById(R.id.yhk_pay).performClick();
		assertTrue(yhk.isChecked() && !zfb.isChecked() && !wx.isChecked());
		// With web Alipay and UnionPay the defaults are type 2 and Alipay type 1, WeChat is
		// hidden, and a tap on Alipay gives PAY_ZFB_WAP.
		pu.updatePayWayUI("r", "AliWapPay,UnionPhonePay");
		assertEquals(2, pu.getPayType());
		assertEquals(1, pu.getAliType());
		assertEquals(View.GONE, a.findViewById(R.id.wx_pay).getVisibility());
		a.findViewById(R.id.zfb_pay).performClick();
		assertEquals(PayUtil.PAY_ZFB_WAP, pu.getPayType());
		// WeChat alone hides the rows and sets type 4.
		pu.updatePayWayUI("r", "SwiftpassWxAppPay");
		assertEquals(View.GONE, a.findViewById(R.id.line_pay).getVisibility());
		assertEquals(4, pu.getPayType());
		// A set with none of the known ways shows the given reason as the hint.
		pu.updatePayWayUI("不能缴费", "Cash");
		assertEquals("不能缴费", ((TextView) a.findViewById(R.id.tv_hint)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_hint).getVisibility());
		// An empty methods field toasts and shows the passed reason.
		pu.parseSupportPayWayInfo("{\"methods\":\"\"}", "暂停");
		assertEquals("暂不支持在线缴费", ShadowToast.getTextOfLatestToast());
		assertEquals("暂停", ((TextView) a.findViewById(R.id.tv_hint)).getText().toString());
	}
}
