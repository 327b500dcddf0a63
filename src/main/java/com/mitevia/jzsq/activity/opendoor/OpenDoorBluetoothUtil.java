/*
 * Drives Bluetooth LE door opening from one shared instance. init binds BluetoothLeService and
 * registers a receiver for its GATT broadcasts. openDoor scans for 3.5 s and keeps only devices
 * whose name or address matches an entry of StaticBean.bleInfoList, then connectBle connects,
 * retrying repeatedly under an animated popup. When services are discovered, the static
 * OpenDoorCommon.doorModel picks the exchange: write StaticBean.EKey, write a fixed open order, or
 * fetch an authorization pool and send a packed order stream whose hex reply DataAcceptTimer
 * gathers. One Handler runs each step, outcomes reach the popup through MSG_BLE_DISCONNECT, and
 * records, confirmations and password fallbacks go to the web service.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitevia.jzsq.bean.AuthConfirmBean;
import com.mitevia.jzsq.bean.BleInfoBean;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.DoorsAuthPoolBean;
import com.mitevia.jzsq.bean.OpenDoorBean;
import com.mitevia.jzsq.bean.OpenDoorOrderBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.OrderUtil;
import com.mitevia.jzsq.util.TimeUtils;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.util.UIUtils;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for the whole class, so newer calls such as the
 * three-argument registerReceiver rely on their own SDK_INT checks.
 */
@SuppressLint("NewApi")
public class OpenDoorBluetoothUtil {

    private final static String tag = OpenDoorBluetoothUtil.class
            .getSimpleName();
    /**
     * Holds the Activity given to init; every toast, popup, service bind and receiver registration
     * uses this Context.
     */
    private Context activity;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Caller's handler; it receives the scan result list as message 0 when mScanRunnable fires.
     */
    private Handler acHandler;
    private OpenDoorPswPopWindow pswPopWindow;
    private OpenDoorAnimatorPopWindow popWindow;

    /**
     * Static, so the bound service reference outlives a single instance; it stays null until
     * onServiceConnected runs, and every use checks for that.
     */
    static BluetoothLeService mBluetoothLeService;
    /**
     * Last address passed to the private connectBle, reused by the retry runnable and by the
     * reconnect message 2 after a "133" broadcast.
     */
    private String mBleAddress;
    /**
     * Door number of the current attempt, sent with password, auth pool and confirm requests and
     * written into open records.
     */
    private String mDoorNumber;
    /**
     * True while the animated popup is shown; the retry loop in mConnectRunnable keeps running
     * only while it is set.
     */
    private boolean isShowPopup = false;
    /**
     * Set when a real connection attempt starts; on popup dismissal it decides whether
     * OpenDoorCommon.LastBleTime is stamped for the throttle check.
     */
    private boolean isConnectBleing = false;
    /**
     * Devices matched during the current scan, deduplicated by address; cleared at the start of
     * each openDoor.
     */
    private List<Bluetoothdevice> deviceList = new ArrayList<>();
    private int openType = 0;// 免密钥 1密码 2刷卡
    /**
     * Authorization entries from the last GetDoorsAuthPool response; doAuthConfirm sends their
     * GUIDs back after a successful open.
     */
    private List<DoorsAuthPoolBean.AuthPoolListBean> authPoolList;
    /**
     * Runs for 1000 ms after the order stream is written, then parses whatever reply has collected
     * in mData.
     */
    private DataAcceptTimer mDataAcceptTimer =new DataAcceptTimer(1000, 2500);
    /**
     * Hex text of reply chunks received so far in the doorModel 4 exchange; reset whenever a reply
     * is parsed or a new order is sent.
     */
    private StringBuilder mData = new StringBuilder();

    private static OpenDoorBluetoothUtil mInstance = null;

    /**
     * Returns the one shared instance, creating it on first call. Its fields persist across
     * callers, so init sets the Activity, parent view and handler that later calls use.
     */
    public static OpenDoorBluetoothUtil getInstance() {
        if (mInstance == null) {
            mInstance = new OpenDoorBluetoothUtil();
        }
        return mInstance;
    }

    /**
     * Must run before openDoor or connectBle, since both use activity and mBluetoothAdapter. The
     * adapter taken here may later be replaced by the one BluetoothLeService.initialize returns.
     */
    public void init(Activity act, View vParentView, Handler handlerParent) {
        this.activity = act;
        this.acHandler = handlerParent;
        this.dialogParentView = vParentView;
        // 初始化蓝牙适配器
        final BluetoothManager bluetoothManager = (BluetoothManager) activity
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        register();
    }

