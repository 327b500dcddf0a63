/*
 * Shows the user's fee-payment orders in a pull-to-refresh list, one page at a time, and lets an
 * order be cancelled or paid through Alipay, WeChat (via the switfpass PayPlugin) or UnionPay.
 * Each server call runs on a new thread through WebServiceUtil and reports back as a Message whose
 * what code chooses the parse step. Most calls go to handler; the WeChat token call goes to
 * handler2. Every pay and cancel path acts on the row at payAdapter.position, so the adapter must
 * exist and that position must be chosen first. pageIndex and isHeaderRefresh are shared between
 * the refresh listeners and showPayBillInfo, which uses them to decide whether a response replaces
 * or extends payList.
 */
package com.mitevia.jzsq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.paymentbill.PayWayPopupWindow;
import com.mitevia.jzsq.adapter.PayBillAdapter;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.PullToRefreshView;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentBillActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String tag = "PaymentBillActivity";
	private ImageButton ibBack;
	private TextView tvTitle;
	private CustomProgressDialog progressDialog;
	private String nameSpace;
	private String methodName;
	private Handler handler;
	private ListView lvPayBillInfo;
	private PullToRefreshView pullToRefresh;
	/**
	 * Zero-based page number sent as PageIndex; 0 makes showPayBillInfo replace the list, and any
	 * higher value makes it append.
	 */
	private int pageIndex = 0;
	/**
	 * Set only by the pull-down listener, so that showPayBillInfo ends the header animation just
	 * once and then clears the flag.
	 */
	private boolean isHeaderRefresh = false;
	private List<PayBean> payList = new ArrayList<PayBean>();
	private PayBillAdapter payAdapter;

	/**
	 * Local message codes for the pay-way response and the UnionPay transaction response, kept
	 * apart from the IConstant codes that the same handler also receives.
	 */
	private static final int Msg_Get_Support_Pay_Way = 10;
	private static final int Msg_Go_To_Union_Pay = 11;
	/**
	 * 1 selects the in-app Alipay quick pay and 2 the web page flow. parseSupportPayWayInfo sets
	 * it, and case 1 of handler reads it.
	 */
	private int aliType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_pull_to_refresh_list_activity);
		initViewAndSetListener();
		// The handler is created before getSomePayBillInfo runs, because that request's worker
		// thread posts its result to this field.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs before the switch, so every response, errors included, closes any dialog
				// that the request opened.
				stopProgressDialog();
				switch (msg.what) {
				case IConstant.Msg_Request_Info_Success:
					parsePayBillInfo((String) msg.obj);
					break;
				case Msg_Get_Support_Pay_Way:
					parseSupportPayWayInfo(msg.obj.toString());
					break;
				case Msg_Go_To_Union_Pay:
					parseUnionPayInfo(msg.obj.toString());
					break;
				case IConstant.Msg_Server_Error:
					ToastUtil.toastShort(PaymentBillActivity.this, "" + msg.obj);
					break;
				case IConstant.Msg_Submit_Success:
					ToastUtil.toastShort(PaymentBillActivity.this, "订单取消成功");
					// Removes the row whose cancel was requested, which relies on
					// payAdapter.position not having changed since cancelBillById was called.
					payAdapter.payList.remove(payAdapter.position);
					payAdapter.notifyDataSetChanged();
					break;
				case IConstant.Msg_Submit_Alipay:
					AliPayUtils.parseOrderInfo(PaymentBillActivity.this,msg.obj.toString());
					break;

				// 支付宝支付
				case 1:
					// Cases 1 to 3 are pay-way choices posted to this handler, which is also
					// passed to PayWayPopupWindow. Alipay then branches on the aliType recorded
					// from the server's method list.
					if (aliType == 1) {
						getAliQuickPay(payList.get(payAdapter.position));
					} else if (aliType == 2) {
						getguid();
					}
					break;
				// 微信支付
				case 2:
					getWeiXinPay(payList.get(payAdapter.position));
					break;
				// 银联支付
				case 3:
					getUnionPay();
					break;
				default:
					break;
				}
			}
		};
		getSomePayBillInfo();
	}

	/**
	 * Reads the UnionPay transaction number TN and starts UnionPay's PayActivity in
	 * IConstant.Union_Pay_Mode. Any exception, including malformed JSON, is printed, and no
	 * payment screen opens.
	 */
	private void parseUnionPayInfo(String obj) {
		try {
			JSONObject jsonObject = new JSONObject(obj);
			String tn = jsonObject.optString("TN");
			Log.e("tn", tn);
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null,
					tn, IConstant.Union_Pay_Mode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a UnionPay transaction number for the selected order and shows a progress dialog.
	 * IsUseIntegral is true for any nonzero getUseIntegral value.
	 */
	private void getUnionPay() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog("正在支付...");
			nameSpace = "http://tempuri.org/";
			methodName = "GetLateFeePayment";
			final JSONObject param = new JSONObject();
			try {
				param.put("BillNos", "['0']");
				param.put("UserId", StaticBean.USERID);
				param.put("PaymentId", payAdapter.payList.get(payAdapter.position)
						.getPaymentId());
				if (payAdapter.payList.get(payAdapter.position).getUseIntegral()==0) {
					param.put("IsUseIntegral", false);
				} else {
					param.put("IsUseIntegral", true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 去掉BillNos数组两边的引号
			final String strEntity = param.toString().replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]");
			Log.e("PaymentBillActivity", "param=" + strEntity);
			// The method name is copied into a final local, so a later request that reassigns
			// methodName cannot change the method this thread calls.
			final String method = methodName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method,
							strEntity, Msg_Go_To_Union_Pay, handler);
				}
			}).start();
		}
	}

	/**
	 * Reads the comma-separated "methods" list. AliQuickPay takes priority over AliWapPay when
	 * aliType is set. With exactly two entries, both Alipay, quick pay starts directly. Any other
	 * multi-entry list, such as "AliQuickPay,SwiftpassWxAppPay", opens the PayWayPopupWindow. A
	 * single unrecognised name falls through to UnionPay. An empty response does nothing.
	 */
	private void parseSupportPayWayInfo(String obj) {
		if (!TextUtils.isEmpty(obj)) {
			try {
				JSONObject jsonObject = new JSONObject(obj);
				String payWay = jsonObject.optString("methods");
				if (TextUtils.isEmpty(payWay)) {
					ToastUtil.toastShort(getApplicationContext(), "暂不支持在线缴费");
				} else {
					Log.i("paymentBillActivity", "payWay = " + payWay);
					if (payWay.contains("AliQuickPay")) {
						aliType = 1;
					} else if (payWay.contains("AliWapPay")) {
						aliType = 2;
					}
					if (payWay.contains(",")) {
						String[] strarray = payWay.split(",");
						if (strarray.length == 2
								&& payWay.contains("AliQuickPay")
								&& payWay.contains("AliWapPay")) {
							getAliQuickPay(payList.get(payAdapter.position));
						} else {
							new PayWayPopupWindow(handler, this,
									(LinearLayout) findViewById(R.id.start_main_pop),payWay);
						}
					} else if (payWay.contains("AliQuickPay")) {
						getAliQuickPay(payList.get(payAdapter.position));
					} else if (payWay.contains("AliWapPay")) {
						getguid();
					} else if (payWay.contains("SwiftpassWxAppPay")) {
						getWeiXinPay(payList.get(payAdapter.position));
					} else {
						getUnionPay();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the WeChat order request. The Subject and Body text depend on getPayType: 1 is a
	 * property fee, 2 is a property-fee prepayment, and any other value is a monthly-card renewal.
	 */
	private void getWeiXinPay(PayBean pay) {
		LogUtil.e("------getWXPay----");
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", Integer.parseInt(StaticBean.USERID));
			param.put("PayMethod", 1);
			param.put("PaymentId", pay.getPaymentId());
			param.put("Type", pay.getPayType());
			if (pay.getPayType() == 1) {
				param.put("Subject", "物业缴费");
				param.put("Body", "您正在通过" + getString(R.string.app_name)
						+ "进行物业缴费");
			} else if (pay.getPayType() == 2) {
				param.put("Subject", "预缴物业费");
				param.put("Body", "您正在通过" + getString(R.string.app_name)
						+ "预缴物业费");
			} else {
				param.put("Subject", "月卡支付");
				param.put("Body", "您正在通过" + getString(R.string.app_name)
						+ "续费月卡");
			}
			param.put("AppId", "");
			param.put("AppEnv", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WXQuickPay(param.toString());
	}

	/**
	 * Sends the request to handler2 rather than handler, because a token reply would otherwise
	 * arrive as Msg_Request_Info_Success and be parsed as a bill list.
	 */
	private void WXQuickPay(final String se) {
		startProgressDialog("请稍候...");
		nameSpace = "http://tempuri.org/";
		methodName = "GetWftWxAppToken";
		final String method = methodName;
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse(nameSpace, method, se, IConstant.Web_Request_Info,
						handler2);
			}
		}).start();
	}
	/**
	 * Handles only the WeChat token reply: success goes to parseOrderResult, a server error is
	 * shown as a toast, and any other code is ignored.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
			case IConstant.Msg_Request_Info_Success:
				LogUtil.e("------handleMessage---Msg_Request_Info_Success---msg.obj:  "+msg.obj);
				parseOrderResult(msg.obj.toString());
				break;
			case IConstant.Msg_Server_Error:
				LogUtil.e("------handleMessage---Msg_Server_Error---msg.obj:  "+msg.obj);
				ToastUtil.toastShort(PaymentBillActivity.this, "" + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Both are written on the worker thread inside getzfbValue: guid holds the CreditId, and reply
	 * holds the raw service response.
	 */
	private String guid = "";
	private String reply = "";
	/**
	 * TokenID is read only when IsSuccess is true. A false flag, a missing token or bad JSON
	 * leaves tokenID null or empty, so no payment starts and no message is shown.
	 */
	private String parseOrderResult(String result) {
		String tokenID = null;
		try {
			JSONObject jsonObj = new JSONObject(result);
			boolean IsSuccess = jsonObj.optBoolean("IsSuccess");
			if (IsSuccess) {
				tokenID = jsonObj.optString("TokenID");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(tokenID)){
			payWFT(tokenID);
		}
		return  tokenID;

	}
	
	/**
	 * Hands the server token to PayPlugin as a WeChat app payment, using the WeChat app id from
	 * the string resources.
	 */
	private void payWFT(String tokenID) {
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenID);
		msg.setTradeType(MainApplication.WX_APP_TYPE);// 微信app支付类型
		msg.setAppId(getString(R.string.WXAppId));// 应用id
		PayPlugin.unifiedAppPay(this, msg);
	}

	/**
	 * Requests a signed Alipay order for the row. The reply arrives as Msg_Submit_Alipay, and
	 * handler passes it to AliPayUtils.parseOrderInfo. Unlike the other requests, this one opens
	 * no progress dialog.
	 */
	private void getAliQuickPay(PayBean pay) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetFeePaymentByAliQuickPay";
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PayMethod", 1);
				param.put("PaymentId", pay.getPaymentId());
				param.put("Type", pay.getPayType());
				param.put("Subject", "缴费订单");
				param.put("Body", "您正在通过" + getString(R.string.app_name)
						+ "支付缴费订单");
				param.put("AppId", "");
				param.put("AppEnv", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			final String method = methodName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method,
							strEntity, IConstant.Msg_Submit_Alipay, handler);
				}
			}).start();
		}
	}
	/**
	 * Entry point of the pay flow: it asks which pay methods the server allows, and
	 * parseSupportPayWayInfo routes the answer. UserId is sent here as a string, while the other
	 * requests parse it to an int.
	 */
	public void getSupportPayWay() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog("正在获取支付方式...");
			nameSpace = "http://tempuri.org/";
			methodName = "GetPropertyAppPaymentItems";
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", StaticBean.USERID);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String strEntity = param.toString();
			Log.e("PaymentBillActivity", "param=" + strEntity);
			final String method = methodName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method,
							strEntity, Msg_Get_Support_Pay_Way, handler);
				}
			}).start();
		}
	}

	/**
	 * Reloads whenever the activity comes back to the foreground, from the first page, so
	 * returning after paging replaces the list instead of appending the current page again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		pageIndex = 0;
		getSomePayBillInfo();
	}

	/**
	 * Asks the server to cancel the given payment id, with the response posted to handler. On
	 * success, handler removes the adapter row at payAdapter.position.
	 */
	public void cancelBillById(int paymentId) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog("取消订单中...");
			nameSpace = "http://tempuri.org/";
			methodName = "CancelFeePayment";
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PaymentId", paymentId);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String strEntity = param.toString();
			final String method = methodName;
			Log.e("PaymentBillActivity", "param=" + strEntity);
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method,
							strEntity, IConstant.Web_Submit_Data, handler);
				}
			}).start();
		}
	}

	/**
	 * On page 0, this clears payList, hides the list with a toast when nothing comes back, and
	 * otherwise builds a new adapter. On later pages, it appends the results or shows an
	 * all-loaded toast, and always ends the footer animation.
	 */
	private void showPayBillInfo(List<PayBean> list) {
		if (pageIndex == 0) {
			payList.clear();
			if (list == null || list.size() == 0) {
				pullToRefresh.setVisibility(View.GONE);
				ToastUtil.toastShort(this, "暂无缴费订单");
			} else {
				pullToRefresh.setVisibility(View.VISIBLE);
				payList.addAll(list);
				payAdapter = new PayBillAdapter(this, payList);
				lvPayBillInfo.setAdapter(payAdapter);
			}
			if (isHeaderRefresh) {
				pullToRefresh.onHeaderRefreshComplete();
				isHeaderRefresh = false;
			}
		} else {
			if (list == null || list.size() == 0) {
				ToastUtil.toastShort(this, "所有数据已加载完毕");
			} else {
				payList.addAll(list);
				payAdapter.notifyDataSetChanged();
			}

			pullToRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * If SQTUtil throws a JSONException, showPayBillInfo is not reached, so the list stays as it
	 * was.
	 */
	private void parsePayBillInfo(String obj) {

		try {
			List<PayBean> list = SQTUtil.getPayBillList(obj);
			showPayBillInfo(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the page in pageIndex, so callers set pageIndex before calling. Bill-list results
	 * arrive at handler as Msg_Request_Info_Success.
	 */
	private void getSomePayBillInfo() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog(null);
			nameSpace = "http://tempuri.org/";
			methodName = "GetFeePaymentList";
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("PageIndex", pageIndex);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String strEntity = param.toString();
			final String method = methodName;
			Log.e("PaymentBillActivity", "param=" + strEntity);
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method,
							strEntity, IConstant.Web_Request_Info, handler);
				}
			}).start();
		}
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("缴费订单");
		lvPayBillInfo = (ListView) findViewById(R.id.lvRealList);
		pullToRefresh = (PullToRefreshView) findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pulling down restarts from page 0 and marks the refresh, so that showPayBillInfo
				// closes the header once the data is shown.
				pageIndex = 0;
				isHeaderRefresh = true;
				getSomePayBillInfo();
			}
		});
		pullToRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pulling up asks for the next page, which showPayBillInfo appends to payList.
				pageIndex = pageIndex + 1;
				getSomePayBillInfo();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the login-credit request and getzfbValue wholly on a new thread, because CallWebService
	 * is called synchronously there.
	 */
	public void getguid() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				nameSpace = "http://tempuri.org/";
				methodName = "GetLoginCredit";
				JSONObject param = new JSONObject();
				try {
					param.put("userid", Integer.valueOf(StaticBean.USERID));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("userid", StaticBean.USERID);
				getzfbValue(StaticBean.URL, nameSpace, methodName, param.toString(), 1);
			}
		}).start();
	}
	
	/**
	 * On success with num 1, builds baseurl1 + "jump.html?uid=" + guid + "&returnurl=" + the
	 * encoded pay path. For payment 42 of type 2,
	 * "/pay/pay.html?online=true&paymentid=42&paytype=1&busiType=2" is encoded as
	 * "%2Fpay%2Fpay.html%3Fonline%3Dtrue%26paymentid%3D42%26paytype%3D1%26busiType%3D2". ZfbPay is
	 * then opened for a result. A null reply posts Msg_Server_Error to handler.
	 */
	private void getzfbValue(final String urls, final String nameSpaces, final String methodNames,
							 final String jsonParam, final int num) {
		try {
			reply = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, jsonParam);
			if (reply != null) {
				try {
					JSONObject item = new JSONObject(reply);
					// IsSuccess is compared as the string "true", so a JSON boolean true also
					// matches, because optString renders it as "true".
					if (item.optString("IsSuccess").equals("true") && num == 1) {
						guid = item.optString("CreditId");
						Log.i("guid", guid);
						if (guid != null) {
							String baseurl = StaticBean.baseurl1 + "jump.html?uid=" + guid + "&returnurl=";
							String url = URLEncoder.encode("/pay/pay.html?online=true&paymentid=" + 
									payAdapter.payList.get(payAdapter.position).getPaymentId() + "&paytype=1" + 
									"&busiType=" + payAdapter.payList.get(payAdapter.position).getPayType(), "utf-8");
							url = baseurl + url;
							Log.e("url", "缴费订单支付宝网页url=" + url);
							Intent intent = new Intent(this, ZfbPay.class);
							intent.putExtra("url", url);
							startActivityForResult(intent, IConstant.RequestCode_GoToPay);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				handler.obtainMessage(IConstant.Msg_Server_Error, "服务器异常")
						.sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the index of the last dialog item clicked. getWhich returns 0 until a click arrives.
	 */
	private class ChoiceOnClickListener implements DialogInterface.OnClickListener {
		private int which = 0;

		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			this.which = which;
		}

		public int getWhich() {
			return which;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RequestCode_GoToPay is the request code used when opening ZfbPay; after a successful web payment the
		// list reloads from the first page.
		if (resultCode == RESULT_OK && requestCode == IConstant.RequestCode_GoToPay) {
			pageIndex = 0;
			getSomePayBillInfo();
		}
	}
}
