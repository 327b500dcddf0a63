/*
 * Lets the user renew a parking month card and pay for it. Setup fetches the user's default card,
 * fills a grid of up to twelve renewal options (month count and amount) from a comma-separated
 * price list, and asks PayUtil for payment items for that card. Tapping the card row fetches all
 * the user's cards for a choice dialog, and getMonthCardFeeByCardId reloads the grid for a given
 * card id. Confirm needs a selected grid position, then sends a request chosen by
 * payUtil.getPayType(), built from feeList at selectedPos and carId. Web calls run on worker
 * threads and post replies to handler, whose message codes route each reply to its parser; payment
 * results arrive through onActivityResult or a "pay_success" broadcast.
 */
package com.mitevia.jzsq.activity.park;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.CarBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthCardRechargeActivity extends BaseActivity implements OnClickListener {

	private static final String tag = MonthCardRechargeActivity.class.getSimpleName();
	private ImageButton ibBack;
	private TextView tvTitle, tvCarNum, tvCardNo;
	private View layMonthCard, layConfirm;
	private GridView gvMonthCard ;
	private SimpleAdapter simAdapter;
	private CheckBox ZFBCheckBox,YHKCheckBox;
	private LinearLayout line_pay;
	private RelativeLayout zfb_pay,yhk_pay;

	private CustomProgressDialog progressDialog;
	/**
	 * Each request method sets these just before starting its worker thread, and the thread reads
	 * them when it runs.
	 */
	private String methodName, nameSpace;
	private Handler handler;
	/**
	 * Filled by parseMonthCardListInfo and passed to the card choice dialog.
	 */
	private List<CarBean> carList = new ArrayList<CarBean>();
	/**
	 * One map per renewal option, keyed "feeMonth" and "feeAmount", both display strings with
	 * their unit suffix; index i holds i+1 months, and there are at most 12 entries. It backs the
	 * grid adapter, and the payment builders parse the numbers back out of it.
	 */
	private List<HashMap<String, String>> feeList = new ArrayList<HashMap<String, String>>();
	/**
	 * carId is the card being renewed, taken from the default card or from
	 * getMonthCardFeeByCardId. selectedPos is the chosen grid position, and -1 means nothing is
	 * chosen.
	 */
	private int carId,selectedPos = -1;
	/**
	 * Codes local to this activity, used next to the IConstant codes in handler's switch.
	 */
	private static final int Msg_Get_Month_Card_List = 10;
	private static final int Msg_Go_To_Union_Pay = 20;
	private static final int Msg_Ali_Quick_Pay= 11;
	private MyReceiver mReceiver;
	private PayUtil payUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_month_card_recharge);
		payUtil =new PayUtil(this,handler);
		initViewAndSetListener();
		mReceiver=new MyReceiver();
		//注册广播接收者
		IntentFilter filter =new IntentFilter("pay_success");
		registerReceiver(mReceiver,filter);
		// Created during setup, so replies are handled on the main thread. Each case first
		// dismisses the progress dialog that the matching request method started.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopProgressDialog();
				switch (msg.what) {
				case Msg_Get_Month_Card_List:
					// carList is cleared before parsing, so a failed parse leads to the bind
					// prompt, not the choice dialog.
					parseMonthCardListInfo(msg.obj.toString());
					if(carList.size() >0){
						CommonUtils.showDialogSingleChoiceListMonthCard(MonthCardRechargeActivity.this, carList, tvCardNo, tvCarNum);
					}else{
						showDialogNotBindMonthCard();
					}
					break;
				case IConstant.Msg_Submit_Success:
					// Rebuilds the grid from the new card's prices and allows confirm again.
					parseMonthCardItemInfo(msg.obj.toString());
					layConfirm.setEnabled(true);
					showMonthCard();
					break;
				case IConstant.Msg_Request_Info_Success:
					parseInfo((String) msg.obj);
					break;
				case Msg_Go_To_Union_Pay:
					parseUnionPayInfo(msg.obj.toString());
					break;
				case Msg_Ali_Quick_Pay:
					AliPayUtils.parseOrderInfo(MonthCardRechargeActivity.this, msg.obj.toString());
					break;
				case IConstant.Msg_Server_Error:
					// A server error blanks the card labels, empties the grid, disables confirm
					// and hides the payment area. The message is toasted only when it is not empty
					// and not the literal "null".
					tvCardNo.setText("");
					tvCarNum.setText("");
					feeList.clear();
					showMonthCard();
					layConfirm.setEnabled(false);
					line_pay.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(msg.obj.toString())&&!"null".equals(msg.obj.toString())){
					  ToastUtil.toastShort(MonthCardRechargeActivity.this, ""+msg.obj);
					}
					break;
				default:
					break;
				}
			}
		};
		getInfo();
		 
	}

	/**
	 * 显示没有绑定月卡的dialog
	 */
	private void showDialogNotBindMonthCard() {
		// Reuses CommonUtils' shared notice dialog and replaces its confirm label and listener, so
		// the positive button opens BindMonthCardActivity.
		CommonUtils.showInfoNoticeDialog("否", MonthCardRechargeActivity.this, "当前没有绑定任何月卡，是否绑定？");
		CommonUtils.tvConfirm.setText("是");
		CommonUtils.tvConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.dismissInfoNoticeDialog();
				Intent intent=new Intent(getApplicationContext(),BindMonthCardActivity.class);
				startActivity(intent);
			}
		});
	}

	
	private void showMonthCard() {

		// Reset because the new adapter shows no highlighted item, and an old position could point
		// past the end of a shorter feeList.
		selectedPos=-1;
		simAdapter = new SimpleAdapter(this, feeList, R.layout.jz_item_month_card_recharge,
				new String[] { "feeMonth", "feeAmount" }, new int[] {
						R.id.tvMonthNum, R.id.tvMoney });
		gvMonthCard.setAdapter(simAdapter);
		

	}
	@Override
	protected void onRestart() {
		// The flag is read and cleared, so coming back after a successful bind reloads the default
		// card only once.
		if(CommonUtils.isBindSuccess){
			CommonUtils.isBindSuccess=false;
			getInfo();
		}
		super.onRestart();
	}
	/**
	 * Splits "MonthCardItems" on commas. For example, "100,190,270" gives {1个月, 100元}, {2个月,
	 * 190元}, {3个月, 270元}, and entries after the twelfth are dropped. An empty value still splits
	 * into one empty entry, which gives a single option with no amount.
	 */
	private void parseMonthCardItemInfo(String obj) {
		try {
			JSONObject jsonObj = new JSONObject(obj);
			if (jsonObj != null) {
				feeList.clear();
				String[] moneyItem = jsonObj.optString("MonthCardItems").split(
						",");
				for (int i = 0; i < moneyItem.length; i++) {
					HashMap<String, String> feeMap = new HashMap<String, String>();
					if(i<12){
					feeMap.put("feeAmount", moneyItem[i] + "元");
					feeMap.put("feeMonth", ((i + 1) + "个月"));
					feeList.add(feeMap);
					}
				}
				jsonObj.optString("supportmethod");
				// Asks PayUtil for payment items for this card, using the carId set by the request
				// that led here.
				payUtil.getParkAppPaymentItems(carId, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	

	/**
	 * 根据选中的月卡id查询月卡续费
	 * 
	 * @param cardId
	 */
	public void getMonthCardFeeByCardId(final int cardId) {

		if (CommonUtils.isNetworkAvailable(this) == false) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			JSONObject param = new JSONObject();
			try {
				// A non-numeric StaticBean.USERID throws NumberFormatException, which this
				// JSONException catch does not stop.
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("CardID", cardId);
				// Recorded here so that later payment requests and the payment item lookup use
				// this card.
				carId=cardId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			nameSpace = "http://tempuri.org/";
			methodName = "GetMonthCardRechargeByCardID";
			// The call runs off the main thread. Its reply is posted to handler under
			// Web_Submit_Data.
			new Thread(new Runnable() {

				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, methodName,
							strEntity, IConstant.Web_Submit_Data, handler);
				}
			}).start();
		}
	}

	/**
	 * 获取所有的月卡列表
	 */
	private void getMonthCardListInfo() {
		if (CommonUtils.isNetworkAvailable(this) == false) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			nameSpace = "http://tempuri.org/";
			methodName = "GetMyMonthCards";
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The reply comes back as Msg_Get_Month_Card_List, which handler routes to
					// parseMonthCardListInfo and then to the choice dialog or the bind prompt.
					WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,
							Msg_Get_Month_Card_List, handler);
				}
			}).start();
		}
	}
	private void parseInfo(String obj) {
		try {
			JSONObject info = new JSONObject(obj);
			Log.e(tag, "monthcard="+info.optString("MonthCard"));
			// optString turns a JSON null into the text "null", so that text means the user has no
			// default card. If the key is missing, optString gives "", and getJSONObject then
			// throws, which is caught below.
			if(!"null".equals(info.optString("MonthCard"))){
				JSONObject jsonObj = info.getJSONObject("MonthCard");
				carId = jsonObj.optInt("id");
				tvCardNo.setText(jsonObj.optString("cardNo"));
				if(TextUtils.isEmpty(jsonObj.optString("carNo"))){
					tvCarNum.setText("");
				}else{
					// The plate is shown in parentheses, or the label is cleared when "carNo" is
					// empty.
					tvCarNum.setText("("+jsonObj.optString("carNo")+")");
				}
				
				feeList.clear();
				// Same 12-entry parsing as parseMonthCardItemInfo, but it reads the key "items".
				String[] moneyItem = jsonObj.optString("items").split(",");
				for (int i = 0; i < moneyItem.length; i++) {
					HashMap<String, String> feeMap = new HashMap<String, String>();
					if(i<12){
					feeMap.put("feeAmount", moneyItem[i] + "元");
					feeMap.put("feeMonth", ((i + 1) + "个月"));
					feeList.add(feeMap);
					}
				}
				// The grid is rebuilt, which resets selectedPos, before confirm is enabled, so the
				// user must choose again.
				showMonthCard();
				layConfirm.setEnabled(true);
				jsonObj.optString("supportmethod");
				payUtil.getParkAppPaymentItems(carId, 0);
			}else{
				showDialogNotBindMonthCard();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseMonthCardListInfo(String obj) {
		carList.clear();
		try {
			carList.addAll(SQTUtil.getMonthCardList(obj));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getInfo() {
		if (CommonUtils.isNetworkAvailable(this) == false) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			JSONObject param = new JSONObject();
			try {
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			nameSpace = "http://tempuri.org/";
			methodName = "GetDefaultMonthCard";
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Posts with Web_Request_Info to handler. This is the first request made
					// during setup and again after a successful bind.
					WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,
							IConstant.Web_Request_Info, handler);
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
		tvTitle.setText("月卡续费");
		tvCardNo = (TextView) findViewById(R.id.tvCardNo);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);

		layMonthCard = findViewById(R.id.layMonthCard);
		layMonthCard.setOnClickListener(this);

		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);

		gvMonthCard = (GridView) findViewById(R.id.mGridView);
		// Only records the position and highlights the tapped cell. Payment reads feeList at this
		// index later.
		gvMonthCard.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				Log.e(tag, "isSelected="+view.isSelected());
				selectedPos=position;
	
			}
		});
		line_pay=(LinearLayout)findViewById(R.id.line_pay);
		zfb_pay=(RelativeLayout)findViewById(R.id.zfb_pay);
		yhk_pay=(RelativeLayout)findViewById(R.id.yhk_pay);
		ZFBCheckBox=(CheckBox)findViewById(R.id.ZFBCheckBox);
		YHKCheckBox=(CheckBox)findViewById(R.id.YHKCheckBox);
	}

	public void getFeeTypeList() {

		nameSpace = "http://tempuri.org/";
		methodName = "GetTollItemList";
		final String userid = StaticBean.USERID;
		// Builds the parameter by concatenation, with unquoted keys, so the result looks like
		// "{userid:<id>,houseId:0}" rather than strict JSON.
		final String param = "{" + "userid:" + userid + "," + "houseId:0" + "}";
		getValue(StaticBean.URL, nameSpace, methodName, param, 2);

	}

	/**
	 * @param url
	 * @param nameSpaceValue
	 * @param methodNameValue
	 * @param params
	 * @param num
	 */
	private void getValue(final String url, final String nameSpaceValue,
			final String methodNameValue, final String params, final int num) {

		// CallWebService is called directly on this worker thread and returns the raw reply text.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String reply = WebServiceUtil.CallWebService(url,
							nameSpaceValue, methodNameValue, params);
					if (reply != null) {
						Log.e("tag", reply);
						try {
							JSONObject item = new JSONObject(reply);
							String isSuccess = item.optString("IsSuccess");
							String errorMessage = item.optString("ErrorMessage");

							switch (num) {
							case 1:

								break;
							case 2:

								break;
							default:
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A null reply posts an empty message with code 3 to handler.
						handler.sendEmptyMessage(3);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * 获取支持的支付方式
	 */
	private void getSupportPayWay() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();

			nameSpace = "http://tempuri.org/";
			methodName = "GetPropertyAppPaymentItems";
			JSONObject param = new JSONObject();
			try {
				// UserId is sent as a string here, while the other requests parse it to an int.
				param.put("UserId", StaticBean.USERID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity);
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Posts to mHandler, so this reply goes to parseSupportPayWayInfo and not to
					// the card price handling in handler.
					WebServiceUtil.getServiceResponse(nameSpace, methodName,
							strEntity, IConstant.Web_Submit_Data, mHandler);
				}
			}).start();
		}
	}
	  /**
	   * A separate handler lets the same Msg_Submit_Success code mean a payment methods reply here
	   * and a card price reply in handler.
	   */
	  Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			stopProgressDialog();
			switch (msg.what) {
			case IConstant.Msg_Submit_Success:
				parseSupportPayWayInfo(msg.obj.toString());
				break;
			case IConstant.Msg_Server_Error:
				ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
				break;		
			default:
				break;
			}
		}
	};
	private void parseSupportPayWayInfo(String obj){
		// An empty reply hides the payment area. Otherwise the "methods" value is given to PayUtil
		// to update the payment choices.
		if(!TextUtils.isEmpty(obj)){
			try {
				String payWay=new JSONObject(obj).optString("methods");
				payUtil.updatePayWayUI(null, payWay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			line_pay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 快捷支付
	 */
	private void aliQuickPay(){
		if (CommonUtils.isNetworkAvailable(this) == false) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			nameSpace = "http://tempuri.org/";
			// The service method name is used exactly as spelled.
			methodName = "MonthCradRechargeByAliQuickPay";
			JSONObject param = getParameter();
			final String strEntity = param.toString();
			new Thread(new Runnable() {

				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, methodName,
							strEntity, Msg_Ali_Quick_Pay, handler);
				}
			}).start();
		}
	
	}
	/**
	 * Strips the unit suffixes from the selected entry. For example, "3个月" and "270元" become
	 * Months "3" and total "270", both kept as strings. canSubmit ensures selectedPos is not -1
	 * before this runs.
	 */
	private JSONObject getParameter(){
		String feeAmount=feeList.get(selectedPos).get("feeAmount").replace("元", "");
		String feeMonth=feeList.get(selectedPos).get("feeMonth").replace("个月", "");
		JSONObject param = new JSONObject();
		try {
			
			param.put("UserId", Integer.parseInt(StaticBean.USERID));
			param.put("parkpayment",1);
			param.put("parkpaymenttype",2);
			param.put("accountused", 0);
			param.put("online", true);
			param.put("UserId", Integer.parseInt(StaticBean.USERID));
			param.put("PayMethod", 1);
			param.put("total", feeAmount);// 金额
			param.put("HandlingCharge", 0.00);// 手续费
			param.put("cardid", carId);
			param.put("Months", feeMonth);
			param.put("AccountUsed", 0.00);
			param.put("Subject", "月卡支付");
			param.put("Body", "您正在通过"+this.getString(R.string.app_name)+"续费月卡");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return param;
	}
	/**
	 * Same fields as getParameter, but total is parsed as a double and Months as an int, so "270"
	 * and "3" become 270.0 and 3. If the parse fails, the broad catch leaves the object partly
	 * filled.
	 */
	private JSONObject getParameterForWft(){
		String feeAmount=feeList.get(selectedPos).get("feeAmount").replace("元", "");
		String feeMonth=feeList.get(selectedPos).get("feeMonth").replace("个月", "");
		JSONObject param = new JSONObject();
		try {
			
			param.put("UserId", Integer.parseInt(StaticBean.USERID));
			param.put("parkpayment",1);
			param.put("parkpaymenttype",2);
			param.put("accountused", 0);
			param.put("online", true);
			param.put("PayMethod", 1);
			param.put("total", Double.parseDouble(feeAmount));// 金额
			param.put("HandlingCharge", 0.00);// 手续费
			param.put("cardid", carId);
			param.put("Months", Integer.parseInt(feeMonth));
			param.put("AccountUsed", 0.00);
			param.put("Subject", "月卡支付");
			param.put("Body", "您正在通过"+this.getString(R.string.app_name)+"续费月卡");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return param;
	}
private void getUnionPay() {
		
		if (CommonUtils.isNetworkAvailable(this) == false) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			nameSpace = "http://tempuri.org/";
			methodName = "MonthCradRechargeByUnionPhonePay";
			JSONObject param = new JSONObject();
			try {
				String feeAmount=feeList.get(selectedPos).get("feeAmount").replace("元", "");
				String feeMonth=feeList.get(selectedPos).get("feeMonth").replace("个月", "");
				param.put("UserId", Integer.parseInt(StaticBean.USERID));
				param.put("parkpayment",1);
				param.put("parkpaymenttype",2);
				// total is sent as a double here, while Months stays a string.
				param.put("total",Double.parseDouble(feeAmount));
				param.put("accountused", 0);
				param.put("cardid", carId);
				param.put("Months", feeMonth);
				param.put("online", true);
				param.put("PayMethod", 1);
				param.put("HandlingCharge", 0.00);// 手续费
				param.put("AccountUsed", 0.00);	
				param.put("Subject", "月卡支付");
				param.put("Body", "您正在通过"+this.getString(R.string.app_name)+"续费月卡");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity);
			new Thread(new Runnable() {

				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, methodName, strEntity,
							Msg_Go_To_Union_Pay, handler);
				}
			}).start();
		}

	}

	private void parseUnionPayInfo(String obj) {
		try {
			JSONObject json = new JSONObject(obj);
			// A non-empty "TN" starts the UnionPay payment screen in IConstant.Union_Pay_Mode, and
			// its result returns through onActivityResult. An empty TN shows a failure toast
			// instead.
			String tn = json.optString("TN");
			if (!TextUtils.isEmpty(tn)) {
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,
						null, tn, IConstant.Union_Pay_Mode);
			}else{
				Toast.makeText(this, "缴费失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
			finish();
			break;
		case R.id.layMonthCard:
			getMonthCardListInfo();
			break;
		case R.id.layConfirm:
			// canSubmit runs first. A pay type of 0 means no payment method is known yet.
			// Otherwise the branches send quick pay, web pay, UnionPay or PayUtil's Wft request,
			// and any other type asks the user to choose a method.
			if (canSubmit()) {
				// 快捷支付
				if(payUtil.getPayType()!=0){
				if(payUtil.getPayType()==PayUtil.PAY_ZFB_KJ){
					aliQuickPay();
				}
				// 线上支付
				else if(payUtil.getPayType()==PayUtil.PAY_ZFB_WAP){
					submitInfo();
				}
				// 银联支付
				else if(payUtil.getPayType()==PayUtil.PAY_YHK){
					getUnionPay();
				}
				else if(payUtil.getPayType()==PayUtil.PAY_WX){
					payUtil.monthCradRechargeByWftWxAppPay(getParameterForWft().toString());
						
				}
				else{
					ToastUtil.toastShort(getApplicationContext(), "请选择支付方式！");
				}
				}
				else{
					ToastUtil.toastShort(getApplicationContext(), "支付方式获取失败！");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 线上支付
	 */
	private void submitInfo() {
		// Builds the query string for web pay. For example, card 7 with the three-month option at
		// 270 gives
		// "/pay/pay.html?parkpayment=1&parkpaymenttype=2&total=270&accountused=0&cardid=7&Months=3&online=true&busiType=8".
		String feeAmount=feeList.get(selectedPos).get("feeAmount").replace("元", "");
		String feeMonth=feeList.get(selectedPos).get("feeMonth").replace("个月", "");
		String	returnURL=	"/pay/pay.html?parkpayment="+1+"&parkpaymenttype="+2+"&total="+feeAmount+"&accountused="+0+"&cardid="+carId+"&Months="+feeMonth+"&online="+true+
			"&busiType="+8; 
		AliPayUtils.aliWebPay(MonthCardRechargeActivity.this, handler, returnURL);
	}

	private boolean canSubmit() {
		boolean result=true;
		// -1 is the value set when the grid is rebuilt and before any tap.
		if(selectedPos==-1){
			result=false;	
			ToastUtil.toastShort(getApplicationContext(), "请选择续费时长");
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles any request code whose result carries data. "pay_result" is compared ignoring
		// case, and a value other than success, fail or cancel shows an empty message.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			String msg = "";
			if (payResult.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			final String result = payResult;
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only a successful payment opens the fee record screen when the
							// dialog is closed.
							if (result.equalsIgnoreCase("success")) {
								// 跳转停车费缴费记录
								startActivity(new Intent(
										MonthCardRechargeActivity.this,ParkFeeRecordActivity.class));
							}
							dialog.dismiss();
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
	
	}
	
	/**
	 * Registered during setup for the "pay_success" action. It opens the same record screen as a
	 * successful onActivityResult does.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("pay_success".equals(action)){
				// 跳转停车费缴费记录
				startActivity(new Intent(
						MonthCardRechargeActivity.this,ParkFeeRecordActivity.class));
			}
		
		}
	}
	@Override
	protected void onDestroy() {
		//注销广播接收者
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
