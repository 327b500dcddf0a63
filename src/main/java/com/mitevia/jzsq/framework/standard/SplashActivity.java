/*
 * Runs the app's startup screen: it registers the device for push, loads the server addresses from
 * resources, and then picks one of three paths. The paths are the first-run guide, a straight jump
 * to login when no network is connected, or a version check followed by login. The online path
 * plays a fade-in, waits 1.5 seconds, asks the server's CheckNewVer method about the installed
 * version, and then either logs in again with remembered credentials or opens a target screen.
 * Each network result comes back as a numbered message to one main-thread handler, and that
 * handler makes every screen change. The instance fields are shared by the request builders and
 * the handler, as are the static StaticBean fields, so findViews must run before the handler uses
 * intent or the installed version.
 */
package com.mitevia.jzsq.framework.standard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Home_Info_Show1;
import com.mitevia.jzsq.activity.LoginActivity;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.UpdateInfoBean;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入界面
 */
public class SplashActivity extends  BaseActivity  {
    /**
     * Simple class name, for use as a log tag.
     */
    private static final String tag = SplashActivity.class.getSimpleName();
	/**
	 * Raw JSON reply from the blocking login call in getValue.
	 */
	private String values = null;
	private String suc = null;
	/**
	 * Error message from the server, shown in the toast for handler message 5.
	 */
	private String value = null;
	/**
	 * Raw JSON reply from the blocking version call in getValueV.
	 */
	private String reply = null;
	/**
	 * Web service method and namespace; each request builder overwrites both before sending.
	 */
	private String methodName;
	private String nameSpace;
	private String result = null;
	/**
	 * Version string the server returned from the last successful CheckNewVer call.
	 */
	private static String ver = null;
	/**
	 * Reused navigation intent, created in findViews or in the offline branch; handler cases 2, 4,
	 * 5 and 100 and autoLoginOrEnterApp only change its target class and flags.
	 */
	private Intent intent;
	private Handler handler;
	private ImageView BeginAnimation;
	/**
	 * Installed versionName, set in findViews and sent as CurrVer; it stays null if the package
	 * lookup fails.
	 */
	private static String ve = null;
	private UpdateManager mUpdateManager;
	private int id = 0;
	private CustomProgressDialog progressDialog;
	/**
	 * Android release string of the device, checked against "2.2" before the thread policy is
	 * relaxed.
	 */
	public static final String VERSION = Build.VERSION.RELEASE;

	/**
	 * The "longinvalue" preferences, which hold the remembered login (isrmb, name, pass,
	 * logintype, customenum).
	 */
	public SharedPreferences pre;
	String name = null;
	String pwd = null;
	/**
	 * Login mode read from preferences: 2 logs in with user name and password, 3 with a client
	 * code; getLogin ignores any other value.
	 */
	private int logintype;
	/**
	 * Preferences and flag used only by TextAnimListener.
	 */
	private SharedPreferences pref;
	private Boolean isFirstIn = false;
	/**
	 * Client code used when logintype is 3.
	 */
	private String customenum = null;
	private static String path = null;


