/*
 * Hosts three embedded tab activities (home, service, mine) driven by four radio buttons; the shop
 * button is never a tab but opens Buy. If the app status is still -1 it restarts through
 * SplashActivity instead of building the UI. Service and mine require login: when not logged in
 * the current tab is kept and RegisterDialog opens. onResume acts once on the page name left in
 * BaseActivity.backToWhichPage.
 */
package com.mitevia.jzsq.framework.common;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.framework.standard.MineActivityStandard;
import com.mitevia.jzsq.framework.standard.ServiceActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.sqt.JBactivity.R;

/**
 * 通用版主界面：首页、服务、我的三个tab，商城另开界面
 */
public class TabMainActivity extends TabActivity implements View.OnClickListener {

	private static final String TAB_HOME = "HOME_PAGE";
	private static final String TAB_SERVICE = "SERVICE";
	private static final String TAB_MY = "MY";

	private TabHost mth;
	private RadioButton rbHome, rbService, rbShop, rbMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is called below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// -1 means SplashActivity has not run in this process, for example after the system
		// recreated it, so static values such as URL are unset.
		if (AppStatusManager.getInstance().getAppStatus() == -1) {
			restartApp();
			// Returning skips the layout setup and leaves mth null, which onResume checks for.
			return;
		}
		setContentView(R.layout.base_tabmain);
		mth = getTabHost();
		mth.addTab(mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(new Intent(this, FirstActivity.class)));
		mth.addTab(mth.newTabSpec(TAB_SERVICE).setIndicator(TAB_SERVICE).setContent(new Intent(this, ServiceActivity.class)));
		mth.addTab(mth.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(new Intent(this, MineActivityStandard.class)));
		rbHome = (RadioButton) findViewById(R.id.rb_home);
		rbService = (RadioButton) findViewById(R.id.rb_service);
		rbShop = (RadioButton) findViewById(R.id.rb_shop);
		rbMy = (RadioButton) findViewById(R.id.rb_my);
		rbHome.setOnClickListener(this);
		rbService.setOnClickListener(this);
		rbShop.setOnClickListener(this);
		rbMy.setOnClickListener(this);
		selectTab(TAB_HOME);
	}

	private void restartApp() {
		startActivity(new Intent(this, SplashActivity.class));
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent carrying key_home_action 1 sends the app back through the splash screen.
		if (intent.getIntExtra("key_home_action", 0) == 1) {
			restartApp();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mth == null) {
			return;
		}
		if ("home_page".equals(BaseActivity.backToWhichPage)) {
			selectTab(TAB_HOME);
		} else if ("shopping".equals(BaseActivity.backToWhichPage)) {
			openShop();
		}
		// Cleared after use so a later resume does not repeat the jump; values other than the two
		// names are just dropped.
		BaseActivity.backToWhichPage = null;
	}

	@Override
	public void onClick(View v) {
		if (v == rbHome) {
			selectTab(TAB_HOME);
		} else if (v == rbShop) {
			openShop();
		} else if (!CommonUtils.isLogin()) {
			// Re-selecting the current tag undoes the tapped button's own check. Example: on the
			// home tab, tapping service while logged out keeps home checked and opens
			// RegisterDialog.
			selectTab(mth.getCurrentTabTag());
			startActivity(new Intent(this, RegisterDialog.class));
		} else {
			selectTab(v == rbService ? TAB_SERVICE : TAB_MY);
		}
	}

	private void selectTab(String tab) {
		mth.setCurrentTabByTag(tab);
		rbHome.setChecked(TAB_HOME.equals(tab));
		rbService.setChecked(TAB_SERVICE.equals(tab));
		// The shop button is never left checked, since shop is not a tab.
		rbShop.setChecked(false);
		rbMy.setChecked(TAB_MY.equals(tab));
	}

	private void openShop() {
		// Tapping the radio button checks it, but no tab changes, so it is unchecked again before
		// Buy opens.
		rbShop.setChecked(false);
		Intent intent = new Intent(this, Buy.class);
		intent.putExtra("loadType", "home_index");
		startActivity(intent);
	}
}
