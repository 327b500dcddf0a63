/*
 * Robolectric tests for the news sections, activity sign-up, push notices, the notice-polling
 * service and the date helpers, run against a stub HTTP server whose JSON data each test edits to
 * shape the answers. setUp resets the shared static login and push state and logs the user out.
 * The helpers openSection, rows and drag play the user's path: opening a section from the home
 * tab, reading the list adapter, and pulling to refresh or to load more. Some tests reach inside
 * by reflection, such as the detail screen's handler and the main looper's message queue, and one
 * test swaps the server URL for a local server that answers with empty bodies.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.CommunityAcitivitySignUpActivity;
import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.Home_Info_Show;
import com.mitevia.jzsq.activity.Home_Info_Show1;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.ServiceInfo;
import com.mitevia.jzsq.activity.SettingActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * One day in milliseconds, 86,400,000; the sign-up windows and date checks are built from it.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() {
		StubServer.start();
		// Status 2 lets screens set up normally; the error test briefly uses -1 to mimic a killed
		// process.
		AppStatusManager.getInstance().setAppStatus(2);
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.PushUrl = "";
		StaticBean.ToApp = "";
		StaticBean.IsCompanyMember = false;
		// Starts each test logged out; tests that need a user call login with a non-empty id.
		login("");
		host = new AppHost();
	}

	private static void login(String userId) {
		StaticBean.USERID = userId;
		// An empty id means logged out, and any other id logs in locally without a server call.
		StaticBean.LOGINBOO = !userId.isEmpty();
	}

	/** The user opens a news section from the home tab. */
	private Home openSection(int row) {
		// Each call opens a new home tab, taps the given row and returns the section screen that
		// settles.
		ListView lv = host.start(HomePageActivity.class, null).findViewById(R.id.base_listview);
		lv.performItemClick(null, row, row);
		return (Home) host.settle(3000);
	}

	private static List<HomeBean> rows(Activity home) {
		ListView lv = home.findViewById(R.id.zixun_listview);
		List<HomeBean> l = new ArrayList<>();
		// Yields an empty list while the adapter is not yet set.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) l.add((HomeBean) lv.getAdapter().getItem(i));
		return l;
	}

	/** A finger drag on the pull-to-refresh view: down (dy > 0) refreshes, up (at the list's end) loads more. */
	private void drag(Activity a, int dy) {
		ListView lv = a.findViewById(R.id.zixun_listview);
		// Scrolls to the first row for a pull-down and to the last row for a pull-up, so the
		// gesture begins at the list end it needs.
		lv.setSelection(dy > 0 ? 0 : lv.getCount() - 1);
		host.settle(100);
		View v = a.findViewById(R.id.pulltoreferesh);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves spread dy evenly over time; for example, dy -400 moves in steps of -40 px, 10
		// ms apart, with the up event 200 ms after the down.
		for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Leaves time for the load that the gesture triggered to finish.
		host.settle(3000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean dialogShowing() {
		// False when no dialog was ever shown; the tests use it to check that the loading dialog
		// was dismissed.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void newsListPagesRefreshesAndKeepsReadMarks() {
		// With two items per page the three notices span two pages: a pull-up brings the list to 3
		// rows, a second pull-up reports that all data is loaded, and a pull-down refresh goes
		// back to the first page of 2.
		StubServer.data().addProperty("PageSize", 2);
		Home home = openSection(0);
		assertEquals("通知公告", text(home, R.id.txtname));
		assertEquals(2, rows(home).size());
		assertEquals("端午节放假安排", rows(home).get(0).getHtitle());
		drag(home, -400);
		assertEquals(3, rows(home).size());
		drag(home, -400);
		assertEquals("所有数据已加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(home).size());
		drag(home, 400);
		assertEquals(2, rows(home).size());
		assertFalse(dialogShowing());

		ListView lv = home.findViewById(R.id.zixun_listview);
		lv.performItemClick(null, 1, 1);
		Activity detail = host.settle(500);
		assertTrue(detail instanceof Home_Info_Show);
		assertEquals("关于小区停水的通知", ((HomeBean) detail.getIntent().getSerializableExtra("HomeBean")).getHtitle());
		// Screen 1 is the section list; resuming it redraws the read marks.
		host.screens.get(1).pause().resume();
		assertTrue(rows(home).get(1).isRead());
		assertFalse(rows(home).get(0).isRead());
		// the marks are kept for this list when it is opened again
		Home again = openSection(0);
		assertTrue(rows(again).get(1).isRead());
		assertFalse(rows(again).get(0).isRead());
	}

	@Test
	public void newsListSaysNoNetworkEmptyListAndServerFault() throws Exception {
		// Removes the item at index 9, leaving section 6 with no items to list.
		StubServer.data().getAsJsonArray("news").remove(9); // the only item on sale
		openSection(6);
		assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());

		// A local server on a free port that answers 200 with no body, which exercises the
		// network-error path.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		bad.start();
		try {
			StaticBean.URL = "http://127.0.0.1:" + bad.getAddress().getPort() + "/Service.asmx";
			Home failed = openSection(0);
			assertEquals("网络通信错误", ShadowToast.getTextOfLatestToast());
			assertFalse(dialogShowing());
			// the server is back: a pull-up after the failed first page shows what it loads
			StaticBean.URL = app.getString(R.string.URL);
			StubServer.data().addProperty("PageSize", 2);
			drag(failed, -400);
			// Three notices at two per page leave one item on page 2, so a single row shows the
			// pull-up asked for page 2 even though page 1 failed.
			assertEquals(1, rows(failed).size());
		} finally {
			bad.stop(0);
		}

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both mobile and Wi-Fi as disconnected, so the screen reports that there is no
		// network.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		openSection(0);
		assertEquals("没有连接网络", ShadowToast.getTextOfLatestToast());

		// rebuilt after the process was killed, the screens close without being set up
		AppStatusManager.getInstance().setAppStatus(-1);
		Robolectric.buildActivity(Home.class).create().destroy();
		Robolectric.buildActivity(Home_Info_Show.class).create().destroy();
		AppStatusManager.getInstance().setAppStatus(2);
	}

	/** The detail screen's pending countdown refreshes. */
	private static int timers(Activity d) {
		// Counts the messages with what 102 that are queued for the detail screen's handler,
		// walking the looper's internal message list by reflection.
		Object h = ReflectionHelpers.getField(d, "handler");
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			if (m.getTarget() == h && m.what == 102) n++;
		return n;
	}

	@Test
	public void activityDetailSignsUpAndCountsAfterLogin() {
		List<Object> destroyed = new ArrayList<>();
		// Records each destroyed activity; every lifecycle callback is void, so returning null
		// covers all of them.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, a) -> {
					if (m.getName().equals("onActivityDestroyed")) destroyed.add(a[0]);
					return null;
				}));
		Home home = openSection(1);
		assertEquals("亲子运动会报名", rows(home).get(0).getHtitle());
		((ListView) home.findViewById(R.id.zixun_listview)).performItemClick(null, 0, 0);
		Home_Info_Show detail = (Home_Info_Show) host.settle(3000);
		assertEquals("亲子运动会报名", text(detail, R.id.homeinfotitle));
		assertEquals("2024-05-10 08:00:00", text(detail, R.id.homeinfodate));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.homeinfo)).getLastLoadDataWithBaseURL().data.contains("亲子运动会"));
		assertTrue(text(detail, R.id.tvSignupRemainTime).startsWith("剩余:"));
		assertEquals("2人", text(detail, R.id.tvAlreadySignupNum));

		// logged out: the login prompt, then the count again with the user's state
		detail.findViewById(R.id.laySignUp).performClick();
		Activity prompt = host.settle(300);
		assertTrue(prompt instanceof RegisterDialog);
		prompt.findViewById(R.id.btn_dialog_login).performClick();
		Activity login = host.settle(500);
		assertTrue(login instanceof LoginActivity);
		((TextView) login.findViewById(R.id.edtmail)).setText("zhangsan");
		((TextView) login.findViewById(R.id.edtpwd)).setText("123456");
		login.findViewById(R.id.btnLogin).performClick();
		host.settle(3000);
		assertTrue(login.isFinishing());
		// Screen 2 is the detail; resuming it reloads the sign-up count with the logged-in user's
		// state.
		host.screens.get(2).pause().resume();
		host.settle(3000);

		detail.findViewById(R.id.laySignUp).performClick();
		Activity signup = host.settle(300);
		assertTrue(signup instanceof CommunityAcitivitySignUpActivity);
		assertEquals("还可报名18人", text(signup, R.id.tv_hint_num));
		((TextView) signup.findViewById(R.id.et_num)).setText("19");
		((CommunityAcitivitySignUpActivity) signup).clickSubmit(null);
		// 19 exceeds the 18 places left, so the submit is refused with a toast.
		assertEquals("最多还可报名18人", ShadowToast.getTextOfLatestToast());
		((TextView) signup.findViewById(R.id.et_num)).setText("3");
		((CommunityAcitivitySignUpActivity) signup).clickSubmit(null);
		host.settle(3000);
		assertTrue(signup.isFinishing());
		// Passes the sign-up result back to the detail by hand; the count then goes from 2 to 2 +
		// 3 = 5.
		shadowOf(detail).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), shadowOf(signup).getResultIntent());
		assertEquals("5人", text(detail, R.id.tvAlreadySignupNum));
		assertEquals("已报名", text(detail, R.id.tvIWillSignup));
		detail.findViewById(R.id.laySignUp).performClick();
		assertEquals("您已报名", ShadowToast.getTextOfLatestToast());
		// showing the page closed only its dialog, and one countdown runs until the screen goes
		assertFalse(destroyed.contains(detail));
		assertEquals(1, timers(detail));
		host.screens.get(2).pause().stop().destroy();
		assertEquals(0, timers(detail));
	}

	/**
	 * Opens a detail screen for the given news id, whose sign-up window is given in the server's
	 * date form, then taps sign-up and returns the screen.
	 */
	private Home_Info_Show detail(int newsId, long begin, long end) {
		HomeBean b = new HomeBean();
		b.setContentID(newsId);
		b.setHtitle("活动");
		b.sethIsActivity(true);
		b.sethSignupStartTime("/Date(" + begin + "+0800)/");
		b.sethSignupEndTime("/Date(" + end + "+0800)/");
		Home_Info_Show d = host.start(Home_Info_Show.class, new Intent(app, Home_Info_Show.class).putExtra("HomeBean", b));
		host.settle(3000);
		d.findViewById(R.id.laySignUp).performClick();
		host.settle(200);
		return d;
	}

	@Test
	public void signUpChecksEachRule() {
		long now = System.currentTimeMillis();
		login("1");
		// A window that opens two days from now has not started yet.
		assertEquals("报名还未开始", text(detail(4, now + 2 * DAY, now + 5 * DAY), R.id.tvSignupRemainTime));
		assertEquals("报名还未开始", ShadowToast.getTextOfLatestToast());
		// A window that closed three days ago has ended.
		assertEquals("报名已结束", text(detail(4, now - 9 * DAY, now - 3 * DAY), R.id.tvSignupRemainTime));
		assertEquals("报名已结束", ShadowToast.getTextOfLatestToast());

		JsonObject news4 = StubServer.data().getAsJsonArray("news").get(3).getAsJsonObject();
		// Setting a limit of 2 on this item makes it full.
		news4.addProperty("LimitNumber", 2);
		assertEquals("人数已满", text(detail(4, now - DAY, now + DAY), R.id.tvIWillSignup));
		assertEquals("报名人数已满", ShadowToast.getTextOfLatestToast());

		login("3"); // the company's staff member who signed up already
		assertEquals("已报名", text(detail(4, now - DAY, now + DAY), R.id.tvIWillSignup));
		assertEquals("您已报名", ShadowToast.getTextOfLatestToast());
		// A company member is refused before any of the other sign-up checks.
		StaticBean.IsCompanyMember = true;
		detail(5, now - DAY, now + DAY);
		assertEquals("您不能使用该功能，如有疑问请联系管理员", ShadowToast.getTextOfLatestToast());

		StaticBean.IsCompanyMember = false;
		login("2"); // no client code bound
		detail(5, now - DAY, now + DAY);
		assertEquals("没有进行住户认证", ShadowToast.getTextOfLatestToast());

		login("1");
		Activity signup = host.start(CommunityAcitivitySignUpActivity.class,
				new Intent(app, CommunityAcitivitySignUpActivity.class).putExtra("newsId", 5).putExtra("remianSignupNum", -1));
		assertEquals("报名人数不限", text(signup, R.id.tv_hint_num));
		((CommunityAcitivitySignUpActivity) signup).clickSubmit(null);
		// Submitting with the number left empty is refused.
		assertEquals("请输入报名人数", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushNoticeOpensItsPageAndGoesBackHome() {
		SharedUtil.setIsCommonVersion(app, false);
		String url = StubServer.BASE + "notice/7.html";
		// The notification-opened broadcast carries a JSON extra with the page URL, and it opens
		// the web notice screen.
		app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setClass(app, MyReceiver.class)
				.putExtra("cn.jpush.android.EXTRA", "{\"PushUrl\":\"" + url + "\"}"));
		Activity page = host.until(Home_Info_Show1.class, 20000);
		WebView web = page.findViewById(R.id.info);
		// Polls up to 50 × 200 ms = 10 s for the web view to load the page.
		for (int t = 0; t < 50 && shadowOf(web).getLastLoadedUrl() == null; t++) host.settle(200);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Other links load in the same web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubServer.BASE + "notice/8.html");
		assertEquals(StubServer.BASE + "notice/8.html", shadowOf(web).getLastLoadedUrl());
		// A backHome link starts the standard main screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, StubServer.BASE + "backHome");
		assertEquals(com.mitevia.jzsq.framework.standard.TabMainActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void subscriptionSwitchPollsNoticesAndANotificationOpensItsItem() {
		login("1");
		SettingActivity set = host.start(SettingActivity.class, null);
		// Opening settings while logged in starts the polling service; each switch tap then stops
		// or starts it.
		assertEquals(CountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		set.findViewById(R.id.main_myslipswitch).performClick();
		assertEquals(CountService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		host.start(SettingActivity.class, null).findViewById(R.id.main_myslipswitch).performClick();
		assertEquals(CountService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Adds notice 11, copied from the first notice but with a later date, so the next poll
		// finds it as new.
		JsonObject n = StubServer.data().getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
		n.addProperty("ContentID", 11);
		n.addProperty("Date", "2030-01-02 09:00:00");
		n.addProperty("Title", "新的停电通知");
		StubServer.data().getAsJsonArray("news").add(n);
		CountService.USERID = "1";
		CountService service = Robolectric.setupService(CountService.class);
		service.getMsg();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 40 × 100 ms = 4 s for the notification to appear.
		for (int t = 0; t < 40 && shadowOf(nm).size() == 0; t++) host.settle(100);
		assertEquals(1, shadowOf(nm).size());
		Notification note = shadowOf(nm).getNotification(0);
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		ServiceInfo info = host.start(ServiceInfo.class, open);
		assertEquals("新的停电通知", text(info, R.id.tv_title));
		assertEquals("2030-01-02 09:00:00", text(info, R.id.tv_date));
		// Opening the notice clears its notification.
		host.settle(100);
		assertEquals(0, shadowOf(nm).size());
		// the next poll asks only for notices after the newest one seen
		service.getMsg();
		host.settle(3000);
		assertEquals(0, shadowOf(nm).size());
		// a later poll's notification 0 opens its own notice, not the earlier one
		n = n.deepCopy();
		n.addProperty("ContentID", 12);
		n.addProperty("Date", "2030-01-03 09:00:00");
		n.addProperty("Title", "供暖开始通知");
		StubServer.data().getAsJsonArray("news").add(n);
		service.getMsg();
		for (int t = 0; t < 40 && shadowOf(nm).size() == 0; t++) host.settle(100);
		open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals("供暖开始通知", text(host.start(ServiceInfo.class, open), R.id.tv_title));
		// a stored time without an offset still polls
		app.getSharedPreferences("enddate", Context.MODE_PRIVATE).edit().putString("enddate", "/Date(1893553200000)/").commit();
		service.getMsg();
		host.settle(500);
	}

	@Test
	public void datesParseFromServerForm() throws JSONException {
		long ms = 1715299200000L;
		String net = "/Date(" + ms + "+0800)/";
		// Formats in the local time zone, as the helper does, so the check does not depend on the
		// zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)), DateUtil.getCommonDate(net));
		assertEquals("2024-05-10", DateUtil.getCommonDate("2024-05-10"));
		// The helper returns an empty string for this value and for empty input.
		assertEquals("", DateUtil.getCommonDate("/Date(-621355968000+0800)/"));
		assertEquals("", DateUtil.getCommonDate(""));
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date(ms)), DateUtil.getDateToMonth(net));
		assertEquals("2024-05", DateUtil.getDateToMonth("2024-05"));
		// One day plus one hour plus one minute comes out as 1 day, 1 hour and 1 minute.
		assertEquals("1天1小时1分", DateUtil.getTwoDateMinus(DAY + 3600000 + 60000));
		long now = System.currentTimeMillis();
		assertEquals("剩余:1天2小时0分", DateUtil.getRemainTime("", "/Date(" + (now + 2 * 3600000 + 30000) + "+0800)/"));
		assertEquals("30", DateUtil.getDaysOfMonth("2016-04"));
		// 2016 is a leap year, so February has 29 days.
		assertEquals("29", DateUtil.getDaysOfMonth("2016-02"));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year and February has 28
		// days.
		assertEquals("28", DateUtil.getDaysOfMonth("1900-02"));

		// ActivityEndTime becomes the item's sign-up end time, an item with no date gets an empty
		// date, and null input gives an empty list.
		List<HomeBean> l = HomeUtils.parseNewsList("{\"List\":[{\"Title\":\"T\",\"ContentID\":4,\"IsActivity\":true,"
				+ "\"ActivityEndTime\":\"" + net + "\"},{\"Title\":\"U\"}]}");
		assertEquals(2, l.size());
		assertEquals(4, l.get(0).getContentID());
		assertTrue(l.get(0).ishIsActivity());
		assertEquals(net, l.get(0).gethSignupEndTime());
		assertEquals("", l.get(1).getHdate());
		assertTrue(HomeUtils.parseNewsList(null).isEmpty());
	}
}
