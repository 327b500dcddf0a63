/*
 * Runs one Bluetooth LE door-opening session through a single shared instance. It binds
 * BluetoothLeService, registers a receiver for its broadcasts, scans for nearby devices that match
 * the door list in StaticBean.bleInfoList, and hands the matches to the caller's handler. The
 * caller then calls connectBle(address, doorNum), which shows an animated popup, arms a 12 s
 * timeout and starts a connect-retry loop. When the service reports discovered services,
 * OpenDoorCommon.doorModel decides what is written: the stored key, a fixed open command, or a
 * packet built from the server's authorization pool. Replies become result codes on the internal
 * handler, which stops the popup, and opens are uploaded as records. init must run first, because
 * later steps use the context, adapter and parent view it stores.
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
 * Only one instance exists, created by getInstance, so every field below carries over from one
 * door session to the next unless a method resets it.
 */
@SuppressLint("NewApi")
public class OpenDoorBluetoothUtil2 {
    private static final String tag = OpenDoorBluetoothUtil2.class.getSimpleName();
    private static OpenDoorBluetoothUtil2 mInstance = null;

    /**
     * Message text of the cooldown dialog; handler case 0 rewrites it once a second while the
     * dialog is showing.
     */
    public TextView tvMessage;
    public static TextView Confirm;
    /**
     * Built by connectBle(address, doorNum) when a reconnect comes too soon; the confirm button
     * and handler case 0 are the only places that dismiss it.
     */
    private static AlertDialog BleTimeDialog;

    /**
     * Set by init and used as the context for the service binding, the receiver, toasts, popups
     * and the system-service lookups.
     */
    private Context activity;

    /**
     * First taken from BluetoothManager in init, then replaced by whatever the service's
     * initialize returns once the binding completes.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Last address passed to connectBle(address); the retry runnable and the reconnect message
     * (what 2) connect to it again.
     */
    private String mBleAddress;
    /**
     * Created on demand by getLeScanCallBack; starting and stopping a scan must pass the same
     * instance, which is why both calls go through that getter.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private View dialogParentView;
    /**
     * Counts "133" broadcasts since the last connectBle(address, doorNum), which resets it to 0.
     */
    private int mCount133Error = 0;
    /**
     * Static and set in onServiceConnected, so it stays null until the asynchronous binding
     * completes, and a scan can start before that.
     */
    static BluetoothLeService mBluetoothLeService;
    /**
     * True while the progress popup is on screen; the connect-retry runnable stops re-posting
     * itself once it turns false.
     */
    private boolean isShowPopup = false;
    /**
     * Set when a connection attempt starts; on popup dismissal it decides whether LastBleTime is
     * stamped, and that stamp feeds the Android 7.x cooldown check.
     */
    private boolean isConnectBleing = false;

    /**
     * Caller's handler; scan results reach it as a message with what 0 and deviceList as obj.
     */
    private Handler acHandler;
    /**
     * Doors matched by the current scan, at most one entry per MAC address; openDoor empties it
     * before each scan.
     */
    private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();


    /**
     * Replaced by each showPopWindow call; the result codes of MSG_BLE_DISCONNECT are passed to
     * its stop method.
     */
    private OpenDoorAnimatorPopWindow popWindow;
    /**
     * Created on the first password response and reused for later ones.
     */
    private OpenDoorPswPopWindow pswPopWindow;

    private static final int MSG_FOR_TEST = 100;//测试用
    /**
     * The named codes share one switch with the bare codes 0 to 4 used for the cooldown countdown
     * and the write steps; MSG_BLE_DISCONNECT carries a result code in obj.
     */
    private static final int MSG_BLE_DISCONNECT = 5;
    private static final int MSG_BLE_CONNECT_TIMEOUT = 6;
    private static final int MSG_SHOW_OPEN_PWD = 7;

