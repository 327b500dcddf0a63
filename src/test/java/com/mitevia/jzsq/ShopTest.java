package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static java.util.regex.Pattern.quote;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.CommunityChangeActivity;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.Revise_Pwd;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.buyZfbPay;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	static final String B = StubServer.BASE;
	AppHost host;

	@Before
	public void setUp() {
		StubServer.start();
		host = new AppHost();
		StaticBean.URL = app().getString(R.string.URL);
		StaticBean.baseurl1 = app().getString(R.string.baseurl);
		AppStatusManager.getInstance().setAppStatus(2);
		StaticBean.USERID = "";
		StaticBean.LOGINBOO = false;
		// The chained assignment sets all six flags to false.
		StaticBean.FINISH = StaticBean.BUYLOGIN = StaticBean.SELFCHANGE = StaticBean.CODECHANGE = StaticBean.ZfbPay = StaticBean.BindCcode = false;
		BaseActivity.backToWhichPage = null;
		// Community 1 is where the ccid=1 in the expected page URLs comes from.
		CommonUtils.setDefaultCommunityId(app(), 1);
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	void logIn() {
		StaticBean.USERID = "1";
		StaticBean.LOGINBOO = true;
	}

	/** Runs the app until cond holds, or 10 s of real time pass. */
	void await(BooleanSupplier cond) {
		// The condition is checked before each 100 ms settle, against real time; nothing fails on
		// timeout, so the assertions that follow report it.
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) host.settle(100);
		// One more settle lets work that follows the condition finish.
		host.settle(100);
	}

	static Intent shop(String loadType, String... extras) {
		Intent i = new Intent(app(), Buy.class).putExtra("loadType", loadType);
		// Extras are key/value pairs, so their count must be even; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/** Opens the shop and waits for its first page. */
	Buy open(Intent i) {
		Buy buy = host.start(Buy.class, i);
		await(() -> url(buy) != null);
		return buy;
	}

	Buy open(String loadType, String... extras) {
		return open(shop(loadType, extras));
	}

	static String url(Buy b) {
		return shadowOf(b.buyinfo).getLastLoadedUrl();
	}

	/** The page sends a link: the WebView hands it to the app's WebViewClient. */
	void link(Buy b, String url) {
		String before = url(b);
		Activity top = host.current();
		int toasts = ShadowToast.shownToastCount();
		// The client must claim the link by returning true; the test then waits until the URL, the
		// top screen or the toast count changes.
		assertTrue(shadowOf(b.buyinfo).getWebViewClient().shouldOverrideUrlLoading(b.buyinfo, url));
		await(() -> !Objects.equals(url(b), before) || host.current() != top || ShadowToast.shownToastCount() != toasts);
	}

	static String order(String name, String args) throws Exception {
		return "jeezcn://" + URLEncoder.encode("{\"Name\":\"" + name + "\",\"Arguements\":{" + args + "}}", "utf-8");
	}

	/** Logged in: the page is opened through Jump.html with a login credit from the server. */
	static void assertJump(String u, String rest) {
		// The credit is 36 hex digits and dashes, the length of a UUID in text form; B and rest
		// are quoted, so they must match literally.
		assertTrue(u, u.matches(quote(B + "Jump.html?uid=") + "[0-9a-f-]{36}" + quote(rest)));
	}

	/** The child screen has closed: its result goes back to the shop. */
	void back(Activity child, Buy buy, int code) {
		// Takes the shop's next startActivityForResult, checks its request code, and delivers the
		// child's result code and intent to the shop.
		ShadowActivity.IntentForResult req = shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(code, req.requestCode);
		shadowOf(buy).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		host.settle(300);
	}

	@Test
	public void shopButtonOnMainTabsOpensTheShopIndex() {
		TabMainActivity tabs = host.start(TabMainActivity.class, null);
		tabs.findViewById(R.id.radio_button3).performClick();
		Buy buy = (Buy) host.until(Buy.class, 3000);
		await(() -> url(buy) != null);
		assertEquals(B + "/index.html?ccid=1", url(buy));
		assertEquals("商城", buy.tvTitle.getText().toString());
	}

	@Test
	public void eachLoadTypeHasItsPage() {
		// {loadType, page, "same" when logging in changes nothing}
		String[][] cases = {{"home_index", "/index.html?ccid=1"}, {"goods_order", "/center/orders.html?ccid=1"},
				{"group_shop", "/tg.html?ccid=1"}, {"goods_category", "/category/-1.html?ccid=1"},
				{"discount", "/center/coupons.html?ccid=1"}, {"around_seller", "/union/list_1.html"},
				{"responsible_artical", "/Disclaimer.html", "same"}, {"service_protocol", "/ServiceProtocol.html", "same"}};
		// Each case is opened logged out and then logged in; a third element "same" means logging
		// in must not change the page, and otherwise the page must go through Jump.html.
		for (String[] c : cases) {
			StaticBean.USERID = "";
			StaticBean.LOGINBOO = false;
			String plain = url(open(c[0]));
			assertTrue(plain, plain.startsWith(B) && plain.endsWith(c[1]));
			logIn();
			String u = url(open(c[0]));
			if (c.length > 2) assertEquals(plain, u);
			else assertJump(u, "&returnurl=" + c[1]);
		}
		// For eshop_h5 the page is exactly the UrlData extra, with no base URL or Jump.html.
		assertEquals("http://shop.example/h5", url(open("eshop_h5", "UrlData", "http://shop.example/h5", "ShopName", "小店")));
		assertJump(url(open("goods_pro", "ProUrl", "/p/9.html")), "&returnurl=/p/9.html");
	}

	@Test
	public void groupBuyBannerOnTheHomeTabOpensItsProduct() {
		logIn();
		SharedUtil.setIsCommonVersion(app(), true);
		CommonUtils.setDefaultCommunityInfo(app(), new IdNameBean(1, "翠湖花园"));
		ViewPager ads = (ViewPager) host.start(FirstActivity.class, null).findViewById(R.id.vp_ad);
		await(() -> ads.getAdapter() != null);
		// Clicks every ad page that has a click listener, since the ads carry no text to find them
		// by.
		for (int k = 0; k < ads.getChildCount(); k++) if (ads.getChildAt(k).hasOnClickListeners()) ads.getChildAt(k).performClick();
		Buy buy = (Buy) host.until(Buy.class, 2000);
		await(() -> url(buy) != null);
		assertEquals("团购", buy.tvTitle.getText().toString());
		// Here the return URL is percent-encoded and ccid comes before it, unlike the loadType
		// pages.
		assertJump(url(buy), "&ccid=1&returnurl=%2Fp%2F77.html%3Fgr%3D5%26fromtg%3D1");
	}

	/** A page calls jzAndroid.<method>(arg); the WebView lets it reach only @JavascriptInterface methods. */
	void js(Buy b, String method, String arg) throws Exception {
		Object o = shadowOf(b.buyinfo).getJavascriptInterface("jzAndroid");
		Method m = o.getClass().getMethod(method, String.class);
		// Only methods marked with @JavascriptInterface can be called from the page, so the
		// annotation is asserted before the method is called through reflection.
		assertNotNull(method, m.getAnnotation(JavascriptInterface.class));
		m.invoke(o, arg);
		host.settle(200);
	}

	@Test
	public void pageSetsTitleAndBackLinks() throws Exception {
		Buy buy = open("goods_category");
		js(buy, "SetTitle", "水果");
		assertEquals("水果", buy.tvTitle.getText().toString());
		js(buy, "SetBackUrl", B + "cart.html");
		// With an http back URL set, back loads that URL and the shop stays open.
		buy.onBackPressed();
		assertEquals(B + "cart.html", url(buy));
		assertFalse(buy.isFinishing());
		js(buy, "SetBackUrl", "jeezcn://index");
		buy.onBackPressed();
		assertEquals("home_page", BaseActivity.backToWhichPage);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void headerButtons() {
		Buy buy = open("group_shop");
		buy.findViewById(R.id.ibMenu).performClick();
		assertEquals(B + "/category/-1.html?ccid=1", url(buy));
		buy.findViewById(R.id.ib_shopping_cart).performClick();
		assertEquals(B + "/Cart.html?BuyType=1&fromhome=1", url(buy));
		buy.findViewById(R.id.ibSearch).performClick();
		assertEquals("shopping", BaseActivity.backToWhichPage);
		assertTrue(buy.isFinishing());
		Buy orders = open("goods_order");
		assertEquals("商品订单", orders.tvTitle.getText().toString());
		orders.findViewById(R.id.ibBackToOrder).performClick();
		assertTrue(orders.isFinishing());
	}

	/** The user logs in on the login screen the shop opened, and comes back to the shop. */
	void logInFromShop(Buy buy) throws Exception {
		LoginActivity login = (LoginActivity) host.current();
		// The shop opens login with param 1 and request code 1, which back checks.
		assertEquals(1, login.getIntent().getIntExtra("param", 0));
		((EditText) login.findViewById(R.id.edtmail)).setText("zhangsan");
		((EditText) login.findViewById(R.id.edtpwd)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		await(login::isFinishing);
		assertEquals("1", StaticBean.USERID);
		String before = url(buy);
		back(login, buy, 1);
		await(() -> !before.equals(url(buy)));
	}

	@Test
	public void loginNowLogsInThenReturnsToThePage() throws Exception {
		Buy buy = open("home_index");
		link(buy, "jeezcn://LoginNow[/p/12.html]");
		Activity login = host.current();
		// Backing out of login without logging in leaves the shop on its index page.
		login.onBackPressed();
		back(login, buy, 1);
		assertEquals(B + "/index.html?ccid=1", url(buy));
		link(buy, "jeezcn://LoginNow[/p/12.html]");
		logInFromShop(buy);
		assertJump(url(buy), "&returnurl=/p/12.html");
	}

	@Test
	public void ticketGoesOnlyToTheShopsOwnSites() throws Exception {
		logIn();
		Buy buy = open("eshop_h5", "UrlData", "http://shop.example/h5", "ShopName", "小店");
		link(buy, "jeezcn://ReqireTicket?MchID=M7&Reurl=" + URLEncoder.encode(B + "mch/back.html?a=1", "utf-8"));
		String u = url(buy);
		// The ticket and Success=0 are added after the Reurl's own query, joined with &.
		assertTrue(u, u.startsWith(B + "mch/back.html?a=1&MchID=M7&Ticket="));
		assertTrue(u, u.endsWith("&Success=0"));
		// The host's upper-case spelling is still accepted as the shop's own site.
		link(buy, "jeezcn://ReqireTicket?MchID=M7&Reurl=" + URLEncoder.encode("https://SHOP.example/t", "utf-8"));
		assertTrue(url(buy), url(buy).startsWith("https://SHOP.example/t?MchID=M7&Ticket="));
		for (String bad : new String[]{"http://evil.example/t", "javascript:alert(1)", "jeezcn://x", "/relative"}) {
			// Called directly rather than through link, which asserts the link is handled and
			// waits for a change; after each rejected Reurl, the page must stay on the last
			// accepted one.
			shadowOf(buy.buyinfo).getWebViewClient().shouldOverrideUrlLoading(buy.buyinfo, "jeezcn://ReqireTicket?MchID=M7&Reurl=" + URLEncoder.encode(bad, "utf-8"));
			host.settle(1500);
			assertTrue(url(buy), url(buy).startsWith("https://SHOP.example/t?"));
		}
	}

	@Test
	public void ticketAskedLoggedOutComesAfterLogin() throws Exception {
		Buy buy = open("home_index");
		link(buy, "jeezcn://ReqireTicket?MchID=M3&Reurl=" + URLEncoder.encode(B + "mch/t.html", "utf-8"));
		logInFromShop(buy);
		assertTrue(url(buy), url(buy).matches(quote(B + "mch/t.html?MchID=M3&Ticket=") + "[0-9a-f-]{36}&Success=0"));
	}

	@Test
	public void eshopStopsForbiddenPayPages() {
		for (int allow = 0; allow < 2; allow++) {
			Intent i = shop("eshop_h5", "UrlData", "http://shop.example/h5").putExtra("IsAllowOtherPay", allow)
					.putExtra("ForbidUrls", new java.util.ArrayList<>(java.util.Arrays.asList("/alipay/")));
			logIn();
			Buy buy = open(i);
			ShadowToast.reset();
			shadowOf(buy.buyinfo).getWebViewClient().onPageStarted(buy.buyinfo, "http://shop.example/alipay/go", null);
			// Only IsAllowOtherPay 0 shows the toast for the forbidden /alipay/ path; with 1 no
			// toast appears, so getTextOfLatestToast is null.
			assertEquals(allow == 0 ? "暂不支持该支付方式，敬请期待" : null, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void requestPayGoesToSwiftPassAndThePayResultPages() throws Exception {
		Buy buy = open("home_index");
		link(buy, "jeezcn://RequestPay?PayToken=tk9");
		logInFromShop(buy);
		link(buy, "jeezcn://RequestPay?PayToken=tk9");
		// The cancel page loads first; the pay_success and pay_fail broadcasts then switch the
		// same token to the success or fail page.
		assertEquals(B + "pay/cancel.html?token=tk9", url(buy));
		buy.sendBroadcast(new Intent("pay_success"));
		host.settle(200);
		assertEquals(B + "pay/success.html?token=tk9", url(buy));
		buy.sendBroadcast(new Intent("pay_fail"));
		host.settle(200);
		assertEquals(B + "pay/fail.html?token=tk9", url(buy));
	}

	@Test
	public void payOrderWithAlipayQuickPay() throws Exception {
		logIn();
		Buy buy = open("home_index");
		String args = "\"Orders\":\"SO1\",\"Total\":25.5,\"Subject\":\"苹果\",\"SuccessUrl\":\"" + B + "ok\",\"FailUrl\":\"" + B + "bad\",\"CancelUrl\":\"" + B + "no\"";
		link(buy, order("PayOrderWithAliQuickPay", args));
		// With no result queued in PayTask, the order ends on its CancelUrl.
		assertEquals(B + "no", url(buy));
		// Status 9000 and 8000 lead to SuccessUrl, and 4000 leads to FailUrl.
		String[][] answers = {{"9000", B + "ok"}, {"8000", B + "ok"}, {"4000", B + "bad"}};
		for (String[] a : answers) {
			PayTask.setNextResult("resultStatus={" + a[0] + "};result={};memo={}");
			link(buy, order("PayOrderWithAliQuickPay", args));
			assertEquals(a[1], url(buy));
		}
		// A Total of 0 is refused with a toast, and the page stays where it was.
		link(buy, order("PayOrderWithAliQuickPay", args.replace("25.5", "0")));
		assertEquals("订单金额错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payOrderWithWeChatAndWebPay() throws Exception {
		logIn();
		Buy buy = open("home_index");
		// The WftWxAppPay order also ends on its CancelUrl in this setup.
		link(buy, order("PayOrderWithWftWxAppPay", "\"PaymentID\":\"5001\",\"Subject\":\"苹果\",\"CancelUrl\":\"" + B + "no\""));
		assertEquals(B + "no", url(buy));
		link(buy, order("PayOrderWithAliWapPay", "\"Url\":\"" + B + "wap/pay.html\",\"RefreshUrl\":\"" + B + "o.html\""));
		buyZfbPay pay = (buyZfbPay) host.current();
		assertEquals(B + "wap/pay.html", shadowOf((WebView) pay.findViewById(R.id.v_wv_pay)).getLastLoadedUrl());
		assertTrue(StaticBean.ZfbPay);
		pay.finish();
		// The wap pay screen is started with request code 4; once it has closed, the shop finishes
		// as well.
		back(pay, buy, 4);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void profilePasswordAndClientCodeLinks() throws Exception {
		logIn();
		Buy buy = open("home_index");
		link(buy, "jeezcn://setprofile[/center/index.html]");
		Personal2 p = (Personal2) host.current();
		((EditText) p.findViewById(R.id.et_name)).setText("张三丰");
		p.clickSubmit(null);
		await(p::isFinishing);
		// Each screen opened from a link sets its own flag when its submit succeeds: SELFCHANGE
		// for the profile, CODECHANGE for the password, BindCcode for the client code.
		assertTrue(StaticBean.SELFCHANGE && p.isFinishing());
		// The new name must be saved on the first user record in the stub data.
		assertEquals("张三丰", StubServer.data().getAsJsonArray("users").get(0).getAsJsonObject().get("CustomerName").getAsString());

		link(buy, "jeezcn://setpassword[/center/index.html]");
		Revise_Pwd r = (Revise_Pwd) host.current();
		((EditText) r.findViewById(R.id.et_old_pwd)).setText("123456");
		((EditText) r.findViewById(R.id.et_pwd)).setText("abcdef");
		r.clickSubmit(null);
		await(r::isFinishing);
		assertTrue(StaticBean.CODECHANGE && r.isFinishing());

		link(buy, order("BindClientCode", "\"Url\":\"/center/index.html\""));
		BindClientCode bind = (BindClientCode) host.current();
		((EditText) bind.findViewById(R.id.et_code)).setText("100000000002");
		bind.clickSubmit(null);
		await(bind::isFinishing);
		assertTrue(StaticBean.BindCcode && bind.isFinishing());
		assertEquals("100000000002", StaticBean.ClientCode);
	}

	@Test
	public void chooseDefaultCommunityThenNearbySellers() throws Exception {
		// Default community 0 means none is chosen yet, so the shop asks for one.
		CommonUtils.setDefaultCommunityId(app(), 0);
		Buy buy = open("home_index");
		link(buy, "jeezcn://choosecommunity");
		CommunityChangeActivity c = (CommunityChangeActivity) host.until(CommunityChangeActivity.class, 2000);
		ListView lv = (ListView) c.findViewById(R.id.base_listview);
		await(() -> lv.getAdapter().getCount() == 2);
		// Picking the second of the two rows makes community 2 the default, and the shop moves to
		// its nearby-seller list.
		shadowOf(lv).performItemClick(1);
		assertTrue(c.isFinishing());
		back(c, buy, 10);
		assertEquals(B + "/union/list_2.html", url(buy));
		assertEquals(2, CommonUtils.getDefaultCommunityId(app()));
		link(buy, "jeezcn://choosecommunity");
		Activity again = host.until(CommunityChangeActivity.class, 2000);
		// Each choosecommunity link starts a new CommunityChangeActivity; backing out of it
		// without choosing closes the shop.
		assertNotSame(c, again);
		again.onBackPressed();
		back(again, buy, 10);
		assertTrue(buy.isFinishing());
	}
}
