/*
 * Shows the phone door-opening screen: a QR code for the current user, the list of houses and
 * doors the user can open, and a one-key Bluetooth unlock. getQRCode and getDoorsListenStatus call
 * the web service on worker threads, parse the JSON replies, and post the results to handler,
 * which updates views on the main thread. TimeCountGetQR refreshes the QR code every 10 seconds
 * while the screen is resumed, and onPause stops it. For Bluetooth unlock, OpenDoorBluetoothUtil
 * reports nearby doors to Blehandler, which either connects at once or lets the user pick one in
 * showBleList.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.AuthorManagerActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.BleSeleListviewAdapter;
import com.mitevia.jzsq.adapter.MyHouseAdapter;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.DoorListenItemBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.jpush.MyReceiver;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.InnerGridView;
import com.sqt.view.SelectDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OpenDoorActivity extends BaseActivity implements View.OnClickListener{

	private String tag = OpenDoorActivity.class.getSimpleName();
	
	private MyReceiver myReceiver;

	private Context context;
	private ImageButton btnlist;
	private ImageButton btnback;
	private TextView txttitle;
	private ListView listview;
	private LinearLayout authormanager,onekey;
	private InnerGridView gridview_QR;
	private ScrollView svQRCode;
	
	private ImageView ivPassWordQR;
	
	private AlertDialog dialog;
	
	
	private TimeCountGetQR timeCountGetQR;
	
	private Intent intent;

	private MyHouseAdapter adapter;
	private boolean isSend = false;
	private BluetoothAdapter mBluetoothAdapter;
	private String scannedDeviceAddress;

	private ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();


	
	/**
	 * Parsed house and door entries from the door-list reply; this list is handed to
	 * MyHouseAdapter and shown in gridview_QR.
	 */
	ArrayList<DoorListenItemBean> list = new ArrayList<DoorListenItemBean>();
	/**
	 * This handler is built on the main thread, so its messages run after onResume returns, when
	 * timeCountGetQR has been set. Cases 1 and 98 carry error text in msg.obj, cases 2 and 4 carry
	 * data in the Bundle, case 3 carries a numeric result code, and case 99 carries a replacement
	 * list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			switch (msg.what) {
			// For an error reply that asks the user to bind a client code, the bind dialog is
			// shown and QR refreshing stops; any other error is shown as a toast and the screen
			// closes.
			case 1:
				if(msg.obj.toString().contains("请先绑定客户号")){
					CommonUtils.showNotBindClientCodeDialog(OpenDoorActivity.this);
					timeCountGetQR.cancel();
				}else{
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			// Shows the error without closing the screen, so a failed QR fetch or network error
			// leaves the page usable.
			case 98:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 2:
				String qrStr = bundle.getString("qrStr");
				if (qrStr != null) {
					// Renders the QR string as a 250x250 bitmap.
					ivPassWordQR.setImageBitmap(CommonUtils.createImage(OpenDoorActivity.this.getApplicationContext(),qrStr, 250, 250));
				}
				break;
			case 3:
				// The text must parse as an integer. Codes other than 1001, 1002 and 1003 show
				// nothing.
				String result=msg.obj.toString().trim();
				switch (Integer.valueOf(result)) {
				case 1003:
					Toast.makeText(context, "WIFI操作开门硬件成功", Toast.LENGTH_SHORT).show();
					break;
				case 1001:
					Toast.makeText(context, "WIFI钥匙不匹配(未授权)", Toast.LENGTH_SHORT).show();
					break;
				case 1002:
					Toast.makeText(context, "WIFI操作开门硬件失败", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 4:
				// The array is null when the server sent no KeyHouses, and the loop guard then
				// leaves list empty, which leads to the no-permission dialog below.
				String[] keyHouse = bundle.getStringArray("keyHouse");
				list.clear();
				for (int i = 0; keyHouse != null && i < keyHouse.length; i++) {
					String doorListenItem = keyHouse[i];
					// A malformed entry or a missing key throws JSONException, so only that house
					// is skipped and the others are still listed.
					try {
						JSONObject object = new JSONObject(doorListenItem);
						DoorListenItemBean bean = new DoorListenItemBean();
						bean.setHouseName(object.getString("HouseName"));
						boolean listenStatus = object.getBoolean("IsListen");
						bean.setIsListen(listenStatus);
						int buildId = object.getInt("BuildID");
						bean.setBuildId(buildId);
						bean.setDoorNumber(object.getString("DoorNumber"));
						bean.setDoorType(object.getInt("DoorType"));
						boolean isBuild = object.getBoolean("IsBuild");
						bean.setIsBuilding(isBuild);
						list.add(bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (list!=null && list.size()!=0) {
					adapter = new MyHouseAdapter(list,getApplicationContext(),handler);
					gridview_QR.setAdapter(adapter);
					// The grid sits inside a ScrollView, so its height is set from its children
					// for all rows to show.
					CommonUtils.setGridViewHeightBasedOnChildren(context, gridview_QR);
					svQRCode.smoothScrollTo(0, 20);
				}else {
					// With no houses the user cannot open any door, so confirming the dialog
					// closes the screen.
					CommonUtils.showConfirmInfoNoticeDialog(OpenDoorActivity.this, "您没有开门权限，如有疑问请联系管理处", false, new OnDialogButtonClickListener() {
						@Override
						public void onConfirm() {
							finish();
						}
					});

				}
				break;
			case 99:
				// Replaces list with the list sent in the message and refreshes the grid.
				list = (ArrayList<DoorListenItemBean>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_opendoor);
		// Links the Bluetooth helper to this activity, its root layout and Blehandler before the
		// views are set up, so later openDoor calls can report scan results back here.
		OpenDoorBluetoothUtil.getInstance().init(this, findViewById(R.id.lyopendoor),Blehandler);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		btnback.setOnClickListener(this);
		txttitle = (TextView) findViewById(R.id.txtname);
		txttitle.setText("手机开门");
		btnlist = (ImageButton) findViewById(R.id.top_img_menu);
		btnlist.setImageResource(R.drawable.ic_work_list);
		btnlist.setVisibility(View.VISIBLE);
		btnlist.setBackgroundResource(R.drawable.btn_back_bg);
		btnlist.setOnClickListener(this);
		ivPassWordQR = (ImageView) findViewById(R.id.ivQRCode);
		onekey = (LinearLayout) findViewById(R.id.layout_opendoor);
		authormanager = (LinearLayout) findViewById(R.id.layout_authormanager);
		listview = (ListView) findViewById(R.id.listview_QR);
		svQRCode = (ScrollView) findViewById(R.id.svQRCode);
		gridview_QR = (InnerGridView) findViewById(R.id.gridview_QR);
	}

	private void initData() {
		onekey.setOnClickListener(this);
		authormanager.setOnClickListener(this);
	}

	/**
	 * Each resume fetches a new QR code and door list and starts a new 10-second timer. The
	 * matching cancel in onPause keeps only one timer running.
	 */
	@Override
	protected void onResume() {
		getQRCode();
		getDoorsListenStatus();
		changeWindowBrightness();
		timeCountGetQR = new TimeCountGetQR(10*1000,10*1000);
		timeCountGetQR.start();
		super.onResume();
	}
	protected void onPause() {
		super.onPause();
		timeCountGetQR.cancel();
		// Also detaches the Bluetooth helper while the screen is not in front.
		OpenDoorBluetoothUtil.getInstance().unRegister();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Runs the CreateQRCode call off the main thread because the web-service call blocks. An empty
	 * reply is sent as case 1, so the screen closes; an exception is only printed, and the old QR
	 * image stays.
	 */
	private void getQRCode() {
		new Thread() {
			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "CreateQRCode";

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("UserId", StaticBean.USERID);

					String value = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, jsonObject.toString());
					if(!TextUtils.isEmpty(value)){
						getReturnQRCode(value);
					}else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "返回结果为空";
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void getReturnQRCode(String value) {
		try {
			JSONObject object = new JSONObject(value);
			// optBoolean gives false when IsSuccess is missing, so such a reply takes the error
			// path. There getString throws if ErrorMessage is also missing, and the catch then
			// drops the reply with no message.
			boolean isSuccess = object.optBoolean("IsSuccess");
			if (isSuccess) {
				String qrStr = object.optString("QRCode");
				Bundle bundle = new Bundle();
				bundle.putString("qrStr", qrStr);
				Message msg = new Message();
				msg.what = 2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 98;
				String errorMessage = object.getString("ErrorMessage");
				msg.obj = errorMessage;
				handler.sendMessage(msg);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the houses and doors the user may open. Unlike getQRCode, an exception here is
	 * reported to the user as a network error through case 98.
	 */
	private void getDoorsListenStatus() {
		new Thread() {
			@Override
			public void run() {
				try {
					String nameSpace = "http://tempuri.org/";
					String methodName = "GetDoorsListenStatus";

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("UserId", StaticBean.USERID);
					System.out.println(" StaticBean.USERID"+StaticBean.USERID);
					String value = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, jsonObject.toString());
					if(!TextUtils.isEmpty(value)){
						getReturnDoorsListenStatus(value);
					}else{
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "返回结果为空";
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 98;
					msg.obj = "网络通信错误";
					handler.sendMessage(msg);
				}
			}
		}.start();
	} 
	private void getReturnDoorsListenStatus(String value) {
		try {
			JSONObject object = new JSONObject(value);
			boolean isSuccess = object.optBoolean("IsSuccess");
			if (isSuccess) {
				// KeyHouses holds a JSON array as text. For example, "[{...},{...}]" becomes a
				// two-element string array, each element one house object, which case 4 of handler
				// parses.
				String keyHouse = object.optString("KeyHouses");
				Bundle bundle = new Bundle();
				String[] split = null;
				if(!TextUtils.isEmpty(keyHouse)){
					JSONArray jsonArray = new JSONArray(keyHouse);
					split = new String[jsonArray.length()]; 
					for (int i = 0; i < jsonArray.length(); i++) {
						String jsonString = jsonArray.getString(i);
						split[i]=jsonString;
					}
				}
				bundle.putStringArray("keyHouse", split);
				Message msg = new Message();
				msg.what = 4;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				// A failed reply goes to case 1, which closes the screen or, for the
				// bind-client-code error, shows the bind dialog.
				Message msg = new Message();
				msg.what = 1;
				String errorMessage = object.getString("ErrorMessage");
				msg.obj = errorMessage;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		case R.id.top_img_menu:
			intent = new Intent(this, OpenDoorHistoryActivity.class);
			startActivity(intent);
			break;
		// Unlock needs at least one entry in StaticBean.bleInfoList and an EKey different from the
		// fixed marker string checked below; otherwise it only shows a toast.
		case R.id.layout_opendoor:
			if(StaticBean.bleInfoList.size()==0){
				Toast.makeText(context, "您没有开门权限，如有疑问请联系管理处", Toast.LENGTH_SHORT).show();
			}else{
				if(StaticBean.EKey.equals("-b&-0-0-")){
					Toast.makeText(this, "缺少开门关键数据，请尝试重新登录/切换客户号获取", Toast.LENGTH_SHORT).show();
				}else{
					openDoor();
				}
			}
			break;
		case R.id.layout_authormanager:
			// Company members may not manage authorizations.
			if(StaticBean.IsCompanyMember){
				Toast.makeText(context, "您不能使用该功能，如有疑问请联系管理员", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent(this, AuthorManagerActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * When Bluetooth is missing or off, the system is asked to enable it, and onActivityResult
	 * calls openDoor again once the user agrees. Otherwise the singleton helper starts the unlock,
	 * and its scan results arrive in Blehandler.
	 */
	public void openDoor(){
		final BluetoothManager bluetoothManager =(BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager.getAdapter() == null || !bluetoothManager.getAdapter().isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableBtIntent, 1);
		}else{
			OpenDoorBluetoothUtil.getInstance().openDoor();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the Bluetooth-enable request from openDoor.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtil.toastShort(this, "您拒绝打开蓝牙,无法通过蓝牙开门");
			}
			if (resultCode == Activity.RESULT_OK) {
				openDoor();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Created with equal total time and interval, so onTick does nothing useful and only onFinish
	 * matters. onFinish fetches a new QR code and restarts the same timer, giving a refresh every
	 * 10 seconds until onPause cancels it.
	 */
	class TimeCountGetQR extends CountDownTimer {
		public TimeCountGetQR(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {
				getQRCode();
			timeCountGetQR.start();
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Lets the user pick one door when the scan finds more than one. Names come from deviceList in
	 * the same order, so a list position maps straight back to its device.
	 */
	private void showBleList() {
		listBleName.clear();
		for (int i = 0; i < deviceList.size(); i++) {
			listBleName.add(deviceList.get(i).getDoorName());
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.formcustomspinner, null);
		ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
		LinearLayout ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.VISIBLE);
		TextView tv_bind = (TextView) view.findViewById(R.id.tv_bind);
		tv_bind.setVisibility(View.GONE);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

			}
		});
		BleSeleListviewAdapter adapters = new BleSeleListviewAdapter(OpenDoorActivity.this, listBleName, "");
		listview.setAdapter(adapters);
		// Desired list height is 50 dp per door plus 100 dp for the bottom bar, plus 1 dp. For 3
		// doors that is 251 dp, or 753 px at a density of 3.
		int listheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				listBleName.size() * 50 + 50 * 2 + 1, OpenDoorActivity.this.getResources().getDisplayMetrics());
		dialog = new SelectDialog(OpenDoorActivity.this);
		int marginright = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				OpenDoorActivity.this.getResources().getDisplayMetrics());
		int margintop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				OpenDoorActivity.this.getResources().getDisplayMetrics());
		DisplayMetrics metrics = new DisplayMetrics();
		OpenDoorActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int fullwidth = metrics.widthPixels;
		int fullheight = metrics.heightPixels;
		int width = fullwidth - marginright;
		int height = fullheight;
		// Dialog height is picked from the screen height in pixels: under 450 px it loses 100 dp,
		// over 640 px it is two thirds of the screen, and otherwise it is 400 dp. For a 1920 px
		// screen this gives 1280 px, and the 753 px list above is used because it is smaller.
		if (height < 450) {
			height -= margintop;
		} else if (height > 640) {
			height = height * 2 / 3;
		} else {
			height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (400),
					OpenDoorActivity.this.getResources().getDisplayMetrics());
		}
		if (listheight < height) {
			height = listheight;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// The dialog is shown before its content view is added and its window size is set.
		dialog.show();
		dialog.addContentView(view, params);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = width;
		wl.height = height;
		window.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen door's model is stored in OpenDoorCommon before connecting, so the
				// helper can use it for that door.
				Bluetoothdevice bluetoothdevice = deviceList.get(position);
				OpenDoorCommon.doorModel = bluetoothdevice.getDoorModel();
				OpenDoorBluetoothUtil.getInstance().connectBle(bluetoothdevice.getAddress(),
						bluetoothdevice.getDoorNumber());
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();
	private ArrayList<String> listBleName = new ArrayList<String>();
	/**
	 * Takes what == 0 messages from OpenDoorBluetoothUtil with the scanned doors as a List of
	 * Bluetoothdevice in msg.obj. If the cast fails, deviceList keeps its previous contents.
	 */
	private Handler Blehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			msg.getData();
			switch (msg.what) {
			case 0:
				try {
					deviceList = (List<Bluetoothdevice>) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (deviceList.size() == 0) {
					ToastUtil.toastShort(OpenDoorActivity.this, "没有找到可开门禁");
				} else if (deviceList.size() == 1) {
					Bluetoothdevice bluetoothdevice = deviceList.get(0);
					OpenDoorCommon.doorModel = bluetoothdevice.getDoorModel();
					OpenDoorBluetoothUtil.getInstance().connectBle(bluetoothdevice.getAddress(),
							bluetoothdevice.getDoorNumber());
				} else {
					showBleList();
				}
				break;
			}
		}
	};

}
