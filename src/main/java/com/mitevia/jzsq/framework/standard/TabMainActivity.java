/*
 * Hosts the app's main screen: a TabHost with home, service, community and "my" tabs, driven by
 * RadioButtons whose checked states are managed by hand, plus a one-touch shortcut whose action is
 * chosen from a saved menu string. Tabs that need a login send the user to RegisterDialog and
 * remember the target in selectedPage, which onRestart resolves on return. Door opening goes
 * through OpenDoorBluetoothUtil2: openDoor asks to enable Bluetooth if needed, and scan results
 * come back to Blehandler, which connects directly or shows a picker. MyReceiver lets other
 * screens refresh the shortcut or switch tabs by broadcast.
 */
package com.mitevia.jzsq.framework.standard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.PoiSearchActivity;
import com.mitevia.jzsq.activity.RegisterDialog;
import com.mitevia.jzsq.activity.opendoor.OpenDoorBluetoothUtil2;
import com.mitevia.jzsq.activity.opendoor.OpenDoorCommon;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.mitevia.jzsq.adapter.BleSeleListviewAdapter;
import com.mitevia.jzsq.bean.Bluetoothdevice;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.bean.even.StartMainActivitySuccess;
import com.mitevia.jzsq.controller.AppStatusManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.DisplayUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.SelectDialog;
import com.sqt.view.YesNoDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("NewApi")
public class TabMainActivity extends TabActivity {

    /**
     * Each tag string serves both as the indicator label and as the key passed to
     * setCurrentTabByTag.
     */
    public static final String TAB_HOME = "HOME_PAGE";

    public static final String TAB_JEEZ = "JEEZ";

    public static final String TAB_SERVICE = "SERVICE";

    public static final String TAB_COMMUNITY = "COMMUNITY";

    public static final String TAB_MY = "MY";

    /**
     * These tags are stored on layOneTouch by changeHomeAccessBackground and matched in its click
     * listener.
     */
    private static final String Tag_JiaoTingCheFei = "jtcf";
    private static final String Tag_HuJiaoWuYe = "hjwy";
    private static final String Tag_KaiMen = "km";

    private static final String tag = TabMainActivity.class.getSimpleName();

    /**
     * Static, so other screens can read it. turnToLogin sets it to true only when the pending
     * target is button four.
     */
    public static boolean isAroundSelected = false;

    /**
     * Static handle to this activity's TabHost, assigned in initViews.
     */
    public static TabHost mth;

    private RadioButton one, two, three, four,five;

    /**
     * Holds the button the user tried to open before being sent to log in. onRestart consumes it
     * and clears it.
     */
    private RadioButton selectedPage;

    private View layOneTouch;

    private Intent intent = null;

    private MyReceiver mReceiver;

    private AlertDialog dialog;


    /**
     * Holds the last device list delivered to Blehandler. showBleList and its item clicks index
     * into it, so listBleName is rebuilt from it in the same order.
     */
    private List<Bluetoothdevice> deviceList = new ArrayList<Bluetoothdevice>();
    private ArrayList<String> listBleName =new ArrayList<String>();

