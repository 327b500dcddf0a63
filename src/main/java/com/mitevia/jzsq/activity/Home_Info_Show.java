/*
 * Shows one news item passed in as a serialized HomeBean, rendering its HTML body in a WebView
 * and, for items treated as activities, a sign-up panel with a countdown and the number of people
 * already registered. All view updates run through one main-thread Handler: getData posts a "show
 * progress" message and, 50 ms later, a "fill views" message, and the countdown reschedules itself
 * every minute while time remains. The registration count is fetched on a background thread
 * through a web service call, and its JSON reply is turned into handler messages. Tapping the
 * panel checks network, login, the countdown text and the count before opening the sign-up screen,
 * whose result is added to the count.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.DateUtil;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻公告详情
 */
public class Home_Info_Show extends BaseActivity implements View.OnClickListener {
    /**
     * Each constant carries a percentage scale, so NORMAL is 100 and LARGEST doubles it at 200.
     */
    public enum TextSize {
        SMALLEST(50), SMALLER(75), NORMAL(100), LARGER(150), LARGEST(200);
        int value;

        TextSize(int value) {
            this.value = value;
        }
    }

    private static final String tag = Home_Info_Show.class.getSimpleName();
    public static final String VERSION = Build.VERSION.RELEASE;
    /**
     * Three of the five sizes, running from SMALLER (75) through NORMAL (100) to LARGER (150).
     */
    public static final TextSize[] FONT_SIZES = new TextSize[] { TextSize.SMALLER, TextSize.NORMAL, TextSize.LARGER };
    private TextView txtname, txtleft, txtdate, titleName;
    private WebView txtinfo;
    private LinearLayout layimg;
    private TextView txttitle, tvSignupRemainTime, tvAlreadySignupNum, tvIWillSignup;
    private ImageView homeimg;
    private ImageButton btnback;
    private ImageButton btnmenu;
    private String title = null;
    private String info = null;
    private String img = null;
    private String date = null;
    private HomeBean homeInfo;
    private Handler handler;
    private CustomProgressDialog progressDialog;
    private Intent intent;
    private int i = 0;
    private View laySignUp;
    /**
     * People already registered, set from the server's Count and increased by the number returned
     * from the sign-up screen.
     */
    private int signupPersonNum;
    /**
     * Each reply from GetActivityRegiterCount overwrites it with LimitNumber, and 0 means no limit.
     */
    public int limitSignupNum;
    /**
     * Set when the login screen is opened from the sign-up panel, so that the next onResume
     * refetches the count once the user is logged in.
     */
    private boolean isLoginReturn = false;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpViewAndData() {
        // On any release string other than "2.2", the main thread's StrictMode policy is replaced
        // by one that permits every operation.
        if (!VERSION.equals("2.2")) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.home_info_show);
        // The "HomeBean" extra is required: the rest of the screen dereferences homeInfo without a
        // null check.
        homeInfo = (HomeBean) getIntent().getSerializableExtra("HomeBean");
        // When opened from the user's own sign-up list, the item is shown as an activity even if
        // the bean did not mark it as one.
        if (getIntent().getBooleanExtra("isFromMySignupActivity", false)) {
            homeInfo.sethIsActivity(true);
        }
        findViews();
        // Created on the main thread, so messages posted here from the worker thread in getValue
        // are handled where views may be touched.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Message 1 only shows the progress dialog; message 2 fills the views from
                    // homeInfo and closes the dialog again.
                    case 1:
                        startProgressDialog();
                        break;
                    case 2:

