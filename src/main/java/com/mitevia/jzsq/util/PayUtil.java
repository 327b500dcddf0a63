/*
 * Drives a payment-method chooser in the host activity's layout and requests payment tokens from a
 * web service. The constructor finds the ZFB, WX and YHK rows and their checkboxes, and attaches
 * one click listener that keeps a single box checked and sets PayType. A "methods" string reaches
 * updatePayWayUI, either passed to parseSupportPayWayInfo or returned for getParkAppPaymentItems;
 * updatePayWayUI shows only the listed rows and picks a default PayType. Each request method shows
 * a progress dialog and calls WebServiceUtil on a new thread with handler2 as target. handler2
 * dismisses the dialog and sends success replies to parseOrderResult, which calls
 * PayPlugin.unifiedAppPay when a TokenID comes back.
 */
package com.mitevia.jzsq.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装的支付
 *
 */
public class PayUtil {
	//支付方式
	public static final int PAY_ZFB_WAP = 1;
	public static final int PAY_YHK = 2;
	public static final int PAY_ZFB_KJ = 3;
	public static final int PAY_WX = 4;

	//支宝分付类型
	public static final int ZFB_PAY_WAP = 1;
	public static final int ZFB_PAY_KJ = 3;
	/**
	 * Filled by initView through activity.findViewById. All of these except tv_hint are used
	 * without a null check, so the host layout must contain those ids.
	 */
	private CheckBox ZFBCheckBox;
	private CheckBox WXCheckBox;
	private CheckBox YHKCheckBox;
	private TextView tv_hint;
	private View line_pay;
	private View zfb_pay;
	private View wx_pay;
	private View yhk_pay;

	/**
	 * Holds a PAY_ constant, or 0 when no method is chosen; updatePayWayUI resets it to 0 for an
	 * empty methods string.
	 */
	private int PayType = 0;//当前支付类型
	/**
	 * Stays 0 while no ZFB method has been listed; in that case a click on the ZFB row matches
	 * neither branch and PayType is left unchanged.
	 */
	private int aliType = 0;//1.支宝wap，  3.支宝分付
	private boolean isPay = false;

