/*
 * Starts Alipay payments in two ways. parseOrderInfo appends the server's signature to its order
 * spec, runs the blocking PayTask on a worker thread, and posts the status back to the UI thread,
 * where onPayResult shows a toast and broadcasts success, cancel or failure. aliWebPay fetches a
 * login credit on a worker thread and opens ZfbPay with a jump page URL, expecting a result.
 */
package com.mitevia.jzsq.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.mitevia.jzsq.activity.ZfbPay;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 支付宝支付：客户端快捷支付与网页支付
 */
public class AliPayUtils {

	/** 解析服务器返回的订单信息（OrderSpec、Sign），调起支付宝快捷支付 */
	public static void parseOrderInfo(final Activity activity, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Comparing optString with "true" accepts IsSuccess sent either as a boolean or as the
			// string true.
			if (!"true".equals(obj.optString("IsSuccess"))) {
				ToastUtil.toastShort(activity, obj.optString("ErrorMessage"));
				return;
			}
			// The signature and its type are appended to the order spec as quoted sign and
			// sign_type parameters.
			final String payInfo = obj.optString("OrderSpec") + "&sign=\"" + obj.optString("Sign") + "\"&"
					+ "sign_type=\"RSA\"";
			new Thread(new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the Alipay flow ends, which is why it runs off the
					// main thread.
					final String result = new PayTask(activity).pay(payInfo, true);
					// Toasts and broadcasts are sent back on the UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onPayResult(activity, new PayResult(result).getResultStatus());
						}
					});
				}
			}).start();
		} catch (JSONException e) {
			LogUtil.e("parseOrderInfo " + e);
			ToastUtil.toastShort(activity, "支付失败");
		}
	}

	private static void onPayResult(Activity activity, String resultStatus) {
		if (TextUtils.equals(resultStatus, "9000")) {
			ToastUtil.toastShort(activity, "支付成功");
			activity.sendBroadcast(new Intent(IConstant.Receiver_Pay_Success));
		} else if (TextUtils.equals(resultStatus, "8000")) {
			// Status 8000 only shows a notice and sends no broadcast.
			ToastUtil.toastShort(activity, "支付结果确认中");
		} else if (TextUtils.equals(resultStatus, "6001")) {
			ToastUtil.toastShort(activity, "支付取消");
			activity.sendBroadcast(new Intent(IConstant.Receiver_Pay_Cancel));
		} else {
			// Any other status counts as failure, including the empty one PayResult gives for an
			// empty result.
			ToastUtil.toastShort(activity, "支付失败");
			activity.sendBroadcast(new Intent(IConstant.Receiver_Pay_Fail));
		}
	}

	/** 支付宝网页支付：取登录凭证后打开跳转页，returnUrl 为支付页的相对地址 */
	public static void aliWebPay(final Activity activity, final Handler handler, final String returnUrl) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					// A non-numeric USERID makes Integer.valueOf throw, which lands in the catch
					// below as a network error message.
					param.put("userid", Integer.valueOf(StaticBean.USERID));
					String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/",
							"GetLoginCredit", param.toString());
					// A null reply from CallWebService is reported as a server error.
					if (reply == null) {
						handler.obtainMessage(IConstant.Msg_Server_Error, "服务器异常").sendToTarget();
						return;
					}
					JSONObject item = new JSONObject(reply);
					if ("true".equals(item.optString("IsSuccess"))) {
						String url = StaticBean.baseurl1 + "jump.html?uid=" + item.optString("CreditId")
								+ "&returnurl=" + URLEncoder.encode(returnUrl, "utf-8");
						Intent intent = new Intent(activity, ZfbPay.class);
						intent.putExtra("url", url);
						// The result comes back to the calling activity with request code
						// RequestCode_GoToPay.
						activity.startActivityForResult(intent, IConstant.RequestCode_GoToPay);
					} else {
						handler.obtainMessage(IConstant.Msg_Server_Error, item.optString("ErrorMessage")).sendToTarget();
					}
				} catch (Exception e) {
					LogUtil.e("aliWebPay " + e);
					handler.obtainMessage(IConstant.Msg_Server_Error, IConstant.String_Network_Communicate_Error).sendToTarget();
				}
			}
		}).start();
	}
}