                        txtname.setText(homeInfo.getHtitle());
                        info = homeInfo.getHinfo();
                        // An empty body skips this block, so the WebView keeps the zoom and
                        // overview settings made in findViews.
                        if (!"".equals(info)) {
                            WebSettings webSettings = txtinfo.getSettings();
                            webSettings.setLoadWithOverviewMode(false);
                            webSettings.setBlockNetworkImage(false);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            txtinfo.getSettings().setBuiltInZoomControls(false);
                            // With a null base URL, the HTML is shown as given, and relative links
                            // in it have no page address to resolve against.
                            txtinfo.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
                            txtinfo.getSettings().setJavaScriptEnabled(true);
                            txtinfo.setClickable(false);
                        }
                        // Only activities get the countdown and sign-up panel, and the call here
                        // starts the minute-by-minute refresh loop.
                        if (homeInfo.ishIsActivity()) {
                            txtdate.setGravity(Gravity.LEFT);
                            tvSignupRemainTime.setVisibility(View.VISIBLE);
                            refreshSignupRemainTime();
                            laySignUp.setVisibility(View.VISIBLE);
                        }
                        txtdate.setText(DateUtil.getCommonDate(homeInfo.getHdate()));
                        // 关闭进度条
                        stopProgressDialog();
                        break;
                    case IConstant.Msg_Refresh_Signup_Remain_Time:
                        refreshSignupRemainTime();
                        break;
                    case IConstant.Msg_Not_Bind_Client_Code:
                        ToastUtil.toastShort(Home_Info_Show.this, "没有进行住户认证");
                        break;
                    case IConstant.Msg_Request_Info_Success:
                        String personNumState = (String) msg.obj;
                        // msg.obj is the "Count,State" string built in getValue; for "12,0" with
                        // limitSignupNum 12 the count shows 12人 and the button reads 人数已满, while
                        // "12,1" shows 已报名 whatever the limit is.
                        signupPersonNum = Integer.parseInt(personNumState.split(",")[0]);
                        tvAlreadySignupNum.setText(signupPersonNum + "人");
                        if ("1".equals(personNumState.split(",")[1])) {
                            tvIWillSignup.setText("已报名");
                        } else if (limitSignupNum != 0 && signupPersonNum >= limitSignupNum) {
                            tvIWillSignup.setText("人数已满");
                        }
                        break;
                    case IConstant.Msg_Server_Error:
                        ToastUtil.toastShort(Home_Info_Show.this, msg.obj + "");
                        break;
                    default:
                        break;
                }

            }

        };
        // The count request is sent once the handler exists, since its reply is posted to it from
        // another thread.
        if (homeInfo.ishIsActivity()) {
            getSignupPersonNum();
        }
        ApplicationManager.pushActivity(this);
    }

    /**
     * Rewrites the countdown from the item's sign-up start and end times, and schedules another
     * run 60000 ms later only while the text starts with 剩余, so the loop stops once sign-up has
     * not yet begun or has ended.
     */
    private void refreshSignupRemainTime() {
        tvSignupRemainTime.setText(DateUtil.getRemainTime(homeInfo.gethSignupStartTime(), homeInfo.gethSignupEndTime()));
        if (tvSignupRemainTime.getText().toString().trim().startsWith("剩余")) {
            // Each resume refreshes the countdown again, so any pending refresh is replaced.
            handler.removeMessages(IConstant.Msg_Refresh_Signup_Remain_Time);
            handler.sendEmptyMessageDelayed(IConstant.Msg_Refresh_Signup_Remain_Time, 60000);
        }
    }

    @Override
    protected void onResume() {
        // Every resume re-runs getData, which re-renders the item and, for activities, restarts
        // the countdown through message 2.
        getData();
        // The count is refetched only after returning from the login screen with a successful
        // login; if login failed the flag stays set, so a later resume can still refetch.
        if (isLoginReturn && CommonUtils.isLogin()) {
            isLoginReturn = false;
            getSignupPersonNum();
        }
        super.onResume();
    }

    public void findViews() {

        titleName = (TextView) findViewById(R.id.txtname);
        titleName.setText("资讯详情");

        txtname = (TextView) findViewById(R.id.homeinfotitle);
        // The paint is changed in place, so the bold setting applies to every text later set on
        // this view.
        TextPaint tp = txtname.getPaint();
        tp.setFakeBoldText(true); // 标题加粗
        btnback = (ImageButton) findViewById(R.id.top_img_back);
        btnback.setImageResource(R.drawable.d_topback);
        btnback.setVisibility(View.VISIBLE);
        btnback.setBackgroundResource(R.drawable.btn_back_bg);
        btnback.setOnClickListener(new ClickBack());
        txtinfo = (WebView) findViewById(R.id.homeinfo);
        // These defaults allow zooming and a wide viewport; message 2 turns zoom and overview mode
        // back off whenever there is body HTML to load.
        txtinfo.getSettings().setJavaScriptEnabled(true);
        txtinfo.getSettings().setBuiltInZoomControls(true);
        txtinfo.getSettings().setUseWideViewPort(true);
        txtinfo.setBackgroundColor(0);
        txtinfo.getSettings().setLoadWithOverviewMode(true);
        /**
         * 滚动条覆盖在内容之上，避免网页右侧留出滚动条的空白
         */
        txtinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        homeimg = (ImageView) findViewById(R.id.homeinfoimg);
        txtdate = (TextView) findViewById(R.id.homeinfodate);
        laySignUp = findViewById(R.id.laySignUp);
        laySignUp.setOnClickListener(this);
        tvSignupRemainTime = (TextView) findViewById(R.id.tvSignupRemainTime);
        tvAlreadySignupNum = (TextView) findViewById(R.id.tvAlreadySignupNum);
        tvIWillSignup = (TextView) findViewById(R.id.tvIWillSignup);

    }

    /**
     * Downloads the image at source synchronously on the calling thread and sizes it to its
     * intrinsic width and height; a malformed URL or a failed stream makes it return null.
     */
    Html.ImageGetter imgGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {

            Drawable drawable = null;
            URL url;
            try {
                url = new URL(source);
                drawable = Drawable.createFromStream(url.openStream(), "");
            } catch (Exception e) {
                return drawable;
            }

            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, w, h);

            return drawable;

        }
    };

    public void getData() {

        // Message 1 is queued at once, and message 2 follows 50 ms later through a second Handler
        // on the same looper, so the progress dialog is shown before the views are filled.
        handler.sendEmptyMessage(1);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, 50);
    }

    // 关闭进度条
    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away.
        stopProgressDialog();
        // handler is null when BaseActivity finished the screen before setting it up.
        if (handler != null) {
            // Dropping all pending messages stops the minute countdown and any delayed fill
            // message from reaching views after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    class ClickBack implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Home_Info_Show.this.finish();

        }

    }

    /**
     * Checks run in a fixed order: sign-up not started, sign-up ended, already registered, count
     * at or past a non-zero limit (for example 20 of 20 gives 报名人数已满), then company membership,
     * and only when none match is the sign-up screen opened.
     */
    private void IWillSignup() {
        String signupRemainTime = tvSignupRemainTime.getText().toString().trim();
        if ("报名还未开始".equals(signupRemainTime)) {
            ToastUtil.toastShort(this, "报名还未开始");
        } else if ("报名已结束".equals(signupRemainTime)) {
            ToastUtil.toastShort(this, "报名已结束");
        } else if ("已报名".equals(tvIWillSignup.getText().toString().trim())) {
            ToastUtil.toastShort(this, "您已报名");
        } else if (limitSignupNum != 0 && limitSignupNum <= signupPersonNum) {
            ToastUtil.toastShort(this, "报名人数已满");
        } else if (StaticBean.IsCompanyMember) {
            ToastUtil.toastShort(this, "您不能使用该功能，如有疑问请联系管理员");
        } else {
            Intent signupIntent = new Intent(this, CommunityAcitivitySignUpActivity.class);
            signupIntent.putExtra("newsId", homeInfo.getContentID());
            // Remaining places are the limit minus the count, for example 30 - 12 = 18; with no
            // limit (0) the value passed is negative, such as 0 - 12 = -12.
            signupIntent.putExtra("remianSignupNum", limitSignupNum - signupPersonNum);
            startActivityForResult(signupIntent, IConstant.RequestCode_Signup_Number);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.laySignUp:
                // Without login, two StaticBean flags are reset before the login screen opens, and
                // isLoginReturn makes onResume fetch the count afterwards.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ToastUtil.toastShort(this, "没有连接网络");
                } else {
                    if (CommonUtils.isLogin()) {
                        IWillSignup();
                    } else {
                        Intent intent = new Intent(this, RegisterDialog.class);
                        StaticBean.ACTNUM = 0;
                        StaticBean.RETURNS = false;
                        startActivity(intent);
                        isLoginReturn = true;
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply must carry an intent, since data is read without a null check.
        if (requestCode == IConstant.RequestCode_Signup_Number && resultCode == Activity.RESULT_OK) {// 社区活动报名
            String signupNum = data.getStringExtra("signupNum");
            if (!TextUtils.isEmpty(signupNum)) {
                // Adds the number just registered, so a count of 5 with signupNum "2" becomes 7
                // and the button switches to 已报名.
                signupPersonNum += Integer.parseInt(signupNum);
                tvAlreadySignupNum.setText(signupPersonNum + "人");
                tvIWillSignup.setText("已报名");
            }
        }
    }

    /**
     * Sends the logged-in user's id parsed from StaticBean.USERID, or 0 when not logged in,
     * together with the item's NewsId; the reply comes back through getValue and the handler.
     */
    private void getSignupPersonNum() {// 获取已报名人数
        if (!CommonUtils.isNetworkAvailable(this)) {
            ToastUtil.toastShort(this, "没有连接网络");
        } else {
            String nameSpace = "http://tempuri.org/";
            String methodName = "GetActivityRegiterCount";
            JSONObject param = new JSONObject();
            try {
                if (CommonUtils.isLogin()) {
                    param.put("UserId", Integer.parseInt(StaticBean.USERID));
                } else {
                    param.put("UserId", 0);
                }
                param.put("NewsId", homeInfo.getContentID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getValue(StaticBean.URL, nameSpace, methodName, param.toString(), IConstant.Web_Request_Info);
        }
    }

    /**
     * Runs the call on a new thread; num selects how the reply is handled, and only
     * Web_Request_Info is acted on. A null reply posts nothing, while any exception, including a
     * JSON parse failure, posts the generic 网络通信错误 message.
     */
    private void getValue(final String url, final String nameSpace, final String methodName, final String param, final int num) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String reply = WebServiceUtil.CallWebService(url, nameSpace, methodName, param);
                    if (reply != null) {
                        JSONObject item;
                        try {
                            item = new JSONObject(reply);
                            String success = item.optString("IsSuccess");
                            String error = item.optString("ErrorMessage");
                            // The limit is written on the worker thread before the success message
                            // is posted, so the handler compares the count against the new limit;
                            // a missing LimitNumber gives 0, meaning no limit.
                            limitSignupNum = item.optInt("LimitNumber");
                            if (num == IConstant.Web_Request_Info) {
                                // 获取已报名人数成功，IsSuccess是true直接使用，如果是false则是因为没有进行住户认证，标志是IsRightUser是false
                                // 否则都按照服务器返回值提示
                                if (success.equals("true")) {
                                    // Count and State are joined with a comma here and split again
                                    // in the handler's success case.
                                    handler.obtainMessage(IConstant.Msg_Request_Info_Success, item.optString("Count") + "," + item.optString("State")).sendToTarget();
                                } else {
                                    // A failure with IsRightUser "false" is shown as missing
                                    // resident verification; every other failure shows the
                                    // server's ErrorMessage text.
                                    if ("false".equals(item.optString("IsRightUser"))) {
                                        handler.sendEmptyMessage(IConstant.Msg_Not_Bind_Client_Code);
                                    } else {
                                        handler.obtainMessage(IConstant.Msg_Server_Error, error).sendToTarget();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信错误").sendToTarget();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(IConstant.Msg_Server_Error, "网络通信错误").sendToTarget();
                }
            }
        }).start();
    }

}
