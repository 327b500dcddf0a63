/*
 * Runs the standard edition from its splash screen against the StubServer under Robolectric, and
 * passes only if host.until(TabMainActivity.class, 20000) returns a TabMainActivity.
 */
package com.mitevia.jzsq;

import static org.junit.Assert.assertTrue;

import com.mitevia.jzsq.framework.standard.SplashActivity;
import com.mitevia.jzsq.framework.standard.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void standardEditionStartsAtItsMainTabs() {
		StubServer.start();
		AppHost host = new AppHost();
		host.start(SplashActivity.class, null);
		assertTrue(host.until(TabMainActivity.class, 20000) instanceof TabMainActivity);
	}
}