    /*
     * 注册事件
     */
    private void register() {
        // The flag lives in StaticBean, so it is shared app-wide and stops a second init from
        // binding the service or registering the receiver twice; unRegister clears it.
        if (!StaticBean.isBluetoothServiceRegistered) {
            Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
            activity.bindService(gattServiceIntent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            // The flag-taking registerReceiver exists only from API 33; RECEIVER_NOT_EXPORTED
            // keeps broadcasts from other apps from reaching this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mGattUpdateReceiver,
                        makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver,
                        makeGattUpdateIntentFilter());
            }
            StaticBean.isBluetoothServiceRegistered = true;
        }
    }

    /*
     * 反注册 广播
     */
    public void unRegister() {
        // Android throws when unbinding or unregistering on a Context that did not bind or
        // register, so the activity held here has to be the one that was current when register
        // ran.
        if (StaticBean.isBluetoothServiceRegistered) {

            Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
            activity.stopService(gattServiceIntent);
            activity.unbindService(mServiceConnection);
            activity.unregisterReceiver(mGattUpdateReceiver);
            StaticBean.isBluetoothServiceRegistered = false;
        }
    }

    /*
     * 点击开门按钮
     */
    public void openDoor() {
        // Checks run in order: LE support, then an adapter, then whether it is on. When the
        // adapter exists but is off, nothing happens and no message is shown.
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT)
                    .show();
        } else if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "蓝牙打开失败!", Toast.LENGTH_SHORT).show();
        } else if (mBluetoothAdapter.isEnabled()) {
            if (!StaticBean.isBluetoothServiceRegistered) {
                register();
            }
            // Clearing deviceList keeps results from an earlier scan out of this one. doorModel 2
            // marks the scanning phase, and none of the doorModel switches in this class act on 2.
            isShowPopup = false;
            LogUtil.d("开始扫描");
            deviceList.clear();
            scanBle();
            OpenDoorCommon.doorModel = 2;
            showPopWindow();
        }
    }

    private View dialogParentView;

    /*
     * 显示popupWindow, 消失时断开蓝牙并停止扫描
     */
    public void showPopWindow() {
        // Builds a new popup on each call, so the field always points to the newest one; nothing
        // is shown when no parent view was given to init.
        popWindow = new OpenDoorAnimatorPopWindow(activity);
        if (dialogParentView != null) {
            popWindow.showAtLocation(dialogParentView, Gravity.CENTER, 0, 0);
            isShowPopup = true;
            // Dismissal tears the whole attempt down: close the link, cancel pending connect and
            // scan runnables, stop the scan with the same callback instance that started it, and
            // stamp LastBleTime only if a connection was tried.
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    sendDisconnectCmd();
                    if (mConnectRunnable != null) {
                        handler.removeCallbacks(mConnectRunnable);
                    }
                    if (mScanRunnable != null) {
                        handler.removeCallbacks(mScanRunnable);
                    }
                    isShowPopup = false;
                    LogUtil.d("popuWindow 消失的回调");
                    mBluetoothAdapter.stopLeScan(getLeScanCallBack());
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.close();
                    }
                    if (isConnectBleing) {
                        OpenDoorCommon.LastBleTime = System
                                .currentTimeMillis();
                    }
                    isConnectBleing = false;
                }
            });
        }
    }

    /*
     * 蓝牙扫描
     */
    private void scanBle() {
        // Drops any GATT link left from a previous attempt before a new scan starts.
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        // Nulling the callback makes getLeScanCallBack build a fresh one. stopLeScan needs that
        // same instance, which is why mScanRunnable and the dismiss listener fetch it through
        // getLeScanCallBack instead of creating one.
        mLeScanCallback = null;
        mBluetoothAdapter.startLeScan(getLeScanCallBack());
        // After 3500 ms mScanRunnable stops the scan and hands the matched devices to the caller.
        handler.postDelayed(mScanRunnable, 3500);

    }

    /*
     * 自动密码获取
     */
    private void getOpenPwd() {
        // Asks the server for a one-time open password for mDoorNumber and the current user; used
        // when a keyless exchange fails, times out or returns nothing readable.
        String nameSpace = "http://tempuri.org/";
        String methodName = "GetOpenPwd";
        JSONObject param = new JSONObject();
        try {
            param.put("DoorNumber", mDoorNumber);
            param.put("UserId", StaticBean.USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
                nameSpace, methodName, param.toString());
        // On response the link is closed and the animation popup dismissed first. A body that does
        // not parse as JSON ends the call silently.
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object result) {
                // 关闭蓝牙
                sendDisconnectCmd();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                JSONObject item = null;
                try {
                    item = new JSONObject(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (item == null) {
                    return;
                }
                boolean isSuccess = item.optBoolean("IsSuccess");
                String errorMessage = item.optString("ErrorMessage");
                final String pwd = item.optString("OpenPwd");
                // 弹出显示密码的dialog
                if (isSuccess && !TextUtils.isEmpty(pwd)) {
                    // One password popup is reused. It is dismissed before setPsw and
                    // showAtLocation because PopupWindow.showAtLocation does nothing on a window
                    // that is already showing.
                    if (pswPopWindow == null) {
                        pswPopWindow = new OpenDoorPswPopWindow(activity);
                    }
                    if (pswPopWindow != null) {
                        pswPopWindow.dismiss();
                        pswPopWindow.setPsw(pwd);
                        if (dialogParentView != null) {
                            pswPopWindow.showAtLocation(dialogParentView,
                                    Gravity.CENTER, 0, 0);
                        }
                    }
                }
            }

            // A request failure closes the animation popup and shows the exception text as a
            // toast.
            @Override
            public void onError(RequestException ex) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                ToastUtil.toastShort(activity, ex.toString());
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /*
     * 开门成功后向服务器确认已下发的授权
     */
    private void doAuthConfirm() {
        // Collects the non-empty GUIDs of the authorization entries from the last GetDoorsAuthPool
        // response; for example, three entries with one empty GUID send two.
        List<String> guidList = new ArrayList<>();
        if (authPoolList != null) {
            for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
                if (!TextUtils.isEmpty(authPoolListBean.getGuid())) {
                    guidList.add(authPoolListBean.getGuid());
                }
            }
        }
        // Sends no request when the pool was null, empty or held only empty GUIDs.
        if (guidList.size() == 0) {
            return;
        }
        String nameSpace = "http://tempuri.org/";
        String methodName = "AuthConfirm";
        AuthConfirmBean bean = new AuthConfirmBean();
        bean.setDoorNumber(mDoorNumber);
        bean.setUserId(StaticBean.USERID);
        bean.setAuthPoolList(guidList.toArray());
        // Gson serialises the bean as the request body; the server's reply and any error are
        // ignored.
        String param = new Gson().toJson(bean, AuthConfirmBean.class);

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
                nameSpace, methodName, param);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onError(RequestException ex) {

            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Actions are plain strings broadcast by BluetoothLeService. "133" and "finishbind" are custom
     * names. The UUID action is registered, but onReceive has no branch for it, so it only reaches
     * the log line.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("133");
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        intentFilter.addAction("finishbind");
        return intentFilter;
    }

    /**
     * Every step of the exchange runs through these message codes. 0 is the throttle countdown, 1
     * writes EKey and schedules 3 as a resend, 2 reconnects after a "133" broadcast, and 4 writes
     * the fixed open order. Any exception inside is printed and swallowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:// 开门过于频繁的倒计时
                        // The test reads the value from the previous tick before recomputing. With
                        // MinTimeDif 10 and 4 s elapsed, ticks show 5s, 4s … 1s; on the next tick
                        // 9 < 9 fails, so the dialog closes.
                        if (TimeDifferenceseconds < MinTimeDif - 1 && BleTimeDialog.isShowing()) {
                            TimeDifference();
                            tvMessage.setText("开门过于频繁,请 " + (MinTimeDif - TimeDifferenceseconds) + "s 后重试");
                            handler.sendEmptyMessageDelayed(0, 1000);
                            break;
                        }
                        BleTimeDialog.dismiss();
                        handler.removeMessages(0);
                        break;
                    // ACTION_DATA_AVAILABLE removes message 3, so EKey is written a second time
                    // only when no reply arrives within 2000 ms.
                    case 1:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(StaticBean.EKey);
                        }
                        handler.sendEmptyMessageDelayed(3, 2000);
                        break;
                    case 2:
                        connectBle(mBleAddress);
                        break;
                    case 3:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(StaticBean.EKey);
                        }
                        break;
                    case 4:
                        // The doorModel 3 path waits 100 ms after the write, closing the main
                        // thread, then closes the link. It reports result 6 and uploads a record
                        // without waiting for any reply from the lock.
                        String open = OpenDoorCommon.getOpenDoor("05");
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(open);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (mBluetoothLeService != null) {
                            LogUtil.d("发指令后使断开蓝牙");
                            mBluetoothLeService.close();
                        }
                        Message msg2 = new Message();
                        msg2.what = MSG_BLE_DISCONNECT;
                        msg2.obj = 6;
                        handler.sendMessage(msg2);
                        OpenDoorBean openDoorBean = getOpenDoorRecordBean();
                        if (openDoorBean != null) {
                            uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBean}));
                        }
                        break;
                    // msg.obj must be an Integer result code. 4 to 7 stop the popup with the
                    // states the log lines name. 8, sent on GATT disconnect, matches no case, so
                    // only the service is closed.
                    case MSG_BLE_DISCONNECT:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        if (popWindow != null) {
                            int result = (int) msg.obj;
                            switch (result) {
                                case 4:
                                    LogUtil.d("蓝牙钥匙不匹配(未授权)");
                                    popWindow.stop(4);
                                    break;
                                case 5:
                                    LogUtil.d("蓝牙操作开门硬件故障");
                                    popWindow.stop(5);
                                    break;
                                case 6:
                                    LogUtil.d("蓝牙操作开门硬件成功");
                                    popWindow.stop(6);
                                    break;
                                case 7:
                                    LogUtil.d("蓝牙开门权限过期");
                                    popWindow.stop(7);
                                    break;
                            }
                        }
                        break;
                    // Fires 12000 ms after connectBle unless a reply or the doorModel 3 path
                    // removed it. For doorModel 4 with openType 1, the server password is then
                    // fetched 1000 ms later.
                    case MSG_BLE_CONNECT_TIMEOUT:
                        if (popWindow != null && popWindow.isShowing()) {
                          popWindow.onBleConnectTimeout();
                        }
                        if (OpenDoorCommon.doorModel == 4 && openType == 1) {//免密钥的根据key获取密码
                            handler.sendEmptyMessageDelayed(MSG_SHOW_OPEN_PWD, 1000);
                        }
                        break;
                    case MSG_SHOW_OPEN_PWD:
                        getOpenPwd();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    /**
     * Sends the live deviceList object, not a copy, to the caller's handler as message 0. The next
     * openDoor clears that same list.
     */
    Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(getLeScanCallBack());
            Message msg = new Message();
            msg.what = 0;
            msg.obj = deviceList;
            acHandler.sendMessage(msg);
            // Exactly one match keeps the popup up for the connection that follows; zero or
            // several matches close it, which also runs the dismiss teardown.
            if (deviceList.size() != 1) {//如果不是正好一个设备都dismiss
                popWindow.dismiss();
            }
        }

    };

    /* 扫描回调, 把与服务器门禁信息匹配的设备加入设备列表 */
    private BluetoothAdapter.LeScanCallback getLeScanCallBack() {
        // Built lazily once per scan. Each result is ignored if its name is empty or its address
        // is already listed. Otherwise it is compared against each server entry's MacAddress, and
        // the first match wins.
        if (mLeScanCallback == null) {
            LogUtil.d("mLeScanCallback 是null");
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // 过滤名称为空的设备
                    String bleAddress = device.getAddress();
                    String bleName = device.getName();
                    Log.d(tag, "搜到蓝牙地址为" + device.getAddress());
                    Log.d(tag, "搜到蓝牙名称:" + bleName);
                    if (TextUtils.isEmpty(bleName)) {
                        Log.d(tag, "搜到蓝牙名称是null,直接返回");
                        return;
                    }
                    // 从列表中过滤掉已经有的设备
                    if (deviceList.size() > 0) {
                        boolean isAddBle = true;
                        for (Bluetoothdevice Bluetooth : deviceList) {
                            if (Bluetooth.getAddress().equals(bleAddress)) {
                                isAddBle = false;
                            }
                        }
                        if (!isAddBle)
                            return;
                    }
                    // 与服务器下发的门禁mac地址比较
                    for (BleInfoBean info : StaticBean.bleInfoList) {
                        int doorModel = info.getDoorModel();
                        String bleAddressNet = info.getMacAddress();
                        String doorNumber = info.getDoorNumber();
                        String doorName = info.getBleName();
                        // A device whose advertised name equals the server MacAddress keeps the
                        // server's doorModel. A match on the real address instead fixes doorModel
                        // to 1; for example, address equal to MacAddress but a different name
                        // gives model 1.
                        if (bleName.equals(bleAddressNet)) {// 蓝牙名称与服务器的mac地址一致
                            Bluetoothdevice bluetoothdevice = new Bluetoothdevice();
                            bluetoothdevice.setName(bleName);
                            bluetoothdevice.setAddress(bleAddress);
                            bluetoothdevice.setDoorName(doorName);
                            bluetoothdevice.setDoorNumber(doorNumber);
                            bluetoothdevice.setDoorModel(doorModel);
                            deviceList.add(bluetoothdevice);
                            return;
                        } else if (bleAddress.equals(bleAddressNet)) {// APP中蓝牙地址与服务器蓝牙一致
                            Bluetoothdevice bluetoothdevice = new Bluetoothdevice();
                            bluetoothdevice.setName(bleName);
                            bluetoothdevice.setAddress(bleAddress);
                            bluetoothdevice.setDoorName(doorName);
                            bluetoothdevice.setDoorNumber(doorNumber);
                            bluetoothdevice.setDoorModel(1);
                            deviceList.add(bluetoothdevice);
                            return;
                        }
                    }
                }
            };
        } else {
            LogUtil.d("mLeScanCallback不是null");
        }
        return mLeScanCallback;
    }

    /**
     * Counts "133" broadcasts since the last public connectBle; the message 2 reconnects do not
     * reset it.
     */
    private int mCount133Error = 0;

    /**
     * On connect, the adapter field is replaced by whatever BluetoothLeService.initialize returns.
     * On disconnect, the static service reference is kept and only asked to disconnect.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            if (mBluetoothLeService != null) {
                mBluetoothAdapter = mBluetoothLeService.initialize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
        }
    };

    /**
     * 距上次连接的秒数, 在Android 7.x 上与上次连接同一mac的间隔小于MinTimeDif秒时不能连接
     */
    public int TimeDifferenceseconds = 0;
    /**
     * Copied once when the instance is built; later changes to OpenDoorCommon.MinTimeDif are not
     * seen, because an int field holds its own value.
     */
    public int MinTimeDif =  OpenDoorCommon.MinTimeDif; // 秒

    /**
     * Static dialog reference; message 0 checks isShowing on it, so the countdown stops once the
     * dialog is closed.
     */
    private static AlertDialog BleTimeDialog;
    public static TextView Confirm;
    public TextView tvMessage;

    /**
     * Sets whole seconds since LastBleTime, truncated; 4700 ms gives 4. Values at or above
     * MinTimeDif, or no earlier connection, become MinTimeDif + 1, so the throttle guard and
     * countdown both pass.
     */
    public void TimeDifference() {
        if (OpenDoorCommon.LastBleTime != 0) {
            TimeDifferenceseconds = (int) ((System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000);
            if (TimeDifferenceseconds >= MinTimeDif) {
                TimeDifferenceseconds = MinTimeDif + 1;
            }
        } else {
            TimeDifferenceseconds = MinTimeDif + 1;
        }
    }

    /**
     * 连接门禁蓝牙, Android 7.x 上同一mac连接过于频繁时弹出倒计时提示
     *
     * @param bleAddress mac地址
     * @param doorNumber 门编号
     */
    public void connectBle(String bleAddress, String doorNumber) {
        // The throttle applies only on API 24 and 25, and only to the same MAC as the last
        // attempt. For example, with MinTimeDif 10 and 4 s elapsed, the dialog reads 6s instead of
        // connecting.
        TimeDifference();
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                && (TimeDifferenceseconds < MinTimeDif && OpenDoorCommon.LastBleMac.equals(bleAddress))) {
            if (isShowPopup) {
                popWindow.dismiss();
            }
            View layout = LayoutInflater.from(activity).inflate(R.layout.jz_dialog_info_notice, null);
            tvMessage = (TextView) layout.findViewById(R.id. tvMessage);
            tvMessage.setText("开门过于频繁,请 " + (MinTimeDif - TimeDifferenceseconds) + "s 后重试");
            tvMessage.setGravity(Gravity.CENTER);
            TextView tvCancel = (TextView) layout.findViewById(R.id. tvCancel);
            tvCancel.setVisibility(View.GONE);
            Confirm = (TextView) layout.findViewById(R.id. tvConfirm);
            // setContentView comes after show because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            BleTimeDialog = new AlertDialog.Builder(activity)
                    .create();
            BleTimeDialog.setCancelable(false);
            BleTimeDialog.show();
            BleTimeDialog.setContentView(layout);
            Confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BleTimeDialog.dismiss();
                    handler.removeMessages(0);
                }
            });
            // Starts the once-a-second countdown handled by message 0; the Confirm button cancels
            // it.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // LastBleMac is updated only for real attempts, not throttled ones. The 12000 ms
            // timeout is scheduled before connecting, and the 133 counter restarts from zero.
            OpenDoorCommon.LastBleMac = bleAddress;
            if (!isShowPopup) {
                showPopWindow();
            }
            isConnectBleing = true;
            // popWindow is non-null here: either isShowPopup was already true or showPopWindow
            // just created it.
            popWindow.startTime();
            handler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_TIMEOUT, 12000);
            mCount133Error = 0;
            mDoorNumber = doorNumber;
            connectBle(bleAddress);
        }
    }

    /**
     * Continues the handler's codes after 0 to 4, so the values must not collide with those cases.
     */
    private static final int MSG_BLE_DISCONNECT = 5;
    private static final int MSG_BLE_CONNECT_TIMEOUT = 6;
    private static final int MSG_SHOW_OPEN_PWD = 7;//显示自动密码

    boolean isShowToast = false;

    /**
     * Keeps reconnecting every 2500 ms while the popup is shown. It is cancelled when services are
     * discovered or the popup is dismissed.
     */
    Runnable mConnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowPopup) {
                connectBle(mBleAddress);
                handler.postDelayed(mConnectRunnable, 2500);
            }
        }
    };

    /**
     * 连接指定的mac地址
     *
     * @param bleAddress
     */
    private void connectBle(String bleAddress) {
        if (isShowToast) {
        }
        // Stored first so retries and the "133" reconnect target the same address.
        mBleAddress = bleAddress;
        if (mBluetoothLeService != null) {
            // Closing before connect starts each attempt on a fresh GATT. When the service is not
            // bound yet, nothing is sent and no retry is scheduled.
            mBluetoothLeService.close();
            mBluetoothLeService.connect(bleAddress);
            if (mConnectRunnable != null) {
                handler.removeCallbacks(mConnectRunnable);
            }
            handler.postDelayed(mConnectRunnable, 2500);
        }
    }


    private boolean checkIfCurrentActivityCall() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        // From API 21, getRunningTasks is limited to the caller's own tasks. That is enough to
        // tell whether OpenDoorActivity is in front.
        return "com.mitevia.jzsq.activity.opendoor.OpenDoorActivity".equals(list.get(0).topActivity.getClassName());
    }


    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored unless OpenDoorActivity is the top activity, so a background
            // connection never drives this flow.
            if (!checkIfCurrentActivityCall()) {
                return;
            }
            final String action = intent.getAction();
            LogUtil.e("------onReceive------" + "action:  " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "蓝牙设备已经断开");
                }
                Message msg = new Message();
                msg.what = MSG_BLE_DISCONNECT;
                // Result 8 only makes the handler close the service; no popup state is changed for
                // it.
                msg.obj = 8;
                handler.sendMessage(msg);
            } else if ("133".equals(action)) {
                mCount133Error++;
                // Below 100 broadcasts, a reconnect is queued as message 2 after 500 ms. On the
                // 100th, the link is closed and result 5 is reported.
                if (mCount133Error < 100) {
                    if (mBleAddress != null) {
                        Log.d(tag, "连接出现133错误,自动重连,在10次范围内不计入失败,次数:" + mCount133Error);
                        if (isShowToast)
                            ToastUtil.toastShort(activity, "133");
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    sendDisconnectCmd();
                    Message msg = new Message();
                    msg.what = MSG_BLE_DISCONNECT;
                    msg.obj = 5;
                    handler.sendMessage(msg);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//正确连接到对应蓝牙
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "连接到蓝牙相关的服务,可以开始干活了");
                }
                // Services are up, so the periodic reconnect would only tear down the working
                // link.
                if (mConnectRunnable != null) {
                    handler.removeCallbacks(mConnectRunnable);
                }
                // doorModel 1 writes EKey, and doorModel 3 writes the fixed open order and cancels
                // the timeout. doorModel 4 fetches the authorization pool and sends a combined
                // order stream; any other value does nothing.
                switch (OpenDoorCommon.doorModel) {
                    case 1:
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    case 3:
                        handler.sendEmptyMessageDelayed(4, 500);
                        handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                        break;
                    case 4:
                        final String nameSpace = "http://tempuri.org/";
                        String methodName = "GetDoorsAuthPool";
                        JSONObject param = new JSONObject();
                        try {
                            param.put("DoorNumber", mDoorNumber);
                            param.put("UserId", StaticBean.USERID);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Reset before the request so a failed or unsuccessful reply cannot reuse
                        // the previous door's entries or open type.
                        authPoolList = null;
                        openType = 0;
                        final StringBuilder totalOrder = new StringBuilder();
                        WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
                                nameSpace, methodName, param.toString());
                        request.setCallback(new WebServiceJsonCallback<DoorsAuthPoolBean>() {
                            @Override
                            public void onResponse(DoorsAuthPoolBean result) {
                                if (result.isSuccess()) {
                                    authPoolList = result.getAuthPoolList();
                                    for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean : authPoolList) {
                                        String openPwd = authPoolListBean.getOpenPwd();
                                        String innerNumber = authPoolListBean.getInnerNumber();
                                        String validStart = null;
                                        String validEnd = null;
                                        try {
                                            // Empty dates and the literal text "null" are both
                                            // treated as absent, so such entries carry no validity
                                            // window.
                                            if (!TextUtils.isEmpty(authPoolListBean.getValidFrom()) && !("null".equals(authPoolListBean.getValidFrom()))) {
                                                validStart = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidFrom());
                                            }
                                            if (!TextUtils.isEmpty(authPoolListBean.getValidTo()) && !("null".equals(authPoolListBean.getValidTo()))) {
                                                validEnd = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidTo());
                                            }
                                            // For example, an entry with OpenPwd and both dates
                                            // yields hex(pwd)+hexStart+hexEnd, wrapped as order 3
                                            // when SyncType is 0, otherwise 4. An inner number
                                            // does the same with orders 5 and 6; an entry with
                                            // both adds two orders.
                                            if (!TextUtils.isEmpty(openPwd)) {
                                                StringBuilder orderSB = new StringBuilder();
                                                orderSB.append(OrderUtil.toHexString(openPwd));
                                                if (!TextUtils.isEmpty(validStart)) {
                                                    orderSB.append(validStart);
                                                }
                                                if (!TextUtils.isEmpty(validEnd)) {
                                                    orderSB.append(validEnd);
                                                }
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    totalOrder.append(OrderUtil.getPasswordOrder(3, orderSB.toString()));
                                                } else {
                                                    totalOrder.append(OrderUtil.getPasswordOrder(4, orderSB.toString()));
                                                }
                                            }
                                            if (!TextUtils.isEmpty(innerNumber)) {
                                                StringBuilder orderSB = new StringBuilder();
                                                orderSB.append(OrderUtil.toHexString(innerNumber));
                                                if (!TextUtils.isEmpty(validStart)) {
                                                    orderSB.append(validStart);
                                                }
                                                if (!TextUtils.isEmpty(validEnd)) {
                                                    orderSB.append(validEnd);
                                                }
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    totalOrder.append(OrderUtil.getPasswordOrder(5, orderSB.toString()));
                                                } else {
                                                    totalOrder.append(OrderUtil.getPasswordOrder(6, orderSB.toString()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    openType = result.getPwdType();
                                }
                                // The open order is appended even when IsSuccess is false,
                                // followed by a time-sync order when the server sent a time.
                                totalOrder.append(OrderUtil.getOpenDoorOrder());
                                if (!TextUtils.isEmpty(result.getServerTime())) {
                                    totalOrder.append(OrderUtil.getSyncTimeOrder(result.getServerTime()));
                                }
                                if (!TextUtils.isEmpty(totalOrder.toString())) {
                                    Log.e("gpj", "send data length: " + totalOrder.length());
                                    // The combined orders are wrapped as package type 1, converted
                                    // to bytes and written with 20 as the second argument. The
                                    // accept timer then starts with an empty buffer.
                                    String hexOrder = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                    Log.e("gpj", "send data package length: " + hexOrder.length());
                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(hexOrder), 20);
                                    mDataAcceptTimer.start();
                                    mData = new StringBuilder();
                                }
                            }

                            @Override
                            public void onError(RequestException ex) {
                                // A failed pool request still sends a package holding only the
                                // open order.
                                totalOrder.append(OrderUtil.getOpenDoorOrder());
                                if (!TextUtils.isEmpty(totalOrder.toString())) {
                                    String hexOrder = OrderUtil.getDataPackageHex(1, totalOrder.toString());
                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(hexOrder), 20);
                                    mDataAcceptTimer.start();
                                }
                            }
                        });
                        RequestManager.getInstance().performRequest(request);
                        break;
                    default:
                        break;
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {//接收到蓝牙返回的数据
                // Any reply cancels the connection timeout and the pending EKey resend.
                handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);//停止最后判定超时的消息
                handler.removeMessages(3);
                if (OpenDoorCommon.doorModel == 4) {
                    byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    if (data != null && data.length > 0) {
                        String res = OrderUtil.bytes2HexString(data);
                        Log.e("gpj", "通过蓝牙返回的数据为" + res);
                        if (!TextUtils.isEmpty(res)) {
                            mData.append(res);
                            // When the buffered hex already forms a complete reply, onFinish runs
                            // at once instead of waiting 1000 ms. It empties mData, so the timer's
                            // own later finish finds nothing to do.
                            if (!TextUtils.isEmpty(OrderUtil.checkAndGetData(mData.toString()))) {//数据获取完毕
                                mDataAcceptTimer.onFinish();
                            }
                        }
                    }
                } else {
                    // Bytes are decoded with the platform default charset. Only exact "4", "5" or
                    // "6" report a result; a reply starting with "ok" just closes the link.
                    String data = new String(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
                    if (!TextUtils.isEmpty(data)) {
                        Log.e("gpj", "通过蓝牙返回的数据为" + data);
                        if (isShowToast) {
                            ToastUtil.toastShort(activity, "通过蓝牙返回的数据为" + data);
                        }
                        Message msg;
                        if (data.equals(String.valueOf(4))) {
                            sendDisconnectCmd();
                            msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 4;
                            handler.sendMessage(msg);
                        } else if (data.equals(String.valueOf(5))) {
                            sendDisconnectCmd();
                            msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 5;
                            handler.sendMessage(msg);
                        } else if (data.equals(String.valueOf(6))) {
                            sendDisconnectCmd();
                            msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 6;
                            handler.sendMessage(msg);

                            // A successful open reported by the lock is recorded and uploaded as a
                            // single record.
                            OpenDoorBean openDoorBean = getOpenDoorRecordBean();
                            if (openDoorBean != null) {
                                uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBean}));
                            }
                        } else if (data.startsWith("ok")) {// 硬件回复ok后断开蓝牙
                            if (mBluetoothLeService != null) {
                                LogUtil.d("收到回复使断开蓝牙");
                                mBluetoothLeService.close();
                            }
                        }
                    }
                }
            } else if ("finishbind".equals(action)) {
                // Runs CommonUtils.getClientCode when the "finishbind" action arrives.
                CommonUtils.getClientCode();
            }
        }
    };

    /**
     * Total time 1000 ms with a 2500 ms interval; onTick does nothing, and only onFinish matters.
     */
    class DataAcceptTimer extends CountDownTimer {

        public DataAcceptTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Empty mData means the reply was already handled or never came, and nothing happens.
            if (!TextUtils.isEmpty(mData.toString())) {
                String data = OrderUtil.checkAndGetData(mData.toString());
                // Cleared before parsing so the next reply starts from an empty buffer.
                mData = new StringBuilder();
                if (!TextUtils.isEmpty(data)) {
                    List<OpenDoorOrderBean> openDoorOrderBeans;
                    try {
                        openDoorOrderBeans = OrderUtil.parseOrder(data);
                    } catch (Exception e) {
                        // An unparseable reply counts as a failed open for openType 1, which falls
                        // back to the server password.
                        if (openType == 1) {
                            getOpenPwd();
                        }
                        return;
                    }
                    List<OpenDoorBean> recordsList = new ArrayList<>();
                    if (openDoorOrderBeans != null && openDoorOrderBeans.size() > 0) {
                        for (OpenDoorOrderBean openDoorOrderBean : openDoorOrderBeans) {
                            // An order of type 9 carries the open result in its extra field.
                            // hex2Int converts it and isOpendoorSuccess judges it; success
                            // confirms authorizations, records the open and reports 6, otherwise 5
                            // is reported.
                            if (openDoorOrderBean.getOrderType() == 9) {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_BLE_DISCONNECT;
                                if (OrderUtil.isOpendoorSuccess(OrderUtil.hex2Int(openDoorOrderBean.getExtra()))) {
                                    doAuthConfirm();
                                    recordsList.add(getOpenDoorRecordBean());
                                    msg.obj = 6;
                                } else {
                                    msg.obj = 5;
                                    if (openType == 1) {//免密钥的根据key获取密码
                                        getOpenPwd();
                                    }
                                }
                                handler.sendMessage(msg);
                                // The result message is queued before the link is closed;
                                // sendDisconnectCmd then blocks 100 ms before closing.
                                sendDisconnectCmd();
                            } else {
                                // Other orders hold stored entries; each body becomes a record
                                // with its processed time, the current door number and its inner
                                // number or password.
                                List<OpenDoorOrderBean.OrderBody> orderBodyList = openDoorOrderBean.getOrderBodyList();
                                if (orderBodyList != null && orderBodyList.size() > 0) {
                                    for (OpenDoorOrderBean.OrderBody orderBody : orderBodyList) {
                                        OpenDoorBean openDoorBean = getOpenDoorRecordBean(OrderUtil.processTime(orderBody.getTime()),
                                                mDoorNumber, orderBody.getInnerNumber(), orderBody.getPwd());
                                        if (openDoorBean != null) {
                                            recordsList.add(openDoorBean);
                                        }
                                    }
                                }
                            }
                        }
                        // All records from one reply go up in a single request.
                        if (recordsList.size() > 0) {
                            uploadOpenDoorRecord(getRecordJsonObjStr(recordsList.toArray()));
                        }
                    }
                } else {
                    // Buffered data without a complete reply is treated as a failed open for
                    // openType 1.
                    if (openType == 1) {//免密钥的根据key获取密码
                        getOpenPwd();
                    }
                }
            }
        }

    }

    //开门记录封装为json
    private String getRecordJsonObjStr(Object[] openDoorBeans) {
        // Gson takes the JSON keys RecordsList and UserId from the field names of
        // OpenDoorRecordListBean.
        OpenDoorRecordListBean recordListBean = new OpenDoorRecordListBean();
        recordListBean.setUserId(StaticBean.USERID);
        recordListBean.setRecordsList(openDoorBeans);
        return new Gson().toJson(recordListBean, OpenDoorRecordListBean.class);
    }

    /**
     * connectType is 3 for doorModel 3 or 4, else 1. An inner number sets open type 2 and a
     * password sets 3; with both, the password is applied last, so the type ends as 3.
     */
    private OpenDoorBean getOpenDoorRecordBean(String time, String doorNumber, String innerNumber, String pwd) {
        OpenDoorBean openDoorBean = new OpenDoorBean();
        int connectType = 1;
        if ((OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4)) {
            connectType = 3;//表示OTP
        }
        openDoorBean.setConnectType(connectType);
        openDoorBean.setOpenDoorTime(time);
        openDoorBean.setDoorNumber(doorNumber);
        if (!TextUtils.isEmpty(innerNumber)) {
            openDoorBean.setOpenDoorType(2);
            openDoorBean.setOpenInnerNumber(innerNumber);
        }
        if (!TextUtils.isEmpty(pwd)) {
            openDoorBean.setOpenDoorType(3);
            openDoorBean.setOpenPwd(pwd);
        }
        return openDoorBean;
    }

    /**
     * Record of an open done by this app: type 1, the current time, and the current door number.
     */
    private OpenDoorBean getOpenDoorRecordBean() {
        OpenDoorBean openDoorBean = new OpenDoorBean();
        int connectType = 1;
        if ((OpenDoorCommon.doorModel == 3 || OpenDoorCommon.doorModel == 4)) {
            connectType = 3;//表示OTP
        }
        openDoorBean.setConnectType(connectType);
        openDoorBean.setOpenDoorTime(TimeUtils.getTimeNow());
        openDoorBean.setOpenDoorType(1);//蓝牙
        openDoorBean.setDoorNumber(mDoorNumber);
        return openDoorBean;
    }

    /**
     * Field names, not accessors, become the JSON keys, so renaming RecordsList or UserId changes
     * the request body.
     */
    private class OpenDoorRecordListBean {
        private Object[] RecordsList;
        private String UserId;

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public Object[] getRecordsList() {
            return RecordsList;
        }

        public void setRecordsList(Object[] recordsList) {
            RecordsList = recordsList;
        }
    }

    /**
     * 上传记录
     *
     * @param recordJsonObjectStr
     */
    public void uploadOpenDoorRecord(String recordJsonObjectStr) {
        // Skips bodies shorter than three characters; for example "{}", which Gson yields when
        // both fields are null, is 2 long and is not sent.
        if (recordJsonObjectStr.length() < 3) {
            return;
        }
        // Without a network the record is dropped, not retried.
        if (!CommonUtils.isNetworkAvailable(UIUtils.getContext())) {
            LogUtil.d("上传记录网络无法连接");
            return;
        }
        final String nameSpace = "http://tempuri.org/";
        String methodName = "CreateOpenDoorRecords";
        Log.e("gpj", "uploadOpenDoorRecord length: " + recordJsonObjectStr.length());
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL,
                nameSpace, methodName, recordJsonObjectStr);
        request.setCallback(new WebServiceStringCallback() {
            @Override
            public void onResponse(Object result) {
                Log.e("gpj", result.toString());
            }

            @Override
            public void onError(RequestException ex) {
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Writes nothing to the device: it logs, blocks the calling thread for 100 ms, then closes the
     * service connection when one is bound.
     */
    private void sendDisconnectCmd() {
        if (mBluetoothLeService != null) {
            Log.d(tag, "发送AT断开指令");
        }
        try {// 延迟断开
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (mBluetoothLeService != null) {
            LogUtil.d("收到回复使断开蓝牙");
            mBluetoothLeService.close();
        }
    }

    /* 测试 */
    private static final int MSG_FOR_TEST = 100;
}
