/*
 * Loads a paged list of news items for one category from a web service and shows it in a
 * pull-to-refresh list, marking items the user has already opened. setUpViewAndData reads the
 * category from the intent, sets the title, builds the main-thread Handler `handle` and requests
 * page 0. getValue makes the call on a worker thread, and getUrl parses the reply on a second
 * thread. Both post message codes back to `handle`, which updates the adapter and ends the pull.
 * The fields page, lists, result and reply are shared between those threads and the handler. Read
 * IDs are kept in shared preferences under the screen title.
 */
package com.mitevia.jzsq.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.HomeAdapter;
import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.update.UpdateManager;
import com.mitevia.jzsq.util.ApplicationManager;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.CustomProgressDialog;
import com.mitevia.jzsq.util.HomeUtils;
import com.mitevia.jzsq.util.LogUtil;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;
import com.sqt.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 主界面
*/
public class Home extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "Home";

	/**
	 * Category codes arrive as the "type" intent extra and are sent to the service as typeName;
	 * findViews maps them to the screen title.
	 */
	public static final String ZHENFU_SHIWU = "zfsw";
	public static final String XINWEN_REDIAN = "xwrd";
	public static final String TONGZHI_GONGGAO = "tzgg";
	public static final String SHEQU_HUODONG = "sqhd";
	public static final String WENXIN_TISHI = "wxts";
	public static final String SHEQU_ZIXUN = "sqzx";// 社区资讯
	public static final String ZAISHOU_XIANGMU = "zsxm"; // 在售项目

	private HomeBean home;
	private HomeAdapter adapter;
	private Intent intent;
	private UpdateManager mUpdateManager;
	private ListView mListview;

	private TextView txtname;
	private TextView txttop1;
	private ImageButton btnback;
	private TextView txtright;
	private MyHandler handler;

	private String nameSpace, methodName; // 打包提交时候的命名空间和方法名
	private String type; // 单个应用中的类型
	private int page; // 分页的页码

	private CheckBox cboremacc;
	private EditText edtmail;
	private EditText edtpwd;

	/**
	 * Both are written on worker threads; `result` holds the error text that handler case 2 shows
	 * in a toast.
	 */
	private String reply = null, result = null;
	public Handler handle;
	private List<String> list;
	private List<String> urllist;
	/**
	 * The adapter's backing list across all loaded pages; ClickItem indexes into it by row
	 * position, so the two must stay in step.
	 */
	private List<HomeBean> listshows = new ArrayList<>();
	private PullToRefreshView pullToRefreshView;

	/**
	 * The most recently parsed page, set in getUrl on a worker thread and consumed by the
	 * Msg_Refresh_Page_Show case.
	 */
	private List<HomeBean> lists;

	/**
	 * Also the shared-preferences key for read IDs. If a non-empty type matches no constant, it
	 * stays null, and saveRead then stores nothing.
	 */
	private String title;

	private NotificationManager nm;
	public static boolean up = false;

	/* 记载刷新数据的操作成功 */
	private static final int Msg_Refresh_Page_Show = 21;

	private CustomProgressDialog progressDialog;

	private static final int Msg_No_More_Data = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.home);
		getIntents();
		findViews();


		// Created on the main thread, so every view update from the worker threads runs here.
		// Codes: 2 failure, 3 show progress, 6 empty first page, 7 pull-down, 8 pull-up, 20 no
		// more data, 21 page ready.
		handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(Home.this, "账号和密码不能为空！", Toast.LENGTH_SHORT).show();//$NON-NLS-1$
					break;
				case 2:
					Toast.makeText(Home.this, "" + result, Toast.LENGTH_SHORT).show();//$NON-NLS-1$
					stopProgressDialog();
					endFailedPull();
					break;
				case 3:
					startProgressDialog();
					break;
				case 5:
					finish();
					break;
				case 6:
					Toast.makeText(Home.this, "暂时没有数据", Toast.LENGTH_SHORT).show();//$NON-NLS-1$
					stopProgressDialog();
					pullToRefreshView.onHeaderRefreshComplete();
					break;
				case 7:// 下拉刷新
					// Reset before getDatas because getDatas sends the current page number.
					page = 0;// 将显示页数初始化
					getDatas();
					break;
				case 8:// 上拉加载更多
					// For example, page 1 becomes 2; if that load fails, endFailedPull puts it
					// back to 1.
					page++;
					getDatas();
					break;
				case Msg_No_More_Data:// 没有多余的数据
					stopProgressDialog();
					ToastUtil.toastShort(Home.this, "所有数据已加载完毕");//$NON-NLS-1$
					pullToRefreshView.onFooterRefreshComplete();
					break;
				case Msg_Refresh_Page_Show:// 刷新界面显示
					stopProgressDialog();
					LogUtil.e("-----handleMessage-------Msg_Refresh_Page_Show----lists:  "+ lists);//$NON-NLS-1$
					// Page 0 replaces the whole list with a new adapter, and later pages append to
					// the existing one.
					if (page == 0) {
						listshows.clear();
						refreshRead(lists);
						listshows.addAll(lists);
						adapter = new HomeAdapter(Home.this, listshows);
						mListview.setAdapter(adapter);
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						listshows.addAll(lists);
						// A failed or empty first page left no adapter to append to.
						if (adapter == null) {
							adapter = new HomeAdapter(Home.this, listshows);
							mListview.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						pullToRefreshView.onFooterRefreshComplete();
					}
					break;
				default:
					break;
				}

			}
		};
		// First load; page is still its default of 0.
		getDatas();
		ApplicationManager.pushActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 重新刷新界面的已读效果
		if (adapter != null) {
			refreshRead(adapter.getList());
			adapter.notifyDataSetChanged();
		}
	}

	private void getIntents() {
		type = getIntent().getStringExtra("type");//$NON-NLS-1$
	}

	/**
	* 初始化控件
	*/
	public void findViews() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltoreferesh);
		mListview = (ListView) findViewById(R.id.zixun_listview);
		mListview.setOnItemClickListener(new ClickItem());
		intent = new Intent();
		txtname = (TextView) findViewById(R.id.txtname);
		btnback = (ImageButton) findViewById(R.id.top_img_back);
		btnback.setImageResource(R.drawable.d_topback);
		btnback.setVisibility(View.VISIBLE);
		btnback.setBackgroundResource(R.drawable.btn_back_bg);
		// A null or empty type falls back to the general news title.
		if (TextUtils.isEmpty(type)) {
			title = "社区资讯";//$NON-NLS-1$
		} else {
			if (type.equals(ZHENFU_SHIWU))// 政府事务
				title = "政府事务";
			if (type.equals(XINWEN_REDIAN))// 新闻热点
				title = "新闻热点";//$NON-NLS-1$
			if (type.equals(TONGZHI_GONGGAO))// 通知公告
				title = "通知公告";//$NON-NLS-1$
			if (type.equals(SHEQU_HUODONG))// 社区活动
				title = "社区活动";//$NON-NLS-1$
			if (type.equals(WENXIN_TISHI))// 温馨提示
				title = "温馨提示";//$NON-NLS-1$
			if (type.equals(ZAISHOU_XIANGMU))// 在售项目
				title = "在售项目";//$NON-NLS-1$
		}
		txtname.setText(title);
		txttop1 = (TextView) findViewById(R.id.top_1);
		btnback.setOnClickListener(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			String packageNames = info.packageName;
			Log.i("packagename", packageNames);//$NON-NLS-1$
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The listeners post to `handle`, which is assigned only after findViews returns; this is
		// fine because they fire only on later gestures.
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				handle.sendEmptyMessage(7);
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				handle.sendEmptyMessage(8);
			}
		});
	}

	/**
	 * A failed load steps the page back, so the next pull-up asks for it again, and ends the pull.
	 */
	private void endFailedPull() {
		// The page never drops below 0, so a failed page-0 load stays at 0.
		if (page > 0) {
			page--;
		}
		// Both pulls are completed because the caller does not know whether a header or a footer
		// pull started the load.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 设置内容
	 */
	public void getDatas() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
			endFailedPull();
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsList";
			int userid = 0;
			// Without a stored user ID, 0 is sent.
			if (!TextUtils.isEmpty(StaticBean.USERID)) {
				userid = Integer.valueOf(StaticBean.USERID);
			}
			JSONObject param = new JSONObject();
			try {
				param.put("UserID", userid);
				// If type is null, org.json's put removes the key, so typeName is left out of the
				// request.
				param.put("typeName", type);
				param.put("pageNumber", page);
				param.put("communityID", CommonUtils.getClientCodeCommunityInfo(this).getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Code 2 routes the reply to the news-list branch of getUrl.
			getValue(StaticBean.URL, nameSpace, methodName, param.toString(), 2);
		}

	}

	/**
	 * 注释：获取webservice中的图片地址值
	 */
	private void getUrlData() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, "没有连接网络");
		} else {
			nameSpace = "http://tempuri.org/";
			methodName = "GetNewsPics"; //$NON-NLS-1$
			String userid = StaticBean.USERID;
			JSONObject param = new JSONObject();
			try {
				param.put("userid", userid);//$NON-NLS-1$
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String se = param.toString();
			System.out.println(se + "-----------------------------");//$NON-NLS-1$
			// Code 1 routes the reply to the picture-list branch of getUrl.
			getValue(StaticBean.URL, nameSpace, methodName, se, 1);
		}
	}

	/**
	 * 获取 webService的返回值-----结果
	 * 
	 * @param urls
	 *            提交地址
	 * @param nameSpaces
	 *            命名空间
	 * @param methodNames
	 *            方法名
	 * @param jsonParam
	 *            传递参数
	 * @param num
	 *            请求类型，1为图片地址，2为列表数据
	 */
	private void getValue(final String urls, final String nameSpaces,final String methodNames, final String jsonParam,final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shows the progress dialog on the main thread before the blocking call.
				handle.sendEmptyMessage(3);
				try {
					reply = WebServiceUtil.CallWebService(urls, nameSpaces, methodNames, jsonParam);
					if (reply != null) {
						try {
							JSONObject item = new JSONObject(reply);
							String suc = item.optString("IsSuccess");//$NON-NLS-1$
							result = item.optString("ErrorMessage");//$NON-NLS-1$
							// Only the exact string "true" counts as success. A missing flag gives
							// "" from optString, so it posts 2 with the server's ErrorMessage.
							if (suc.equals("true")) {//$NON-NLS-1$
									// Parsing runs on yet another thread, which posts its own
									// result code.
									getUrl(reply, num);
							}
							else
								handle.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
							result = "网络通信错误";//$NON-NLS-1$
							handle.sendEmptyMessage(2);
						}
					} else {
						result = "网络通信错误";//$NON-NLS-1$
						handle.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解析链接返回得到的字符串数据
	 */
	public void getUrl(final String str, final int num) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				switch (num) {
				case 1:
					if (str != null) {
						try {
							// The picture and link URLs are stored in two parallel lists, kept at
							// the same index for each item.
							JSONArray jsonArray = new JSONObject(str).getJSONArray("List");//$NON-NLS-1$
							list = new ArrayList<String>();
							urllist = new ArrayList<String>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);
								list.add(item.optString("PicUrl"));//$NON-NLS-1$
								urllist.add(item.optString("LinkUrl"));//$NON-NLS-1$
							}
							if (list.size() > 0)
								handle.sendEmptyMessage(4);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					
					try {
						lists = HomeUtils.parseNewsList(str);
						// An empty or null page means "no more data" (20) when paging further, or
						// "no data" (6) on the first page.
						if (lists != null && lists.size() > 0) {
							handle.sendEmptyMessage(Msg_Refresh_Page_Show);
						} else {
							if (page != 0) {
								handle.sendEmptyMessage(Msg_No_More_Data);
							} else {
								handle.sendEmptyMessage(6);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = "网络通信错误";//$NON-NLS-1$
						handle.sendEmptyMessage(2);
					}
					break;
				default:
					break;
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// 清空所有消息,移除已发送但尚未处理的所有消息
		// handle is null when BaseActivity finished the screen before setting it up.
		if (handle != null) {
			// Dropping queued messages stops handler cases from touching views after the screen is
			// gone.
			handle.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 刷新已读
	 */
	private void refreshRead(List<HomeBean> list) {
		if (list != null) {
			// Read IDs are stored per list title as one '*'-joined string. Matching takes the whole
			// ID between '*'s, so ID 1 does not match a stored "*12".
			String info = SharedUtil.getSharedPreferences(this, title, "");
			for (int i = 0; i < list.size(); i++) {
				HomeBean homeBean = list.get(i);
				// The stored string looks like "*3*12". Appending "*" gives "*3*12*", which
				// contains "*12*" but not "*1*", so ID 1 stays unread.
				if ((info + "*").contains("*" + homeBean.getContentID() + "*")) {
					homeBean.setRead(true);
				}
			}
		}
	}
	/**
	 * 保存新闻已读
	 * 
	 * @param homeBean
	 *            已读的新闻
	 */
	private void saveRead(HomeBean homeBean) {
		if (TextUtils.isEmpty(title) || homeBean == null) {
			return;
		}
		String info = SharedUtil.getSharedPreferences(this, title, "");
		// Opening the same item twice appends its ID again; matching only checks presence, so the
		// duplicate does no harm.
		info += "*" + homeBean.getContentID();
		SharedUtil.saveSharedPreferences(this, title, info);
	}

	class ClickItem implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			// arg2 is the row position. It matches listshows because the handler builds the
			// adapter on that list.
			HomeBean homeBean = listshows.get(arg2);
			saveRead(homeBean);
			intent.setClass(Home.this, Home_Info_Show.class);
			intent.putExtra("HomeBean", listshows.get(arg2));
			// The single shared intent is reused for each click. CLEAR_TOP removes any activities
			// above an existing detail screen in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
	class MyHandler extends Handler{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = new Bundle();
			// Expects the message data Bundle to carry the list as a Serializable under "list". A
			// null or empty list shows a failure toast instead of replacing the adapter.
			List<HomeBean> data_zixun = (List<HomeBean>) msg.getData().getSerializable("list");
			if (data_zixun != null && data_zixun.size()>0) {
				refreshRead(data_zixun);
				adapter = new HomeAdapter(Home.this,data_zixun);
				mListview.setAdapter(adapter);
			}else {
				Toast.makeText(Home.this, "加载失败！", Toast.LENGTH_SHORT).show();
			}
			stopProgressDialog();
			pullToRefreshView.onHeaderRefreshComplete();
			pullToRefreshView.onFooterRefreshComplete();
		}
	}
}