	/**
	 * Sets the app status to 2 and clears the common-version flag before super.onCreate, so both
	 * values are already in place while the base class creates the screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		AppStatusManager.getInstance().setAppStatus(2);

		SharedUtil.setIsCommonVersion(this,false);

		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the whole startup flow; the branch it takes decides whether the handler and the
	 * delayed version check are ever created.
	 */
	@Override
	protected void setUpViewAndData() {
		// JPush must be initialised before its registration ID is read; the ID is sent as
		// RegistrationId in every login request.
		JPushInterface.init(getApplicationContext());

		StaticBean.ChannelId = JPushInterface.getRegistrationID(getApplicationContext());

        // Every web service call in this class goes to StaticBean.URL, so it must be loaded before
        // getUpdateInfo runs.
        StaticBean.URL = getApplicationContext().getResources().getString(R.string.URL);
        StaticBean.baseurl1 = getApplicationContext().getResources().getString(R.string.baseurl);


		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		// Turns off every StrictMode thread-policy check for the current thread, except on Android
		// 2.2.
		if (!"2.2".equals(VERSION)) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView (R.layout.tween_standard);

		AppController.initCommonMenuList(this);

		// When the stored version differs from the installed one (for example stored 1.0,
		// installed 1.1), the first-run flag is set, so the guide shows again after an upgrade;
		// the new version is then saved.
		String version = CommonUtils.getCurrentVersion(this);
		if(!SharedUtil.getSharedCurrentVersion(this,version).equals(version)) {
			SharedUtil.setSharedIsFirstIn(this,true);
		}
		SharedUtil.setSharedCurrentVersion(this,version);


		// The flag is cleared before FirstInActivity starts, so the guide appears only once per
		// version.
		if(SharedUtil.getSharedIsFirstIn(this,false))
		{
			SharedUtil.setSharedIsFirstIn(this,false);
			Intent intent = new Intent(this,FirstInActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			//如果当前网络连接可用
			if (isNetworkAvailable(this)) {
				// findViews reads the installed version and creates intent; the version check and
				// the handler cases both rely on these.
				findViews();
				pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);

				// A Handler made without arguments is bound to the thread that creates it, here
				// the main thread. Worker threads and callbacks send message codes to it, so every
				// toast, dialog and activity change happens on the UI thread.
				handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {

							// Message 1 is sent at the start of every version check; 0 and 1 both
							// arm the 15-second watchdog in case 7.
							case 0:
								handler.sendEmptyMessage(7);
								break;
							case 1:
								handler.sendEmptyMessage(7);
								break;
							// The version check has finished or failed without blocking startup;
							// the flow continues to remembered login or to the target screen.
							case 40:
								autoLoginOrEnterApp();
								break;
                            case 2://自动登陆失败，跳转至登录页面
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                stopProgressDialog();
                                finish();
                                break;
                            // Login failed because of a network error, a null reply or a parse
                            // error: a toast, then the login page through message 2.
                            case 3:
                                Toast.makeText(SplashActivity.this, "登录失败",
                                        Toast.LENGTH_LONG).show();
                                handler.sendEmptyMessage(2);
                                break;
                            // Login succeeded. NUM is set to 1 so the watchdog in case 7 sees a
                            // finished login. A non-empty push URL wins over ToApp; the ToApp
                            // codes "wyf", "tck" and "yj" pick the fee, parking and prepay
                            // screens, and anything else opens the main tabs.
                            case 4:
                                StaticBean.NUM = 1;
                                if (StaticBean.PushUrl != "") {
                                    intent.setClass(SplashActivity.this, Home_Info_Show1.class);

                                } else if (StaticBean.ToApp == "wyf") {
                                    intent.setClass(SplashActivity.this, Arrearage_Quiry.class);
                                } else if (StaticBean.ToApp == "tck") {

                                    intent.setClass(SplashActivity.this, Park.class);
                                } else if (StaticBean.ToApp == "yj") {
                                    intent.setClass(SplashActivity.this, PrepayPropertyFeeActivity.class);
                                } else {
                                    intent.setClass(SplashActivity.this, TabMainActivity.class);
                                }
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                break;
                            // The server rejected the login; value holds its ErrorMessage, which
                            // the toast shows before the login page opens.
                            case 5:
                                Toast.makeText(SplashActivity.this, value + "",
                                        Toast.LENGTH_LONG).show();
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                stopProgressDialog();
                                finish();
                                break;
                            // Watchdog: after 15000 ms it sends message 6 only if NUM is still
                            // below 1. That holds when neither case 4 (which sets 1) nor a
                            // successful login (which sets 10) nor case 100 (which sets 100) has
                            // run.
                            case 7:

                                new Handler().postDelayed(new Runnable() {
                                    public void run() {


										if (StaticBean.NUM < 1) {
											handler.sendEmptyMessage(6);
										}

                                    }
                                }, 15000);
                                break;
								//版本不需要更新，直接进入应用
							case 50:
								startActivity(new Intent(SplashActivity.this,
										TabMainActivity.class));
								finish();
								break;
								//当前已是最新版本
							case 30:
								Toast.makeText(SplashActivity.this, "此版本为最新版本",
										Toast.LENGTH_LONG).show();
								stopProgressDialog();
								break;

                            // Marks UPDATE and sets NUM to 100, which also stops the watchdog,
                            // then shows the login page.
                            case 100://跳转至登录页面
                                StaticBean.UPDATE = 1;
                                StaticBean.NUM = 100;
                                intent.setClass(SplashActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                stopProgressDialog();
                                finish();
                                break;


							// The version check could not reach the server. msg.obj carries the
							// message text, and confirming continues with message 40, so startup
							// still goes on without version information.
							case IConstant.Msg_Server_Error:

								CommonUtils.showConfirmInfoNoticeDialog(
										SplashActivity.this, msg.obj.toString());
								CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CommonUtils.dismissInfoNoticeDialog();
										handler.sendEmptyMessage(40);
									}
								});
								break;

							// A login request timed out; confirming goes to the login page through
							// message 2.
							case IConstant.Msg_Connection_Timeout:

								CommonUtils.showConfirmInfoNoticeDialog(
										SplashActivity.this, "网络连接超时，请稍后再试");
								CommonUtils.tvConfirm.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										CommonUtils.dismissInfoNoticeDialog();
										handler.sendEmptyMessage(2);
									}
								});
								break;
							default:
								break;
						}
					}
				};

				// The 1.5-second delay lets the fade-in play before the version check starts.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						getUpdateInfo();
					}
				}, 1500);

			} else {
				// With no connected network, no request is made and the user goes straight to the
				// login page.
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		}
	}



    /**
     * Chooses the login route from the remembered mode. Mode 2 goes to the login page when both
     * name and password are empty, otherwise to performLogin; mode 3 does the same with the client
     * code and getValue. Any other mode sends no message.
     */
    public void getLogin() {

        if (logintype == 2) {
            if (name.equals("") && pwd.equals("")) {
                handler.sendEmptyMessage(2);
            } else {
                performLogin();
            }
        }
        else if(logintype == 3)
        {
            if (customenum.equals("")) {
                handler.sendEmptyMessage(2);
            } else {
                getValue();
            }
        }
    }

	/**
	 * 用户登录
	 */

	private void performLogin() {
		// Asynchronous user-name login through RequestManager, with LoginType 2 and DeviceType 3;
		// PhoneNumber is sent empty.
		nameSpace = "http://tempuri.org/";
		methodName = "UserLogin";
		JSONObject param = new JSONObject();
		try {
			param.put("LoginType", 2);
			param.put("PhoneNumber", "");
			param.put("UserName", name);
			param.put("Password", pwd);
            param.put("RegistrationId", StaticBean.ChannelId);
			param.put("UMRegistrationId",StaticBean.UMChannelId);
			param.put("DeviceType",3);

		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.i("JeezApplication","login_UMRegistrationId: " + StaticBean.UMChannelId);

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace,methodName,param.toString());
        request.setCallback(new WebServiceJsonCallback<LoginInfoBean>(){

            @Override
            public void onResponse(LoginInfoBean bean) {
				// On failure it sends message 5; the handler reads value when it processes that
				// message.
				boolean isSuccess = bean.isSuccess();
				if (!isSuccess) {
					handler.sendEmptyMessage(5);
					value = bean.getErrorMessage();
				}else {
					// Copies the session into StaticBean. For example, PeopleType 1 and PeopleID
					// 25 give the EKey "-b&-1-25-".
					StaticBean.USERID = bean.getUserId();
					StaticBean.LOGINBOO = true;
					StaticBean.NUM = 10;
					CountService.USERID = bean.getUserId();
					StaticBean.TITLE = bean.getTitle();
					StaticBean.NAME = bean.getCustomerName();
					StaticBean.PHONE = bean.getPhoneNum();
					StaticBean.USERNECHEN = name;
					StaticBean.ClientCode = bean.getClientCode();
					StaticBean.EKey = "-b&-" + bean.getPeopleType() + "-"
							+ bean.getPeopleID() + "-";

					StaticBean.SignalingServer = bean.getSignalingServer();
					StaticBean.SignalingIce = bean.getSignalingIce();
					StaticBean.SignalingUserName = bean.getSignalingUserName();
					StaticBean.SignalingPassword = bean.getSignalingPassword();
					StaticBean.IsCompanyMember = bean.isIsCompanyMember();

					// The default community is reset only when no user ID is stored, a different
					// user has logged in, or the stored default community ID is 0. The client-code
					// community is then updated if it differs.
					if (TextUtils.isEmpty(CommonUtils.getUserId(SplashActivity.this)) || !CommonUtils.getUserId(SplashActivity.this).equals(bean.getUserId())
							|| CommonUtils.getDefaultCommunityId(getApplicationContext()) == 0) {

						CommonUtils.setUserId(SplashActivity.this, bean.getUserId());
						CommonUtils.setDefaultCommunityInfo(getApplicationContext(),new IdNameBean(bean.getCommunityID(),bean.getTitle()));
						if (bean.getCommunityID() != CommonUtils.getClientCodeCommunityId(getApplicationContext())) {
							CommonUtils.setClientCodeCommunityId(getApplicationContext(),bean.getCommunityID());
						}
					}


					// The stored default is -1, so the first login saves the company ID and sends
					// the "property_company_id_changed" broadcast, unless the ID is itself -1;
					// later logins do this only when the ID changes.
					if(bean.getPropertyCompanyID() != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(),-1)) {

						SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(),bean.getPropertyCompanyID());
						sendBroadcast(new Intent("property_company_id_changed"));

					}


					CommonUtils.setUserDeviceInfo();
					CommonUtils.getBluetoothAddress();

					// Message 4 is sent last, after every StaticBean field is set, because the
					// next screen reads them.
					handler.sendEmptyMessage(4);
				}
            }

            @Override
            public void onError(RequestException ex) {

				// Any request error is reported as a login failure (message 3).
				handler.sendEmptyMessage(3);
            }
        });
        RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 用户登录
	 */

	public void getValue() {

		// WebServiceUtil.CallWebService returns the reply directly, so the call runs on a new
		// thread and reports back only through the handler.
		new Thread(new Runnable() {
			public void run() {

				try {
					nameSpace = "http://tempuri.org/";
					methodName = "UserLogin";
					// Both login modes send the same UserLogin method and differ only in LoginType
					// and credential fields; getLogin calls this method only for mode 3.
					if (logintype == 3) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 3);
						param.put("ClientCode", customenum);
                        param.put("RegistrationId", StaticBean.ChannelId);
						param.put("UMRegistrationId",StaticBean.UMChannelId);
						param.put("DeviceType",3);
                        Log.i("JeezApplication","UMRegistrationId: " + StaticBean.UMChannelId);

						values = WebServiceUtil.CallWebService(StaticBean.URL,
								nameSpace, methodName, param.toString());

						// A null reply counts as a login failure, message 3.
						if (values != null) {
							parseLoginResult(values);

						} else {
							handler.sendEmptyMessage(3);
						}

					} else if (logintype == 2) {
						JSONObject param = new JSONObject();
						param.put("LoginType", 2);
						param.put("PhoneNumber", "");
						param.put("UserName", name);
						param.put("Password", pwd);
						param.put("RegistrationId", StaticBean.ChannelId);
						param.put("UMRegistrationId",StaticBean.UMChannelId);
						param.put("DeviceType",3);

                        Log.i("JeezApplication","UMRegistrationId: " + StaticBean.UMChannelId);


						values = WebServiceUtil.CallWebService(StaticBean.URL,
								nameSpace, methodName, param.toString());

						if (values != null) {
						parseLoginResult(values);
						} else {
							handler.sendEmptyMessage(3);
						}
					}
				} catch (SocketTimeoutException e) {
					handler.sendEmptyMessage(IConstant.Msg_Connection_Timeout);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}).start();

	}

	/**
	 * Parses the UserLogin JSON reply on the worker thread and sets the same session state as
	 * performLogin; a null string does nothing.
	 */
	public void parseLoginResult(String str) {
		if (str != null) {
			try {
				JSONObject item = new JSONObject(str);
				// optString returns "" for a missing key, so a reply without IsSuccess is treated
				// as a failure; only the exact text "true" passes.
				suc = item.optString("IsSuccess");
				value = item.optString("ErrorMessage");
				if (suc.equals("true")) {
					StaticBean.USERID = item.optString("UserId");
					StaticBean.LOGINBOO = true;
					StaticBean.NUM = 10;
					CountService.USERID = item.optString("UserId");
					StaticBean.TITLE = item.optString("Title");
					StaticBean.NAME = item.optString("CustomerName");
					StaticBean.PHONE = item.optString("PhoneNum");
					StaticBean.USERNECHEN = name;
					StaticBean.ClientCode = item.optString("ClientCode");
					StaticBean.EKey = "-b&-" + item.optString("PeopleType")
							+ "-" + item.optString("PeopleID") + "-";

					StaticBean.SignalingServer = ""
							+ item.optString("SignalingServer");
					StaticBean.SignalingIce = ""
							+ item.optString("SignalingIce");
					StaticBean.SignalingUserName = ""
							+ item.optString("SignalingUserName");
					StaticBean.SignalingPassword = ""
							+ item.optString("SignalingPassword");
					StaticBean.IsCompanyMember = item.optBoolean("IsCompanyMember",false);


					// optInt returns 0 when CommunityID is missing. Unlike performLogin, the
					// default community is always overwritten here.
					CommonUtils.setDefaultCommunityId(this,item.optInt("CommunityID"));


					if(item.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(),-1)){
							SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), item.optInt("PropertyCompanyID"));
							sendBroadcast(new Intent("property_company_id_changed"));
					}
					CommonUtils.setUserDeviceInfo();
					CommonUtils.getBluetoothAddress();
					handler.sendEmptyMessage(4);
				} else {
					// value was already set from ErrorMessage above, so the toast for message 5
					// shows the server's reason.
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e1) {
				System.out.println(e1 + "-e----------------------------");
				e1.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * 获取更新路径
	 */

	public void getUpdate() {
		// Asks CheckNewVer for the installed version through the blocking getValueV path with num
		// 1, so the reply is processed there.
		handler.sendEmptyMessage(1);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		JSONObject param = new JSONObject();
		try {
			param.put("CurrVer", ve);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String se = param.toString();
		System.out.println(se + "-----------------------------");

		getValueV(StaticBean.URL, nameSpace, methodName, se, 1);
	}


	/**
	 * 获取更新路径
	 */

	public void getValueV(final String urls, final String nameSpaces,
			final String methodNames, final String jsonParam, final int num) {
		new Thread(new Runnable() {
			public void run() {
				try {

					reply = WebServiceUtil.CallWebService(urls,
							nameSpaces, methodNames, jsonParam);
					if (reply != null) {
						Log.e("cyx", reply);

						try {
							JSONObject item = new JSONObject(reply);
							String suc = item.optString("IsSuccess");
							result = item.optString("ErrorMessage");
							if (suc.equals("true")) {
								if (num <= 2) {
									ver = item.optString("Ver");

									StaticBean.NeedUpgrade = item.optBoolean("NeedUpgrade");
									StaticBean.IsMandatory = item.optBoolean("IsMandatory");
									StaticBean.UPDATEURL = item.optString("Path");
									// Both versions non-empty, for example server "2.3" and
									// installed "2.1", gives message 40 (remembered login); if
									// either is empty, message 50 goes straight to the main tabs.
									if (!ver.equals("") && !ve.equals("")) {
										handler.sendEmptyMessage(40);
									}else {
										handler.sendEmptyMessage(50);
									}
								}
							} else {
								handler.sendEmptyMessage(40);
							}
						} catch (Exception e1) {
							System.out
									.println(e1 + "-e----------------------------");
							e1.printStackTrace();
							handler.sendEmptyMessage(40);
						}
					} else {
						handler.sendEmptyMessage(40);
					}

				} catch (Exception e) {

					e.printStackTrace();
					handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试")
							.sendToTarget();
				}

			}
		}).start();
	}


	/**
	 * 获取更新路径
	 */

	public void getUpdateInfo() {
		// Message 1 arms the 15-second watchdog before the request is sent.
		handler.sendEmptyMessage(1);
		nameSpace = "http://tempuri.org/";
		methodName = "CheckNewVer";
		JSONObject param = new JSONObject();
		try {
			param.put("CurrVer", ve);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Asynchronous version check through RequestManager. The reply's NeedUpgrade, IsMandatory
		// and Path are kept in StaticBean for later use, and the route is chosen as in getValueV.
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL,nameSpace,methodName,param.toString());
		request.setCallback(new WebServiceJsonCallback<UpdateInfoBean>(){

			@Override
			public void onResponse(UpdateInfoBean updateInfoBean) {
				if (updateInfoBean.isSuccess()) {
					ver = updateInfoBean.getVer();

					StaticBean.NeedUpgrade = updateInfoBean.isNeedUpgrade();
					StaticBean.IsMandatory = updateInfoBean.isIsMandatory();
					StaticBean.UPDATEURL = updateInfoBean.getPath();
					if (!ver.equals("") && !ve.equals("")) {
						handler.sendEmptyMessage(40);
					}else {
						handler.sendEmptyMessage(50);
					}
				} else {
					handler.sendEmptyMessage(40);
				}
			}

			@Override
			public void onError(RequestException ex) {

				// A request error shows the server-error dialog with a fixed text carried in
				// msg.obj.
				handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信异常，请稍后再试")
						.sendToTarget();
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * 有记住的登录信息时自动登录，否则直接进入应用
	 */

	public void autoLoginOrEnterApp() {
		// Reads the preferences again, because handler message 40 can arrive long after the copy
		// made in setUpViewAndData.
		pre = getSharedPreferences("longinvalue", Context.MODE_PRIVATE);
		// Only when "remember me" is saved are the credentials loaded and the login started; the
		// stored values may be null when a key is missing.
		if (pre.getBoolean("isrmb", false)) {
			name = pre.getString("name", null);
			pwd = pre.getString("pass", null);
			logintype = pre.getInt("logintype", 0);
			customenum = pre.getString("customenum", null);
			getLogin();
		} else {
			// Without a remembered login the user enters as user ID "0" and is routed with the
			// same push URL and ToApp rules as message 4.
			StaticBean.USERID = "0";

			if (StaticBean.PushUrl != "") {
				intent.setClass(this, Home_Info_Show1.class);
			} else if (StaticBean.ToApp == "wyf") {
				intent.setClass(this, Arrearage_Quiry.class);
			} else if (StaticBean.ToApp == "tck") {

				intent.setClass(this, Park.class);
			} else if (StaticBean.ToApp == "yj") {
				intent.setClass(this, PrepayPropertyFeeActivity.class);
			} else {
				intent.setClass(this, TabMainActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 读取版本号并启动开场动画
	 */

	public void findViews() {
		// 获取版本号
		PackageManager pm = getPackageManager();
		// Reads versionName from the package manager; if the lookup fails, ve keeps its previous
		// value.
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			ve = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		intent = new Intent();
		BeginAnimation = (ImageView) findViewById(R.id.beginAnimation);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fesein);
		BeginAnimation.startAnimation(anim);
		// With fill-after on, the image keeps the last frame of the fade-in instead of jumping
		// back.
		anim.setFillBefore(false);
		anim.setFillAfter(true);
	}

	/**
	 * 判断当前网络是否可用
	 */
	public boolean isNetworkAvailable(Activity mActivity) {
		// 获取手机所有连接管理对象(包括对Wi-Fi,net等连接管理
		ConnectivityManager connectivity = (ConnectivityManager) mActivity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Returns true as soon as any network reports CONNECTED; a missing service, a null list or
		// an empty list gives false.
		if (connectivity != null) {
			// 获取到可用网络
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// 遍历
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/*
	 * 监听动画，实现界面跳转
	 */
	class TextAnimListener implements Animation.AnimationListener {
		/**
		 * When the animation ends, it reads isFirstIn (default true) from "myActivityName" and
		 * saves false on the first run. Both branches open the login page and close the splash
		 * screen.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			// 判断当前activity是否是第一次运行
			pref = getSharedPreferences("myActivityName", MODE_PRIVATE);
			isFirstIn = pref.getBoolean("isFirstIn", true);
			Intent intent = new Intent();
			if (isFirstIn) {
				// 跳转到首页
				intent.setClass(SplashActivity.this, LoginActivity.class);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("isFirstIn", false);
				editor.commit();
			} else {
				// 跳转到首页
				intent.setClass(SplashActivity.this, LoginActivity.class);
			}

			startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

}