    /**
     * Gets its messages from OpenDoorBluetoothUtil2, which init is given this handler for. A what
     * of 0 carries a List of Bluetoothdevice in obj, and a what of 1 triggers openDoor.
     */
    private Handler Blehandler = new Handler(){ //子线程传来的消息处理
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {  //子线程传来的消息处理
            super.handleMessage(msg);
            msg.getData();
            int what = msg.what;
            switch(what) {
                case 0:
                    try {
                        // If obj is not a List, the exception is printed and the previous
                        // deviceList is kept.
                        deviceList=(List<Bluetoothdevice>) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(deviceList.size()==0){
                        ToastUtil.toastShort(TabMainActivity.this, "没有找到可开门禁");
                    }else{
                        // A single match connects at once, while two or more let the user pick in
                        // showBleList. The door model is stored in the static OpenDoorCommon field
                        // before connecting.
                        if(deviceList.size()==1) {
                            Bluetoothdevice bluetoothdevice=deviceList.get(0);
                            OpenDoorCommon.doorModel=bluetoothdevice.getDoorModel();
                            OpenDoorBluetoothUtil2.getInstance().connectBle(bluetoothdevice.getAddress(),bluetoothdevice.getDoorNumber());
                        }else {
                            showBleList();
                        }
                    }
                    break;
                case 1:
                    openDoor();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, which only happens later in setUpViewAndData.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Status -1 relaunches through SplashActivity without building the UI or registering
        // mReceiver. Every other value, including 2, builds the screen.
        switch (AppStatusManager.getInstance().getAppStatus()) {
            case -1:
                restartApp();
                break;
            case 2:
                setUpViewAndData();
                break;
            default:
                setUpViewAndData();
                break;
        }
    }

    private void setUpViewAndData() {
        setContentView(R.layout.jz_activity_tabhost_standard);
        CommonUtils.initSystemBarTM(this);
        // init is given the tab host root view and Blehandler, so it has to follow setContentView.
        OpenDoorBluetoothUtil2.getInstance().init(this,findViewById(R.id.lymaintabhost),Blehandler);
        // Screen size and density are published through static DisplayUtil fields.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        DisplayUtil.DisplayWidth = dm.widthPixels;
        DisplayUtil.DisplayHeight = dm.heightPixels;
        DisplayUtil.DisplayDensity = dm.density;
        // initViews has to come before changeHomeAccessBackground, which styles and tags the
        // layOneTouch view that initViews looks up.
        initViews();
        changeHomeAccessBackground();
        mReceiver = new MyReceiver();
        // MyReceiver handles these three actions. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("service_type_changed");
        filter.addAction("tab_zhoubian");
        filter.addAction("tab_wode");
        registerReceiver(mReceiver, filter);

        onCreateSuccess();

    }

    /**
     * Replaces this screen with SplashActivity. finish removes it from the back stack.
     */
    protected void restartApp() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An extra key_home_action of 1 on a re-delivered intent restarts the app. A missing extra
        // or any other value is ignored.
        int action = intent.getIntExtra("key_home_action", 0);
        switch (action) {
            case 1:
                restartApp();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on every return from another activity, so the bind prompt can appear after
        // registration finishes elsewhere.
        showBindClientCode();

        // Logged-out users are always sent home. A logged-in return completes the tab chosen
        // before turnToLogin, then clears it so the choice applies once.
        if (!CommonUtils.isLogin()) {
            turnToTabHome();
        } else if (selectedPage != null) {
            turnToSelectedPage();
            selectedPage = null;
        }
    }

    /**
     * Only buttons two, four and five map to a destination. Any other value leaves the current tab
     * as it is.
     */
    private void turnToSelectedPage() {
        if (selectedPage == two) {
            turnToTabService();
        } else if (selectedPage == four) {
            turnToTabSurrounding();
        } else if (selectedPage == five){
            turnToTabMy();
        }
    }

    private void showBindClientCode() {
        // The flag is cleared before the dialog shows, so the prompt appears once each time the
        // flag is set.
        if (SharedUtil.getAfterRegister(this, false)) {
            SharedUtil.setAfterRegister(this, false);

            final YesNoDialog warnDialog = new YesNoDialog(this);
            warnDialog.setInfo(R.string.tips_bind_account, 0);
            warnDialog.setBtnLabel(R.string.bind_new_account, R.string.cancel);
            warnDialog.setOnYesBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnDialog.dismiss();
                    Intent intent;
                    // Login is checked again at click time. Logged-in users go to BindClientCode,
                    // and everyone else goes to RegisterDialog.
                    if (CommonUtils.isLogin()) {
                        intent = new Intent();
                        intent.setClass(TabMainActivity.this, BindClientCode.class);
                    } else {
                        intent = new Intent(getApplicationContext(), RegisterDialog.class);
                    }
                    startActivity(intent);
                }
            });

            warnDialog.setOnNoBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    warnDialog.dismiss();
                }
            });

            warnDialog.show();
        }
    }

    private void initViews() {
        one = (RadioButton) findViewById(R.id.radio_button0);
        one.setChecked(true);
        two = (RadioButton) findViewById(R.id.radio_button1);
        three = (RadioButton) findViewById(R.id.radio_button2);
        layOneTouch = findViewById(R.id.ll_menu1);
        four = (RadioButton) findViewById(R.id.radio_button3);
        five= (RadioButton) findViewById(R.id.radio_button4);
        mth = getTabHost();
        TabHost.TabSpec ts1 = mth.newTabSpec(TAB_HOME).setIndicator(TAB_HOME);
        ts1.setContent(new Intent(this, HomePageActivity.class));
        mth.addTab(ts1);

        TabHost.TabSpec ts2 = mth.newTabSpec(TAB_SERVICE).setIndicator(TAB_SERVICE);
        ts2.setContent(new Intent(this, ServiceActivity.class));
        mth.addTab(ts2);

        TabHost.TabSpec ts4 = mth.newTabSpec(TAB_COMMUNITY).setIndicator(TAB_COMMUNITY);
        ts4.setContent(new Intent(this, PoiSearchActivity.class));
        mth.addTab(ts4);

        TabHost.TabSpec ts5= mth.newTabSpec(TAB_MY).setIndicator(TAB_MY);
        ts5.setContent(new Intent(this, MineActivityStandard.class));
        mth.addTab(ts5);


        // Selecting COMMUNITY first makes the TabHost start PoiSearchActivity up front. The second
        // call leaves HOME as the visible tab.
        mth.setCurrentTabByTag(TAB_COMMUNITY);
        mth.setCurrentTabByTag(TAB_HOME);

        one.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToTabHome();
            }
        });

        two.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isLogin()) {
                    turnToTabService();
                } else {
                    turnToLogin(two);
                }
            }
        });
        // The action depends on the tag set by changeHomeAccessBackground. The tag is never null
        // after that method runs, and an empty tag matches none of the branches.
        layOneTouch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String clickTag = v.getTag().toString();
                // A logged-out tap always goes to RegisterDialog, whatever the tag is.
                if (!CommonUtils.isLogin()) {
                    intent = new Intent(getApplicationContext(), RegisterDialog.class);
                    startActivity(intent);
                } else {
                if (Tag_JiaoTingCheFei.equals(clickTag)) {
                    if (CommonUtils.isLogin()) {
                        intent = new Intent(getApplicationContext(), PayParkFeeActivity.class);
                    } else {
                        intent = new Intent(getApplicationContext(), RegisterDialog.class);
                    }
                    startActivity(intent);
                } else if (Tag_KaiMen.equals(clickTag)) {
                    // Opening a door needs at least one entry in StaticBean.bleInfoList and an
                    // EKey other than the fixed string compared here. Each failed check shows its
                    // own toast.
                    if(StaticBean.bleInfoList.size()==0){
                        ToastUtil.toastShort(TabMainActivity.this, "您没有开门权限，如有疑问请联系管理处");
                    }else{
                        if (StaticBean.EKey.equals("-b&-0-0-")) {
                            ToastUtil.toastShort(TabMainActivity.this, "缺少开门关键数据，请尝试重新登录/切换客户号获取");
                        } else {
                            openDoor();
                        }
                    }

                } else if (Tag_HuJiaoWuYe.equals(clickTag)) {
                    // Hands the request to any receiver listening for the hujiaowuye action.
                    Intent intent = new Intent("hujiaowuye");
                    sendBroadcast(intent);
                }
            }

            }
        });
        // This listener does not check login, unlike the broadcast path for the same button in
        // MyReceiver.
        four.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToTabSurrounding();
            }
        });
        five.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(CommonUtils.isLogin()){
                    turnToTabMy();
                }else{
                    turnToLogin(five);
                }
            }
        });

    }

    /**
     * Unchecks the button so the bar does not show an unopened tab as selected, remembers the
     * button for onRestart, then opens RegisterDialog.
     */
    private void turnToLogin(RadioButton selected) {
        selected.setChecked(false);
        selectedPage = selected;

        if (selected == four) {
            isAroundSelected = true;
        } else {
            isAroundSelected = false;
        }
        Intent intent=new Intent(TabMainActivity.this, RegisterDialog.class);
        startActivity(intent);
    }

    /**
     * turnToTabHome, turnToTabMy and turnToTabService keep the buttons exclusive by hand: each
     * checks exactly one button and switches the TabHost to the matching tag.
     */
    private void turnToTabHome() {
        one.setChecked(true);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(false);
        mth.setCurrentTabByTag(TAB_HOME);
    }

    private void turnToTabMy(){
        one.setChecked(false);
        two.setChecked(false);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(true);
        mth.setCurrentTabByTag(TAB_MY);
    }

    private void turnToTabService() {
        one.setChecked(false);
        two.setChecked(true);
        three.setChecked(false);
        four.setChecked(false);
        five.setChecked(false);
        mth.setCurrentTabByTag(TAB_SERVICE);
    }

    /**
     * No tab backs button four: it stays unchecked, and Buy is launched as a separate activity
     * with loadType home_index, so the current tab does not change.
     */
    private void turnToTabSurrounding() {
        four.setChecked(false);
        intent = new Intent(getApplicationContext(), Buy.class);
        intent.putExtra("loadType", "home_index");
        startActivity(intent);
    }

    /**
     * The codes are tested as substrings in priority order, so the first match wins: a saved value
     * of "20,04" picks the 04 branch. No match gives the menu3 background and an empty tag.
     */
    private void changeHomeAccessBackground() {
        String shareOneTouchMenu = SharedUtil.getSharedOneTouchMenu(getApplicationContext(), "");
        if (shareOneTouchMenu.contains("04")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_jiaotingchefei));
            layOneTouch.setTag(Tag_JiaoTingCheFei);
        } else if (shareOneTouchMenu.contains("20")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_kaimen));
            layOneTouch.setTag(Tag_KaiMen);
        } else if (shareOneTouchMenu.contains("22")) {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_hujiaowuye));
            layOneTouch.setTag(Tag_HuJiaoWuYe);
        } else {
            layOneTouch.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu3));
            layOneTouch.setTag("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Calls unRegister on the OpenDoorBluetoothUtil2 singleton each time the screen leaves the
        // foreground.
        OpenDoorBluetoothUtil2.getInstance().unRegister();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // mReceiver stays null when onCreate took the restart path, so the check avoids
        // unregistering a receiver that was never registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth enable prompt from openDoor. Approval retries openDoor,
        // refusal shows a toast, and other codes only reach the superclass.
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                ToastUtil.toastShort(TabMainActivity.this, "您拒绝打开蓝牙,无法通过蓝牙开门");
            }
            if (resultCode == RESULT_OK) {
               openDoor();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提交数据给EventBus
     */
    public void onCreateSuccess() {
        // Posts StartMainActivitySuccess on the default EventBus once setUpViewAndData has
        // finished, for any subscriber waiting on this screen.
        StartMainActivitySuccess startMainActivitySuccess = new StartMainActivitySuccess();
        EventBus.getDefault().post(startMainActivitySuccess);
    }

    public void CantopenDoorNoMac() {
        CommonUtils.showNotOpenDoorDialog(this,"您没有开门权限，如有疑问请联系管理处");
    }
    public void CantopenDoorNoKey() {
        CommonUtils.showNotOpenDoorDialog(this,"缺少开门关键数据，请尝试重新登录/切换客户号获取");
    }

    public void openDoor(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context
                .BLUETOOTH_SERVICE);
        // A missing adapter or disabled Bluetooth starts the system enable prompt with request
        // code 1 instead of opening the door. onActivityResult continues from there.
        if (!(bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter()
                .isEnabled())) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBtIntent, 1);
        }else{
            OpenDoorBluetoothUtil2.getInstance().openDoor();
        }
    }

    /**
     * Shows the found doors by name in a SelectDialog. listBleName is rebuilt from deviceList in
     * the same order, so a clicked position maps back to its device.
     */
    private void showBleList() {
        listBleName.clear();
        for(int i=0;i<deviceList.size();i++){
            listBleName.add(deviceList.get(i).getDoorName());
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.formcustomspinner, null);
        ListView listview = (ListView) view.findViewById(R.id.formcustomspinner_list);
        LinearLayout ll_bottom =(LinearLayout)view.findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.VISIBLE);
        TextView tv_bind=(TextView) view.findViewById(R.id.tv_bind);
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
        BleSeleListviewAdapter adapters=new BleSeleListviewAdapter(this, listBleName,"");
        listview.setAdapter(adapters);
        // The list height is 101 dp plus 50 dp per door. For example, three doors give 251 dp,
        // which is 753 px at density 3.
        int listheight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 101+50*listBleName.size(), getResources().getDisplayMetrics());
        dialog = new SelectDialog(this);
        int  marginright=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        int margintop=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        DisplayMetrics metrics=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int fullwidth=metrics.widthPixels;
        int fullheight=metrics.heightPixels;
        int width=fullwidth-marginright;
        int height=fullheight;
        // The screen height in pixels picks a cap: under 450 it subtracts the 100 dp margin, over
        // 640 it takes two thirds (1920 becomes 1280), and from 450 to 640 it uses 400 dp. The
        // smaller of the cap and the list height wins, so the 753 px example above is used on a
        // 1920 px screen.
        if(height<450){
            height=fullheight-margintop;
        }else if(height>640){
            height=fullheight*2/3;
        }else{
            height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        }
        if(listheight<height){
            height=listheight;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
        // The dialog is shown before its content view is added and its window is sized.
        dialog.show();
        dialog.addContentView(view, params);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The width is the full screen width minus 40 dp, and the height is the value chosen
        // above.
        wl.width=width;
        wl.height=height;
        window.setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes deviceList directly, which matches the order of listBleName.
                // The chosen door is then stored and connected the same way as the single-device
                // case in Blehandler.
                Bluetoothdevice bluetoothdevice=deviceList.get(position);
                OpenDoorCommon.doorModel=bluetoothdevice.getDoorModel();
                OpenDoorBluetoothUtil2.getInstance().connectBle(bluetoothdevice.getAddress(),bluetoothdevice.getDoorNumber());
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Handles broadcasts. service_type_changed refreshes the one-touch shortcut. tab_zhoubian and
     * tab_wode open the destination of button four or five, or route to login first when the user
     * is logged out.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("service_type_changed".equals(intent.getAction())) {
                changeHomeAccessBackground();
            } else if ("tab_zhoubian".equals(intent.getAction())) {
                if (CommonUtils.isLogin()) {
                    turnToTabSurrounding();
                } else {
                    turnToLogin(four);
                }
            } else if ("tab_wode".equals(intent.getAction())) {
                if (CommonUtils.isLogin()) {
                    turnToTabMy();
                } else {
                    turnToLogin(five);
                }
            }
        }
    }

}
