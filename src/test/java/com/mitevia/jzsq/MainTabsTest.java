/*
 * Robolectric tests that drive the main tab screens of both the standard and the common edition
 * through real clicks, broadcasts and lifecycle calls, against a stub HTTP server. Before each
 * test, setUp resets the shared statics in StaticBean, BaseActivity and LoginActivity, so logins,
 * pending pages and door lists don't carry over from one test to the next. The helpers wrap the
 * recurring steps: logIn types credentials, comeBack brings a screen back to the foreground, next
 * reads the next started intent as a class, and tapEach taps every list row in turn. Each next()
 * or started() call takes one intent off the application's shared started-activity queue.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.*;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.common.FirstActivity;
import com.mitevia.jzsq.framework.standard.HomePageActivity;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.YesNoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

/** Main tabs of both editions (issue 4): tab entries, login gating, the shop and one-touch buttons, restart. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Tracks the screens the test opens; its screens list holds their controllers, which
	 * controllerOf searches by identity.
	 */
	private AppHost host;
	private Context app;

	@Before
	public void setUp() {
		// The stub server must be up before any screen issues a request against the URLs set
		// below.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		host = new AppHost();
		// Marks the app as running normally; the restart test sets -1 instead, which makes screens
		// finish and route back through the splash.
		AppStatusManager.getInstance().setAppStatus(2);
		// The standard edition is the default here; the common-edition tests switch it on
		// themselves.
		SharedUtil.setIsCommonVersion(app, false);
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.baseurl1 = app.getString(R.string.baseurl);
		// User id "0" together with LOGINBOO false is the logged-out state that the login-gating
		// tests start from.
		StaticBean.USERID = "0";
		StaticBean.LOGINBOO = false;
		StaticBean.ClientCode = "";
		StaticBean.EKey = "-b&-0-0-";
		// The one-touch door test waits for the login to refill this list, so it must start empty.
		StaticBean.bleInfoList.clear();
		StaticBean.FINISH = StaticBean.LOGINUP = StaticBean.RETURNS = false;
		StaticBean.PushUrl = "";
		StaticBean.ToApp = "";
		StaticBean.isBluetoothServiceRegistered = false;
		// With no page named, a screen that resumes has no pending page to jump to.
		BaseActivity.backToWhichPage = null;
		// The restart test sets 0 to model a new process; 1 stands for a process that already went
		// through login.
		LoginActivity.logins = 1;
		// The task's top screen, which the door helper reads on each broadcast it gets.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, LoginActivity.class);
		// The shadow ActivityManager now reports a single task whose top activity is the login
		// screen.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Logs in on the login screen, which then opens the standard main screen. */
	private TabMainActivity logIn(String name, String pwd) {
		// The main screen is opened by the login itself, so the helper waits for it instead of
		// starting it.
		LoginActivity a = host.start(LoginActivity.class, null);
		type(a, R.id.edtmail, name);
		type(a, R.id.edtpwd, pwd);
		a.findViewById(R.id.btnLogin).performClick();
		return (TabMainActivity) host.until(TabMainActivity.class, 8000);
	}

	private ActivityController<?> controllerOf(Activity a) {
		// Returns null for a screen that was not opened through the host, and comeBack would then
		// throw a NullPointerException.
		for (ActivityController<?> c : host.screens) if (c.get() == a) return c;
		return null;
	}

	/** The user comes back to the main screen from another screen. */
	private void comeBack(Activity a) {
		// The full stop-and-restart sequence is what reaches onRestart and onResume, where the
		// tabs check the login state and any pending page again.
		controllerOf(a).pause().stop().restart().start().resume();
	}

	private static Intent started() {
		// Returns null once the queue is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private Class<?> next() {
		Intent i = started();
		// Yields null both for an empty queue and for intents that carry only an action, such as a
		// dial or an enable-Bluetooth request; tests check those with started().
		return i == null || i.getComponent() == null ? null : classOf(i);
	}

	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A started class that cannot be loaded fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	/**
	 * Records, for each row index, the screen that tapping the row opened, or null when it opened
	 * nothing. Each row consumes exactly one intent, so a row that started two screens would shift
	 * every later entry.
	 */
	private Class<?>[] tapEach(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.base_listview);
		Class<?>[] out = new Class<?>[lv.getCount()];
		for (int i = 0; i < out.length; i++) {
			lv.performItemClick(null, i, i);
			out[i] = next();
		}
		return out;
	}

	@Test
	public void standardTabsOpenTheirScreens() {
		logIn("zhangsan", "123456");
		HomePageActivity home = host.start(HomePageActivity.class, null);
		((ListView) home.findViewById(R.id.base_listview)).performItemClick(null, 1, 1);
		Home news = (Home) host.settle(2500);
		assertEquals(Home.SHEQU_HUODONG, news.getIntent().getStringExtra("type"));
		assertTrue(AppHost.texts(news).toString(), AppHost.texts(news).toString().contains("亲子运动会报名"));

		ServiceActivity service = host.start(ServiceActivity.class, null);
		// Expected order of the five service rows, from first to last.
		assertArrayEquals(new Class<?>[] { OpenDoorActivity.class, PrepayPropertyFeeActivity.class, Arrearage_Quiry.class,
				Park.class, PaymentBillActivity.class }, tapEach(service));

		MineActivityStandard mine = host.start(MineActivityStandard.class, null);
		// The customer number is only shown after the login above.
		assertTrue(AppHost.texts(mine).toString().contains("客户号：100000000001"));
		assertArrayEquals(new Class<?>[] { PaymentBillActivity.class, Personal2.class, BindClientCode.class,
				SettingActivity.class }, tapEach(mine));
	}

	@Test
	public void loggedOutUserRegistersLogsInAndLandsOnTheChosenTab() {
		TabMainActivity tabs = host.start(TabMainActivity.class, null);
		RadioButton my = (RadioButton) tabs.findViewById(R.id.radio_button4);
		// While logged out, tapping My shows the register prompt; the radio stays unchecked and
		// the tab stays on Home.
		my.performClick();
		RegisterDialog prompt = (RegisterDialog) host.settle(200);
		assertFalse(my.isChecked());
		assertEquals(TabMainActivity.TAB_HOME, TabMainActivity.mth.getCurrentTabTag());
		prompt.findViewById(R.id.btn_dialog_register).performClick();
		RegisterActivity reg = (RegisterActivity) host.settle(200);
		type(reg, R.id.et_name, "zhaoliu");
		type(reg, R.id.et_pwd, "pw6");
		type(reg, R.id.et_phone, "13900000006");
		// Calls the click handler directly, passing a null view.
		reg.clickSubmit(null);
		LoginActivity login = (LoginActivity) host.until(LoginActivity.class, 3000);
		// No text is typed into the login screen, so the test relies on the registration having
		// filled in the new account's credentials.
		login.findViewById(R.id.btnLogin).performClick();
		host.settle(3000);
		assertTrue(login.isFinishing());
		assertTrue(CommonUtils.isLogin());

		// Coming back, the tab the user asked for before logging in is selected, and the new user,
		// who has no client code, is asked to bind one.
		comeBack(tabs);
		assertTrue(my.isChecked());
		assertEquals(TabMainActivity.TAB_MY, TabMainActivity.mth.getCurrentTabTag());
		YesNoDialog bind = (YesNoDialog) ShadowDialog.getLatestDialog();
		assertTrue(bind.isShowing());
		bind.findViewById(R.id.v_btn_yes).performClick();
		assertEquals(BindClientCode.class, next());
		// Returning from the bind screen must not show the same dialog again.
		comeBack(tabs);
		assertSame(bind, ShadowDialog.getLatestDialog());
		assertFalse(bind.isShowing());
	}

	@Test
	public void loginGatesServiceMyAndTheOneTouchButton() {
		TabMainActivity tabs = host.start(TabMainActivity.class, null);
		tabs.findViewById(R.id.radio_button1).performClick();
		assertEquals(RegisterDialog.class, next());
		tabs.sendBroadcast(new Intent("tab_wode"));
		// The broadcast is only delivered once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegisterDialog.class, next());
		tabs.findViewById(R.id.ll_menu1).performClick();
		assertEquals(RegisterDialog.class, next());
		// The prompt cancelled: a logged-out user lands on Home, whatever was asked for.
		comeBack(tabs);
		assertTrue(((RadioButton) tabs.findViewById(R.id.radio_button0)).isChecked());
		assertEquals(TabMainActivity.TAB_HOME, TabMainActivity.mth.getCurrentTabTag());

		// Logs in by setting the statics directly, so no server call is made; from now on the tabs
		// switch without any prompt.
		StaticBean.USERID = "1";
		StaticBean.LOGINBOO = true;
		tabs.findViewById(R.id.radio_button1).performClick();
		assertNull(next());
		assertEquals(TabMainActivity.TAB_SERVICE, TabMainActivity.mth.getCurrentTabTag());
		tabs.sendBroadcast(new Intent("tab_wode"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TabMainActivity.TAB_MY, TabMainActivity.mth.getCurrentTabTag());
	}

	@Test
	public void surroundingButtonOpensTheShop() {
		TabMainActivity tabs = host.start(TabMainActivity.class, null);
		RadioButton around = (RadioButton) tabs.findViewById(R.id.radio_button3);
		// This radio starts the shop screen rather than switching tab, so it stays unchecked.
		around.performClick();
		assertFalse(around.isChecked());
		Buy shop = (Buy) host.settle(1000);
		assertEquals("home_index", shop.getIntent().getStringExtra("loadType"));
	}

	/** Stores new one-touch codes as the splash does (AppController); the main screen redraws (each step here changes it). */
	private Object oneTouch(TabMainActivity tabs, String codes) {
		// Changes the first community's menu codes in the stub data, the same data the menu reload
		// reads.
		JsonObject c = StubServer.data().getAsJsonArray("communities").get(0).getAsJsonObject();
		c.getAsJsonObject("Menus").addProperty("OneTouchMenu", codes);
		View button = tabs.findViewById(R.id.ll_menu1);
		Object before = button.getTag();
		AppController.initCommonMenuList(tabs);
		// Polls up to 100 × 50 ms = 5 s until the stored codes match and the button's tag has
		// changed; if a step left the tag unchanged, the wait would run the full time. The "?"
		// default can never equal a code list, so an unwritten preference keeps the loop waiting.
		for (int i = 0; i < 100 && (!codes.equals(SharedUtil.getSharedOneTouchMenu(app, "?")) || before.equals(button.getTag())); i++)
			host.settle(50);
		return button.getTag();
	}

	@Test
	public void oneTouchButtonFollowsTheStoredMenuCodes() {
		TabMainActivity tabs = logIn("zhangsan", "123456");
		host.start(HomePageActivity.class, null); // the home tab, which answers the call-the-office button
		View button = tabs.findViewById(R.id.ll_menu1);
		assertEquals("jtcf", oneTouch(tabs, "22,20,04")); // 04 first, then 20, then 22
		button.performClick();
		assertEquals(PayParkFeeActivity.class, next());
		// With 04 removed, code 20 takes over the button.
		assertEquals("km", oneTouch(tabs, "22,20"));
		// Waits up to 40 × 50 ms = 2 s for the door list that the login fetches.
		for (int i = 0; i < 40 && StaticBean.bleInfoList.isEmpty(); i++) host.settle(50); // the login fetches the doors
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		button.performClick();
		// The enable request is read from the activity's own queue, not the application's.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(tabs).getNextStartedActivity().getAction());
		StaticBean.bleInfoList.clear();
		button.performClick();
		// Bluetooth is still off at this point, so this toast shows that the empty-door-list check
		// runs before the Bluetooth check.
		assertEquals("您没有开门权限，如有疑问请联系管理处", ShadowToast.getTextOfLatestToast());
		assertEquals("hjwy", oneTouch(tabs, "22"));
		button.performClick();
		// The dial intent is posted to the main looper, so it only appears after idling.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26000001", dial.getDataString());
		// Codes 01 and 02 leave the button with an empty tag; tapping it then starts nothing and
		// shows no toast.
		assertEquals("", oneTouch(tabs, "01,02"));
		ShadowToast.reset();
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void aRestartedProcessGoesBackThroughTheSplash() {
		LoginActivity.logins = 0; // a new process
		// Logins 0 and status -1 together model a restarted process.
		AppStatusManager.getInstance().setAppStatus(-1);
		ServiceActivity service = host.start(ServiceActivity.class, null);
		assertTrue(service.isFinishing());
		Intent main = started();
		assertEquals(TabMainActivity.class, classOf(main));
		assertEquals(1, main.getIntExtra("key_home_action", 0));
		// The main screen opened with key_home_action 1 finishes at once and starts the splash.
		TabMainActivity dead = host.start(TabMainActivity.class, main);
		assertTrue(dead.isFinishing());
		// Peeks rather than takes, so the intent stays on the queue.
		assertEquals(SplashActivity.class,
				classOf(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()));
		// The splash sets the status, so the screens come up again.
		host.settle(50);
		// Waits up to 15 s for a fresh main screen once the splash has restored the status.
		TabMainActivity tabs = (TabMainActivity) host.until(TabMainActivity.class, 15000);
		assertNotSame(dead, tabs);
		assertFalse(tabs.isFinishing());
		// The main screen still alive (singleTask) gets the same intent and restarts likewise.
		controllerOf(tabs).newIntent(new Intent(app, TabMainActivity.class));
		// An intent without key_home_action leaves the running screen alone.
		assertNull(next());
		controllerOf(tabs).newIntent(new Intent().putExtra("key_home_action", 1));
		assertEquals(SplashActivity.class, next());
		assertTrue(tabs.isFinishing());

		SharedUtil.setIsCommonVersion(app, true);
		AppStatusManager.getInstance().setAppStatus(-1);
		Robolectric.buildActivity(FirstActivity.class).create(); // finished in onCreate: Android runs no more of it
		// In the common edition under status -1, FirstActivity goes straight to the common main
		// screen.
		assertEquals(com.mitevia.jzsq.framework.common.TabMainActivity.class, next());
	}

	@Test
	public void commonEditionShowsTheIntroOnTheFirstRunOnly() {
		host.start(com.mitevia.jzsq.framework.common.SplashActivity.class, null);
		Activity intro = host.until(com.mitevia.jzsq.framework.common.FirstInActivity.class, 5000);
		assertTrue(SharedUtil.getIsCommonVersion(app, false));
		((ViewGroup) intro.findViewById(R.id.page)).getChildAt(0).performClick();
		assertTrue(intro.isFinishing());
		assertTrue(host.settle(200) instanceof com.mitevia.jzsq.framework.common.TabMainActivity);
		host.start(com.mitevia.jzsq.framework.common.SplashActivity.class, null);
		assertTrue(host.settle(2500) instanceof com.mitevia.jzsq.framework.common.TabMainActivity);
		// Any intro screen the host holds must be the first one, which shows that the second
		// splash run created none.
		for (ActivityController<?> c : host.screens)
			if (c.get() instanceof com.mitevia.jzsq.framework.common.FirstInActivity) assertSame(intro, c.get());
	}

	@Test
	public void commonHomeTabShowsBannersNoticesAndAsksAGuestForACommunity() {
		SharedUtil.setIsCommonVersion(app, true);
		FirstActivity home = host.start(FirstActivity.class, null);
		// A guest with no community set is sent to the community picker.
		CommunityChangeActivity pick = (CommunityChangeActivity) host.settle(3000);
		assertEquals(3, ((ViewPager) home.findViewById(R.id.vp_ad)).getAdapter().getCount());
		LinearLayout notices = (LinearLayout) home.findViewById(R.id.cu_inform_list);
		assertEquals(1, notices.getChildCount());
		assertTrue(AppHost.texts(home).contains("【通知公告】端午节放假安排"));
		ListView lv = (ListView) pick.findViewById(R.id.base_listview);
		assertEquals(2, lv.getCount());
		// Row 1 of the picker is the community with id 2; choosing it sets that as the default and
		// returns RESULT_OK.
		lv.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(2, CommonUtils.getDefaultCommunityId(app));
		assertEquals("阳光新城", CommonUtils.getDefaultCommunity(app).getName());
		notices.getChildAt(0).performClick();
		Intent open = started();
		assertEquals(Home.class, classOf(open));
		assertEquals(Home.TONGZHI_GONGGAO, open.getStringExtra("type"));
		// With a community now set, opening the home tab again starts no picker.
		host.start(FirstActivity.class, null);
		assertNull(next()); // a community is set: no more asking
	}

	@Test
	public void commonTabsGateByLoginAndReturnToTheNamedPage() {
		SharedUtil.setIsCommonVersion(app, true);
		com.mitevia.jzsq.framework.common.TabMainActivity tabs = host.start(com.mitevia.jzsq.framework.common.TabMainActivity.class, null);
		RadioButton home = (RadioButton) tabs.findViewById(R.id.rb_home), my = (RadioButton) tabs.findViewById(R.id.rb_my);
		// The same login gate as in the standard edition: a prompt is shown and the Home radio
		// stays checked.
		my.performClick();
		assertEquals(RegisterDialog.class, next());
		assertTrue(home.isChecked());
		assertFalse(my.isChecked());
		assertEquals("HOME_PAGE", tabs.getTabHost().getCurrentTabTag());
		StaticBean.USERID = "1";
		StaticBean.LOGINBOO = true;
		my.performClick();
		assertNull(next());
		assertEquals("MY", tabs.getTabHost().getCurrentTabTag());
		// On resume, a named page selects its tab and the name is then cleared.
		BaseActivity.backToWhichPage = "home_page";
		comeBack(tabs);
		assertEquals("HOME_PAGE", tabs.getTabHost().getCurrentTabTag());
		assertTrue(home.isChecked());
		assertNull(BaseActivity.backToWhichPage);
		BaseActivity.backToWhichPage = "shopping";
		comeBack(tabs);
		assertNull(BaseActivity.backToWhichPage);
		tabs.findViewById(R.id.rb_shop).performClick();
		// Two shop intents are queued: one started when the screen came back with "shopping"
		// named, and one started by the tap.
		for (int i = 0; i < 2; i++) {
			Intent shop = started();
			assertEquals(Buy.class, classOf(shop));
			assertEquals("home_index", shop.getStringExtra("loadType"));
		}
	}
}
