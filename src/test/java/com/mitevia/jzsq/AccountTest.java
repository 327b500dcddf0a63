/*
 * Robolectric tests of the start and account screens against a local StubServer. They cover the
 * splash version check and remembered logins, push routing, the first-run intro, account and
 * client-code login, registration, password retrieval and change, personal info, and logout. Each
 * test starts the stub and resets the static StaticBean fields, because those statics outlive one
 * test while the application is rebuilt. Results are read from StaticBean, the remembered-login
 * preferences, the stub's data, toasts and the latest dialog.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitevia.jzsq.activity.*;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.FirstInActivity;
import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.SharedUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.YesNoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Start and account jobs (issue 3): splash, login, register, passwords, personal info, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private AppHost host;
	private Context app;

	@Before
	public void setUp() {
		// The stub must be up before any screen calls the server; tests that need a dead server
		// stop it themselves.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		host = new AppHost();
		AppStatusManager.getInstance().setAppStatus(2);
		SharedUtil.setIsCommonVersion(app, false);
		// Points StaticBean.URL back at the URL string resource, undoing any change an earlier
		// test left.
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.USERID = "";
		StaticBean.LOGINBOO = false;
		StaticBean.ClientCode = "";
		StaticBean.FINISH = StaticBean.LOGINUP = StaticBean.RETURNS = false;
		StaticBean.ACTNUM = 0;
		StaticBean.NUM = 0;
		StaticBean.PushUrl = "";
		StaticBean.ToApp = "";
		StaticBean.isBluetoothServiceRegistered = false; // this test's application has no door receiver yet
		LoginActivity.logins = 1; // opened by hand, as RegisterDialog / logout do
	}

	@After
	public void closeNotice() {
		CommonUtils.dismissInfoNoticeDialog(); // a static dialog; the next test has a new application
	}

	/**
	 * The preferences in which login keeps the remember flag, account name, password, client code
	 * and login type, as the tests read them.
	 */
	private SharedPreferences remembered() {
		return app.getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Opens a fresh login screen in account mode and presses login with both fields filled; the
	 * caller checks what follows.
	 */
	private LoginActivity login(String name, String pwd) {
		LoginActivity a = host.start(LoginActivity.class, null);
		type(a, R.id.edtmail, name);
		type(a, R.id.edtpwd, pwd);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	/**
	 * Returns the first stub user record whose field equals the value, or null when none does.
	 */
	private JsonObject user(String key, String value) {
		for (JsonElement e : StubServer.data().getAsJsonArray("users"))
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
		return null;
	}

	/**
	 * Checks only the most recent dialog, so an earlier dialog that is still open goes unseen.
	 */
	private static boolean dialogShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	@Test
	public void splashChecksVersionAndLogsInWithRememberedAccount() {
		// Raising the stub's version makes the splash report an upgrade, and the remembered
		// account with login type 2 then logs in without the form.
		StubServer.data().getAsJsonObject("Version").addProperty("Ver", "2.0");
		remembered().edit().putBoolean("isrmb", true).putString("name", "zhangsan").putString("pass", "123456")
				.putInt("logintype", 2).commit();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(TabMainActivity.class, 15000) instanceof TabMainActivity);
		assertEquals("1", StaticBean.USERID);
		assertEquals("100000000001", StaticBean.ClientCode);
		assertTrue(StaticBean.NeedUpgrade);
		assertTrue(StaticBean.UPDATEURL.endsWith("download/app-1.0.apk"));
	}

	@Test
	public void splashLogsInWithRememberedClientCode() {
		// Login type 3 logs in with the remembered client code instead of a name and password.
		remembered().edit().putBoolean("isrmb", true).putString("customenum", "200000000001").putInt("logintype", 3).commit();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(TabMainActivity.class, 15000) instanceof TabMainActivity);
		assertEquals("3", StaticBean.USERID);
		assertEquals("-b&-1-2001-", StaticBean.EKey);
	}

	@Test
	public void rejectedRememberedLoginEndsOnTheLoginScreen() {
		// Zero marks the login screen's first opening. The wrong remembered password must leave
		// the user on that screen with no session.
		LoginActivity.logins = 0;
		remembered().edit().putBoolean("isrmb", true).putString("name", "zhangsan").putString("pass", "old")
				.putInt("logintype", 2).commit();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(LoginActivity.class, 15000) instanceof LoginActivity);
		host.settle(3000);
		assertTrue(host.current() instanceof LoginActivity);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", StaticBean.USERID);
	}

	@Test
	public void failedRememberedLoginGoesOnToTheLoginScreen() {
		StubServer.data().remove("users"); // the server answers the login with an error
		remembered().edit().putBoolean("isrmb", true).putString("name", "zhangsan").putString("pass", "123456")
				.putInt("logintype", 2).commit();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(LoginActivity.class, 15000) instanceof LoginActivity);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		// The same server error for a remembered client code also ends on the login screen.
		remembered().edit().putString("customenum", "200000000001").putInt("logintype", 3).commit();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(LoginActivity.class, 15000) instanceof LoginActivity);
	}

	@Test
	public void failedVersionCheckGoesOnAfterTheNotice() {
		// With the stub down the version check fails, and its notice must be confirmed before the
		// start goes on to the tabs.
		StubServer.stop();
		host.start(SplashActivity.class, null);
		host.settle(3000);
		assertEquals("网络通信异常，请稍后再试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
		CommonUtils.tvConfirm.performClick();
		assertTrue(host.until(TabMainActivity.class, 5000) instanceof TabMainActivity);
	}

	@Test
	public void loginScreenLogsInWithRememberedClientCodeOnItsFirstOpening() {
		// On its first opening, the login screen itself uses the remembered client code.
		LoginActivity.logins = 0;
		remembered().edit().putBoolean("isrmb", true).putString("customenum", "100000000001").putInt("logintype", 3).commit();
		host.start(LoginActivity.class, null);
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		assertEquals("1", StaticBean.USERID);
	}

	@Test
	public void pushRoutesTheStartToItsScreen() {
		// The same intent is reused, and each putExtra replaces the extra, so the three calls
		// route by an app key, then a page address, then another app key.
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.putExtra("cn.jpush.android.EXTRA", "{\"ToApp\":\"tck\"}");
		new MyReceiver().onReceive(app, push);
		assertTrue(host.until(Park.class, 15000) instanceof Park);
		new MyReceiver().onReceive(app, push.putExtra("cn.jpush.android.EXTRA", "{\"PushUrl\":\"" + StubServer.BASE + "index.html\"}"));
		assertTrue(host.until(Home_Info_Show1.class, 15000) instanceof Home_Info_Show1);
		new MyReceiver().onReceive(app, push.putExtra("cn.jpush.android.EXTRA", "{\"ToApp\":\"yj\"}"));
		assertTrue(host.until(PrepayPropertyFeeActivity.class, 15000) instanceof PrepayPropertyFeeActivity);
	}

	@Test
	public void introShowsOnceOnTheFirstRunOfANewVersion() {
		// An older stored version brings up the intro. After it is clicked through, a second start
		// goes straight to the tabs, and counting over every opened screen shows only one intro.
		SharedUtil.setSharedCurrentVersion(app, "0.9");
		host.start(SplashActivity.class, null);
		Activity intro = host.settle(500);
		assertTrue(intro instanceof FirstInActivity);
		((ViewGroup) intro.findViewById(R.id.page)).getChildAt(0).performClick();
		assertTrue(host.settle(500) instanceof TabMainActivity);
		host.start(SplashActivity.class, null);
		assertTrue(host.until(TabMainActivity.class, 10000) instanceof TabMainActivity);
		int intros = 0;
		for (ActivityController<?> c : host.screens) if (c.get() instanceof FirstInActivity) intros++;
		assertEquals(1, intros);
	}

	@Test
	public void accountLoginRemembersAndBroadcasts() {
		login("zhangsan", "123456");
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		assertEquals("1", StaticBean.USERID);
		assertTrue(remembered().getBoolean("isrmb", false));
		assertEquals("123456", remembered().getString("pass", null));
		assertEquals(2, remembered().getInt("logintype", 0));
		boolean sent = false;
		// Any recorded broadcast with that action counts.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) sent |= "login_success".equals(i.getAction());
		assertTrue(sent);
	}

	@Test
	public void loginWithoutRememberingKeepsNoPassword() {
		LoginActivity a = host.start(LoginActivity.class, null);
		// One call turns remembering off, so neither the flag nor the password may be kept.
		a.clickRemAcc(null);
		type(a, R.id.edtmail, "zhangsan");
		type(a, R.id.edtpwd, "123456");
		a.findViewById(R.id.btnLogin).performClick();
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		assertFalse(remembered().getBoolean("isrmb", true));
		assertNull(remembered().getString("pass", null));
	}

	@Test
	public void clientCodeLoginGroupsDigitsAndRemembersTheCode() {
		LoginActivity a = host.start(LoginActivity.class, null);
		a.findViewById(R.id.txt_change).performClick();
		assertEquals("账号登录", ((TextView) a.findViewById(R.id.txt_change)).getText().toString());
		type(a, R.id.et_customnum, "100000000001");
		// Twelve digits come back grouped in fours, yet the remembered code has no spaces.
		assertEquals("1000 0000 0001", ((EditText) a.findViewById(R.id.et_customnum)).getText().toString());
		a.findViewById(R.id.btnLogin).performClick();
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		assertEquals("1", StaticBean.USERID);
		assertEquals("100000000001", remembered().getString("customenum", null));
		assertEquals(3, remembered().getInt("logintype", 0));
	}

	@Test
	public void loginChecksItsFields() {
		// Each step changes one field and checks the toast: an empty account field, an empty
		// client code, a seven-digit code, then a wrong password answered by the server. After the
		// last one the progress dialog must be gone and the same screen must remain.
		LoginActivity a = login("", "123456");
		host.settle(100);
		assertEquals("账号、密码不能为空！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.txt_change).performClick();
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(100);
		assertEquals("客户号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_customnum, "1000000");
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(100);
		assertEquals("您输入的客户号长度不规范", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.txt_change).performClick();
		type(a, R.id.edtpwd, "wrong");
		type(a, R.id.edtmail, "zhangsan");
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(2000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
		assertSame(a, host.current());
		// Marks every network as disconnected, so the next press shows the not-connected notice
		// instead of calling the server.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) shadowOf(cm).setNetworkInfo(n.getType(), ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, n.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
		a.findViewById(R.id.btnLogin).performClick();
		assertTrue(dialogShowing());
		assertEquals(IConstant.String_Not_Connect_Network + "，请检查网络设置", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
	}

	@Test
	public void unreachableServerClosesTheLoginDialog() {
		// With the server down, both login modes must dismiss their progress dialog and leave no
		// session.
		StubServer.stop();
		LoginActivity a = login("zhangsan", "123456");
		host.settle(3000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertFalse(dialogShowing());
		assertSame(a, host.current());
		assertEquals("", StaticBean.USERID);
		assertEquals("网络通信错误", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.txt_change).performClick();
		type(a, R.id.et_customnum, "100000000001");
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(3000);
		assertFalse(dialogShowing());
	}

	@Test
	public void loginAskedForBySettingsReturnsToPersonalInfo() {
		// Settings is built outside the helper. Asking for personal info with no login opens the
		// register prompt, whose login button leads to the form.
		ActivityController<SettingActivity> set = org.robolectric.Robolectric.buildActivity(SettingActivity.class).setup();
		set.get().getPersonal(null);
		RegisterDialog prompt = (RegisterDialog) host.settle(200);
		prompt.findViewById(R.id.btn_dialog_login).performClick();
		LoginActivity a = (LoginActivity) host.settle(200);
		type(a, R.id.edtmail, "zhangsan");
		type(a, R.id.edtpwd, "123456");
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(3000);
		// A login asked for this way finishes, sets RETURNS and opens no tab screen; resuming
		// settings then opens Personal2 with the stored phone.
		assertTrue(a.isFinishing());
		assertTrue(StaticBean.RETURNS);
		for (ActivityController<?> c : host.screens) assertFalse(c.get() instanceof TabMainActivity);
		set.pause().resume();
		Personal2 p = (Personal2) host.settle(200);
		assertEquals("13800000001", ((EditText) p.findViewById(R.id.et_phone)).getText().toString());
		type(p, R.id.et_name, "张先生");
		p.clickSubmit(null);
		host.settle(2000);
		assertTrue(p.isFinishing());
		assertEquals("张先生", StaticBean.NAME);
		// The new name must reach both the static session and the stub's user record.
		assertEquals("张先生", user("UserId", "1").get("CustomerName").getAsString());
	}

	@Test
	public void newClientCodeCustomerImprovesTheAccount() {
		LoginActivity a = host.start(LoginActivity.class, null);
		a.findViewById(R.id.txt_change).performClick();
		// For this code, login shows an offer dialog whose positive button leads to
		// ImproveAccount. After submit, the stub user record with the new name must carry the
		// code.
		type(a, R.id.et_customnum, "100000000002");
		a.findViewById(R.id.btnLogin).performClick();
		host.settle(2000);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ImproveAccount im = (ImproveAccount) host.settle(200);
		type(im, R.id.et_name, "lisi2");
		type(im, R.id.et_pwd, "abc123");
		im.clickSubmit(null);
		assertTrue(host.settle(2000) instanceof TabMainActivity);
		assertEquals("100000000002", user("UserName", "lisi2").get("ClientCode").getAsString());
	}

	@Test
	public void registeringLeadsToLoginThenTheBindPrompt() {
		LoginActivity a = host.start(LoginActivity.class, null);
		a.clickRegister(null);
		RegisterActivity r = (RegisterActivity) host.settle(200);
		type(r, R.id.et_name, "wangwu");
		type(r, R.id.et_pwd, "pw1");
		// A missing phone is refused with a toast. With the phone filled in, the register screen
		// returns to a new login screen with the name already entered.
		r.clickSubmit(null);
		assertEquals("请填写用户名、密码和手机号码", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_phone, "13900000009");
		r.clickSubmit(null);
		LoginActivity back = (LoginActivity) host.until(LoginActivity.class, 3000);
		assertNotSame(a, back);
		assertEquals("wangwu", ((EditText) back.findViewById(R.id.edtmail)).getText().toString());
		back.findViewById(R.id.btnLogin).performClick();
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		ActivityController<?> tabs = host.screens.get(host.screens.size() - 1);
		// Cycling the tab screen through stop and restart shows the bind prompt, and the
		// after-register flag is cleared.
		tabs.pause().stop().restart().start().resume();
		assertTrue(ShadowDialog.getLatestDialog() instanceof YesNoDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(SharedUtil.getAfterRegister(app, false));
	}

	@Test
	public void retrievePasswordNeedsTheRegisteredPhone() {
		LoginActivity a = host.start(LoginActivity.class, null);
		a.clickForgetpwd(null);
		Retrieve_Pwd r = (Retrieve_Pwd) host.settle(200);
		// The first phone does not match the user, so the screen stays open. The matching phone
		// finishes it, and the new password then logs in as user 2.
		type(r, R.id.et_name, "lisi");
		type(r, R.id.et_phone, "13800000001");
		type(r, R.id.et_pwd, "newpw");
		r.clickSubmit(null);
		host.settle(1500);
		assertEquals("用户名与手机号不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(r.isFinishing());
		type(r, R.id.et_phone, "13800000002");
		r.clickSubmit(null);
		host.settle(1500);
		assertTrue(r.isFinishing());
		login("lisi", "newpw");
		assertTrue(host.until(TabMainActivity.class, 8000) instanceof TabMainActivity);
		assertEquals("2", StaticBean.USERID);
	}

	@Test
	public void revisePasswordChecksTheOldOneAndKeepsTheRememberedOne() {
		login("zhangsan", "123456");
		host.until(TabMainActivity.class, 8000);
		SettingActivity set = host.start(SettingActivity.class, null);
		set.clickRevisePwd(null);
		Revise_Pwd r = (Revise_Pwd) host.settle(200);
		// A wrong old password is refused. The right one finishes the screen and updates both the
		// remembered password and the stub's password.
		type(r, R.id.et_old_pwd, "111111");
		type(r, R.id.et_pwd, "654321");
		r.clickSubmit(null);
		host.settle(1500);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(r, R.id.et_old_pwd, "123456");
		r.clickSubmit(null);
		host.settle(1500);
		assertTrue(r.isFinishing());
		assertEquals("654321", remembered().getString("pass", null));
		assertEquals("654321", user("UserId", "1").get("Password").getAsString());
	}

	@Test
	public void logoutClearsTheSessionAndOpensTheLoginForm() {
		login("zhangsan", "123456");
		host.until(TabMainActivity.class, 8000);
		int before = LoginActivity.logins;
		SettingActivity set = host.start(SettingActivity.class, null);
		// Confirming the notice finishes settings and opens the login form once more, as
		// LoginActivity.logins counts. The session and remembered password are cleared, while the
		// account name stays filled in.
		set.clickExit(null);
		CommonUtils.tvConfirm.performClick();
		LoginActivity back = (LoginActivity) host.settle(1500);
		assertTrue(set.isFinishing());
		assertEquals(before + 1, LoginActivity.logins);
		assertEquals("", StaticBean.USERID);
		assertFalse(StaticBean.LOGINBOO);
		assertFalse(remembered().getBoolean("isrmb", true));
		assertNull(remembered().getString("pass", null));
		assertFalse(back.isFinishing());
		assertEquals("zhangsan", ((EditText) back.findViewById(R.id.edtmail)).getText().toString());
		assertEquals("", ((EditText) back.findViewById(R.id.edtpwd)).getText().toString());
	}
}
