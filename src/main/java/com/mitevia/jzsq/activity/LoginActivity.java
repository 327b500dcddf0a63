/*
 * Runs the login screen: it restores remembered sign-in data from the "longinvalue" preferences,
 * lets the user switch between an account-and-password form and a client-code form, and calls the
 * UserLogin web service. Logins typed into the account form go through performLogin, which uses
 * RequestManager with a typed LoginInfoBean callback. Client-code logins and automatic logins go
 * through getValue, which calls the service on a worker thread and passes the raw JSON to
 * parseLoginResult. Both success paths copy the response into static fields of StaticBean and
 * CountService, then post numbered messages to the static handler. The handler runs them on the
 * main thread to show toasts and progress dialogs, save or clear remembered data, and open the
 * main tab screen; fields such as value, logintype and IsNewCustomer carry data from the login
 * paths to it.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.LoginInfoBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.framework.common.SplashActivity;
import com.mitevia.jzsq.framework.common.TabMainActivity;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * nameSpace and methodName are reassigned before every request; IsNewCustomer holds the text
     * form of the last successful response's flag and is compared with "true" in handler case 4.
     */
    private String methodName, nameSpace, params, IsNewCustomer;
    private CheckBox cboremacc;
    private EditText edtmail, edtpwd;
    /**
     * Static so the worker thread in getValue, the request callback and the short helper threads
     * can all post to it as LoginActivity.handler; each run of setUpViewAndData replaces it with
     * one bound to the current activity.
     */
    public static Handler handler;
    private Intent intent;
    private ImageView imageView;
    private TextView txtname, txttop1;
    private ImageButton btnback;
    private RelativeLayout widget32, rl_cn,one;
    private EditText et_customnum;
    /**
     * 2 means account-and-password login and 3 means client-code login; handler case 7 stores it
     * under the "logintype" preference, and getView reads it back to choose which form to show.
     */
    private int logintype;
    private TextView txt_change;


    /**
     * setUpViewAndData tries an automatic login only while this is 0.
     */
    public static int logins = 0;
    public static int login = 0;
    private UpdateManager mUpdateManager;
    private String updateMsg = "有最新版本";
    private CustomProgressDialog progressDialog;
    /**
     * Read from the launching intent's "param" extra, defaulting to 0; it only matters in handler
     * case 4 when StaticBean.FINISH is set.
     */
    private int param;

    private String values = null;
    private String reply = null;
    private String result = null;
    /**
     * value carries the error text that handler case 5 shows in a toast.
     */
    String suc = null, value = null;
    /**
     * Used here only as a holder for its pre field, which setUpViewAndData points at the
     * "longinvalue" preferences before anything reads it.
     */
    SplashActivity splash = new SplashActivity();
    private Timer timer = new Timer();
    private boolean first = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // All screen setup happens in setUpViewAndData; onCreate adds nothing beyond the
        // superclass.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setUpViewAndData() {
        // Relaxes StrictMode so disk and network access is permitted on this thread, except when
        // StaticBean.VERSION equals "2.2".
        if (!StaticBean.VERSION.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.login);
        // findViews must run before getView, which changes the visibility of one and rl_cn, and
        // splash.pre must be assigned first because getView reads it.
        findViews();
        splash.pre = this.getSharedPreferences("longinvalue", Activity.MODE_PRIVATE);
        getView();
        param = getIntent().getIntExtra("param", 0);

        // Message codes: 0 and 9 are empty-input toasts, 1/3/6 show the progress dialog, 2 hides
        // it, 4 is login success, 5 is failure, 7 and 8 save or clear remembered data, 100 repeats
        // the automatic login, 111 closes the screen, 112 rejects a client-code length, 113
        // broadcasts that the user has no client code.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Toast.makeText(LoginActivity.this, "账号、密码不能为空！", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        startProgressDialog();
                        break;
                    case 2:
                        stopProgressDialog();
                        break;
                    case 3:
                        startProgressDialog("正在登录...");
                        break;
                    case 4:
                        // A new customer is offered the account-completion screen; "确定" opens
                        // ImproveAccount and "取消" goes to the main screen.
                        if (IsNewCustomer.equals("true")) {
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("登录成功，建议完善登陆账号，下次用账号也可登录")

                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    stopProgressDialog();
                                                    Intent intent = new Intent(LoginActivity.this, ImproveAccount.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            })
                                    .setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    StaticBean.MSG = "ok";
                                                    go2MainActivity();
                                                    finish();

                                                }
                                            }).show();
                        } else {//返回必要数据后，才进入主界面
                            // When FINISH is set it is cleared and no main screen is started:
                            // param 1 sets BUYLOGIN, param 2 finishes at once, param 3 sets
                            // WhatCode; with FINISH unset the main screen opens. Both branches
                            // then broadcast and finish.
                            if (StaticBean.FINISH) {
                                StaticBean.FINISH = false;
                                if (param == 1) {
                                    Log.i("cyx", String.valueOf(param));
                                    StaticBean.BUYLOGIN = true;
                                } else if (param == 2) {
                                    finish();
                                } else if (param == 3) {
                                    StaticBean.WhatCode = true;
                                }
                            } else {
                                StaticBean.MSG = "ok";
                                go2MainActivity();
                            }
                            // Two broadcasts, "finishbind" and "login_success", let other
                            // listening components react to the completed login.
                            sendBroadcast(new Intent("finishbind"));

                            sendBroadcast(new Intent("login_success"));
                            finish();
                        }

                        break;
                    case 5:
                        stopProgressDialog();
                        Toast.makeText(LoginActivity.this, "" + LoginActivity.this.value, Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        startProgressDialog("正在登录...");
                        break;
                    case 7:
                        // For an account login the name and password are kept and the client code
                        // is cleared; for a client-code login the code is kept without spaces and
                        // name and password are cleared. Any other logintype writes nothing.
                        if (logintype == 2) {
                            LoginActivity.this.splash.pre
                                    .edit()
                                    .putBoolean("isrmb", true)
                                    .putString("name",
                                            LoginActivity.this.edtmail.getText().toString()).putString("pass", LoginActivity.this.edtpwd.getText().toString()).putString("customenum", null)
                                    .putInt("logintype", logintype).commit();
                        } else if (logintype == 3) {
                            LoginActivity.this.splash.pre.edit()
                                    .putBoolean("isrmb", true)
                                    .putString("customenum", LoginActivity.this.et_customnum.getText().toString().replace(" ", "")).putString("name", null).putString("pass", null)
                                    .putInt("logintype", logintype).commit();
                        }

                        break;
                    case 8:
                        // The remember box was unchecked: auto-login is turned off and the
                        // password cleared, but the name and the stored logintype stay.
                        LoginActivity.this.splash.pre.edit()
                                .putBoolean("isrmb", false)
                                .putString("name",
                                        LoginActivity.this.edtmail.getText().toString()).putString("pass", null).commit();
                        break;
                    case 9:
                        Toast.makeText(LoginActivity.this, "客户号不能为空", Toast.LENGTH_LONG).show();
                        break;
                    case 100:

                        // Re-reads the preferences, then either refills the account fields and
                        // logs in again, or treats the user as a guest with USERID "0" and opens
                        // the main screen.
                        LoginActivity.this.splash.pre = LoginActivity.this.getSharedPreferences("longinvalue", Activity.MODE_PRIVATE);

                        System.out.println(splash.pre);
                        if (LoginActivity.this.splash.pre.getBoolean("isrmb", false)) {
                            // The helper thread only posts message 1; the progress dialog itself
                            // is still shown on the main thread by this handler.
                            new Thread(new Runnable() {
                                public void run() {
                                    LoginActivity.handler.sendEmptyMessage(1);
                                }
                            }).start();
                            LoginActivity.this.edtmail.setText(LoginActivity.this.splash.pre.getString("name", null));
                            LoginActivity.this.edtpwd.setText(LoginActivity.this.splash.pre.getString("pass", null));
                            LoginActivity.this.cboremacc.setChecked(true);

                            // getValue picks account or client-code login from rl_cn's visibility
                            // at the time it runs, not from the stored logintype.
                            getValue();
                        } else {
                            StaticBean.USERID = "0";
                            go2MainActivity();
                            finish();
                        }
                        break;
                    case 111:
                        LoginActivity.this.finish();
                        break;
                    case 112:
                        stopProgressDialog();
                        // Reached from clickLogin when the client code, with spaces removed, is
                        // neither empty nor exactly 12 characters.
                        Toast.makeText(LoginActivity.this, "您输入的客户号长度不规范", Toast.LENGTH_LONG).show();
                        break;
                    case 113:
                        Intent intent = new Intent();
                        intent.setAction("login_not_bind_client_code");
                        LoginActivity.this.sendBroadcast(intent);
                        break;
                    default:
                        break;
                }
            }
        };


        // Automatic login: with no network a dialog is shown and setup returns, so the intent
        // handling below is skipped. With remembered data the fields are filled and getValue runs
        // after 1000 ms; otherwise the user enters as a guest.
        if (logins == 0) {
            System.out.println(splash.pre);
            if (!CommonUtils.isNetworkAvailable(this)) {
                CommonUtils.showNotConnectNetworkDialog(this);
                return;
            } else {
                if (splash.pre.getBoolean("isrmb", false)) {
                    new Thread(new Runnable() {
                        public void run() {
                            LoginActivity.handler.sendEmptyMessage(1);
                        }
                    }).start();
                    // The 1000 ms delay gives the progress dialog from message 1 time to appear
                    // before the fields are filled and the login thread starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LoginActivity.this.edtmail.setText(LoginActivity.this.splash.pre.getString("name", null));
                            LoginActivity.this.edtpwd.setText(LoginActivity.this.splash.pre.getString("pass", null));
                            LoginActivity.this.et_customnum.setText(LoginActivity.this.splash.pre.getString("customenum", null));
                            LoginActivity.this.cboremacc.setChecked(true);

                            getValue();
                        }
                    }, 1000);


                } else {
                    // USERID "0" marks a guest; parseLoginResult and performLogin treat "0" like
                    // an empty id when checking for a client code.
                    StaticBean.USERID = "0";
                    go2MainActivity();
                    finish();
                }
            }
        }


        // Extras "name" and "pwd" on the launching intent take priority over anything stored in
        // the preferences.
        splash.pre = this.getSharedPreferences("longinvalue", Activity.MODE_PRIVATE);
        intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("name") != null) {
                edtmail.setText(intent.getStringExtra("name"));
                edtpwd.setText(intent.getStringExtra("pwd"));
            } else if (splash.pre != null) {
                if (splash.pre.getBoolean("isrmb", false)) {
                    edtmail.setText(splash.pre.getString("name", null));
                    edtpwd.setText(splash.pre.getString("pass", null));
                    cboremacc.setChecked(true);
                } else {
                    // Without remember-me the form for the last logintype is restored. Example: a
                    // stored logintype of 3 shows the client-code form with the label "账号登录" for
                    // switching back.
                    if (splash.pre.getInt("logintype", 0) == 2) {
                        one.setVisibility(View.VISIBLE);
                        rl_cn.setVisibility(View.GONE);
                        txt_change.setText("客户号登录");
                    } else if (splash.pre.getInt("logintype", 0) == 3) {
                        rl_cn.setVisibility(View.VISIBLE);
                        one.setVisibility(View.GONE);
                        txt_change.setText("账号登录");
                    } else {
                        one.setVisibility(View.VISIBLE);
                        rl_cn.setVisibility(View.GONE);
                        txt_change.setText("客户号登录");
                    }
                    edtmail.setText(splash.pre.getString("name", null));
                    edtpwd.setText(splash.pre.getString("pass", null));
                    et_customnum.setText(splash.pre.getString("customenum", null));
                    // After restoring, isrmb is set to false and logintype to 0, so the next setup
                    // shows the account form unless a later login saves again.
                    splash.pre.edit().putBoolean("isrmb", false).putInt("logintype", 0).commit();

                    cboremacc.setChecked(true);
                }


            }
        }


    }

    /**
     * 根据版本跳转不同主界面
     */
    private void go2MainActivity() {
        Intent intent = new Intent();
        // getIsCommonVersion, with a default of true, picks which of the two TabMainActivity
        // classes to open; CLEAR_TOP clears activities above an existing instance.
        if (SharedUtil.getIsCommonVersion(this, true)) {
            intent.setClass(this, TabMainActivity.class);
        } else {
            intent.setClass(this, com.mitevia.jzsq.framework.standard.TabMainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void findViews() {
        findViewById(R.id.mTitleDivide).setVisibility(View.GONE);
        intent = new android.content.Intent();
        cboremacc = (CheckBox) findViewById(R.id.cbo_rem_pwd);
        edtmail = (EditText) findViewById(R.id.edtmail);
        edtpwd = (EditText) findViewById(R.id.edtpwd);
        // Pressing Enter on the password field runs the same path as the login button and consumes
        // the key-down.
        edtpwd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    clickLogin(v);
                    return true;
                }
                return false;
            }
        });
        txtname = (TextView) findViewById(R.id.txtname);
        txttop1 = (TextView) findViewById(R.id.top_1);

        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.back_black);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setVisibility(View.VISIBLE);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        widget32 = (RelativeLayout) findViewById(R.id.widget32);
        widget32.setBackgroundResource(R.drawable.bgselector3);
        // Remember-me starts checked, so a successful login saves its data through handler case 7
        // unless the user unchecks it.
        cboremacc.setChecked(true);
        rl_cn = (RelativeLayout) findViewById(R.id.rl_cn);
        et_customnum = (EditText) findViewById(R.id.et_customnum);
        txt_change = (TextView) findViewById(R.id.txt_change);
        one= (RelativeLayout) findViewById(R.id.one);

        // Groups the client code into blocks of four separated by spaces. Example: with "1234" in
        // the field, typing "5" gives a buffer of "12345"; the spaces are removed, one is inserted
        // at index 4 giving "1234 5", and the cursor moves one place right.
        et_customnum.addTextChangedListener(new TextWatcher() {
            private char[] tempChar;
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            private StringBuffer buffer = new StringBuffer();
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Formatting is armed only when the length changed and the text is longer than 3
                // characters, so the first four characters are never reformatted; an armed flag
                // that is seen again is reset instead.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the old length and counts the spaces already present, so
                // afterTextChanged can tell how many spaces it adds.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
//                防止EditText无线循环
                if (isChanged) {
                    location = et_customnum.getSelectionEnd();
                    int index = 0;
                    // Removes every space first so that groups are rebuilt from the bare
                    // characters.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // The index moves past each inserted space, so spaces fall at 4, 9, 14 and
                        // 19 between groups of four: twelve characters become "1234 5678 9012", 14
                        // characters long.
                        if (index == 4 || index == 9 || index == 14 || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }
                    // The cursor moves right only by the number of spaces added. If spaces were
                    // removed it is not moved back, and the clamp below keeps it inside the new
                    // text.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    // setText fires the watcher again; the nested onTextChanged sees isChanged
                    // still true and resets it, so the nested afterTextChanged does no work and
                    // the loop ends.
                    et_customnum.setText(str);
                    Editable etable = et_customnum.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }
            }
        });

    }

    public void getView() {

        // A stored logintype of 3 shows the client-code form; 2, 0 or any other value shows the
        // account form. txt_change always names the form the user can switch to.
        if (splash.pre.getInt("logintype", 0) == 2) {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");
                    } else if (splash.pre.getInt("logintype", 0) == 3) {
            rl_cn.setVisibility(View.VISIBLE);
            one.setVisibility(View.GONE);
            txt_change.setText("账号登录");
        } else {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");
        }

        imageView = (ImageView) findViewById(R.id.imageview);
        // The logo follows the same version flag that go2MainActivity uses to choose the main
        // screen.
        if (SharedUtil.getIsCommonVersion(this, true)) {
            imageView.setImageResource(R.drawable.polylogo);
        } else {
            imageView.setImageResource(R.drawable.polylogo_standard);
        }
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });


    }

    @Override
    @Nullable
    protected Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    public void clickForgetpwd(View v) {
        // After setup, intent holds the launching intent, so any extras it carries, such as "name"
        // and "pwd", go along to Retrieve_Pwd.
        intent.setClass(this, Retrieve_Pwd.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void clickRemAcc(View v) {
        // Flips the checkbox, so tapping its label has the same effect as tapping the box; handler
        // cases 7 and 8 read the result.
        boolean cbo = cboremacc.isChecked();
        if (cbo) {
            cboremacc.setChecked(false);
        } else {
            cboremacc.setChecked(true);
        }
    }

    public void clickChange(View v) {
        // Swaps the visible form. The visible form then decides the login type in clickLogin and
        // getValue.
        if (rl_cn.getVisibility() == View.VISIBLE) {
            one.setVisibility(View.VISIBLE);
            rl_cn.setVisibility(View.GONE);
            txt_change.setText("客户号登录");
        } else {
            rl_cn.setVisibility(View.VISIBLE);
            one.setVisibility(View.GONE);
            txt_change.setText("账号登录");
        }
    }

    public boolean isNetworkAvailable(Activity mActivity) {
        // Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or
        // network list yields false.
        ConnectivityManager connectivity = (ConnectivityManager) mActivity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean checkhttp(Activity activity) {
        return isNetworkAvailable(activity);

    }

    /**
     * With a network, the visible form sets logintype. A client code with spaces removed must be
     * exactly 12 characters, as "1234 5678 9012" is, to log in through getValue; an empty code
     * posts 9 and other lengths post 112. The account form trims both fields, and if either is
     * empty it posts 0.
     */
    public void clickLogin(View v) {

        if (checkhttp(this)) {
            String name = edtmail.getText().toString().trim();
            String pwd = edtpwd.getText().toString().trim();

            String customenum = et_customnum.getText().toString().replace(" ", "");

            if (rl_cn.getVisibility() == View.VISIBLE) {
                logintype = 3;

                if (customenum.equals("")) {
                    handler.sendEmptyMessage(9);
                } else if (customenum.length() == 12) {
                    Log.i("cyx", "客户号登录接口将被调用");
                    handler.sendEmptyMessage(3);
                    getValue();
                }else{
                    handler.sendEmptyMessage(112);
                }

            } else {

                logintype = 2;

                if (name.equals("") || pwd.equals("")) {
                    handler.sendEmptyMessage(0);
                } else {
                    Log.i("cyx", "账号登录接口将被调用");
                    handler.sendEmptyMessage(3);
                    performLogin(name, pwd);
                }

            }

        } else {
            CommonUtils.showNotConnectNetworkDialog(this);
        }
    }

    private void performLogin(String name, String pwd) {
        // Builds the same account-login JSON as getValue but sends it asynchronously through
        // RequestManager. If building the JSON fails, the exception is only printed and whatever
        // params were added are still sent.
        nameSpace = "http://tempuri.org/";
        methodName = "UserLogin";

        JSONObject param = new JSONObject();
        try {
            param.put("LoginType", 2);
            param.put("PhoneNumber", "");
            param.put("UserName", name);
            param.put("Password", pwd);
            param.put("RegistrationId", StaticBean.ChannelId);
            param.put("UMRegistrationId", StaticBean.UMChannelId);
            param.put("DeviceType", 3);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        WebServiceRequest request = new WebServiceRequest(StaticBean.URL, nameSpace, methodName, param.toString());
        request.setCallback(new WebServiceJsonCallback<LoginInfoBean>() {
            @Override
            public void onResponse(LoginInfoBean entity) {
                // On failure, handler case 5 hides the progress dialog and shows the error message
                // stored in value.
                boolean isSuccess = entity.isSuccess();//获取json对象中'IsSuccess'的值(true or false);
                if (!isSuccess) {
                    handler.sendEmptyMessage(5);
                    value = entity.getErrorMessage();
                } else {
                    StaticBean.USERID = entity.getUserId();
                    StaticBean.LOGINBOO = true;
                    if (StaticBean.LOGINUP) {
                        StaticBean.RETURNS = true;
                        StaticBean.UP = true;
                    }
                    StaticBean.NAMEMOB = true;
                    CountService.USERID = entity.getUserId();
                    StaticBean.TITLE = entity.getTitle();
                    StaticBean.NAME = entity.getCustomerName();
                    StaticBean.PHONE = entity.getPhoneNum();
                    StaticBean.ClientCode = entity.getClientCode();
                    // EKey has the form "-b&-" + PeopleType + "-" + PeopleID + "-"; for example,
                    // type 1 and id 42 give "-b&-1-42-".
                    StaticBean.EKey = "-b&-" + entity.getPeopleType()
                            + "-" + entity.getPeopleID() + "-";
                    StaticBean.SignalingServer = entity.getSignalingServer();
                    StaticBean.SignalingIce = entity.getSignalingIce();
                    StaticBean.SignalingUserName = entity.getSignalingUserName();
                    StaticBean.SignalingPassword = entity.getSignalingPassword();
                    StaticBean.IsCompanyMember = entity.isIsCompanyMember();
                    IsNewCustomer = String.valueOf(entity.isIsNewCustomer());
                    // The stored company id defaults to -1 when none is saved, so the first login
                    // that returns any other id stores it and broadcasts
                    // "property_company_id_changed".
                    if (entity.getPropertyCompanyID() != SharedUtil.getSharedCurrentPropertyCompanyId(LoginActivity.this.getApplicationContext(), -1)) {
                        SharedUtil.setSharedCurrentPropertyCompanyId(LoginActivity.this.getApplicationContext(), entity.getPropertyCompanyID());
                        sendBroadcast(new Intent("property_company_id_changed"));
                    }
                    // The saved user id and default community are replaced when no user is saved,
                    // a different user logs in, or the saved community id is 0; the client-code
                    // community is then updated only if it differs.
                    if (TextUtils.isEmpty(CommonUtils.getUserId(getApplicationContext()))
                            || !CommonUtils.getUserId(getApplicationContext()).equals(entity.getUserId())
                            || CommonUtils.getDefaultCommunityId(getApplicationContext()) == 0) {
                        CommonUtils.setUserId(getApplicationContext(), entity.getUserId());
                        CommonUtils.setDefaultCommunityInfo(getApplicationContext(), new IdNameBean(entity.getCommunityID(), entity.getTitle()));
                        if (entity.getCommunityID() != CommonUtils.getClientCodeCommunityId(getApplicationContext())) {
                            CommonUtils.setClientCodeCommunityId(getApplicationContext(), entity.getCommunityID());
                        }
                    }

//                        登录后没有绑定客户号的用户,客户号为空
                    if (!StaticBean.USERID.equals("") && !StaticBean.USERID.equals("0")
                            && "".equals(StaticBean.ClientCode))

                    {
                        // Message 113 is sent for a real user (id neither empty nor "0") whose
                        // response carried an empty client code.
                        handler.sendEmptyMessage(113);
                    }

                    StaticBean.USERNECHEN = edtmail.getText().toString();
                    CommonUtils.setUserDeviceInfo();
                    CommonUtils.getBluetoothAddress();

                    // Messages are handled in the order sent, so the success handling in case 4
                    // runs before the remember-me save in case 7 or the clear in case 8.
                    handler.sendEmptyMessage(4);
                    if (cboremacc.isChecked()) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(8);
                    }

                }
            }

            @Override
            public void onError(RequestException ex) {
                // The exception message becomes the toast text of case 5.
                value = ex.getMessage();
                handler.sendEmptyMessage(5);
            }
        });
        RequestManager.getInstance().performRequest(request);
    }

    /**
     * Runs the blocking CallWebService call on a new thread and reads the form fields there.
     * Message 2 is sent after parseLoginResult has posted its own messages, so the dialog is
     * hidden after those are queued. Any exception, including a JSON error, shows the generic
     * network error through message 5.
     */
    public void getValue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    nameSpace = "http://tempuri.org/";
                    methodName = "UserLogin";
                    if (rl_cn.getVisibility() == View.VISIBLE) {
                        Log.i("cyx", "登录接口被调用");
                        logintype = 3;
                        String customnum = et_customnum.getText().toString().replace(" ", "");
                        Log.i("customnum", customnum);
                        JSONObject param = new JSONObject();
                        param.put("LoginType", 3);
                        param.put("ClientCode", customnum);
                        param.put("RegistrationId", StaticBean.ChannelId);
                        param.put("UMRegistrationId", StaticBean.UMChannelId);
                        param.put("DeviceType", 3);

                        String se = param.toString();
                        System.out.println(se);

                        values = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, se);


                        // A null response only hides the progress dialog; no error toast is shown.
                        if (values != null) {
                            parseLoginResult(values);
                        }
                        handler.sendEmptyMessage(2);

                    } else {
                        logintype = 2;
                        String name = edtmail.getText().toString().trim();
                        String pwd = edtpwd.getText().toString().trim();

                        JSONObject param = new JSONObject();
                        param.put("LoginType", 2);
                        param.put("PhoneNumber", "");
                        param.put("UserName", name);
                        param.put("Password", pwd);
                        param.put("RegistrationId", StaticBean.ChannelId);
                        param.put("UMRegistrationId", StaticBean.UMChannelId);
                        param.put("DeviceType", 3);


                        values = WebServiceUtil.CallWebService(StaticBean.URL, nameSpace, methodName, param.toString());

                        if (values != null) {
                            parseLoginResult(values);
                        }
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    value = IConstant.String_Network_Communicate_Error;
                    handler.sendEmptyMessage(5);
                }


            }
        }).start();
    }

    /**
     * optString returns "" for a missing key, so a response without "IsSuccess" counts as a
     * failure and shows its ErrorMessage, or an empty toast if that is missing too. A missing
     * PropertyCompanyID reads as 0.
     */
    public void parseLoginResult(String str) {
        if (str != null) {
            try {
                JSONObject j = new JSONObject(str);
                suc = j.optString("IsSuccess");
                value = j.optString("ErrorMessage");
                if (suc.equals("true")) {

                    StaticBean.USERID = j.optString("UserId");
                    StaticBean.LOGINBOO = true;
                    if (StaticBean.LOGINUP) {
                        StaticBean.RETURNS = true;
                        StaticBean.UP = true;
                    }
                    StaticBean.NAMEMOB = true;
                    CountService.USERID = "" + j.optString("UserId");
                    StaticBean.TITLE = "" + j.optString("Title");
                    StaticBean.NAME = "" + j.optString("CustomerName");
                    StaticBean.PHONE = "" + j.optString("PhoneNum");

                    StaticBean.ClientCode = "" + j.optString("ClientCode");

                    StaticBean.EKey = "-b&-" + j.optString("PeopleType")
                            + "-" + j.optString("PeopleID") + "-";
                    StaticBean.SignalingServer = "" + j.optString("SignalingServer");
                    StaticBean.SignalingIce = "" + j.optString("SignalingIce");
                    StaticBean.SignalingUserName = "" + j.optString("SignalingUserName");
                    StaticBean.SignalingPassword = "" + j.optString("SignalingPassword");

                    StaticBean.IsCompanyMember = j.optBoolean("IsCompanyMember", false);
                    // Stored as text because handler case 4 compares it with the string "true".
                    IsNewCustomer = "" + j.optString("IsNewCustomer");

                    //获取物业公司ID，与本地保存的物业公司ID对比；若不同，改当前物业公司ID为新的物业公司ID
                    if (j.optInt("PropertyCompanyID") != SharedUtil.getSharedCurrentPropertyCompanyId(getApplicationContext(), -1)) {
                        SharedUtil.setSharedCurrentPropertyCompanyId(getApplicationContext(), j.optInt("PropertyCompanyID"));
                        sendBroadcast(new Intent("property_company_id_changed"));
                    }

//                        登录后没有绑定客户号的用户,客户号为空
                    if (!StaticBean.USERID.equals("") && !StaticBean.USERID.equals("0")
                            && "".equals(StaticBean.ClientCode))

                    {
                        handler.sendEmptyMessage(113);
                    }

                    // USERNECHEN is taken from the account field even for a client-code login,
                    // when that field may be empty.
                    StaticBean.USERNECHEN = edtmail.getText().toString();
                    CommonUtils.setUserDeviceInfo();
                    CommonUtils.getBluetoothAddress();
                    handler.sendEmptyMessage(4);
                    if (cboremacc.isChecked()) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(8);
                    }

                } else {
                    handler.sendEmptyMessage(5);
                }

            } catch (Exception e) {
                // Parse errors, or errors thrown while applying the result, show the generic
                // network error message instead of the server's text.
                e.printStackTrace();
                value = IConstant.String_Network_Communicate_Error;
                handler.sendEmptyMessage(5);
            }
        }

    }

    public void clickRegister(View v) {
        // Reuses the same intent field as clickForgetpwd, so extras from the launching intent are
        // carried along too.
        intent.setClass(this, RegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * When run by a Timer, it only resets first to false.
     */
    class MyTask extends TimerTask {
        @Override
        public void run() {
            first = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is stopped before the activity is torn down so it does not remain
        // attached to a destroyed window.
        stopProgressDialog();
        super.onDestroy();
    }

}
