/*
 * Runs the screen for prepaying a property fee for a chosen house, fee item and month count, and
 * then paying it. Choosing a client code reloads the houses in HouseCodeView, and picking a house
 * sets roomid and loads the fee items. The fee item and month choices then fetch the amount due,
 * which is written into the amount field. Worker threads make every web call and post results to
 * handler, which updates the views on the main thread; the payment-way list instead arrives at
 * mHandler and is handed to PayUtil. The confirm button checks the menu permission, then payMoney
 * sends the form to the payment path that matches payUtil's pay type.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.alipay.AliPayUtils;
import com.mitevia.jzsq.bean.EstateBean;
import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.RoomBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.SQTUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.ClientCodeView;
import com.sqt.view.CustomerSpinner;
import com.sqt.view.HouseCodeView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepayPropertyFeeActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = PrepayPropertyFeeActivity.class.getSimpleName();
	private View layConfirm;
	private RelativeLayout zfb_pay,yhk_pay;
	private LinearLayout line_pay;
	private ImageButton ibBack,ibMenu;
	private TextView tvTitle,tvNotice;
	private CustomerSpinner roomsp,projectsp,csMouths;
	private EditText etMoneyNum,mRemark;
	/**
	 * Each adapter is rebuilt from a fresh name list on every reply, so spinner position i always
	 * names element i of roomlist or feelist.
	 */
	private ArrayAdapter<String> adapter,projectAdapter,MonthAdapter;
	/**
	 * Filled on worker threads by parseRoomOrFeeList and read on the main thread by the handler
	 * and the selection listeners; feelist stays null until the first fee list parses.
	 */
	private List<RoomBean> roomlist,feelist;
	private ArrayList<String> listroom,listfee;
	private ArrayList<String> listMonth = new ArrayList<String>();
	private String methodName,nameSpace;
	/**
	 * "0" means no house or no fee item has been chosen yet; both ids are later passed to
	 * Integer.parseInt, so they must always hold digits.
	 */
	private String roomid = "0",feeid = "0";
	/**
	 * Month count sent as Months; "1" matches the first spinner entry, which onResume selects
	 * again.
	 */
	private String MonthNum = "1";

	private CheckBox ZFBCheckBox, YHKCheckBox;

	private ProgressBar pbRoom, projectProgress;
	private MyBroadCastReceiver mReceiver;
	private final static int Msg_Client_Code_Not_Bound = 10;
	/**
	 * getUnionPay passes 20 as the reply code to getServiceResponse, so the prepayment reply
	 * reaches handler under this case.
	 */
	private final static int Msg_Go_To_Union_Pay = 20;
	private String guid;

	private ClientCodeView clientCodeView;
	private HouseCodeView houseCodeView;
	private PayUtil payUtil;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.jz_activity_prepay_property_fee);
		// PayUtil must exist before payMoney runs, since payMoney branches on its pay type and
		// mHandler passes it the payment-way reply.
		payUtil = new PayUtil(this, handler);
		initViewAndSetListener();
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishchange");
		filter.addAction("service_type_changed");
		filter.addAction("pay_success");
		filter.addAction("finishchange");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; pay_success opens the bill list and finishchange reloads the houses.
		mReceiver = new MyBroadCastReceiver();
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Each return to this screen clears the amount and the remark. It also puts the room and fee
	 * spinners back behind their progress bars until fresh data arrives; once a house is chosen,
	 * the fee items are loaded again, which brings the amount back.
	 */
	@Override
	protected void onResume() {
		LogUtil.e("-----onResume-----");
		etMoneyNum.setText("");
		mRemark.setText("");
		csMouths.setSelection(0);
		pbRoom.setVisibility(View.VISIBLE);
		roomsp.setVisibility(View.GONE);
		projectProgress.setVisibility(View.VISIBLE);
		projectsp.setVisibility(View.GONE);
		if (!roomid.equals("0")) {
			getFeeTypeList();
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// Re-reads the client code on each return; if it changed, onClientCodeChanged reloads the
		// house list.
		clientCodeView.getCurrentClientCode();
		super.onRestart();
	}

	private void initViewAndSetListener() {
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibBack.setImageResource(R.drawable.d_topback);
		ibBack.setVisibility(View.VISIBLE);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("预缴物业费");
		ibMenu = (ImageButton) findViewById(R.id.ibMenu);
		ibMenu.setImageResource(R.drawable.ic_work_list);
		ibMenu.setVisibility(View.VISIBLE);
		ibMenu.setBackgroundResource(R.drawable.btn_back_bg);
		ibMenu.setOnClickListener(this);
		layConfirm = findViewById(R.id.layConfirm);
		layConfirm.setOnClickListener(this);
		roomsp = (CustomerSpinner) findViewById(R.id.csRoom);
		pbRoom = (ProgressBar) findViewById(R.id.pbRoom);
		projectsp = (CustomerSpinner) findViewById(R.id.csProject);
		projectProgress = (ProgressBar) findViewById(R.id.pbProject);
		etMoneyNum = (EditText) findViewById(R.id.etMoneyNum);
		mRemark = (EditText) findViewById(R.id.mRemark);
		tvNotice = (TextView) findViewById(R.id.tvNotice);
		line_pay=(LinearLayout)findViewById(R.id.line_pay);
		zfb_pay = (RelativeLayout) findViewById(R.id.zfb_pay);
		yhk_pay = (RelativeLayout) findViewById(R.id.yhk_pay);
		ZFBCheckBox = (CheckBox) findViewById(R.id.ZFBCheckBox);
		YHKCheckBox = (CheckBox) findViewById(R.id.YHKCheckBox);

		clientCodeView = (ClientCodeView) findViewById(R.id.changeCodeView);
		clientCodeView.setOnClientCodeChangedListener(new ClientCodeView.OnClientCodeChangedListener() {
			@Override
			public void onClientCodeChanged(String newClientCode) {
				// A new client code makes the house list stale; the reload reaches getFeeTypeList
				// through the house selection listener.
				houseCodeView.getHouseList();
			}

			@Override
			public void onClientCodeNotBind() {
				CommonUtils.showNotBindClientCodeDialog(PrepayPropertyFeeActivity.this);
			}
		});

		houseCodeView = (HouseCodeView) findViewById(R.id.house_code_view);
		houseCodeView.setShowAllRoom(false);
		houseCodeView.setOnHouseListItemSelectedListener(new HouseCodeView.OnHouseListItemSelectedListener() {
			@Override
			public void onHouseListItemSelected(int index, HouseListBean.HouseBean bean) {
				// Stored as a decimal string so the "0" checks and the later Integer.parseInt
				// calls work on it.
				roomid = bean.getId() + "";
				getFeeTypeList();
			}
		});
		csMouths = (CustomerSpinner) findViewById(R.id.csMouths);
		// GetMonths maps these by position, 0 to 1, 1 to 3, 2 to 6 and 3 to 12 months, so the
		// order here must match that mapping.
		listMonth.add("1个月");
		listMonth.add("3个月");
		listMonth.add("6个月");
		listMonth.add("12个月");

		if (listMonth.size() > 0) {
			csMouths.setList(listMonth);
			MonthAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, listMonth);
			csMouths.setAdapter(MonthAdapter);
		}
		csMouths.setOnItemSelectedListener(new GetMonths());
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layConfirm:
			// payMoney runs only from onPermissionAccess; a denied check shows a toast naming the
			// screen title and sends nothing.
			CommonUtils.checkMenuPermission(PrepayPropertyFeeActivity.this, "2", "02", new CommonUtils.OnCheckPermissionListener() {
				@Override
				public void onPermissionAccess() {
					payMoney();
				}

				@Override
				public void onPermissionDeny() {
					ToastUtil.toastLong(getApplicationContext(),  "抱歉，当前客户号没有" + tvTitle.getText().toString() + "功能");
				}
			});
			break;
		case R.id.ibBack:
			CommonUtils.hideInputMethod(PrepayPropertyFeeActivity.this);
			finish();
			break;
		case R.id.ibMenu:
			// The record screen gets its title through the "name" extra; CLEAR_TOP reuses an
			// existing instance of that screen in the task instead of stacking a new one.
			Intent intent = new Intent(PrepayPropertyFeeActivity.this, Arr_Prepay_Quiry.class);
			intent.putExtra("name", "预缴物业费记录");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message, whatever its code, so any reply
			// ends the wait that a request started.
			stopProgressDialog();
			switch (msg.what) {
			case 11:
				// Names are taken from roomlist in order, so the spinner position that GetRoom
				// receives indexes roomlist directly.
				listroom = new ArrayList<String>();
				for (int i = 0; i < roomlist.size(); i++) {
					listroom.add(roomlist.get(i).getRoomname());
				}
						if (listroom.size() > 0) {
							roomsp.setList(listroom);
							adapter = new ArrayAdapter<String>(
									PrepayPropertyFeeActivity.this,
									R.layout.myspinner, listroom);
							// The progress bar and spinner swap only when at least one room
							// exists; with none, the spinner stays hidden.
							pbRoom.setVisibility(View.GONE);
							roomsp.setVisibility(View.VISIBLE);
							roomsp.setAdapter(adapter);
						}
				roomsp.setOnItemSelectedListener(new GetRoom());
				break;
			case 13:
				// Built from feelist in the same order, so GetProjectType can use the spinner
				// position as a feelist index.
				listfee = new ArrayList<String>();
				for (int i = 0; i < feelist.size(); i++) {
					listfee.add(feelist.get(i).getFeename());
				}
				if (listfee.size() > 0) {
					projectsp.setList(listfee);
					projectAdapter = new ArrayAdapter<String>(
							PrepayPropertyFeeActivity.this,
							R.layout.myspinner, listfee);
					projectProgress.setVisibility(View.GONE);
					projectsp.setVisibility(View.VISIBLE);
					projectsp.setAdapter(projectAdapter);
				}
				// EstateBean.canpay and reason also gate payMoney, so this notice shows the same
				// reason the user later gets when paying is refused.
				if(!EstateBean.canpay){
					tvNotice.setVisibility(View.VISIBLE);
					tvNotice.setText(EstateBean.reason);
				}else{
					tvNotice.setVisibility(View.GONE);
				}
				// The listener is attached after the adapter; the resulting selection sets feeid
				// and, when a house is chosen, requests the amount.
				projectsp.setOnItemSelectedListener(new GetProjectType());
				break;
			case Msg_Client_Code_Not_Bound:
				CommonUtils.showNotBindClientCodeDialog(PrepayPropertyFeeActivity.this);
				break;
			case Msg_Go_To_Union_Pay:
				parseUnionPayInfo(msg.obj.toString());
				break;
			case 12:
				ToastUtil.toastShort(getApplicationContext(), "没有找到相关信息！");
				break;
			case 14:
				ToastUtil.toastShort(getApplicationContext(), "支付失败");
				break;
			case IConstant.Msg_Server_Error:
				ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
				break;
			case 15:
				// Posted by parseRoomOrFeeList before 13, so the payment ways are requested each
				// time a fee list parses, even an empty one.
				getSupportPayWay();
				break;
			case IConstant.Msg_Request_Info_Success:
				LogUtil.e("------handleMessage---Msg_Request_Info_Success---msg.obj:  " + msg.obj);
				AliPayUtils.parseOrderInfo(PrepayPropertyFeeActivity.this, msg.obj.toString());
				break;
			case 21:
				// A zero amount is shown as "0"; any other value uses Double.toString, so 120.5
				// shows as "120.5" and 300 as "300.0".
				if(ShouldAmount==0.0){
					etMoneyNum.setText("0");
				}else {
					etMoneyNum.setText(ShouldAmount.toString());
				}
				Editable etext = etMoneyNum.getText();
				// Puts the cursor after the last character, so typing appends to the amount.
				Selection.setSelection(etext, etext.length());//光标始终停留在末
				break;
			}
			super.handleMessage(msg);
		};
	};

	class GetProjectType implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The position indexes feelist because listfee was built from it in the same order.
			feeid = feelist.get(arg2).getFeeid();
			// The amount needs a house; without one, only feeid is stored.
			if(!roomid.equals("0")){
				getFeeAmount();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Posts 21 with ShouldAmount on success, through getValue1 with num 3.
	 */
	public void getFeeAmount() {
		startProgressDialog();
		nameSpace = "http://tempuri.org/";
		methodName = "GetPreShouldAmount";
		String userid = StaticBean.USERID;
		// Built by string concatenation, not JSONObject; with USERID 5, roomid "12", feeid "3" and
		// MonthNum "6" it yields {UserId:5,HouseId:12,TollItemId:3,Months:6}.
		String param = "{UserId:" + userid + ",HouseId:"
				+ Integer.parseInt(roomid) + ",TollItemId:"+ Integer.parseInt(feeid)+ ",Months:"+ MonthNum +"}";
		getValue1(StaticBean.URL, nameSpace, methodName, param,3);
	}

	public void getFeeTypeList() {
		// The fee spinner stays hidden behind its progress bar until case 13 shows a non-empty
		// list.
		projectProgress.setVisibility(View.VISIBLE);
		projectsp.setVisibility(View.GONE);
		nameSpace = "http://tempuri.org/";
		methodName = "GetTollItemList";
		String userid = StaticBean.USERID;
		String param = "{userid:" + userid + ",houseId:" + roomid + "}";
		getValue(StaticBean.URL, nameSpace, methodName, param, 2);
	}

	private void getRoomList() {
		// House results come back through the HouseCodeView selection listener, not through
		// handler case 11.
		houseCodeView.getHouseList();
	}

	/**
	 * Written on the getValue1 worker thread before 21 is posted and read in handler case 21 on
	 * the main thread.
	 */
	Double ShouldAmount = 0.0;
	/**
	 * Runs the web call on a worker thread. For num 3 it stores ShouldAmount before posting 21, so
	 * the handler reads the value set for this reply. A failed IsSuccess posts error 107 with the
	 * server's ErrorMessage, and an unreadable reply or a failed call posts 12.
	 */
	private void getValue1(final String urls, final String nameSpaces,
			final String methodNames, final String jsonParam, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 调用在线服务
					String reply = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames,jsonParam);
					if (null != reply) {
						try {
							JSONObject item = new JSONObject(reply);
							String suc = item.optString("IsSuccess");
								String error = item.optString("ErrorMessage");
								Log.e(tag, "param=" + jsonParam + "\nreply="
										+ reply);
								if (num == 3) {
									if (suc.equals("true")) {
										ShouldAmount = item.optDouble("ShouldAmount");
										handler.sendEmptyMessage(21);
									} else {
										handler.obtainMessage(IConstant.Msg_Server_Error, error).sendToTarget();
									}
								}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(12);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(12);
				}
			}
		}).start();
	}
	/**
	 * Runs the web call on a worker thread. num 1 loads rooms and num 2 loads fee items, both
	 * through parseRoomOrFeeList. A false IsSuccess posts error 107 with the server's ErrorMessage.
	 */
	private void getValue(final String urls, final String nameSpaces,
			final String methodNames, final String jsonParam, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 调用在线服务
					String reply = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames,jsonParam);
					if (null != reply) {
						Log.e("tag", reply);
						try {
							JSONObject item = new JSONObject(reply);
							String suc = item.optString("IsSuccess");
							String error = item.optString("ErrorMessage");

							if (num == 1 || num == 2) {
								if (suc.equals("true")) {
									// Success for both lists goes to parseRoomOrFeeList, which
									// chooses the message by num.
									parseRoomOrFeeList(reply,num);
								} else {
									if(item.optString("IsRightUser")=="false"){
										if(num==1){
											handler.sendEmptyMessage(Msg_Client_Code_Not_Bound);
										}
									}else
										handler.obtainMessage(IConstant.Msg_Server_Error, error).sendToTarget();
								}
							} else {
								if (suc.equals("true")) {
									parseRoomOrFeeList(reply,num);
								} else {
									handler.obtainMessage(IConstant.Msg_Server_Error, error).sendToTarget();
								}
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 解析Json数据
	 * 
	 * @param str
	 */
	private void parseRoomOrFeeList(String str,int num) {
		switch (num) {
		case 1:
			try {
				roomlist = SQTUtil.getRoomList(str);
				if (roomlist.size() > 0) {
					handler.sendEmptyMessage(11);
				}else
					handler.sendEmptyMessage(12);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				feelist = SQTUtil.getFeeList(str);
				handler.sendEmptyMessage(15);
				if (feelist.size() > 0) {
					handler.sendEmptyMessage(13);
				}else
					handler.obtainMessage(IConstant.Msg_Server_Error, "未找到您的预缴项目，请联系管理处！").sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server which payment ways this user may use; the reply goes to mHandler, not
	 * handler.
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
				param.put("UserId", StaticBean.USERID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The method name is copied into a final local before the thread starts, so the thread
			// uses the name set for this call.
			final String strEntity = param.toString();
			final String method = methodName;
			LogUtil.e("-----getSupportPayWay-----param=" + strEntity);

			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, IConstant.Web_Submit_Data, mHandler);
				}
			}).start();
		}
	}
	/**
	 * On success the reply goes to payUtil.parseSupportPayWayInfo; payMoney later treats
	 * getPayType() == 0 as payment ways not yet loaded.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopProgressDialog();
			switch (msg.what) {
				case IConstant.Msg_Submit_Success:
					LogUtil.e("-----handleMessage-----Msg_Submit_Success="+msg.obj.toString());
					payUtil.parseSupportPayWayInfo(msg.obj.toString(),"");
					break;
				case IConstant.Msg_Server_Error:
					ToastUtil.toastShort(getApplicationContext(), msg.obj.toString());
					break;
			}
		}
	};
	/**
	 * Checks run in order: a fee list exists, an amount is entered, EstateBean.canpay is true, and
	 * a pay type is known. Only then does one payment path start.
	 */
	private void payMoney() {
		String money = etMoneyNum.getText().toString().trim();
		if(feelist==null || feelist.size()==0){
    		ToastUtil.toastShort(getApplicationContext(), "未找到您的预缴项目，请联系管理处！");
		}else{
			// An empty field or a lone decimal point is rejected here. getParameter later parses
			// the same text with Double.parseDouble, so the field must hold a valid number.
			if ("".equals(money) || ".".equals(money)) {
				ToastUtil.toastShort(getApplicationContext(), "请输入预缴金额！");
			} else {
				if(EstateBean.canpay){
					if (payUtil.getPayType() != 0) {
						if (payUtil.getPayType() == PayUtil.PAY_ZFB_KJ) {
							aliQuickPay();
						} else if(payUtil.getPayType() == PayUtil.PAY_ZFB_WAP){
							getzfbpay();
						} else if (payUtil.getPayType() == PayUtil.PAY_YHK) {
							getUnionPay();
						} else if (payUtil.getPayType() == PayUtil.PAY_WX) {
							// The WeChat path builds the same getParameter JSON but sends it
							// through PayUtil, with no progress dialog here.
							payUtil.getPrePaymentByWftWxAppPay(getParameter().toString());
						} else {
							ToastUtil.toastShort(getApplicationContext(), "请选择支付方式！");
						}
					} else {
						ToastUtil.toastShort(getApplicationContext(), "支付方式获取失败！");
					}
				} else{
					ToastUtil.toastShort(getApplicationContext(), EstateBean.reason);
				}
			}
		}
	}

	/**
	 * Requests a prepayment whose reply code 20 routes it to handler's Msg_Go_To_Union_Pay case
	 * and then to parseUnionPayInfo.
	 */
	private void getUnionPay() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			nameSpace = "http://tempuri.org/";
			methodName = "GetPrePayment";
			JSONObject param = getParameter();
			final String strEntity = param.toString();
			Log.e(tag, "param=" + strEntity);
			final String method = methodName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, 20, handler);
				}
			}).start();
		}
	}

	private void parseUnionPayInfo(String obj) {
		try {
			JSONObject json = new JSONObject(obj);
			String tn = json.optString("TN");
			// Only a non-empty TN starts the payment control; its result comes back in
			// onActivityResult.
			if (!TextUtils.isEmpty(tn)) {
				UPPayAssistEx.startPayByJAR(PrepayPropertyFeeActivity.this, PayActivity.class, null, null, tn, IConstant.Union_Pay_Mode);
			} else {
				Toast.makeText(PrepayPropertyFeeActivity.this, "缴费失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The order reply goes to handler, whose Msg_Request_Info_Success case passes it to
	 * AliPayUtils.parseOrderInfo.
	 */
	private void aliQuickPay() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			startProgressDialog();
			nameSpace = "http://tempuri.org/";
			methodName = "GetPrePaymentByAliQuickPay";
			JSONObject param = getParameter();
			final String strEntity = param.toString();
			final String method = methodName;
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebServiceUtil.getServiceResponse(nameSpace, method, strEntity, IConstant.Web_Request_Info, handler);
				}
			}).start();
		}
	}

	/**
	 * With USERID "5", roomid "12", amount "100" and feeid "3" it gives UserId 5, HouseId 12,
	 * PayMethod 1, Total 100.0, TollItemId 3 and HandlingCharge 0.0, plus the subject and body
	 * texts; Remark is added only when non-empty.
	 */
	private JSONObject getParameter() {
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", Integer.parseInt(StaticBean.USERID));
			param.put("HouseId", Integer.parseInt(roomid));
			param.put("PayMethod", 1);
			// getText() returns an Editable, so its text is compared with the String "".
			if (!mRemark.getText().toString().equals("")) {
				param.put("Remark", mRemark.getText());
			}
			param.put("Total", Double.parseDouble(etMoneyNum.getText().toString()));
			param.put("TollItemId", Integer.parseInt(feeid));
			param.put("HandlingCharge", 0.0);
			param.put("Subject", "预缴物业费");
			param.put("Body", "您正在通过" + getString(R.string.app_name) + "预缴物业费");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}

	private void getzfbpay(){
		getguid();
	}

	/**
	 * The credit call runs on the new thread, and getzfbValue runs there synchronously, because
	 * Android does not allow network calls on the main thread.
	 */
	protected void getguid() {
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				nameSpace = "http://tempuri.org/";
				methodName = "GetLoginCredit";
				JSONObject param = new JSONObject();
				try {
					param.put("userid", StaticBean.USERID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("userid", StaticBean.USERID);
				getzfbValue(StaticBean.URL, nameSpace, methodName, param.toString(), 1);
			}
		}).start();
	}	
	/**
	 * Any failure (null reply, false IsSuccess, bad JSON or a thrown call) posts 14, a
	 * payment-failed toast that also closes the progress dialog. Only num 1 does anything on
	 * success.
	 */
	public void getzfbValue(final String urls, final String nameSpaces,
							final String methodNames, final String jsonParam, final int num) {
		try {
			// 调用在线服务
			String reply = WebServiceUtil.CallWebService(urls,
					nameSpaces, methodNames, jsonParam);
			if (null != reply) {
				try {
					JSONObject item = new JSONObject(reply);
					String suc = item.optString("IsSuccess");
						if (suc.equals("true")) {
							switch (num) {
								case 1:
									guid = item.optString("CreditId");
									if (guid != null) {
										String url;
										// The returnurl value is the pay path built below; the
										// credit id goes in uid.
										String baseurl= StaticBean.baseurl1 + "jump.html?uid="+guid+"&returnurl=";
										if(mRemark.getText().toString().equals("")){
											// With roomid 12, amount 100 and feeid 3 the path
											// starts "/pay/pay.html?roomid=12&total=100" and
											// carries feeid as billnos; Remark is added only when
											// entered.
											url = "/pay/pay.html?roomid="+roomid+"&total="
													+ etMoneyNum.getText().toString().trim()+
													"&feetype=1&IsOnlinePay=false&online=true&" +
													"prepay=true&fromApp=yj&billnos=" + feeid +"&busiType=2";
										}else{
											url = "/pay/pay.html?roomid="+roomid+"&total="
													+ etMoneyNum.getText().toString().trim()+
													"&Remark="+mRemark.getText()+
													"&feetype=1&IsOnlinePay=false&online=true&" +
													"prepay=true&fromApp=yj&billnos=" + feeid +"&busiType=2";
										}
										// Encoding the whole path turns its ? & = into %3F %26
										// %3D, so the path stays inside the returnurl value. The
										// one-argument form uses the platform default charset.
										url= URLEncoder.encode(url);
										url=baseurl+url;
										Intent intent = new Intent(PrepayPropertyFeeActivity.this,yjZfbPay.class);
										intent.putExtra("url", url);
										startActivity(intent);
										// Handler has no case for 9, but it closes the progress
										// dialog for every message, so this ends the wait after
										// the page opens.
										handler.sendEmptyMessage(9);
									}
									break;
							}
						} else {
							handler.sendEmptyMessage(14);
						}
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(14);
				}
			} else {
				handler.sendEmptyMessage(14);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(14);
		}

	}
	class GetRoom implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// The position indexes roomlist because listroom was built from it in order; choosing
			// a room reloads its fee items.
			roomid = roomlist.get(arg2).getRoomid();
			getFeeTypeList();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	class GetMonths implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			if(arg2==0)
				MonthNum="1";
			else if(arg2==1)
				MonthNum="3";
			else if(arg2==2)
				MonthNum="6";
			else if(arg2==3)
				MonthNum="12";
			// Both a house and a fee item must be chosen before asking for the amount. Before
			// that, the month choice is only stored in MonthNum.
			if(!roomid.equals("0")&&!feeid.equals("0")){
				getFeeAmount();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Without result data, no dialog is shown.
		if (data == null)
		{
			return;
		}

		String msg = "";
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		final String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success"))
		{
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail"))
		{
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel"))
		{
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only a successful payment opens the bill list when the dialog is closed.
				if (str.equalsIgnoreCase("success"))
				{
					startActivity(new Intent(PrepayPropertyFeeActivity.this, PaymentBillActivity.class));
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Runs on the main thread for the actions registered in setUpViewAndData; actions it doesn't
	 * match do nothing.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("pay_success".equals(intent.getAction())) {
				Intent intent2 = new Intent(PrepayPropertyFeeActivity.this, PaymentBillActivity.class);
				startActivity(intent2);
			} else if ("finishchange".equals(intent.getAction())) {//重新查询房产
				getRoomList();
			}
		}

	}
}