	private Activity activity;
	private Handler handler;
	/**
	 * Works like a radio group: the clicked row's box is checked and the other two are cleared.
	 * Example: with aliType 3, a ZFB click sets PayType 3, while a WX click sets 4.
	 */
	View.OnClickListener onClickListenerImpl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.zfb_pay://支付宝
					ZFBCheckBox.setChecked(true);
					WXCheckBox.setChecked(false);
					YHKCheckBox.setChecked(false);
					if (getAliType() == ZFB_PAY_WAP) { // 支付宝wap
						setPayType(PAY_ZFB_WAP);
					} else if (getAliType() == ZFB_PAY_KJ) {//支付宝分付
						setPayType(PAY_ZFB_KJ);
					}
					break;
				case R.id.wx_pay://微信
					ZFBCheckBox.setChecked(false);
					WXCheckBox.setChecked(true);
					YHKCheckBox.setChecked(false);
					setPayType(PAY_WX);
					break;
				case R.id.yhk_pay://银行卡
					ZFBCheckBox.setChecked(false);
					WXCheckBox.setChecked(false);
					YHKCheckBox.setChecked(true);
					setPayType(PAY_YHK);
					break;
			}
		}
	};

	/**
	 * Call this after the activity has set its content view, since initView looks the ids up there
	 * and initListener uses the found rows at once.
	 */
	public PayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		initView(activity);
		initListener();
	}

	//获取当前支付状态
	public boolean isPay() {
		return isPay;
	}

	public void setPay(boolean pay) {
		isPay = pay;
	}

	/**
	 * @Description: 初始化View
	 */
	private void initView(Activity activity) {
		line_pay = (View) activity.findViewById(R.id.line_pay);
		zfb_pay = (View) activity.findViewById(R.id.zfb_pay);
		wx_pay = (View) activity.findViewById(R.id.wx_pay);
		yhk_pay = (View) activity.findViewById(R.id.yhk_pay);
		ZFBCheckBox = (CheckBox) activity.findViewById(R.id.ZFBCheckBox);
		WXCheckBox = (CheckBox) activity.findViewById(R.id.WXCheckBox);
		YHKCheckBox = (CheckBox) activity.findViewById(R.id.YHKCheckBox);
		tv_hint = (TextView) activity.findViewById(R.id.tv_hint);
	}


	private void initListener() {
		zfb_pay.setOnClickListener(onClickListenerImpl);
		wx_pay.setOnClickListener(onClickListenerImpl);
		yhk_pay.setOnClickListener(onClickListenerImpl);
	}


	/**
	 * obj is JSON text holding a methods field. An empty or null obj hides only the divider and
	 * leaves the rows as they were. Invalid JSON is logged and changes nothing. A missing methods
	 * field becomes an empty string, which updatePayWayUI treats as no online payment.
	 */
	public void parseSupportPayWayInfo(String obj, String reason) {
		LogUtil.e("-----parseSupportPayWayInfo------obj:  " + obj);

		if (!TextUtils.isEmpty(obj)) {
			String payWay = null;
			try {
				JSONObject jb = new JSONObject(obj);
				payWay = jb.optString("methods");
				updatePayWayUI(reason, payWay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			line_pay.setVisibility(View.GONE);
		}

	}

	/**
	 * Methods are found by substring. Each listed one shows its row and overwrites PayType in the
	 * order ZFB, WX, YHK, with AliQuickPay taking precedence over AliWapPay. With more than one
	 * method the divider shows and an already checked box decides PayType; with none checked, the
	 * first available method in that order becomes the default. Example: "AliWapPay,UnionPhonePay"
	 * with no box checked gives count 2, aliType 1, PayType 1 and a checked ZFB box;
	 * "SwiftpassWxAppPay" alone gives PayType 4, the divider hidden and no box changed.
	 */
	public void updatePayWayUI(String reason, String payWay) {
		LogUtil.w("-----updatePayWayUI------payWay:  " + payWay, new Throwable());
		int count = 0;
		if (TextUtils.isEmpty(payWay)) {
			if (tv_hint != null) {
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText(reason);
			}
			line_pay.setVisibility(View.GONE);
			PayType = 0;
			ToastUtil.toastShort(activity, "暂不支持在线缴费");
		} else {
			// All rows are hidden first, so rows shown by an earlier call disappear when the new
			// list no longer names them.
			zfb_pay.setVisibility(View.GONE);
			wx_pay.setVisibility(View.GONE);
			yhk_pay.setVisibility(View.GONE);
			line_pay.setVisibility(View.GONE);
			if(tv_hint!=null){
				tv_hint.setVisibility(View.GONE);
			}
			if (payWay.contains("AliQuickPay")) {
				aliType = ZFB_PAY_KJ;
				PayType = PAY_ZFB_KJ;
				count++;

				zfb_pay.setVisibility(View.VISIBLE);
			} else if (payWay.contains("AliWapPay")) {
				aliType = ZFB_PAY_WAP;
				PayType = PAY_ZFB_WAP;
				count++;

				zfb_pay.setVisibility(View.VISIBLE);
			}

			if (payWay.contains("SwiftpassWxAppPay")) {
				PayType = PAY_WX;
				count++;

				wx_pay.setVisibility(View.VISIBLE);
			}

			if (payWay.contains("UnionPhonePay")) {
				PayType = PAY_YHK;
				count++;

				yhk_pay.setVisibility(View.VISIBLE);
			}
			if(count > 1){
				line_pay.setVisibility(View.VISIBLE);
				if (ZFBCheckBox.isChecked()) {
					if (aliType == ZFB_PAY_KJ) {
						PayType = PAY_ZFB_KJ;
					} else if (aliType == ZFB_PAY_WAP) {
						PayType = PAY_ZFB_WAP;
					}
				} else if (WXCheckBox.isChecked()) {
					PayType = PAY_WX;
				} else if (YHKCheckBox.isChecked()) {
					PayType = PAY_YHK;
				} else {
					if (payWay.contains("AliQuickPay")) {
						aliType = ZFB_PAY_KJ;
						PayType = PAY_ZFB_KJ;
						ZFBCheckBox.setChecked(true);
					} else if (payWay.contains("AliWapPay")) {
						aliType = ZFB_PAY_WAP;
						PayType = PAY_ZFB_WAP;
						ZFBCheckBox.setChecked(true);
					} else if (payWay.contains("SwiftpassWxAppPay")) {
						PayType = PAY_WX;
						WXCheckBox.setChecked(true);
					} else if (payWay.contains("UnionPhonePay")) {
						PayType = PAY_YHK;
					}
				}
			}
			// A non-empty string naming none of the four methods leaves every row hidden and shows
			// reason in the hint; PayType keeps its earlier value.
			if(count == 0){
				LogUtil.e("------其他支付类型2");
				if (tv_hint != null) {
					tv_hint.setVisibility(View.VISIBLE);
					tv_hint.setText(reason);
				}
			}
		}
	}

	/**
	 * 获取支付类型
	 *
	 * @return
	 */
	public int getPayType() {
		return PayType;
	}

	/**
	 * 设置支付类型
	 *
	 * @param payType
	 */
	public void setPayType(int payType) {
		PayType = payType;
	}

	/**
	 * 获取支宝支付类型
	 *
	 * @return
	 */
	public int getAliType() {
		return aliType;
	}

	/**
	 * 设置支宝支付类型
	 *
	 * @param aliType
	 */
	public void setAliType(int aliType) {
		this.aliType = aliType;
	}

	//获取微信Token_Id（用于微信支付宝APP支付（所有账单））
	public void getPrePaymentByWftWxAppPay(final String param) {
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");

			} else {
				startProgressDialogs();
				nameSpace = "http://tempuri.org/";
				methodName = "GetPrePaymentByWftWxAppPay";
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The method name is taken before the thread starts, so a second call
						// cannot change which method this one calls.
						WebServiceUtil.getServiceResponse(nameSpace, method, param, IConstant.Web_Request_Info, handler2);
					}
				}).start();
			}
		}
	}

	//获取微信Token_Id（用于微信支付宝APP支付(月租卡)）
	public void monthCradRechargeByWftWxAppPay(final String param) {
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");
			} else {
				startProgressDialogs();

				nameSpace = "http://tempuri.org/";
				methodName = "MonthCradRechargeByWftWxAppPay";
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.getServiceResponse(nameSpace, method, param, IConstant.Web_Request_Info, handler2);
					}
				}).start();
			}
		}
	}

	//获取微信Token_Id（用于微信支付宝APP支付(通行费缴费)）
	public void payParkFeeByWftWxAppPay(final String param) {
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");
			} else {
				startProgressDialogs();

				nameSpace = "http://tempuri.org/";
				methodName = "PayParkFeeByWftWxAppPay";
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.getServiceResponse(nameSpace, method, param, IConstant.Web_Request_Info, handler2);
					}
				}).start();
			}
		}
	}

	//获取微信Token_Id -- 一键缴费
	public void quickPay(String roomid, String total, String billNos, String mRemark,
						 String body, String subject, boolean isUseIntegral) {
		// Builds the request JSON here. StaticBean.USERID and roomid must be integer strings,
		// since Integer.parseInt throws NumberFormatException, which the JSONException catch does
		// not handle. An empty or null total is sent as 0, so "" gives 0.0 and "12.50" gives 12.5.
		// Remark is omitted when mRemark is empty.
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");

			} else {
				startProgressDialogs();

				nameSpace = "http://tempuri.org/";
				methodName = "GetWftWxAppToken";
				JSONObject param = new JSONObject();
				try {
					param.put("UserId", Integer.parseInt(StaticBean.USERID));
					param.put("HouseId", Integer.parseInt(roomid));
					param.put("Total", Double.parseDouble(TextUtils.isEmpty(total) ? "0" : total));
					param.put("HandlingCharge", 0.0);
					param.put("BillNos", billNos);
					if(!TextUtils.isEmpty(mRemark)){
						param.put("Remark", mRemark);
					}
					param.put("Body", body);
					param.put("PayMethod", 1);
					param.put("IsUseIntegral", isUseIntegral);
					param.put("Subject", subject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String strEntity = param.toString();
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, IConstant.Web_Request_Info, handler2);
					}
				}).start();
			}
		}
	}

	//--获取停车卡缴费账单
	public void getParkAppPaymentItems(int MCardID, int CurInID) {
		// Passes IConstant.Msg_Post where the token requests pass Web_Request_Info. handler2
		// handles Msg_Post by reading the reply's methods field into updatePayWayUI with a null
		// reason.
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");

			} else {
				startProgressDialogs();

				nameSpace = "http://tempuri.org/";
				methodName = "GetParkAppPaymentItems";
				JSONObject param = new JSONObject();
				try {
					param.put("UserId", Integer.parseInt(StaticBean.USERID));
					param.put("MCardID", MCardID);
					param.put("CurInID", CurInID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String strEntity = param.toString();
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, IConstant.Msg_Post, handler2);
					}
				}).start();
			}
		}
	}

	/**
	 * @Description: 获取微信Token_Id
	 */
	public void quickPay(final String param) {
		if (ActivityUtil.isActivityAlive(activity)) {

			if (!CommonUtils.isNetworkAvailable(activity)) {
				ToastUtil.toastShort(activity, "没有连接网络");

			} else {
				startProgressDialogs();

				nameSpace = "http://tempuri.org/";
				methodName = "GetWftWxAppToken";
				final String method = methodName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						WebServiceUtil.getServiceResponse(nameSpace, method, param, IConstant.Web_Request_Info, handler2);
					}
				}).start();
			}
		}
	}

	/**
	 * @Description: 支付
	 */
	private void payWFT(String tokenID) {
		// Only the token varies between payments: the trade type is fixed to
		// MainApplication.WX_APP_TYPE and the app id comes from the WXAppId string resource.
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(tokenID);
		msg.setTradeType(MainApplication.WX_APP_TYPE);
		msg.setAppId(activity.getString(R.string.WXAppId));//微信开放平台审核通过的应用APPID
		PayPlugin.unifiedAppPay(activity, msg);
	}


	/**
	 * Returns null when the JSON is invalid or IsSuccess is false or absent. Returns an empty
	 * string when IsSuccess is true but TokenID is missing, since optString defaults to empty.
	 * Only a non-empty token starts payWFT. Example: {"IsSuccess":true,"TokenID":"abc"} returns
	 * "abc" and starts payment.
	 */
	public String parseOrderResult(String result) {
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

		if (!TextUtils.isEmpty(tokenID)) {
			payWFT(tokenID);
		}

		return tokenID;
	}

	/**
	 * 进度条 开始
	 */
	private void startProgressDialogs() {
		// One dialog is reused while it exists; stopProgressDialog discards it, so the next
		// request builds a new one. With no dialog and a dead activity, nothing is shown.
		if (progressDialog == null) {
			if (!ActivityUtil.isActivityAlive(activity)) {
				return;
			}
			progressDialog = new CustomProgressDialog(activity);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	/**
	 * 进度条 结束
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * *************************************缴费请求*************************************
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Each request method sets these just before starting its thread. The thread reads nameSpace
	 * from the field, and every method sets it to the same value.
	 */
	private String methodName;
	private String nameSpace;

	/**
	 * @Description: 请求回调
	 */

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
				case IConstant.Msg_Post:
					LogUtil.e("------handleMessage---IConstant.Msg_Post---msg.obj:  " + msg.obj);
					try {
						JSONObject jb = new JSONObject(msg.obj.toString());
						String payWay = jb.optString("methods");
						updatePayWayUI(null, payWay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case IConstant.Msg_Request_Info_Success:
					LogUtil.e("------handleMessage---Msg_Request_Info_Success---msg.obj:  " + msg.obj);
					parseOrderResult(msg.obj.toString());
					break;
				case IConstant.Msg_Server_Error:
					LogUtil.e("------handleMessage---Msg_Server_Error---msg.obj:  " + msg.obj);
					ToastUtil.toastShort(activity, "" + msg.obj);
					break;
				default:
					break;
			}
		}
	};
}
