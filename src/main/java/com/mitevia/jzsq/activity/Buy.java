/*
 * Hosts a web shop in a WebView and turns the page's custom "jeezcn" links into native login,
 * merchant-ticket and payment steps. setUpViewAndData reads the intent's loadType, builds the
 * views, registers a broadcast receiver and calls getdata. getdata either opens the anonymous page
 * through load, or asks the web service for a login credit and then opens the logged-in page
 * through a Jump.html redirect in getloginwap. load and getloginwap each install their own
 * WebViewClient to intercept jeezcn URLs. Payment results come back through the handler (Alipay
 * SDK thread) or as pay_* broadcasts, and both load the success, fail or cancel URL stored by the
 * last payment request.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.PayResult;
import com.mitevia.jzsq.bean.OrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.SystemBarTintManager;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;
import com.sqt.view.PullToRefreshView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the top-bar buttons wired in findViews; onClick switches
 * on their view ids.
 */
public class Buy extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code the Alipay worker thread uses to hand its result string to handler. It must
	 * stay distinct from the other codes that handleMessage switches on (1 to 6 and 10).
	 */
	private static final int SDK_PAY_FLAG = 11;

	/**
	 * Posted 100 ms after a page finishes. The dialog is closed only if isStopLoadingDialog is
	 * still true at that moment, so a page that starts loading within the delay keeps the dialog
	 * up.
	 */
	private static final int Msg_Stop_Loading_Dialog = 10;

	/**
	 * The three result URLs are written by getTokenId or by the PayOrder branch of getloginwap.
	 * They are read by the handler's Alipay case and by MyBroadcastReceiver, so they stay null
	 * until some payment request has set them.
	 */
	private String PaySuccessUrl;// 支付成功调用函数
	private String PayFailUrl;// 支付失败调用函数
	private String PayCancelUrl;// 支付取消调用函数

	private final static int RQF_PAY = 1;

	/**
	 * Read from the intent with a default of 0. With 0 in eshop_h5 mode, the logged-in client
	 * stops any page whose URL contains an entry of forbidUrls.
	 */
	private int IsAllowOtherPay;	// eshop专用。1，允许使用其他支付方式，0，不允许使用
	private String billno;
	private String paymethod;
	private String guid;
	private String userid;
	private String result = null;

	private String reply = null;
	private PullToRefreshView pullToRefresh;
	private ImageButton ibBack;
	private View layTopMenu;
	private ImageButton ib_shopping_cart;
	private TextView txtname;
	/**
	 * Set by the pull-to-refresh header. The next onPageFinished clears it in reLoadWebViewPage
	 * and closes the refresh header.
	 */
	private boolean isReload = false;
	private boolean isStopLoadingDialog = false;
	private CustomProgressDialog progressDialog;

	public WebView buyinfo;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		// The intent extras are read before findViews because findViews picks the title and
		// buttons by loadType and shows eShopName. The JS bridge and receiver are registered
		// before getdata starts the first load.
		setContentView(R.layout.buy);

		loadType = getIntent().getStringExtra("loadType");
		if ("ad_group_shop".equals(loadType)) {
			UrlData = getIntent().getStringExtra("UrlData");

			String[] quickAccessArr = UrlData.substring(UrlData.lastIndexOf("jeezcn://tg") + 12, UrlData.length()).split("/");

			// With fewer than two segments, UrlAdSt1 and UrlAdSt2 keep their empty-string
			// defaults.
			if (quickAccessArr.length >= 2) {
				UrlAdSt1 = quickAccessArr[0];
				UrlAdSt2 = quickAccessArr[1];
			}
		} else if ("eshop_h5".equals(loadType)) {
			h5Url = getIntent().getStringExtra("UrlData");
			eShopName = getIntent().getStringExtra("ShopName");
			IsAllowOtherPay = getIntent().getIntExtra("IsAllowOtherPay", 0);
			// Null when the extra is absent. The forbid check in getloginwap tests for null before
			// iterating.
			forbidUrls = (List<String>) getIntent().getSerializableExtra("ForbidUrls");
		}

		findViews();

		// This runs after findViews because setTopViewBg touches layTopMenu, tvTitle and the
		// buttons found there.
		if ("home_index".equals(loadType)) {
			setTopViewBg(true);
		} else {
			setTopViewBg(false);
		}

		// Page script reaches JZJavaScriptInterface as the global "jzAndroid".
		buyinfo.addJavascriptInterface(new JZJavaScriptInterface(), "jzAndroid");

		// A single receiver instance handles all four actions; onDestroy unregisters it.
		mReceiver = new MyBroadcastReceiver();
		registerReceiver(mReceiver, new IntentFilter("request_community_info"));
		registerReceiver(mReceiver, new IntentFilter("pay_success"));
		registerReceiver(mReceiver, new IntentFilter("pay_cancel"));
		registerReceiver(mReceiver, new IntentFilter("pay_fail"));

		getdata();
	}

	/** 支付宝签名支付 */
	private void aliPay(final OrderBean order) {
		// Appends the server signature and sign type to the server-built order spec. For spec a=1
		// and sign xyz, payInfo is a=1&sign="xyz"&sign_type="RSA".
		final String payInfo = order.getOrderSpec() + "&sign=\"" + order.getSign() + "\"&" + getSignType();

		// PayTask.pay blocks until the payment UI returns, so it runs on its own thread. The
		// result travels back through handler, which was created with the activity and so handles
		// it on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(Buy.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private MyBroadcastReceiver mReceiver;

	/**
	 * Maps each registered action to a page: a dialog for community selection, or one of the three
	 * stored payment result URLs.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("request_community_info".equals(intent.getAction())) {
				String communityInfo = intent.getStringExtra("communityInfo");
				showInfoNoticeDialog(context, "您当前未选择默认小区，前往选择", communityInfo);
			} else if ("pay_success".equals(intent.getAction())) { // 支付成功
				buyinfo.loadUrl(PaySuccessUrl);
			} else if ("pay_cancel".equals(intent.getAction())) { // 支付取消
				buyinfo.loadUrl(PayCancelUrl);
			} else if ("pay_fail".equals(intent.getAction())) { // 支付失败
				buyinfo.loadUrl(PayFailUrl);
			}
		}
	}

	private String eShopName = "";

	public View view_line;
	private ImageButton ibCategory;
	private ImageButton ibHomePage;
	private ImageButton ibBackToOrder;
	public TextView tvTitle;

	/**
	 * Bridge methods are called by the WebView on a background thread. SetTitle therefore posts to
	 * handler instead of touching tvTitle directly.
	 */
	public class JZJavaScriptInterface {

		// 设置网页标题
		@JavascriptInterface
		public void SetTitle(String title) {
			handler.obtainMessage(1, title).sendToTarget();
		}

		// 设置返回上一页的URL
		@JavascriptInterface
		public void SetBackUrl(String url) {
			// backToConfirmPage reads backUrl on the next back press. Every intercepted navigation
			// clears it, and so does each back press.
			backUrl = url;
		}
	}

	public String backUrl;
	private List<String> forbidUrls;

	private void chooseCommunity(String url) {
		if ("jeezcn://choosecommunity".equals(url)) {
			turnToSelectCommunity(null);
		}
	}

	/**
	 * Codes handled: 1 sets the title, 2 fetches a login credit, 3 and 5 show toasts, 4 runs load,
	 * 10 closes the loading dialog, and SDK_PAY_FLAG handles an Alipay result.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Case 1 needs a non-null obj, as supplied by SetTitle.
					String title = msg.obj.toString();
					if (!TextUtils.isEmpty(title)) {
						tvTitle.setText(title);
					}
					break;
				case 2:
					getLoginCredit();
					break;
				case 3:
					Toast.makeText(Buy.this, "没有相关的信息！", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					load();
					break;
				case 5:
					Toast.makeText(Buy.this, "" + result, Toast.LENGTH_SHORT).show();
					break;
				case 6:
					onDestroy();
				case Msg_Stop_Loading_Dialog:
					if (isStopLoadingDialog) {
						stopProgressDialog();
					}
					break;
				// Maps the SDK status string: "9000" loads PaySuccessUrl and "6001" loads
				// PayCancelUrl. "8000" only shows a toast and leaves the page as it is. Any other
				// value, including an empty one, is treated as failure and loads PayFailUrl.
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(Buy.this, "支付成功", Toast.LENGTH_SHORT).show();
						buyinfo.loadUrl(PaySuccessUrl);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Buy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Toast.makeText(Buy.this, "支付取消", Toast.LENGTH_SHORT).show();
						buyinfo.loadUrl(PayCancelUrl);
					} else {
						Toast.makeText(Buy.this, "支付失败", Toast.LENGTH_SHORT).show();
						buyinfo.loadUrl(PayFailUrl);
					}
					break;
				}
			}
		}
	};

	private String TN;
	/**
	 * Path segments taken from an ad link. They become "/p/<UrlAdSt1>.html?gr=<UrlAdSt2>&fromtg=1"
	 * on the shop site.
	 */
	String UrlAdSt1 = "";
	String UrlAdSt2 = "";
	private String UrlData = "";
	private String h5Url = "";
	private String loadType;

	/** 未登录时根据loadType加载相应的页面 */
	private void setUrlInfo() {
		if ("eshop_h5".equals(loadType)) {
			buyinfo.loadUrl(h5Url);
		} else if ("goods_order".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/center/orders.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("group_shop".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/tg.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("ad_group_shop".equals(loadType)) {
			// The return path is URL-encoded so its own "?" and "&" are not read as Jump.html
			// parameters. For 123 and 45 it becomes %2Fp%2F123.html%3Fgr%3D45%26fromtg%3D1.
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&ccid=" + CommonUtils.getDefaultCommunityId(this) + "&returnurl=" + URLEncoder.encode("/p/" + UrlAdSt1 + ".html?gr=" + UrlAdSt2 + "&fromtg=1"));
		} else if ("goods_category".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/category/-1.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("home_index".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/index.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("discount".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/center/coupons.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("around_seller".equals(loadType)) {
			// Builds the seller list from the default community object's id, so that object must
			// exist here.
			buyinfo.loadUrl(StaticBean.baseurl1 + "/union/list_" + CommonUtils.getDefaultCommunity(this).getId() + ".html");
		} else if ("responsible_artical".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/Disclaimer.html");
		} else if ("service_protocol".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/ServiceProtocol.html");
		} else if ("goods_pro".equals(loadType)) {
			buyinfo.loadUrl(getIntent().getStringExtra("ProUrl"));
		}
	}

	/**
	 * Installs the anonymous-mode clients. Message code 4 and getdata (when the user is not logged
	 * in) reach here.
	 */
	protected void load() {

		buyinfo.getSettings().setJavaScriptEnabled(true);
		buyinfo.getSettings().setSupportZoom(true);

		setUrlInfo();

		buyinfo.setWebChromeClient(new WebChromeClient()
		);

		buyinfo.setWebViewClient(new WebViewClient() {
			/** 页面链接跳转 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				chooseCommunity(url);
				currentLoadURL = url;
				backUrl = "";
				if (url.contains("jeezcn")) {
					if (url.contains("LoginNow")) {
						if (url.lastIndexOf("[") > -1) {
							returnUrl = url.substring(url.lastIndexOf("[") + 1, url.length() - 1);
						}
						// A logged-in user gets a credit and moves to the logged-in client. Anyone
						// else is sent to LoginActivity, whose result returns as request code 1.
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							userid = StaticBean.USERID;
							getLoginCredit();
						} else {
							toLogin();
						}
					} else if (url.contains("ReqireTicket")) {
						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String arg = url.substring(url.indexOf("?") + 1, url.length());

							String[] argArr = arg.split("&");
							if (arg != null && argArr.length > 0) {
								mchID = argArr[0].replace("MchID=", "");
								reurl = argArr[1].replace("Reurl=", "");
								try {
									reurl = URLDecoder.decode(reurl, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							userid = StaticBean.USERID;
							getLoginCredit(mchID, reurl);
						} else {
							toLogin();
						}
					} else if (url.contains("RequestPay")) {
						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String arg = url.substring(url.indexOf("?") + 1, url.length());

							String[] argArr = arg.split("&");
							if (arg != null && argArr.length > 0) {
								mchID = argArr[0].replace("MchID=", "");
								reurl = argArr[1].replace("Reurl=", "");
								try {
									reurl = URLDecoder.decode(reurl, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							userid = StaticBean.USERID;
							getLoginCredit(mchID, reurl);
						} else {
							toLogin();
						}

					} else if (url.contains("payorder")) {

					} else if(url.contains("backHome")){

					}
				} else {
					// Plain links are loaded into the same view so they stay inside the activity.
					view.loadUrl(url);
				}
				return true;
			}

			/** 页面开始加载，显示提示框 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Clearing the flag cancels any pending delayed close, so the dialog stays up for
				// the new page.
				isStopLoadingDialog = false;
				startProgressDialog("正在加载...");
				super.onPageStarted(view, url, favicon);
			}

			/** 页面加载完成，关闭提示框 */
			@Override
			public void onPageFinished(WebView view, String url) {
				isStopLoadingDialog = true;
				// The close is delayed and not done directly, so a redirect that starts another
				// page within 100 ms keeps the dialog showing.
				handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
				reLoadWebViewPage();

				Log.e(tag, "backUrl=" + backUrl);
				Log.e(url, "url=" + url);

				// Any URL containing "index.html" gets the shop-home top bar; every other page
				// gets the themed one.
				if (url.contains("index.html")) {
					setTopViewBg(true);
				} else {
					setTopViewBg(false);
				}
				super.onPageFinished(view, url);
			}
		});

	}

	/** 跳到登录页面 */
	private void toLogin() {
		// Bumps the login counter and sets shared flags read by other screens, then waits for the
		// result under request code 1.
		LoginActivity.logins++;
		StaticBean.FINISH = true;
		StaticBean.LOGINUP = true;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈顶,无论该Activity实例是否已经存在，都将它激活，生成新的activity实例
		intent.putExtra("param", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Only a reload started by pull-to-refresh closes the refresh header, so ordinary page loads
	 * leave it alone.
	 */
	private void reLoadWebViewPage() {
		if (isReload) {
			isReload = false;
			pullToRefresh.onHeaderRefreshComplete();
		}
	}

	private String nameSpace;
	private String methodName;

	/** 使用登录凭证跳转到登录跳转页面，并把回调地址也传去 */
	private void getLoginCredit(final String mchID, final String ticketReturnUrl) {
		if (ticketReturnUrl != null && !isTicketReturnUrl(ticketReturnUrl)) {
			return;
		}
		nameSpace = "http://tempuri.org/";
		methodName = "GetLoginCredit";

		JSONObject param = new JSONObject();
		try {
			if (!TextUtils.isEmpty(mchID)) {
				param.put("MchID", mchID);
			}
			// StaticBean.USERID must be a decimal integer. Integer.valueOf throws
			// NumberFormatException otherwise, and only JSONException is caught here.
			param.put("userid", Integer.valueOf(StaticBean.USERID));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
		request.setCallback(new WebServiceStringCallback() {

			@Override
			public void onResponse(Object result) {
				JSONObject item = new JSONObject();
				try {
					// An unparsable reply leaves an empty object, so IsSuccess reads "" and the
					// failure branch runs.
					item = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String suc = item.optString("IsSuccess");
				String creditId = item.optString("CreditId");
				String errorMsg = item.optString("ErrorMessage");

				// 判断是否凭证获取成功
				if (suc.equals("true")) {
					if (mchID != null && !TextUtils.isEmpty(creditId)) {
						if (ticketReturnUrl.contains("?")) {
							buyinfo.loadUrl(ticketReturnUrl + "&MchID=" + mchID + "&Ticket=" + creditId + "&Success=0");
						} else {
							buyinfo.loadUrl(ticketReturnUrl + "?MchID=" + mchID + "&Ticket=" + creditId + "&Success=0");
						}
					} else {
						// In plain login mode the credit becomes the uid for every Jump.html URL
						// that loadPageContent builds.
						guid = creditId;
						if (guid != null) {
							getloginwap();
						}
					}
				} else {// 判断是否凭证获取失败
					// A failed reply still returns to the merchant page when it carries a credit
					// id, with Success=1 and the raw server message. Without a credit id it falls
					// through to a toast.
					if (mchID != null && !TextUtils.isEmpty(creditId)) {
						if (ticketReturnUrl.contains("?")) {
							buyinfo.loadUrl(ticketReturnUrl + "&MchID=" + mchID + "&Ticket=" + creditId + "&Success=1&Msg=" + errorMsg);
						} else {
							buyinfo.loadUrl(ticketReturnUrl + "?MchID=" + mchID + "&Ticket=" + creditId + "&Success=1&Msg=" + errorMsg);
						}
					} else {
						String msg = "";
						if (!TextUtils.isEmpty(item.optString("ErrorMessage"))) {
							msg = item.optString("ErrorMessage");
						} else {
							msg = "请求服务失败，请稍后再试";
						}
						ToastUtil.toastShort(Buy.this, msg);
					}
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Plain login mode. With a null return URL the host check is skipped.
	 */
	private void getLoginCredit() {
		getLoginCredit(null, null);
	}

	/** 凭证回调地址只能指向本应用打开的站点 */
	private boolean isTicketReturnUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
			return false;
		}
		String baseHost = StaticBean.baseurl1 == null ? null : Uri.parse(StaticBean.baseurl1).getHost();
		String shopHost = TextUtils.isEmpty(h5Url) ? null : Uri.parse(h5Url).getHost();
		return host.equalsIgnoreCase(baseHost) || host.equalsIgnoreCase(shopHost);
	}

	/**
	 * Exchanges a page PayToken for a payment token. On success it stores the three result URLs
	 * that the pay_* broadcasts and handler later load, then starts the PayPlugin app payment. A
	 * null or empty PayToken sends an empty parameter object.
	 */
	private void getTokenId(String PayToken) {
		nameSpace = "http://tempuri.org/";
		methodName = "EShopPay";

		JSONObject param = new JSONObject();
		try {
			if (!TextUtils.isEmpty(PayToken)) {
				param.put("PayToken", PayToken);
				param.put("userid", StaticBean.USERID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());

		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String success = jsonObj.optString("IsSuccess");
				String error = jsonObj.optString("ErrorMessage");

				if (success.equals("true")) {
					String tokenID = jsonObj.optString("TokenID");
					PaySuccessUrl = jsonObj.optString("SuccessUrl");
					PayFailUrl = jsonObj.optString("FailedUrl");
					PayCancelUrl = jsonObj.optString("CancelUrl");
					RequestMsg msg = new RequestMsg();
					msg.setTokenId(tokenID);
					msg.setTradeType(MainApplication.WX_APP_TYPE);
					msg.setAppId(getResources().getString(R.string.WXAppId));
					PayPlugin.unifiedAppPay(Buy.this, msg);
				} else {
					String msg = "";
					if (!TextUtils.isEmpty(error)) {
						msg = error;
					} else {
						msg = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(Buy.this, msg);
				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/** 获取新的Orderinfo,用于传入支付接口的 */
	private String getNewOrderInfo(String partner, String paynumber, String subject, String body, Double paytotal, String notifyurl, String service, String charset, String paymenttype, String sellerid) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=");
		sb.append("\"");
		sb.append(partner);
		sb.append("\"");

		sb.append("&out_trade_no=\"");
		sb.append(paynumber);
		sb.append("\"");

		sb.append("&subject=\"");
		sb.append(subject);
		sb.append("\"");

		sb.append("&body=\"");
		sb.append(body);
		sb.append("\"");

		sb.append("&total_fee=\"");
		sb.append(paytotal);
		sb.append("\"");

		sb.append("&notify_url=\"");
		sb.append(URLEncoder.encode(notifyurl));
		sb.append("\"");

		sb.append("&service=\"mobile.securitypay.pay");
		sb.append("\"");

		sb.append("&_input_charset=\"");
		sb.append(charset);
		sb.append("\"");

		sb.append("&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"");

		sb.append("&payment_type=\"");
		sb.append(paymenttype);
		sb.append("\"");

		sb.append("&seller_id=\"");
		sb.append(sellerid);
		sb.append("\"");

		sb.append("&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/** sign_type设置 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private String codeurl;
	private String selfurl;
	/**
	 * 当前加载的url
	 */
	private String currentLoadURL;
	private String ccodeurl;
	private String returnUrl;
	private String refreshurl;
	private static final String tag = "Buy";
	String mchID = null;
	String reurl = null;

	/** 登录后根据传过来的loadType加载相应的页面 */
	private void loadPageContent() {

		if ("eshop_h5".equals(loadType)) {
			buyinfo.loadUrl(h5Url);
		} else if ("goods_order".equals(loadType) ) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/orders.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("goods_pro".equals(loadType)) {
			// goods_pro always returns to returnUrl. That value is seeded from the ProUrl extra in
			// findViews or replaced by a LoginNow link.
			if (StaticBean.BUYLOGIN) {
				StaticBean.BUYLOGIN = false;
			}
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + returnUrl);
		} else if ("group_shop".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/tg.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("ad_group_shop".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&ccid=" + CommonUtils.getDefaultCommunityId(this) + "&returnurl=" + URLEncoder.encode("/p/" + UrlAdSt1 + ".html?gr=" + UrlAdSt2 + "&fromtg=1"));
		} else if ("goods_category".equals(loadType)) {
			if (StaticBean.BUYLOGIN) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + returnUrl);
				StaticBean.BUYLOGIN = false;
			} else {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/category/-1.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
			}
		} else if ("home_index".equals(loadType)) {
			if (StaticBean.BUYLOGIN) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + returnUrl);
				StaticBean.BUYLOGIN = false;
			} else {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/index.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
			}
		} else if ("discount".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/coupons.html?ccid=" + CommonUtils.getDefaultCommunityId(this));
		} else if ("around_seller".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/union/list_" + CommonUtils.getDefaultCommunity(this).getId() + ".html");
		} else if ("responsible_artical".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/Disclaimer.html");
		} else if ("service_protocol".equals(loadType)) {
			buyinfo.loadUrl(StaticBean.baseurl1 + "/ServiceProtocol.html");
		} else {
			// Unrecognised types consume one pending static flag at a time in this priority order
			// and reset it after use. Without a pending flag they fall back to returnUrl, and then
			// to "/".
			if (StaticBean.BUYLOGIN) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + returnUrl);
				StaticBean.BUYLOGIN = false;
			} else if (StaticBean.SELFCHANGE) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + selfurl);
				StaticBean.SELFCHANGE = false;
			} else if (StaticBean.CODECHANGE) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + codeurl);
				StaticBean.CODECHANGE = false;
			} else if (StaticBean.ZfbPay) {
				// Set before an external pay page is opened from the PayOrder branch. refreshurl
				// is loaded directly, not through Jump.html.
				buyinfo.loadUrl(refreshurl);
				StaticBean.ZfbPay = false;
			} else if (StaticBean.BindCcode) {
				Log.i("burl", StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + ccodeurl);
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + ccodeurl);
				StaticBean.BindCcode = false;
			} else if (StaticBean.Classify) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "category/-1.html");
				StaticBean.Classify = false;
			} else if (StaticBean.Cart) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "cart.html");
				StaticBean.Cart = false;
			} else if (StaticBean.SelfCenter) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=/center/index.html");
				StaticBean.SelfCenter = false;
			} else if (returnUrl != null) {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + returnUrl);
			} else {
				buyinfo.loadUrl(StaticBean.baseurl1 + "Jump.html?uid=" + guid + "&returnurl=" + "/");
			}
		}
	}

	/**
	 * Installs the logged-in clients, replacing those set by load. Reached after a credit is
	 * stored in guid.
	 */
	protected void getloginwap() {

		buyinfo.getSettings().setJavaScriptEnabled(true);
		buyinfo.getSettings().setSupportZoom(true);

		loadPageContent();
		buyinfo.setWebChromeClient(new WebChromeClient());

		buyinfo.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				chooseCommunity(url);
				currentLoadURL = url;
				backUrl = "";
				// Only URLs starting with the scheme are intercepted here. Links that are neither
				// jeezcn nor http(s) are consumed without loading.
				if (url.startsWith("jeezcn://")) {

					// Already logged in, so LoginNow only records the return path.
					if (url.contains("LoginNow")) {
						if(url.lastIndexOf("[")>-1){
							returnUrl = url.substring(url.lastIndexOf("[") + 1, url.length() - 1);
						}
					} else if (url.contains("ReqireTicket")) {
						// These locals shadow the mchID and reurl fields, so onActivityResult's
						// retry never sees values parsed here.
						String mchID = null;
						String reurl = null;
						if (url.contains("MchID=") && url.contains("Reurl=")) {
							String arg = url.substring(url.indexOf("?") + 1, url.length());
							String[] argArr = arg.split("&");
							if (arg != null && argArr.length > 0) {
								mchID = argArr[0].replace("MchID=", "");
								reurl = argArr[1].replace("Reurl=", "");
								try {
									reurl = URLDecoder.decode(reurl, "utf-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						// Without a login this request is dropped silently; the anonymous client
						// sends the user to LoginActivity instead.
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							getLoginCredit(mchID, reurl);
						}
					} else if (url.contains("RequestPay")) {
						String PayToken = null;
						if (url.contains("PayToken")) {
							String arg = url.substring(url.indexOf("?") + 1, url.length());
							PayToken = arg.substring(arg.indexOf("=") + 1);
						}
						if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
							getTokenId(PayToken);
						}
					} else if (url.contains("PayOrder")) {

						try {
							String s1 = URLDecoder.decode(url, "utf-8");
							String s2 = s1.substring(9, s1.length());
							JSONObject jsonObjs = new JSONObject(s2);
							String name = jsonObjs.optString("Name");
							JSONObject arguments = jsonObjs.optJSONObject("Arguements");
							// Both quick-pay names store the result URLs before calling the
							// server, so the later SDK result or broadcast can load them.
							if ("PayOrderWithAliQuickPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentNo(arguments.optString("Orders"));
								order.setPayTotal(arguments.optDouble("Total"));
								order.setSubject(arguments.optString("Subject"));
								PaySuccessUrl = arguments.optString("SuccessUrl");
								PayFailUrl = arguments.optString("FailUrl");
								PayCancelUrl = arguments.optString("CancelUrl");
								aliQuickPay(order);
							} else if ("PayOrderWithWftWxAppPay".equals(name)) {
								OrderBean order = new OrderBean();
								order.setPaymentId(arguments.optString("PaymentID"));
								order.setPaymentNo(arguments.optString("Orders"));
								order.setPayTotal(arguments.optDouble("Total"));
								order.setSubject(arguments.optString("Subject"));
								PaySuccessUrl = arguments.optString("SuccessUrl");
								PayFailUrl = arguments.optString("FailUrl");
								PayCancelUrl = arguments.optString("CancelUrl");
								wxQuickPay(order);
							} else {
								// Any other name opens buyZfbPay on the supplied Url and keeps
								// RefreshUrl. Request code 4 makes onActivityResult finish this
								// activity.
								String url1 = arguments.optString("Url");
								refreshurl = arguments.optString("RefreshUrl");
								Intent intent = new Intent(Buy.this, buyZfbPay.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈顶,无论该Activity实例是否已经存在，都将它激活，生成新的activity实例
								intent.putExtra("url", url1);
								startActivityForResult(intent, 4);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (url.contains("setprofile")) {
						// Needs a "[" in the URL. The text after the first "[" minus its last
						// character is kept and reloaded through Jump.html when SELFCHANGE is set.
						String[] u = url.split("\\[");
						selfurl = u[1].substring(0, u[1].length() - 1);
						Intent intent = new Intent(Buy.this, Personal2.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈顶,无论该Activity实例是否已经存在，都将它激活，生成新的activity实例
						intent.putExtra("param", 1);
						startActivityForResult(intent, 2);
					} else if (url.contains("setpassword")) {
						String[] u = url.split("\\[");
						codeurl = u[1].substring(0, u[1].length() - 1);
						Intent intent = new Intent(Buy.this, Revise_Pwd.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除栈顶,无论该Activity实例是否已经存在，都将它激活，生成新的activity实例
						intent.putExtra("param", 1);
						startActivityForResult(intent, 3);
					} else if(url.contains("backHome")){

					}else if(url.contains("BindClientCode")){
						try {
							String s1 = URLDecoder.decode(url, "utf-8");
							// Uses the same 9-character cut and JSON shape as PayOrder. Only
							// Arguements.Url is used, kept in ccodeurl for the BindCcode reload.
							String s2 = s1.substring(9, s1.length());
							JSONObject jsonObjs = new JSONObject(s2);
							String name = jsonObjs.optString("Name");
							JSONObject arguments = jsonObjs.optJSONObject("Arguements");	//{"Url":"页面地址"}
							ccodeurl = arguments.optString("Url");
							Intent intent = new Intent(Buy.this, BindClientCode.class);
							intent.putExtra("param", 1);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isStopLoadingDialog = false;
				startProgressDialog("正在加载...");
				// Blocks configured payment pages only for eshop_h5 shops that do not allow other
				// payment methods and have a non-empty forbid list. The first matching entry stops
				// the load.
				if("eshop_h5".equals(loadType) && IsAllowOtherPay == 0 && forbidUrls != null && forbidUrls.size() > 0){
					for(String forbidUrl : forbidUrls){
						if(url.contains(forbidUrl)){
							ToastUtil.toastShort(Buy.this, "暂不支持该支付方式，敬请期待");
							view.stopLoading();
							break;
						}
					}
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isStopLoadingDialog = true;
				handler.sendMessageDelayed(handler.obtainMessage(Msg_Stop_Loading_Dialog), 100);
				reLoadWebViewPage();
				if (url.contains("index.html")) {
					setTopViewBg(true);
				} else {
					setTopViewBg(false);
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/** 支付宝 服务器直接调用支付 */
	private void aliQuickPay(final OrderBean order) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetOrderPaymentByAliQuickPay";

			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PayMethod", 1);
				param.put("Total", order.getPayTotal());
				param.put("Orders", order.getPaymentNo());
				param.put("Subject", order.getSubject());
				param.put("Body", "您正在通过" + (SharedUtil.getIsCommonVersion(this, true) ? getResources().getString(R.string.app_name) : getResources().getString(R.string.app_name_standard)) + "支付订单");
			} catch (JSONException e) {
				e.printStackTrace();
			}


			WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
			request.setCallback(new WebServiceStringCallback() {
				@Override
				public void onResponse(Object result) {
					try {
						JSONObject jsonObj = new JSONObject(result.toString());

						String success = jsonObj.optString("IsSuccess");
						String error = jsonObj.optString("ErrorMessage");
						if (success.equals("true")) {
							OrderBean order = new OrderBean();
							order.setSignType(jsonObj.optString("SignType"));
							order.setSign(jsonObj.optString("Sign"));
							order.setOrderSpec(jsonObj.optString("OrderSpec"));

							aliPay(order);
						} else {
							ToastUtil.toastShort(getApplicationContext(), error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(RequestException ex) {
					ToastUtil.toastShort(getApplicationContext(), ex.toString());
				}
			});
			RequestManager.getInstance().performRequest(request);
		}
	}

	/** 微信 服务器直接调用支付 */
	private void wxQuickPay(final OrderBean order) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "OrderPaymentByWftWxAppPay";

			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PaymentID", order.getPaymentId());
				param.put("Subject", order.getSubject());
				param.put("Body", "您正在通过" + (SharedUtil.getIsCommonVersion(this, true) ? getResources().getString(R.string.app_name) : getResources().getString(R.string.app_name_standard)) + "支付订单");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
			request.setCallback(new WebServiceStringCallback() {
				@Override
				public void onResponse(Object result) {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj = new JSONObject(result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String success = jsonObj.optString("IsSuccess");
					String error = jsonObj.optString("ErrorMessage");

					if (success.equals("true")) {
						String tokenID = jsonObj.optString("TokenID");
						RequestMsg msg = new RequestMsg();
						msg.setTokenId(tokenID);
						msg.setTradeType(MainApplication.WX_APP_TYPE);
						msg.setAppId(getResources().getString(R.string.WXAppId));
						PayPlugin.unifiedAppPay(Buy.this, msg);
					} else {
						String msg = "";
						if (!TextUtils.isEmpty(error)) {
							msg = error;
						} else {
							msg = "请求服务失败，请稍后再试";
						}
						ToastUtil.toastShort(Buy.this, msg);
					}
				}

				@Override
				public void onError(RequestException ex) {
					ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
				}
			});
			RequestManager.getInstance().performRequest(request);
		}
	}

	/** 支付宝 服务器直接调用支付 */
	protected void getOrderPaymentByAliQuickPay(String order, String apaymethod, String names, String descs) {
		nameSpace = "http://tempuri.org/";
		methodName = "GetOrderPaymentByAliQuickPay";

		JSONObject param = new JSONObject();
		try {
			param.put("UserId", Integer.valueOf(userid));
			param.put("PayMethod", Integer.valueOf(apaymethod));
			// Total and HandlingCharge are sent as 0; the server works from the order numbers.
			param.put("Total", 0.00);
			param.put("HandlingCharge", 0.00);
			param.put("Orders", order);
			param.put("Subject", names);
			param.put("Body", descs);
			param.put("AppId", "");
			param.put("AppEnv", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				JSONObject item = new JSONObject();
				try {
					item = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String suc = item.optString("IsSuccess");
				if (suc.equals("true")) {
					// 订单信息
					String sign = item.optString("Sign");
					String partner = item.optString("Partner");
					String paynumber = item.optString("PaymentNumber");
					String subject = item.optString("Subject");
					String body = item.optString("Body");
					Double paytotal = item.optDouble("PayTotal");
					String notifyurl = item.optString("NotifyUrl");
					String service = item.optString("Service");
					String charset = item.optString("CharSet");
					String paymenttype = item.optString("PaymentType");
					String sellerid = item.optString("SellerId");

					String orderinfo = getNewOrderInfo(partner, paynumber, subject, body, paytotal, notifyurl, service, charset, paymenttype, sellerid);
					// 特别注意：签名一定要用URLEncoder处理!!!
					sign = URLEncoder.encode(sign);
					final String payInfo = orderinfo + "&sign=\"" + sign + "\"&" + getSignType();

				} else {// 判断是否凭证获取失败

					String msg = "";
					if (!TextUtils.isEmpty(item.optString("ErrorMessage"))) {
						msg = item.optString("ErrorMessage");
					} else {
						msg = "请求服务失败，请稍后再试";
					}
					ToastUtil.toastShort(Buy.this, msg);

				}
			}

			@Override
			public void onError(RequestException ex) {
				ToastUtil.toastShort(Buy.this, "请求服务失败，请稍后再试");
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/** 支付 获得交易号 */
	protected void getTN() {
		nameSpace = "http://tempuri.org/";
		methodName = "GetOrderPayment";
		handler.sendEmptyMessage(1);
		JSONObject param = new JSONObject();
		try {
			param.put("Orders", billno);
			param.put("PayMethod", Integer.valueOf(paymethod));
			param.put("UserId", Integer.valueOf(userid));
			param.put("Total", 0.00);
			param.put("HandlingCharge", 0.00);
		} catch (Exception e) {
			e.printStackTrace();
		}

		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				JSONObject item = new JSONObject();
				try {
					item = new JSONObject(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String suc = item.optString("IsSuccess");
				if (suc.equals("true")) {
					TN = item.optString("TN");
					finish();

				}
			}

			@Override
			public void onError(RequestException ex) {
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		// Only pull-down refresh is enabled; it reloads the current page, and reLoadWebViewPage
		// later closes the header.
		pullToRefresh.lockPullUpRefresh();
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				isReload = true;
				buyinfo.reload();
			}
		});
		buyinfo = (WebView) findViewById(R.id.buyinfo);
		WebSettings webSettings = buyinfo.getSettings();
		// JavaScript must be on for the jzAndroid bridge and the shop pages. load and getloginwap
		// set it again.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		buyinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在Webview内侧显示
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口

		// web设置

		webSettings.setDomStorageEnabled(true);//启用H5的本地DOM缓存
		webSettings.supportMultipleWindows();//支持多窗口
		webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局,SINGLE_COLUMN

		webSettings.setUseWideViewPort(true);// 使用一个更广的视角
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setLoadsImagesAutomatically(true);

		layTopMenu = findViewById(R.id.layTopMenu);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		ib_shopping_cart = (ImageButton) findViewById(R.id.ib_shopping_cart);
		// The ibMenu and ibSearch views serve as the category and home buttons; onClick refers to
		// them by these ids.
		ibCategory = (ImageButton) findViewById(R.id.ibMenu);
		ibHomePage = (ImageButton) findViewById(R.id.ibSearch);
		ibCategory.setImageResource(R.drawable.ic_work_list);//修改左上角的按钮
		ibCategory.setBackgroundResource(R.drawable.btn_back_bg);
		ibCategory.setOnClickListener(this);
		ibHomePage.setImageResource(R.drawable.jz_homepage_selector);//修改右上角的按钮
		ibHomePage.setOnClickListener(this);
		ib_shopping_cart.setImageResource(R.drawable.jz_shopping_cart);
		ib_shopping_cart.setOnClickListener(this);
		ibBackToOrder = (ImageButton) findViewById(R.id.ibBackToOrder);
		ibBackToOrder.setImageResource(R.drawable.jz_homepage_selector);
		ibBackToOrder.setOnClickListener(this);
		view_line = findViewById(R.id.view_line);
		view_line.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// Sets the initial title and buttons per loadType. setTopViewBg later overrides them on
		// every page finish.
		if ("eshop_h5".equals(loadType)) {
			tvTitle.setText(eShopName);
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("goods_order".equals(loadType)) {
			tvTitle.setText("商品订单");
			ibBackToOrder.setVisibility(View.VISIBLE);
		} else if ("home_index".equals(loadType)) {
			setTopViewBg(true);
		} else if ("discount".equals(loadType)) {
			tvTitle.setText("优惠券");
		} else if ("around_seller".equals(loadType)) {
			tvTitle.setText("周边商家");
		} else if ("responsible_artical".equals(loadType)) {
			tvTitle.setText("负责条款");
		} else if ("service_protocol".equals(loadType)) {
			tvTitle.setText("服务协议");
		} else if ("group_shop".equals(loadType)) {
			tvTitle.setText("团购");
			ibCategory.setVisibility(View.VISIBLE);
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("ad_group_shop".equals(loadType)) {
			tvTitle.setText("团购");
			ibHomePage.setVisibility(View.VISIBLE);
		} else if ("goods_pro".equals(loadType)) {
			tvTitle.setText("商品详情");
			ibCategory.setVisibility(View.VISIBLE);
			ibHomePage.setVisibility(View.VISIBLE);
			// Seeds returnUrl so that the logged-in goods_pro load returns to the product page.
			returnUrl = getIntent().getStringExtra("ProUrl");
		}
	}

	/** 设置顶部View的背景 */
	private void setTopViewBg(boolean isIndex) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			setTranslucentStatus(this, true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 激活状态栏
		tintManager.setStatusBarTintEnabled(true);

		if (isIndex && !"eshop_h5".equals(loadType)) {
			tintManager.setStatusBarTintResource(R.color.shop_bg);
			layTopMenu.setBackgroundResource(R.color.shop_bg);

			ibCategory.setVisibility(View.GONE);
			ibHomePage.setVisibility(View.GONE);
			ib_shopping_cart.setVisibility(View.VISIBLE);
			tvTitle.setText("商城");
			tvTitle.setTextColor(getResources().getColor(R.color.white));
			ibBack.setImageResource(R.drawable.d_topback_white);
		} else {
			tintManager.setStatusBarTintResource(R.color.app_theme_color);
			layTopMenu.setBackgroundResource(R.color.app_theme_color);
			ib_shopping_cart.setVisibility(View.GONE);
			ibBack.setImageResource(R.drawable.d_topback);
			tvTitle.setTextColor(getResources().getColor(R.color.titletext_color));
			if ("group_shop".equals(loadType)) {
				ibCategory.setVisibility(View.VISIBLE);
				ibHomePage.setVisibility(View.VISIBLE);
			} else if ("ad_group_shop".equals(loadType)) {
				ibHomePage.setVisibility(View.VISIBLE);
			} else if ("goods_pro".equals(loadType)) {
				ibCategory.setVisibility(View.VISIBLE);
				ibHomePage.setVisibility(View.VISIBLE);
			} else if ("home_index".equals(loadType)) {
				ibCategory.setVisibility(View.VISIBLE);
				ibHomePage.setVisibility(View.VISIBLE);
			} else if ("eshop_h5".equals(loadType)) {
				ibHomePage.setVisibility(View.VISIBLE);

				// In eshop_h5 mode the home button is pinned to the parent's right edge.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ibHomePage.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ibHomePage.setLayoutParams(layoutParams);
			} else {
				ibCategory.setVisibility(View.GONE);
				ibHomePage.setVisibility(View.GONE);
			}
		}

		// From Android M on, dark status-bar icons are requested on top of the translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		CommonUtils.setStatusTextColor(true, this);
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatus(Activity context, boolean on) {
		Window win = context.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@SuppressLint("HandlerLeak")
	public void getdata() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			if (!StaticBean.USERID.equals("") && StaticBean.LOGINBOO) {
				userid = StaticBean.USERID;
				getLoginCredit();
			} else {
				load();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		if (buyinfo != null) {
			buyinfo.clearHistory();
			buyinfo.removeAllViews();
			buyinfo.destroy();

			buyinfo = null;
		}
		super.onDestroy();
	}

	/**
	 * 点击back,返回至上一个页面
	 */
	public void pressBackButton() {
		if (buyinfo.canGoBack()) {
			buyinfo.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibBack:
				backToConfirmPage();
				break;
			case R.id.ibMenu://顶部导航栏左上角按钮
				// Switches to the category page and reruns getdata, so a logged-in user fetches a
				// new credit first.
				loadType = "goods_category";
				getdata();
				break;
			case R.id.ib_shopping_cart:
				//顶部导航栏右上角按钮，跳转到购物车页面
				buyinfo.loadUrl(StaticBean.baseurl1 + "/Cart.html?BuyType=1&fromhome=1");
				break;
			case R.id.ibBackToOrder:
				finish();
				break;
			case R.id.ibSearch://顶部导航栏右上角按钮
				turnToMainPage("shopping");
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		backToConfirmPage();
	}

	/** 返回至确认清单页面，或者返回退出点单页面 */
	public void backToConfirmPage() {

		if (TextUtils.isEmpty(backUrl)) {
			pressBackButton();
		} else {
			if (backUrl.startsWith("http")) {
				buyinfo.loadUrl(backUrl);
				if(backUrl.contains("index.html")){
					setTopViewBg(true);
				}else{
					setTopViewBg(false);
				}
			} else {
				if ("jeezcn://index".equals(backUrl)) {
					turnToMainPage("home_page");
				} else if ("jeezcn://shopping".equals(backUrl)) {
					turnToMainPage("shopping");
				} else if ("jeezcn://center".equals(backUrl)) {
					turnToPersonalCenter();
				}
				if(backUrl.contains("index.html")){
					setTopViewBg(true);
				}else{
					setTopViewBg(false);
				}
			}

		}

		backUrl = "";
	}

	/** 跳转到个人中心界面 */
	public void turnToPersonalCenter() {
		finish();
	}

	/** 跳转到主界面，并显示此页面 */
	public void turnToMainPage(String backpage) {
		// Records which main tab the caller should show, then closes this screen.
		backToWhichPage = backpage;
		CommonUtils.hideInputMethod(this);
		finish();
	}

	/** 跳转到自选小区界面 */
	private void turnToSelectCommunity(String communityInfo) {
		Intent intent = new Intent(this, CommunityChangeActivity.class);
		intent.putExtra("communityInfo", communityInfo);
		startActivityForResult(intent, 10);
	}

	/**
	 * The dialog cannot be cancelled and its cancel button is hidden, so confirming, which opens
	 * community selection, is the only way out.
	 */
	private void showInfoNoticeDialog(Context context, String message, final String communityInfo) {
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.jz_dialog_info_notice, null);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);

		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
		tvCancel.setVisibility(View.GONE);
		final TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
		final AlertDialog infoNoticeDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		infoNoticeDialog.setCancelable(false);
		infoNoticeDialog.show();

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToSelectCommunity(communityInfo);
				infoNoticeDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the login return for the listed shop types. A logged-in user with stored MchID
		// and Reurl values retries the ticket; otherwise the page steps back and getdata reloads.
		// Without a login, the page steps back and reloads the URL it was on. Code 4 closes the
		// screen, and code 10 either switches to around_seller or closes the screen.
		switch (requestCode) {
			case 1:
				if("home_index".equals(loadType) || "goods_category".equals(loadType) || "goods_pro".equals(loadType) || "group_shop".equals(loadType) || "ad_group_shop".equals(loadType) || "eshop_h5".equals(loadType)){
					if(!StaticBean.USERID.equals("") && StaticBean.LOGINBOO){
						if(!TextUtils.isEmpty(mchID) && !TextUtils.isEmpty(reurl)){
							getLoginCredit(mchID, reurl);
						}else{
							buyinfo.goBack();
							getdata();
						}
					}else{
						String reloadUrl = buyinfo.getUrl();
						buyinfo.goBack();
						buyinfo.loadUrl(reloadUrl);
					}
				}

				break;
			case 4:
				finish();
				break;
			case 10:
				if (resultCode == RESULT_OK) {
					loadType = "around_seller";
					getdata();
				} else {
					finish();
				}
				break;
			default:
				break;
		}
	}

	private class RunnableStopLoadingDialog implements Runnable {

		@Override
		public void run() {
		}

	}

}
