/*
 * Drives the Settings screen under Robolectric against StubServer. It checks the version check and
 * update download, cache clearing, the about and share entries, client-code binding, and the login
 * prompt that logged-out users get. setUp restarts StubServer and resets the static StaticBean
 * fields, because that global state is shared by every activity and would otherwise carry over
 * from one test to the next. Screens are reached as a user would reach them: openSettings starts
 * the My tab and clicks its fourth list row, and tap finds a visible TextView by its exact text
 * and clicks the nearest view up the tree that has a click listener. After each action,
 * host.settle runs the app for the given time, and the Activity it returns is used as the next
 * screen.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.AboutActivity;
import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.Revise_Pwd;
import com.mitevia.jzsq.activity.SettingActivity;
import com.mitevia.jzsq.activity.ShareActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.util.CommonUtils;
import com.sqt.JBactivity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AppHost host;

	@Before
	public void setUp() {
		StubServer.start();
		AppStatusManager.getInstance().setAppStatus(2);
		// Puts the shared static fields back to a logged-out state with no client code, so no test
		// sees flags or counters left by an earlier one.
		StaticBean.URL = app.getString(R.string.URL);
		StaticBean.RETURNS = false;
		StaticBean.ACTNUM = 0;
		StaticBean.FINISH = false;
		StaticBean.LOGINUP = false;
		StaticBean.ClientCode = "";
		login("");
		host = new AppHost();
	}

	/**
	 * USERID and LOGINBOO are always set together, and LOGINBOO is true exactly when the id is
	 * non-empty, so the two never disagree; login("") logs the user out.
	 */
	private static void login(String userId) {
		StaticBean.USERID = userId;
		StaticBean.LOGINBOO = !userId.isEmpty();
	}

	/** The user opens Settings from the My tab. */
	private SettingActivity openSettings() {
		// Position 3 is the fourth row of the My tab's list; no row view is passed, and the id
		// argument is 3 as well.
		ListView lv = host.start(MineActivityStandard.class, null).findViewById(R.id.base_listview);
		lv.performItemClick(null, 3, 3);
		// The cast throws ClassCastException if that row no longer leads to SettingActivity within
		// 300 ms.
		return (SettingActivity) host.settle(300);
	}

	/** Taps the row showing this text (the row itself, or the layout around it that takes the tap). */
	private Activity tap(Activity a, String text, long ms) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		return host.settle(ms);
	}

	private static View find(View v, String text) {
		// Invisible and gone subtrees are skipped whole, so a hidden row never matches; the search
		// is depth-first and returns the first match in child order.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	private static boolean dialogShowing() {
		// The null check covers the case where no dialog has been shown yet in this test.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	private static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void checkForUpdatesOnTheLatestVersion() {
		SettingActivity set = openSettings();
		assertEquals("V1.0", ((TextView) set.findViewById(R.id.tvVersion)).getText().toString());
		// 3000 ms gives the update check time to get the stub server's reply.
		tap(set, "检查更新", 3000);
		assertEquals("此版本为最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
	}

	@Test
	public void newVersionDownloadsAndOffersToInstall() throws Exception {
		// Raising the served Ver to 1.1, above the installed 1.0, makes the check offer an update.
		StubServer.data().getAsJsonObject("Version").addProperty("Ver", "1.1");
		SettingActivity set = openSettings();
		tap(set, "检查更新", 3000);
		AlertDialog ask = alert();
		assertEquals("发现新版本，是否现在更新？", shadowOf(ask).getMessage().toString());
		// An optional update keeps the negative button visible, unlike the mandatory case below.
		assertEquals(View.VISIBLE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls at most 50 times of 200 ms each, so up to 10 s of settle time, until the latest
		// alert carries the download-complete title.
		for (int t = 0; t < 50 && !"下载完成".equals(shadowOf(alert()).getTitle().toString()); t++) host.settle(200);
		AlertDialog install = alert();
		assertEquals("新版本已下载，是否现在安装？", shadowOf(install).getMessage().toString());
		// The saved update.apk under CommonUtils.savePath must hold exactly the bytes the stub
		// server returned.
		assertEquals("stand-in update app-1.0.apk 1.1",
				new String(Files.readAllBytes(new File(CommonUtils.savePath, "update.apk").toPath()), StandardCharsets.UTF_8));
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The install click posts its startActivity to the main looper, so the looper is run
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals("update.apk", view.getData().getLastPathSegment());
	}

	@Test
	public void mandatoryUpdateHasNoLaterAndABadReplyIsReported() {
		StubServer.data().getAsJsonObject("Version").addProperty("Ver", "2.0");
		StubServer.data().getAsJsonObject("Version").addProperty("IsMandatory", true);
		SettingActivity set = openSettings();
		tap(set, "检查更新", 3000);
		assertEquals("发现新版本，需要更新后才能继续使用", shadowOf(alert()).getMessage().toString());
		// A mandatory update hides the negative button and makes the dialog not cancelable, so the
		// user cannot put it off.
		assertEquals(View.GONE, alert().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(alert()).isCancelable());

		// The dialog is closed in code so that the next check starts with no dialog showing.
		alert().dismiss();
		// An empty Ver counts as a bad reply and must end in the error toast with no dialog.
		StubServer.data().getAsJsonObject("Version").addProperty("Ver", "");
		tap(set, "检查更新", 3000);
		assertEquals("检测出错！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());

		// Resetting the toasts makes sure the next assertion cannot pass on the toast left by the
		// previous check.
		ShadowToast.reset();
		// With the server stopped, the failed connection must give the same error toast.
		StubServer.stop();
		tap(set, "检查更新", 3000);
		assertEquals("检测出错！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialogShowing());
	}

	@Test
	public void cleanCacheRemovesTheCacheFolder() throws Exception {
		// A file under savePath/img makes sure the cache folder exists before it is cleared.
		File cached = new File(CommonUtils.savePath, "img/a.png");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] {1, 2, 3});
		SettingActivity set = openSettings();
		tap(set, "清除缓存", 100);
		assertTrue(dialogShowing());
		// The dialog's confirm view is reached through the static field CommonUtils keeps for it.
		CommonUtils.tvConfirm.performClick();
		host.settle(100);
		// The whole savePath folder must be gone, not just the file inside it.
		assertFalse(new File(CommonUtils.savePath).exists());
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndShare() {
		SettingActivity set = openSettings();
		Activity about = tap(set, "关于我们", 300);
		assertTrue(about instanceof AboutActivity);
		assertTrue(AppHost.texts(about).contains("版本号：1.0"));
		assertTrue(AppHost.texts(about).contains(app.getString(R.string.app_name)));

		// Robolectric only records the started intent, so the test starts ShareActivity itself
		// with that intent.
		tap(set, "分享给好友", 0);
		Activity share = host.start(ShareActivity.class, shadowOf(app).getNextStartedActivity());
		// ShareActivity finishes as soon as it has started the chooser.
		assertTrue(share.isFinishing());
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
	}

	@Test
	public void bindClientCodeChecksTheCodeAndBinds() {
		login("2");
		Activity bind = tap(openSettings(), "绑定客户号", 300);
		assertTrue(bind instanceof BindClientCode);
		TextView code = bind.findViewById(R.id.et_code);
		// A five-digit code is rejected at once, before any settle, so the length check happens
		// before any request is sent.
		code.setText("12345");
		((BindClientCode) bind).clickSubmit(null);
		assertEquals("请输入12位客户号", ShadowToast.getTextOfLatestToast());
		// Twelve digits pass the length check, but the server does not know this code, so the
		// screen stays open.
		code.setText("999999999999");
		((BindClientCode) bind).clickSubmit(null);
		host.settle(3000);
		assertEquals("客户号不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
		code.setText("100000000002");
		((BindClientCode) bind).clickSubmit(null);
		host.settle(3000);
		assertTrue(bind.isFinishing());
		assertEquals("100000000002", StaticBean.ClientCode);
		assertEquals("-b&-2-1002-", StaticBean.EKey);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "finishbind".equals(i.getAction())));
		// The bound code must also be stored on the second user record in the stub data.
		assertEquals("100000000002", StubServer.data().getAsJsonArray("users").get(1).getAsJsonObject().get("ClientCode").getAsString());
	}

	@Test
	public void loggedOutEntriesAskForLoginThenContinue() {
		SettingActivity set = openSettings();
		// Each logged-out entry opens the login prompt and sets ACTNUM to its own number (1, 2,
		// 3), which records the screen to continue to after login.
		assertTrue(tap(set, "个人信息", 300) instanceof RegisterDialog);
		assertEquals(1, StaticBean.ACTNUM);
		assertTrue(tap(set, "修改密码", 300) instanceof RegisterDialog);
		assertEquals(2, StaticBean.ACTNUM);
		Activity prompt = tap(set, "绑定客户号", 300);
		assertTrue(prompt instanceof RegisterDialog);
		assertEquals(3, StaticBean.ACTNUM);
		prompt.findViewById(R.id.btn_dialog_login).performClick();
		Activity login = host.settle(500);
		assertTrue(login instanceof LoginActivity);
		((TextView) login.findViewById(R.id.edtmail)).setText("lisi");
		((TextView) login.findViewById(R.id.edtpwd)).setText("654321");
		login.findViewById(R.id.btnLogin).performClick();
		host.settle(3000);
		assertTrue(login.isFinishing());
		// Pausing and resuming Settings, the second screen started, makes it act on ACTNUM 3 and
		// open BindClientCode.
		host.screens.get(1).pause().resume();
		assertTrue(host.settle(300) instanceof BindClientCode);
		assertFalse(StaticBean.RETURNS);

		// logged in, the entries open their screens at once
		assertTrue(tap(set, "个人信息", 300) instanceof Personal2);
		assertTrue(tap(set, "修改密码", 300) instanceof Revise_Pwd);
	}
}