    /**
     * Door number of the current session, set by connectBle(address, doorNum) and sent in every
     * server request and record built afterwards.
     */
    private String mDoorNumber;
    /**
     * Reset to 0 before the authorization-pool request and set from its pwdType only on success;
     * value 1 makes failed or unreadable replies fall back to getOpenPwd.
     */
    private int openType = 0;
    /**
     * Grants from the last authorization-pool response; after a successful open doAuthConfirm
     * sends their GUIDs back.
     */
    private List<DoorsAuthPoolBean.AuthPoolListBean> authPoolList;
    /**
     * One-second window for collecting reply chunks after a doorModel 4 packet is written;
     * onFinish then parses whatever mData holds.
     */
    private DataAcceptTimer mDataAcceptTimer = new DataAcceptTimer(1000, 2500);
    /**
     * Hex text of the reply chunks gathered for doorModel 4; emptied when a frame is extracted and
     * when the packet is written after a successful pool response.
     */
    private StringBuilder mData = new StringBuilder();

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first builds the instance. The outer try catches any exception thrown by one branch,
     * such as a bad obj cast, so it does not escape handleMessage.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHOW_OPEN_PWD:
                        // Posted one second after a connection timeout, and only when doorModel is
                        // 4 and openType is 1.
                        getOpenPwd();
                        break;
                    // Repeats once a second while the "too frequent" dialog is showing. It
                    // rewrites the remaining wait as MinTimeDif minus elapsed seconds and stops
                    // when the wait runs out or the dialog closes. For example, with MinTimeDif 10
                    // and 3 s elapsed, the text reads "7s".
                    case 0:
                        if (TimeDifferenceseconds < MinTimeDif - 1 && BleTimeDialog.isShowing()) {
                            TimeDifference();
                            tvMessage.setText("开门过于频繁,请 " + (MinTimeDif - TimeDifferenceseconds) + "s 后重试");
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            BleTimeDialog.dismiss();
                            handler.removeMessages(0);
                        }
                        break;
                    // doorModel 1: writes the stored key now and schedules a second write 2 s
                    // later (what 3); a data reply before then removes that repeat.
                    case 1:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(StaticBean.EKey);
                        }
                        handler.sendEmptyMessageDelayed(3, 2000);
                        break;
                    // Reconnect to mBleAddress, posted 500 ms after a "133" broadcast.
                    case 2:
                        connectBle(mBleAddress);
                        break;
                    case 3:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(StaticBean.EKey);
                        }
                        break;
                    // doorModel 3: writes the fixed command built from "05", pauses, closes the
                    // link, reports success (code 6) and uploads a record stamped with the current
                    // time. No reply from the lock is read before success is reported.
                    case 4:
                        String data = OpenDoorCommon.getOpenDoor("05");
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.WriteValue(data);
                        }
                        try {
                            // This 100 ms pause between the write and close blocks this handler's
                            // thread for its length.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (mBluetoothLeService != null) {
                            LogUtil.d("发指令后使断开蓝牙");
                            mBluetoothLeService.close();
                        }
                        Message msgWhat5 = new Message();
                        msgWhat5.what = MSG_BLE_DISCONNECT;
                        msgWhat5.obj = 6;
                        handler.sendMessage(msgWhat5);
                        OpenDoorBean openDoorBean = getOpenDoorRecordBean();
                        if (openDoorBean != null) {
                            uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBean}));
                        }
                        break;
                    // Closes the link, then maps obj to a popup end state: 4 key mismatch, 5
                    // hardware fault, 6 opened, 7 permission expired, as the log texts state. Any
                    // other code, such as 8 from a disconnect broadcast, only closes the link.
                    case MSG_BLE_DISCONNECT:
                        if (mBluetoothLeService != null) {
                            mBluetoothLeService.close();
                        }
                        if (popWindow != null) {
                            // obj must be an Integer; a null or another type throws here and the
                            // outer catch swallows it, leaving the popup running.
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
                                default:
                                    break;
                            }
                        }
                        break;
                    // Posted 12 s after connectBle(address, doorNum); any data reply, or service
                    // discovery under doorModel 3, removes it before it fires.
                    case MSG_BLE_CONNECT_TIMEOUT:
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.onBleConnectTimeout();
                        }
                        // Only doorModel 4 with openType 1 falls back to a one-time password, one
                        // second after the timeout is shown.
                        if (OpenDoorCommon.doorModel == 4 && openType == 1) {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_OPEN_PWD, 1000);
                        }
                        break;
					case MSG_FOR_TEST:
						break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards; there is no
     * locking, so concurrent first calls could each build one.
     */
    public static OpenDoorBluetoothUtil2 getInstance() {
        if (mInstance == null) {
            mInstance = new OpenDoorBluetoothUtil2();
        }
        return mInstance;
    }

    /**
     * Stores the context, the caller's handler and the view the popups anchor to, reads the
     * adapter from BluetoothManager and binds the service. openDoor and connectBle depend on all
     * of these being set.
     */
    public void init(Activity activity, View dialogView, Handler ac) {
        this.activity = activity;
        this.acHandler = ac;
        this.dialogParentView = dialogView;
        final BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        register();
    }

    /**
     * The StaticBean flag is global, so at most one binding and receiver registration exist until
     * unRegister clears it. From API 33 the platform requires an export flag on registerReceiver;
     * RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent by this app.
     */
    private void register() {
        if (!StaticBean.isBluetoothServiceRegistered) {
            // 绑定服务
            Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
            activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            }
            StaticBean.isBluetoothServiceRegistered = true;
        }
    }

    /**
     * Undoes register: stops and unbinds the service and unregisters the receiver. openDoor binds
     * again.
     */
    public void unRegister() {
        if (StaticBean.isBluetoothServiceRegistered) {
            Intent gattServiceIntent = new Intent(activity, BluetoothLeService.class);
            activity.stopService(gattServiceIntent);
            activity.unbindService(mServiceConnection);
            activity.unregisterReceiver(mGattUpdateReceiver);
            StaticBean.isBluetoothServiceRegistered = false;
        }
    }

    /**
     * Stops with a toast when the phone lacks BLE or has no adapter. If Bluetooth is off it
     * returns silently; otherwise it rebinds if needed, starts a fresh scan and shows the popup.
     */
    public void openDoor() {
        // 检查是否支持ble蓝牙。
        if (!activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(activity, "您的手机不支持蓝牙4.0", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(activity, "蓝牙打开失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        // 检查蓝牙是否打开。
        if (mBluetoothAdapter.isEnabled()) {
            if (!StaticBean.isBluetoothServiceRegistered) {
                register();
            }
            // Cleared before showPopWindow sets it again, and deviceList is emptied so devices
            // from an earlier scan are not reported with this one.
            isShowPopup = false;
            LogUtil.d("开始扫描");
            deviceList.clear();
            scanBle();
            // Value 2 has no branch in the services-discovered switch, so no command is written
            // while doorModel keeps it.
            OpenDoorCommon.doorModel = 2;
            showPopWindow();
        }
    }

    /**
     * Builds a new popup on each call. It is shown centered, with a teardown listener installed,
     * only when a parent view exists. On dismissal the listener closes the link, cancels the
     * connect and scan runnables, stops the scan and stamps LastBleTime if a connection had
     * started.
     */
    public void showPopWindow() {
        popWindow = new OpenDoorAnimatorPopWindow(activity);
        if (dialogParentView != null) {
            popWindow.showAtLocation(dialogParentView, Gravity.CENTER, 0, 0);
            isShowPopup = true;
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
                    // Stopping uses getLeScanCallBack, so it targets the instance the scan was
                    // started with, as long as mLeScanCallback has not been cleared since.
                    mBluetoothAdapter.stopLeScan(getLeScanCallBack());
                    if (mBluetoothLeService != null) {
                        mBluetoothLeService.close();
                    }
                    // LastBleTime marks the end of a connection attempt; connectBle(address,
                    // doorNum) measures the cooldown from it.
                    if (isConnectBleing) {
                        OpenDoorCommon.LastBleTime = System.currentTimeMillis();
                    }
                    isConnectBleing = false;
                }
            });
        }
    }


    /**
     * Scanning does not wait for the service; until it is bound there is no connection to close.
     * Clearing the callback builds a new one, so repeated scans do not reuse the old instance.
     * After 3500 ms, mScanRunnable stops the scan and reports the results.
     */
    private void scanBle() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        mLeScanCallback = null;//这样可以扫描两次
        mBluetoothAdapter.startLeScan(getLeScanCallBack());
        handler.postDelayed(mScanRunnable, 3500);
    }

    /**
     * Asks the server for a one-time door password and shows it in its own popup, closing the BLE
     * link and the progress popup first. A failed request closes the popup and shows the error;
     * error responses and unparsable JSON are ignored.
     */
    private void getOpenPwd() {
        String serviceName = "http://tempuri.org/";
        String methodName = "GetOpenPwd";
        JSONObject params = new JSONObject();
        try {
            params.put("DoorNumber", mDoorNumber);
            params.put("UserId", StaticBean.USERID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, serviceName, methodName, params.toString());
        request.setCallback(new WebServiceStringCallback() {

            @Override
            public void onResponse(Object result) {
                // Runs before parsing, so the link and the progress popup close even when the
                // response cannot be read.
                sendDisconnectCmd();
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json == null) {
                    return;
                }
                boolean isSuccess = json.optBoolean("IsSuccess");
                String msg = json.optString("ErrorMessage");
                String data = json.optString("OpenPwd");
                // The password is shown only when IsSuccess is true and OpenPwd is non-empty.
                if (isSuccess && !TextUtils.isEmpty(data)) {
                    if (pswPopWindow == null) {
                        pswPopWindow = new OpenDoorPswPopWindow(activity);
                    }
                    if (pswPopWindow != null) {
                        // Dismissed before setPsw so a popup still showing from an earlier request
                        // reappears with the new password.
                        pswPopWindow.dismiss();
                        pswPopWindow.setPsw(data);
                        if (dialogParentView != null) {
                            pswPopWindow.showAtLocation(dialogParentView, Gravity.CENTER, 0, 0);
                        }
                    }
                }
            }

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

    /**
     * Runs after a successful doorModel 4 open. It collects the non-empty GUIDs of authPoolList
     * and, if any remain, posts them with the door number and user id. The response and any error
     * are ignored, so a failed confirm does not change the result shown.
     */
    private void doAuthConfirm() {
        if (authPoolList != null && authPoolList.size() != 0) {
            List<String> guidList = new ArrayList<String>();
            for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean :
                    authPoolList) {
                if (!TextUtils.isEmpty(authPoolListBean.getGuid())) {
                    guidList.add(authPoolListBean.getGuid());
                }
            }
            if (guidList.size() != 0) {
                String serviceName = "http://tempuri.org/";
                String methodName = "AuthConfirm";
                AuthConfirmBean bean = new AuthConfirmBean();
                bean.setDoorNumber(mDoorNumber);
                bean.setUserId(StaticBean.USERID);
                bean.setAuthPoolList(guidList.toArray());
                // Serialized with Gson, so the JSON keys follow the field names of
                // AuthConfirmBean.
                String params = new Gson().toJson(bean, AuthConfirmBean.class);
                WebServiceRequest request = new WebServiceRequest(StaticBean.URL, serviceName, methodName, params);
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
        }

    }

    /**
     * Actions this receiver listens for; onReceive compares against the same literal strings,
     * including the bare "133" and "finishbind" actions.
     */
    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter
                .addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("133");
        intentFilter.addAction("android.bluetooth.device.action.UUID");
        intentFilter.addAction("finishbind");
        return intentFilter;
    }


    /**
     * 扫描回调:名称或mac地址与门禁列表匹配的设备加入deviceList
     *
     * @return
     */
    private BluetoothAdapter.LeScanCallback getLeScanCallBack() {
        if (mLeScanCallback == null) {
            LogUtil.d("mLeScanCallback 是null");
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    String mac = device.getAddress();
                    String name = device.getName();
                    Log.d(tag, "搜到蓝牙地址为" + device.getAddress());
                    Log.d(tag, "搜到蓝牙名称:" + name);
                    // Devices that advertise no name are skipped, even when their MAC is in the
                    // door list.
                    if (!TextUtils.isEmpty(name)) {

                        // Dedupes by MAC, so a door that advertises repeatedly during the 3.5 s
                        // scan is added once.
                        if (deviceList.size() > 0) {
                            boolean isAddBle = true;
                            for (Bluetoothdevice Bluetooth : deviceList) {
                                if (Bluetooth.getAddress().equals(mac)) {
                                    isAddBle = false;
                                }
                            }
                            if (!isAddBle) {
                                return;
                            }
                        }

                        // Both the advertised name and the MAC are compared with the list's
                        // macAddress field; the first entry that matches either one is used.
                        for (BleInfoBean info :
                                StaticBean.bleInfoList) {
                            int doorModel = info.getDoorModel();
                            String bleAddressNet = info.getMacAddress();
                            String doorNumber = info.getDoorNumber();
                            String doorName = info.getBleName();
                            /**
                             * 把name和address赋给一个实体类Bluetoothdevice*/
                            if (name.equals(bleAddressNet)) {
                                Bluetoothdevice bluetoothdevice = new Bluetoothdevice();
                                bluetoothdevice.setName(name);
                                bluetoothdevice.setAddress(mac);
                                bluetoothdevice.setDoorName(doorName);
                                bluetoothdevice.setDoorNumber(doorNumber);
                                bluetoothdevice.setDoorModel(doorModel);
                                deviceList.add(bluetoothdevice);
                                break;
                            } else if (mac.equals(bleAddressNet)) {
                                Bluetoothdevice bluetoothdevice = new Bluetoothdevice();
                                bluetoothdevice.setName(name);
                                bluetoothdevice.setAddress(mac);
                                bluetoothdevice.setDoorName(doorName);
                                bluetoothdevice.setDoorNumber(doorNumber);
                                bluetoothdevice.setDoorModel(1);
                                deviceList.add(bluetoothdevice);
                                break;
                            }
                        }
                    } else {
                        Log.d(tag, "搜到蓝牙名称是null,直接返回");
                    }

                }
            };
        } else {
            LogUtil.d("mLeScanCallback不是null");
        }

        return mLeScanCallback;
    }


    /**
     * On bind it keeps the service and replaces the adapter with the one initialize returns. On a
     * lost service it only asks the old instance to disconnect, and the static reference stays
     * set.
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
        public void onServiceDisconnected(ComponentName name) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
        }
    };

    //**************************蓝牙连接是否弹出显示AT---er等语句*************************************
    boolean isShowToast = false;

    /**
     * Timer for doorModel 4 replies. start is called after a packet is written, and the receiver
     * also calls onFinish directly once mData holds a complete frame. onFinish extracts the
     * frames, reports an order of type 0x09 as success (6) or fault (5), turns the bodies of other
     * orders into records, and uploads all records in one request.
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
            // Returns at once on an empty buffer; this matters because the receiver may already
            // have called onFinish directly, and the timer that is still running then finishes on
            // emptied data.
            if (!TextUtils.isEmpty(mData.toString())) {
                // checkAndGetData returns the verified payload; an empty result means no usable
                // frame, and for openType 1 that falls back to getOpenPwd.
                String mixedOrder = OrderUtil.checkAndGetData(mData.toString());
                // Reset right after extraction, so chunks that arrive later go into a new buffer.
                mData = new StringBuilder();
                String orderJson = null;
                if (!TextUtils.isEmpty(mixedOrder)) {
                    List<OpenDoorOrderBean> openDoorOrderBeans = null;
                    try {
                        openDoorOrderBeans = OrderUtil.parseOrder(mixedOrder);
                    } catch (Exception e) {
                        // A parse failure posts no result code; only openType 1 gets a follow-up,
                        // through getOpenPwd.
                        if (openType == 1) {
                            getOpenPwd();
                        }
                        return;
                    }
                    List<OpenDoorBean> openDoorBeans = new ArrayList<>();
                    if (openDoorOrderBeans != null && openDoorOrderBeans.size() > 0) {
                        for (OpenDoorOrderBean openDoorOrderBean :
                                openDoorOrderBeans) {
                            // An order of type 0x09 carries the open result in its extra field,
                            // which hex2Int converts before isOpendoorSuccess judges it.
                            if (openDoorOrderBean.getOrderType() == 0x09) {
                                Message msg = handler.obtainMessage();
                                msg.what = MSG_BLE_DISCONNECT;
                                // On success the used grants are confirmed and a record stamped
                                // with the current time is queued; on failure openType 1 also
                                // requests a one-time password.
                                if (OrderUtil.isOpendoorSuccess(OrderUtil.hex2Int(openDoorOrderBean.getExtra()))) {
                                    doAuthConfirm();
                                    openDoorBeans.add(getOpenDoorRecordBean());
                                    msg.obj = 6;
                                } else {
                                    msg.obj = 5;
                                    if (openType == 1) {
                                        getOpenPwd();
                                    }
                                }
                                handler.sendMessage(msg);
                                sendDisconnectCmd();
                            } else {
                                // Each body of any other order becomes its own record with the
                                // body's time, inner number and password; getOpenDoorRecordBean
                                // sets the open type from which of the last two are present.
                                List<OpenDoorOrderBean.OrderBody> orderBodyList = openDoorOrderBean.getOrderBodyList();
                                if (orderBodyList != null && orderBodyList.size() > 0) {
                                    for (OpenDoorOrderBean.OrderBody orderBody :
                                            orderBodyList) {
                                        OpenDoorBean openDoorBean = getOpenDoorRecordBean(
                                                OrderUtil.processTime(orderBody.getTime()),
                                                mDoorNumber,
                                                 orderBody.getInnerNumber(),
                                                orderBody.getPwd());
                                        if (openDoorBean != null) {
                                            openDoorBeans.add(openDoorBean);
                                        }
                                    }
                                }
                            }
                        }
                        // Records from the whole batch, including the success record, are uploaded
                        // together in one request.
                        if (openDoorBeans.size() > 0) {
                            orderJson = getRecordJsonObjStr(openDoorBeans.toArray());
                            uploadOpenDoorRecord(orderJson);
                        }
                    }
                } else {
                    if (openType == 1) {
                        getOpenPwd();
                    }
                }

            }
        }
    }

    /**
     * Ignores broadcasts unless one of the two TabMainActivity classes is the top activity, then
     * acts on the action: disconnection, the "133" error, service discovery, incoming data and
     * finishbind.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!checkIfCurrentActivityCall()) {
                return;
            }
            String action = intent.getAction();
            LogUtil.e("------onReceive------action:  " + action);


            if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "蓝牙设备已经断开");
                }
                // Code 8 has no case in the MSG_BLE_DISCONNECT switch, so this only closes the
                // link and leaves the popup running.
                Message msgWhat5 = new Message();
                msgWhat5.what = MSG_BLE_DISCONNECT;
                msgWhat5.obj = 8;
                handler.sendMessage(msgWhat5);


            } else if ("133".equals(action)) {
                // While the total stays below 100, each "133" broadcast schedules a reconnect to
                // mBleAddress in 500 ms. The hundredth, and any later one, closes the link and
                // reports a hardware fault (code 5). Only connectBle(address, doorNum) resets the
                // count.
                mCount133Error = mCount133Error + 1;
                if (mCount133Error < 100) {
                    if (mBleAddress != null) {
                        Log.d(tag, "连接出现133错误,自动重连,在10次范围内不计入失败,次数:" + mCount133Error);
                        if (isShowToast) {
                            ToastUtil.toastShort(activity, "133");
                        }
                        handler.sendEmptyMessageDelayed(2, 500);
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendDisconnectCmd();
                    Message msgWhat5 = new Message();
                    msgWhat5.what = MSG_BLE_DISCONNECT;
                    msgWhat5.obj = 5;
                    handler.sendMessage(msgWhat5);
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                if (isShowToast) {
                    ToastUtil.toastShort(activity, "连接到蓝牙相关的服务,可以开始干活了");
                }
                // The link is up, so the retry loop stops before any command is written.
                if (mConnectRunnable != null) {
                    handler.removeCallbacks(mConnectRunnable);
                }
                // doorModel chooses the write: 1 sends the stored key (message 1), 3 sends the
                // fixed open command (message 4), and 4 fetches the authorization pool and sends a
                // packet built from it. Any other value writes nothing.
                switch (OpenDoorCommon.doorModel) {
                    case 1:
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    case 3:
                        handler.sendEmptyMessageDelayed(4, 500);
                        // Only doorModel 3 cancels the timeout at this point; the other models
                        // wait for a data reply to cancel it.
                        handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                        break;
                    case 4:
                        String serviceName = "http://tempuri.org/";
                        String methodName = "GetDoorsAuthPool";
                        JSONObject params = new JSONObject();
                        try {
                            params.put("DoorNumber", mDoorNumber);
                            params.put("UserId", StaticBean.USERID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Cleared before the request, so a rejected or failed response does not
                        // reuse the grants or openType of an earlier door.
                        authPoolList = null;
                        openType = 0;
                        // Buffers shared with the callbacks: order collects every command; the
                        // others hold one command at a time and are reset before reuse.
                        final StringBuilder order = new StringBuilder();
                        final StringBuilder pwdOrder = new StringBuilder();
                        final StringBuilder icOrder = new StringBuilder();
                        final StringBuilder time = new StringBuilder();
                        final StringBuilder openDoorOrder = new StringBuilder();
                        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, serviceName, methodName, params.toString());
                        request.setCallback(new WebServiceJsonCallback<DoorsAuthPoolBean>() {
                            @Override
                            public void onResponse(DoorsAuthPoolBean result) {
                                if (result.isSuccess()) {
                                    authPoolList = result.getAuthPoolList();
                                    for (DoorsAuthPoolBean.AuthPoolListBean authPoolListBean :
                                            authPoolList) {
                                        // Each grant can add a password command and an IC command.
                                        // Each is built from the hex of the value followed by the
                                        // optional hex start and end times. syncType 0 passes 3
                                        // and 5 to getPasswordOrder; any other syncType passes 4
                                        // and 6.
                                        String pwd = authPoolListBean.getOpenPwd();
                                        String ic = authPoolListBean.getInnerNumber();
                                        String startTime = null;
                                        String endTime = null;
                                        try {
                                            // Empty strings and the literal text "null" both count
                                            // as an absent validity time.
                                            if (!TextUtils.isEmpty(authPoolListBean.getValidFrom()) && !"null".equals(authPoolListBean.getValidFrom())) {
                                                startTime = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidFrom());
                                            }
                                            if (!TextUtils.isEmpty(authPoolListBean.getValidTo()) && !"null".equals(authPoolListBean.getValidTo())) {
                                                endTime = OrderUtil.decimalStr2HexStr(authPoolListBean.getValidTo());
                                            }
                                            if (!TextUtils.isEmpty(pwd)) {
                                                pwdOrder.setLength(0);
                                                pwdOrder.append(OrderUtil.toHexString(pwd));
                                                if (!TextUtils.isEmpty(startTime)) {
                                                    pwdOrder.append(startTime);
                                                }
                                                if (!TextUtils.isEmpty(endTime)) {
                                                    pwdOrder.append(endTime);
                                                }
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    order.append(OrderUtil.getPasswordOrder(3, pwdOrder.toString()));
                                                } else {
                                                    order.append(OrderUtil.getPasswordOrder(4, pwdOrder.toString()));
                                                }

                                            }
                                            if (!TextUtils.isEmpty(ic)) {
                                                icOrder.setLength(0);
                                                icOrder.append(OrderUtil.toHexString(ic));
                                                if (!TextUtils.isEmpty(startTime)) {
                                                    icOrder.append(startTime);
                                                }
                                                if (!TextUtils.isEmpty(endTime)) {
                                                    icOrder.append(endTime);
                                                }
                                                if (authPoolListBean.getSyncType() == 0) {
                                                    order.append(OrderUtil.getPasswordOrder(5, icOrder.toString()));
                                                } else {
                                                    order.append(OrderUtil.getPasswordOrder(6, icOrder.toString()));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Set only on success, so a rejected response leaves openType
                                    // at 0 and disables the password fallback.
                                    openType = result.getPwdType();
                                }
                                // The open command is appended whether or not the response
                                // succeeded, followed by a time-sync command when the server sent
                                // its time, so the order is grants, open, sync.
                                openDoorOrder.setLength(0);
                                openDoorOrder.append(OrderUtil.getOpenDoorOrder());
                                order.append(openDoorOrder.toString());
                                if (!TextUtils.isEmpty(result.getServerTime())) {
                                    time.setLength(0);
                                    time.append(OrderUtil.getSyncTimeOrder(result.getServerTime()));
                                    order.append(time.toString());
                                }
                                if (!TextUtils.isEmpty(order.toString())) {
                                    // The whole order is wrapped in one package and written as
                                    // bytes, with 20 as WriteValue's second argument. Then the
                                    // reply window starts and mData is emptied.
                                    String sendOrder = OrderUtil.getDataPackageHex(1, order.toString());
                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(sendOrder), 20);
                                    mDataAcceptTimer.start();
                                    mData = new StringBuilder();
                                }
                            }

                            @Override
                            public void onError(RequestException ex) {
                                // On a request error only the open command is sent, since there
                                // are no grants or server time to add.
                                order.append(OrderUtil.getOpenDoorOrder());
                                if (!TextUtils.isEmpty(order.toString())) {
                                    String sendOrder = OrderUtil.getDataPackageHex(1, order.toString());
                                    mBluetoothLeService.WriteValue(OrderUtil.hexString2Bytes(sendOrder), 20);
                                    mDataAcceptTimer.start();
                                }
                            }
                        });
                        RequestManager.getInstance().performRequest(request);
                        break;
                }
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
                    .equals(action)) {
                // Any reply cancels the pending timeout and the repeated key write (message 3).
                handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
                handler.removeMessages(3);
                // doorModel 4 replies arrive as hex chunks appended to mData; once checkAndGetData
                // finds a complete frame they are parsed at once rather than when the timer ends.
                if (OpenDoorCommon.doorModel == 4) {
                    byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                    if (data != null && data.length > 0) {
                        String res = OrderUtil.bytes2HexString(data);
                        Log.e("gpj 2", "通过蓝牙返回的数据为" + res);
                        if (!TextUtils.isEmpty(res)) {
                            mData.append(res);
                            if (!TextUtils.isEmpty(OrderUtil.checkAndGetData(mData.toString()))) {
                                mDataAcceptTimer.onFinish();
                            }
                        }
                    }
                } else {
                    // Other models reply with short text. String.valueOf(0x04) is "4", so the
                    // replies "4", "5" and "6" map to result codes 4, 5 and 6, and a reply that
                    // starts with "ok" only closes the link.
                    String data = new String(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA"));
                    if (!TextUtils.isEmpty(data)) {
                        Log.e("gpj 2", "通过蓝牙返回的数据为" + data);
                        if (isShowToast) {
                            ToastUtil.toastShort(activity, "通过蓝牙返回的数据为" + data);
                        }
                        if (data.equals(String.valueOf(0x04))) {
                            sendDisconnectCmd();
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 4;
                            handler.sendMessage(msg);
                        } else if (data.equals(String.valueOf(0x05))) {
                            sendDisconnectCmd();
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_BLE_DISCONNECT;
                            msg.obj = 5;
                            handler.sendMessage(msg);
                        } else if (data.equals(String.valueOf(0x06))) {
                            sendDisconnectCmd();
                            Message msgWhat5 = new Message();
                            msgWhat5.what = MSG_BLE_DISCONNECT;
                            msgWhat5.obj = 6;
                            handler.sendMessage(msgWhat5);
                            // Only the "6" reply uploads a record, stamped with the current time.
                            OpenDoorBean openDoorBean = getOpenDoorRecordBean();
                            if (openDoorBean != null) {
                                uploadOpenDoorRecord(getRecordJsonObjStr(new OpenDoorBean[]{openDoorBean}));
                            }
                        }else if (data.startsWith("ok")) {
                            if (mBluetoothLeService != null) {
                                LogUtil.d("收到回复使断开蓝牙");
                                mBluetoothLeService.close();
                            }
                        }
                    }
                }
            } else if ("finishbind".equals(action)) {
                CommonUtils.getClientCode();
            }
        }
    };

    // 弹窗显示期间每2.5秒重连一次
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
     * Copied from OpenDoorCommon when the single instance is built, so a later change to the
     * shared value is not seen here.
     */
    public int MinTimeDif = OpenDoorCommon.MinTimeDif;
    public int TimeDifferenceseconds = 0;//开始连接倒计时间隔

    public void TimeDifference() {
        // Whole seconds since the last connection attempt, capped at MinTimeDif + 1 when there was
        // none or the cooldown has passed. For example, 4300 ms elapsed gives 4.
        if (OpenDoorCommon.LastBleTime != 0 && (int) ((System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000) < MinTimeDif) {
            TimeDifferenceseconds = (int) ((System.currentTimeMillis() - OpenDoorCommon.LastBleTime) / 1000);
        } else {
            TimeDifferenceseconds = MinTimeDif + 1;
        }
    }

    /**
     * Entry point once the caller has picked a door. On Android 7.0 or 7.1, a reconnect to the
     * last MAC within MinTimeDif seconds of LastBleTime closes the popup and shows a countdown
     * dialog that cannot be cancelled instead. If MinTimeDif were 10 and 3 s had passed, it would
     * read "7s". Otherwise it records the MAC, makes sure a popup exists, starts its timer, arms
     * the 12 s timeout, resets the "133" counter and connects.
     */
    public void connectBle(String address, String doorNum) {
        TimeDifference();
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                && (TimeDifferenceseconds < MinTimeDif && OpenDoorCommon.LastBleMac.equals(address))) {//Andoid版本为7.0-7.1
            if (isShowPopup) {
                popWindow.dismiss();
            }
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.jz_dialog_info_notice, null);
            tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
            tvMessage.setText("开门过于频繁,请 " + (MinTimeDif - TimeDifferenceseconds) + "s 后重试");
            tvMessage.setGravity(Gravity.CENTER);
            TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);
            tvCancel.setVisibility(View.GONE);
            Confirm = (TextView) dialogView.findViewById(R.id.tvConfirm);
            BleTimeDialog = new AlertDialog.Builder(activity).create();
            BleTimeDialog.setCancelable(false);
            BleTimeDialog.show();
            BleTimeDialog.setContentView(dialogView);
            Confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BleTimeDialog.dismiss();
                    handler.removeMessages(0);
                }
            });
            // Starts the once-a-second countdown in handler case 0.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            // Saved before connecting, so the next call compares against this address.
            OpenDoorCommon.LastBleMac = address;
            if (!isShowPopup) {
                showPopWindow();
            }
            // Marks the attempt, so dismissing the popup stamps LastBleTime.
            isConnectBleing = true;
            // popWindow exists here: either the popup already showing, or the one showPopWindow
            // has just created.
            popWindow.startTime();
            handler.sendEmptyMessageDelayed(MSG_BLE_CONNECT_TIMEOUT, 12000);
            mCount133Error = 0;
            mDoorNumber = doorNum;
            connectBle(address);
        }

    }

    /**
     * Closes any current link, connects to address and restarts the 2.5 s retry; while the popup
     * shows, the retry runnable calls back into this method. With no bound service it only records
     * the address.
     */
    private void connectBle(String address) {
        if (isShowToast) {
        }
        mBleAddress = address;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
        }
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(address);
            if (mConnectRunnable != null) {
                handler.removeCallbacks(mConnectRunnable);
            }
            handler.postDelayed(mConnectRunnable, 2500);
        }

    }

    /**
     * Ends the scan 3.5 s after scanBle. It stops the callback, sends deviceList to the caller's
     * handler as message 0, and closes the popup unless exactly one door was found. The list
     * object itself is sent, so the caller sees later changes such as openDoor's clear.
     */
    Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.stopLeScan(getLeScanCallBack());
            Message msg = new Message();
            msg.what = 0;
            msg.obj = deviceList;
            acHandler.sendMessage(msg);
            if (deviceList.size() != 1) {
                popWindow.dismiss();
            }

        }
    };

    /**
     * Reads the top activity of the most recent task through getRunningTasks(1) and accepts only
     * the two TabMainActivity classes, so broadcasts are acted on only while that screen is in
     * front.
     */
    private boolean checkIfCurrentActivityCall() {
        ActivityManager am = (ActivityManager) activity
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);

        ComponentName cpn = list.get(0).topActivity;
        return "com.mitevia.jzsq.framework.common.TabMainActivity".equals(cpn.getClassName())
                || "com.mitevia.jzsq.framework.standard.TabMainActivity".equals(cpn.getClassName());
    }

    /**
     * Pauses 100 ms on the calling thread and then closes the service's link; nothing is written
     * to the device.
     */
    private void sendDisconnectCmd() {
        if (mBluetoothLeService != null) {
            Log.d(tag, "发送AT断开指令");
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mBluetoothLeService != null) {
            LogUtil.d("收到回复使断开蓝牙");
            mBluetoothLeService.close();
        }
    }

    /**
     * Wraps records with the user id into the upload body; Gson names the keys UserId and
     * RecordsList after the fields of OpenDoorRecordListBean.
     */
    private String getRecordJsonObjStr(Object[] recordsList) {
        OpenDoorRecordListBean openDoorRecordBean = new OpenDoorRecordListBean();
        openDoorRecordBean.setUserId(StaticBean.USERID);
        openDoorRecordBean.setRecordsList(recordsList);
        return new Gson().toJson(openDoorRecordBean, OpenDoorRecordListBean.class);
    }

    /**
     * Builds a record from a reply body. connectType is 3 for doorModel 3 or 4, otherwise 1.
     * openDoorType becomes 2 with an inner number and 3 with a password; with both, 3 wins because
     * it is set last, and with neither it is left unset.
     */
    private OpenDoorBean getOpenDoorRecordBean(String time, String doorNum, String icOrBleNum, String pwd) {
        OpenDoorBean openDoorBean = new OpenDoorBean();
        if (OpenDoorCommon.doorModel == 3
                || OpenDoorCommon.doorModel == 4) {
            openDoorBean.setConnectType(3);
        } else {
            openDoorBean.setConnectType(1);
        }
        openDoorBean.setOpenDoorTime(time);
        openDoorBean.setDoorNumber(doorNum);
        if (!TextUtils.isEmpty(icOrBleNum)) {
            openDoorBean.setOpenDoorType(2);
            openDoorBean.setOpenInnerNumber(icOrBleNum);
        }
        if (!TextUtils.isEmpty(pwd)) {
            openDoorBean.setOpenDoorType(3);
            openDoorBean.setOpenPwd(pwd);
        }
        return openDoorBean;
    }

    /**
     * Record for the open just performed: current time, open type 1, connectType from doorModel,
     * and the session's door number.
     */
    private OpenDoorBean getOpenDoorRecordBean() {
        OpenDoorBean openDoorBean = new OpenDoorBean();
        if (OpenDoorCommon.doorModel == 3
                || OpenDoorCommon.doorModel == 4) {
            openDoorBean.setConnectType(3);
        } else {
            openDoorBean.setConnectType(1);
        }
        openDoorBean.setOpenDoorTime(TimeUtils.getTimeNow());
        openDoorBean.setOpenDoorType(1);
        openDoorBean.setDoorNumber(mDoorNumber);
        return openDoorBean;
    }

    /**
     * Drops bodies shorter than three characters, such as "{}", and does nothing when offline, so
     * that record is lost rather than retried. The server response is only logged.
     */
    public void uploadOpenDoorRecord(String recordJsonObj) {
        if (recordJsonObj.length() < 3) {
            return;
        }
        if (!CommonUtils.isNetworkAvailable(UIUtils.getContext())) {
            LogUtil.d("上传记录网络无法连接");
            return;
        } else {
            String serviceName = "http://tempuri.org/";
            String methodName = "CreateOpenDoorRecords";
            WebServiceRequest request = new WebServiceRequest(StaticBean.URL, serviceName, methodName, recordJsonObj);
            request.setCallback(new WebServiceStringCallback() {
                @Override
                public void onResponse(Object result) {
                    Log.e("gpj 2", "uploadOpenDoorRecord " + result.toString());
                }

                @Override
                public void onError(RequestException ex) {

                }
            });
            RequestManager.getInstance().performRequest(request);
        }

    }


    /**
     * Upload body for CreateOpenDoorRecords; Gson turns the capitalized field names into the JSON
     * keys.
     */
    private class OpenDoorRecordListBean {
        private String UserId;
        private Object[] RecordsList;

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

}
