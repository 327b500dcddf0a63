package com.mitevia.jzsq;

import android.app.Activity;
import android.view.ViewGroup;

import com.sqt.JBactivity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The start command (README): starts one edition's splash under Robolectric with the server
 *  stand-in, follows the app to its main tab screen, prints each screen and saves the last as a PNG.
 *  mvn -q test -Dtest=StartApp -Dedition=standard|common */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		// start() reloads data.json on every call, so this run begins from the file's state and
		// not from what earlier tests changed.
		StubServer.start();
		// Any edition value other than "common", or none at all, runs the standard edition.
		boolean common = "common".equals(System.getProperty("edition"));
		AppHost host = new AppHost();
		host.print = true;
		Class<? extends Activity> splash = common ? com.mitevia.jzsq.framework.common.SplashActivity.class
				: com.mitevia.jzsq.framework.standard.SplashActivity.class;
		host.start(splash, null);
		Class<? extends Activity> tabs = common ? com.mitevia.jzsq.framework.common.TabMainActivity.class
				: com.mitevia.jzsq.framework.standard.TabMainActivity.class;
		Activity last = host.until(tabs, 20000);
		// The simple name is compared, so a FirstInActivity from either edition's package matches.
		if (last.getClass().getSimpleName().equals("FirstInActivity")) {
			// The intro on a first run: the user taps its last page.
			((ViewGroup) last.findViewById(R.id.page)).getChildAt(0).performClick();
			last = host.until(tabs, 10000);
		}
		host.settle(2000);
		// Robolectric can't run a TabActivity's embedded activities: the host shows the home tab itself.
		Class<? extends Activity> home = common ? com.mitevia.jzsq.framework.common.FirstActivity.class
				: com.mitevia.jzsq.framework.standard.HomePageActivity.class;
		host.start(home, null);
		last = host.settle(3000);
		// For example, the common edition gives target/start-common.png.
		String png = "target/start-" + (common ? "common" : "standard") + ".png";
		AppHost.savePng(last, png);
		System.out.println("LAST " + last.getClass().getName() + " " + AppHost.texts(last) + " -> " + png);
	}
}
