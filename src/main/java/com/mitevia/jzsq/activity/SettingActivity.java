/*
 * Runs the settings screen: a switch that starts or stops CountService, cache cleaning, logout, an
 * update check and links to other screens. Network calls and file deletion run on worker threads,
 * which report back by sending integer codes to the Handler built in setUpViewAndData; that
 * Handler runs on the main thread and shows toasts, the progress dialog, UpdateManager or the
 * logout sequence. Login state and upgrade flags live in static StaticBean fields shared with
 * other screens, and the update check also passes data through the static fields ver, ve and path.
 * Views and listeners are set up before the Handler exists, so worker threads are only started
 * later, from clicks.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.SlipButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity  {

	/**
	 * Shared static formatter; getMsg uses it to stamp LastNewsTime with the current time in this
	 * pattern.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Static counter. notifyMe uses it as the notification id, and the switch's off branch prints
	 * it.
	 */
	private static int i = 0;
	private SharedPreferences sharedPref;
	private Handler handler;
	private TextView txtname, tvVersion;
	private ImageButton btnback;
	/**
	 * ver and path come from the CheckNewVer reply; ve is the installed versionName read in
	 * findViews. All three are static, so they outlive this instance.
	 */
	private static String ver = null;
	private static String ve = null;
	private static String path = null;
	/**
	 * OS release string; setUpViewAndData compares it with "2.2" before changing the thread
	 * policy.
	 */
	public final static String VERSION = Build.VERSION.RELEASE;
	private SlipButton slipswitch_MSL;
	private TextView tv_msg;
	/**
	 * isFirstIn is read from preference file "one" with default false; isFirstIns is read from
	 * file "two" with default true.
	 */
	private Boolean isFirstIn = false;
	private Boolean isFirstIns = false;
	// 定义一个SharedPreferences对象
	private SharedPreferences pref;
	public SharedPreferences pre;
	private String enddate = "";
	private String endtime = "";
	/**
	 * One Intent is reused by onResume and every click method; each setClass overwrites the target
	 * class on the same object.
	 */
	private Intent intent = new Intent();
	private String methodName;
	private String reply = null;
	private String nameSpace;
	private List<HomeBean> listshow; // 公告内容的实体类
	private String result = null;
	private UpdateManager mUpdateManager;// 更新下载程序管理对象
	/**
	 * Handler code for the cache result, kept apart from the codes 0 to 9 used by the update and
	 * logout paths.
	 */
	private final int Msg_Clean_Cache = 10;
	private View layCleanCache;
	private View layShare;
	private View laySoftSuggestion;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		if (!VERSION.equals("2.2")) { // 非2.2版本时允许在主线程中访问网络
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.set);
		// Order matters: findViews assigns btnback, laySoftSuggestion and txtname, and setlistener
		// and getView dereference them.
		findViews();
		getView();
		setlistener();
		// Preference file holding the remembered login; the logout case clears it.
		sharedPref = getSharedPreferences("longinvalue",
				Context.MODE_PRIVATE);
		// The no-argument Handler binds to the Looper of the thread that creates it, here the main
		// thread, so handleMessage can touch views while worker threads only post codes.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					startProgressDialog();
					break;
				case 1:
					// UpdateManager receives the download path and mode 1 when the upgrade is
					// mandatory, or mode 11 otherwise.
					if (StaticBean.NeedUpgrade) {
						if (StaticBean.IsMandatory) {
							mUpdateManager = new UpdateManager(
									SettingActivity.this, path, 1);
							mUpdateManager.checkUpdateInfo();
						} else {
							mUpdateManager = new UpdateManager(
									SettingActivity.this, path, 11);
							mUpdateManager.checkUpdateInfo();
						}
					}
					break;
				case 2:
					// Resetting USERID to "" makes every later USERID.equals("") check in this
					// class treat the user as logged out.
					StaticBean.EXIT = true;
					StaticBean.LOGINBOO = false;
					StaticBean.USERID = "";
					StaticBean.NAME = "";
					StaticBean.PHONE = "";
					StaticBean.USERNAME = "";
					StaticBean.USERNECHEN = "";
					StaticBean.TITLE = "";

					// 清除当前选中的物业公司
					SharedUtil.setSharedCurrentPropertyCompanyId(SettingActivity.this.getApplicationContext(), 0);
					// 清除在登录前设置的默认的物业公司
					CommonUtils.setDefaultCommunityInfo(SettingActivity.this.getApplicationContext(),new IdNameBean());
					CommonUtils.setClientCodeCommunityInfo(SettingActivity.this.getApplicationContext(),new IdNameBean());
					sendBroadcast(new Intent("exit_login"));

					LoginActivity.login = 1;
					LoginActivity.logins = LoginActivity.logins + 1;
					intent.setClass(SettingActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// commit writes synchronously, so the cleared remember flag and password are
					// on disk before the login screen starts.
					sharedPref.edit().putBoolean("isrmb", false).putString(
							"pass", null).putString("customenum", null)
							.commit();
					//清楚cookie
					CookieSyncManager.createInstance(SettingActivity.this.getApplicationContext());							
					CookieManager.getInstance().removeAllCookie();
					CommonUtils.cleanDeviceInfoWhenLogOff();
					// CLEAR_TOP plus finish leaves LoginActivity on top instead of this screen.
					startActivity(intent);
					finish();
					break;
				case 3:
					Toast.makeText(SettingActivity.this, "\u6b64\u7248\u672c\u4e3a\u6700\u65b0\u7248\u672c",
							Toast.LENGTH_SHORT).show();
					// This only stops the progress dialog started by code 0. The activity is not
					// finished.
					stopProgressDialog();
					break;
				case 4:
					// getUpdateManager only queues code 1 or 3 (or nothing), so the dialog is
					// stopped right after queueing.
					getUpdateManager();
					stopProgressDialog();
					break;
				case 5:
					Toast.makeText(SettingActivity.this, "\u68c0\u6d4b\u51fa\u9519\uff01",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 8:
					Toast.makeText(SettingActivity.this, "\u68c0\u6d4b\u51fa\u9519\uff01",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case 9:
					Toast.makeText(SettingActivity.this, "\u68c0\u6d4b\u51fa\u9519\uff01",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					break;
				case Msg_Clean_Cache:
					// Success is judged only by whether the cache directory still exists after
					// deleteFileOrDirectory ran on its own thread.
					if(new File(CommonUtils.savePath).exists()){
						ToastUtil.toastShort(SettingActivity.this,"\u6e05\u7406\u7f13\u5b58\u5931\u8d25");
					}else{
						ToastUtil.toastShort(SettingActivity.this,"\u6e05\u7406\u7f13\u5b58\u6210\u529f");
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The suggestion row gets a listener even though findViews sets it to GONE, so it can only be
	 * tapped if it is shown again.
	 */
	private void setlistener() {
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		laySoftSuggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,SoftSuggestionActivity.class));
			}
		});
	}

	/**
	 * If the package lookup fails, ve keeps its old static value, which is null on first use; the
	 * version label comes from CommonUtils instead.
	 */
	public void findViews() {
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			ve = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		intent = new Intent();
		txtname = (TextView) findViewById(R.id.txtname);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText("V"+CommonUtils.getCurrentVersion(SettingActivity.this));
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setVisibility(View.VISIBLE);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		slipswitch_MSL = (SlipButton) findViewById(R.id.main_myslipswitch);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		laySoftSuggestion = findViewById(R.id.laySoftSuggestion);
		laySoftSuggestion.setVisibility(View.GONE);
		pref = getSharedPreferences("one", Context.MODE_PRIVATE);
		pre = getSharedPreferences("two", Context.MODE_PRIVATE);
		// 获取首选项的值
		isFirstIn = pref.getBoolean("isFirstIn", false);
		isFirstIns = pre.getBoolean("isFirstIns", true);
		// Trace on a fresh install: "one" has no isFirstIn, so false; "two" has no isFirstIns, so
		// true; the switch shows on, true is written back and CountService starts. After the user
		// turns it off, isFirstIns is false and the else branch shows off.
		if (isFirstIn) {
			slipswitch_MSL.setChecked(false);
			SharedPreferences.Editor editor = pref.edit(); // 取得编辑器edit
			editor.putBoolean("isFirstIn", false);
			editor.commit(); // 提交修改结果
		} else if (isFirstIns) {
			slipswitch_MSL.setChecked(true);
			SharedPreferences.Editor editor = pre.edit(); // 取得编辑器edit
			editor.putBoolean("isFirstIns", true);
			editor.commit(); // 提交修改结果
			Intent intent = new Intent(this, CountService.class);
			startService(intent);

		} else {
			slipswitch_MSL.setChecked(false);
		}
		// The listener keeps "two" in step with the switch: on writes true and starts
		// CountService; off writes false, cancels all of this app's notifications and stops the
		// service.
		slipswitch_MSL.SetOnChangedListener("",
				new SlipButton.OnChangedListener() {
					public void OnChanged(String strName, boolean CheckState) {
						if (CheckState) {
							SharedPreferences.Editor editor = pre.edit(); // 取得编辑器edit
							editor.putBoolean("isFirstIns", true);
							editor.commit(); // 提交修改结果
							Intent intent = new Intent(SettingActivity.this,
									CountService.class);
							startService(intent);
						} else {
							SharedPreferences.Editor editor = pre.edit(); // 取得编辑器edit
							editor.putBoolean("isFirstIns", false);
							editor.commit(); // 提交修改结果
							Intent intent = new Intent(SettingActivity.this,
									CountService.class);
							NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							System.out
									.println(i + "-------------------------");
							nm.cancelAll();
							stopService(intent);
						}
					}
				});

		layShare = findViewById(R.id.layShare);
		layShare.setVisibility(View.VISIBLE);
		layShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this,ShareActivity.class));
			}
		});
		findViewById(R.id.line_share).setVisibility(View.VISIBLE);
		layCleanCache = findViewById(R.id.layCleanCache);
		layCleanCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.showInfoNoticeDialog(SettingActivity.this, "\u60a8\u786e\u5b9a\u8981\u6e05\u7406\u7f13\u5b58\u5417\uff1f");
				// tvConfirm is a static view that CommonUtils exposes, so this listener can only
				// be attached after showInfoNoticeDialog has run.
				CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtils.dismissInfoNoticeDialog();
						new Thread(new Runnable() {
							public void run() {
								CommonUtils.deleteFileOrDirectory(new File(CommonUtils.savePath));
								handler.sendEmptyMessage(Msg_Clean_Cache);
							}
						}).start();
					}
				});
			}
		});
		getView();
	}

	// 通知

	@SuppressLint("NewApi")
	private void notifyMe() {
		// Builds one Notification before the loop and then posts it under ids 0 to 4; listshow
		// must hold at least five items or get(i) throws.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder1 = new Notification.Builder(this);
		builder1.setSmallIcon(R.drawable.logos);
		builder1.setContentTitle("\u901a\u77e5\u8ba2\u9605");
		builder1.setWhen(System.currentTimeMillis());
		builder1.setDefaults(Notification.DEFAULT_ALL); // 设置通知默认
		builder1.setAutoCancel(true);
		Notification notification = builder1.build();

		for (i = 0; i < 5; i++) {
			Intent intents = new Intent();
			intents.setClass(SettingActivity.this, Home_Info_Show.class);

			intents.putExtra("title", listshow.get(i).getHtitle());
			intents.putExtra("date", listshow.get(i).getHdate());
			intents.putExtra("img", listshow.get(i).getHimg());
			intents.putExtra("info", listshow.get(i).getHinfo());
			// Request code 0 and flags 0 for every item in the loop.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intents, 0);
			builder1.setContentIntent(pendingIntent);
			nm.notify(i, notification);
		}
	}

	public void getView() {
		
		txtname.setText(R.string.set);
	}

	@Override
	protected void onResume() {
		// ACTNUM is set by getPersonal (1), clickRevisePwd (2) or ClientCode (3) when the user is
		// not logged in. When RETURNS is true on resume, the matching screen opens if login has
		// since succeeded, or RegisterDialog opens again. Both flags are reset before
		// startActivity, so this runs once per return.
		if (StaticBean.RETURNS) {
			switch (StaticBean.ACTNUM) {
			case 1:
				if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
					intent.setClass(SettingActivity.this, RegisterDialog.class);
				} else {
					intent.setClass(SettingActivity.this, Personal2.class);
				}
				StaticBean.RETURNS = false;
				StaticBean.ACTNUM = 0;
				startActivity(intent);
				break;
			case 2:
				if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
					intent.setClass(SettingActivity.this, RegisterDialog.class);
				} else {
					intent.setClass(SettingActivity.this, Revise_Pwd.class);
				}
				StaticBean.RETURNS = false;
				StaticBean.ACTNUM = 0;
				startActivity(intent);
				break;
			case 3:
				if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
					intent.setClass(SettingActivity.this, RegisterDialog.class);
				} else {
					intent.setClass(SettingActivity.this, BindClientCode.class);
				}
				StaticBean.RETURNS = false;
				StaticBean.ACTNUM = 0;
				startActivity(intent);
				break;
			default:
				break;
			}
		}
		super.onResume();
	}

	/**
	 * 绑定客户编码
	 * 
	 * @param v
	 */
	public void ClientCode(View v) {
		// A user counts as logged out when USERID is empty or LOGINBOO is false; ACTNUM 3 is saved
		// so onResume can open BindClientCode later.
		if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
			StaticBean.ACTNUM = 3;
			intent.setClass(this, RegisterDialog.class);
		} else {
			intent.setClass(this, BindClientCode.class);
		}
		startActivity(intent);
	}

	/**
	 * 修改个人信息
	 * 
	 * @param v
	 */
	public void getPersonal(View v) {
		// Same login gate as ClientCode, remembering ACTNUM 1 for Personal2.
		if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
			StaticBean.ACTNUM = 1;
			intent.setClass(this, RegisterDialog.class);
		} else {
			intent.setClass(this, Personal2.class);
		}
		startActivity(intent);
	}

	/**
	 * 按键，退出登录
	 * 
	 * @param v
	 */
	public void clickExit(View v) {
        // Confirming sends code 2 to the Handler, which runs the whole logout sequence on the main
        // thread.
        CommonUtils.showInfoNoticeDialog(this, "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u767b\u5f55\u5417\uff1f");
        CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.dismissInfoNoticeDialog();
                handler.sendEmptyMessage(2);
            }
        });
	}

	/**
	 * 按键，消息提醒
	 * 
	 * @param v
	 */
	public void clickMsg(View v) {
	}

	/**
	 * 检查更新
	 * 
	 * @param v
	 */
	public void clickUpdate(View v) {
		getUpdate();
	}

	/**
	 * 修改密码
	 * 
	 * @param v
	 */
	public void clickRevisePwd(View v) {
		// Same login gate, remembering ACTNUM 2 for Revise_Pwd.
		if (StaticBean.USERID.equals("") || !StaticBean.LOGINBOO) {
			StaticBean.ACTNUM = 2;
			intent.setClass(this, RegisterDialog.class);
		} else {

			intent.setClass(this, Revise_Pwd.class);
		}
		startActivity(intent);
	}

	/**
	 * 关于我们
	 * 
	 * @param v
	 */
	public void clickAbout(View v) {
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查更新
	 */
	public void getUpdate() {
		// Code 0 shows the progress dialog. The replies (3, 4 or 5) each hide it again.
		handler.sendEmptyMessage(0);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		// The installed versionName goes out as CurrVer; num 1 selects the version branch in
		// getValue.
		JSONObject param = new JSONObject();
		try {
			param.put("CurrVer", ve);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getValue(StaticBean.URL, nameSpace, methodName, param.toString(), 1);
	}

	/**
	 * 消息提醒
	 */

	private void getMsg() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetNewsAnnList";
		// num 3 selects the news branch in getValue, which ends in msgData.
		JSONObject param = new JSONObject();
		try {
			param.put("userid", StaticBean.USERID);
			param.put("LastNewsTime", "" + format.format(new Date()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String se = param.toString();
		System.out.println(se + "-------------------------------");
		getValue(StaticBean.URL, nameSpace, methodName, se, 3);
	}

	/**
	 * Runs the SOAP call on a new thread and posts the outcome as a code. num 1 parses the version
	 * reply; num above 2 parses news and posts 90 and 80, which fall into the Handler's default
	 * case. For other num values a successful reply posts nothing. reply, result and enddate are
	 * fields written from the worker thread.
	 */
	public void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String jsonParam, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {
					reply = WebServiceUtil.CallWebService(urls, nameSpaces,
							methodNames, jsonParam);
					// A null reply, IsSuccess other than "true", a JSON parse error and a failed
					// call all produce code 5, the error toast.
					if (reply != null) {
						try {
							JSONObject item = new JSONObject(reply);
							String suc = item.optString("IsSuccess");
							// ErrorMessage is stored in result but not read elsewhere in this
							// class.
							result = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								if (num > 2) {
									JSONObject items = new JSONObject(reply);
									enddate = items.optString("LastNewsTime");
									if (!enddate.equals("")) {
										handler.sendEmptyMessage(90);
									}
									handler.sendEmptyMessage(80);
									msgData(reply);

								} else if (num == 1) {
									// optString returns "" for a missing key. For example, a reply
									// without Ver gives ver "" and posts code 5, while Ver "2.0"
									// with a known ve posts code 4.
									ver = item.optString("Ver");
									// optBoolean defaults to false, so a reply without NeedUpgrade
									// leads through code 4 and getUpdateManager to code 3.
									StaticBean.NeedUpgrade = item.optBoolean("NeedUpgrade");
									StaticBean.IsMandatory = item.optBoolean("IsMandatory");
									path = item.optString("Path");
									// If ve is null, calling equals on it throws. The inner catch
									// then sends code 5.
									if ((ver.equals("") || ve.equals(""))) {
										handler.sendEmptyMessage(5);
									} else {
										handler.sendEmptyMessage(4);
									}
								}
							} else {
								handler.sendEmptyMessage(5);
							}

						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(5);
						}
					} else {
						handler.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	public void msgData(String str) {
		// If parseNewsList throws, listshow stays this empty list and no code is sent, so nothing
		// answers the request.
		listshow = new ArrayList<HomeBean>(); // 公告数据的ArrayList的实例对象
		try {
			listshow = HomeUtils.parseNewsList(str);
			// A non-empty list sends code 7, which the handler ignores. An empty list sends code
			// 8, the error toast. notifyMe is never called from here.
			if (listshow.size() > 0) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(8);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取更新状态
	 */
	public void getUpdateManager() {
		// Trace: NeedUpgrade true with a non-empty path sends code 1; true with path "" sends
		// nothing; false sends code 3. path is set by the same reply that led here through code 4.
		if (StaticBean.NeedUpgrade){
			if (!path.equals("")) {
				handler.sendEmptyMessage(1);
			}
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Stops any progress dialog still showing from code 0 so it does not outlive the activity.
	 */
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

}
