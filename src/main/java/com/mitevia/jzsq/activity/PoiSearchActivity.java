/*
 * Searches communities by keyword and stores the picked one as the default. A search runs
 * GetCommunityList on a worker thread, and its reply comes back through handler. The handler
 * rebuilds two lists kept in step: the community objects and the names the adapter shows. A tap
 * looks up the object at the same position and passes it to onCommunityPicked, which subclasses
 * can extend. The title comes from getPageTitle.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.IdNameBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小区搜索：按关键字查找小区，选中的小区设为默认小区
 */
public class PoiSearchActivity extends BaseActivity {

	private EditText etKeyword;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept parallel to the adapter's names: index i in both is the same community, which the item
	 * click relies on.
	 */
	private final List<IdNameBean> communities = new ArrayList<IdNameBean>();

	/**
	 * Created with the activity, so its messages run on the UI thread where the adapter can be
	 * changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == IConstant.Msg_Request_Info_Success) {
				// Both lists are emptied before parsing, so each search replaces the last; a parse
				// error keeps only the entries added before it.
				communities.clear();
				adapter.clear();
				try {
					JSONArray arr = new JSONObject(msg.obj.toString()).optJSONArray("List");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						communities.add(new IdNameBean(item.optInt("CommunityID"), item.optString("CommunityName")));
						adapter.add(item.optString("CommunityName"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or unreadable reply ends with the not-found toast.
				if (communities.isEmpty()) {
					ToastUtil.toastShort(PoiSearchActivity.this, "没有找到小区");
				}
			} else if (msg.what == IConstant.Msg_Server_Error) {
				ToastUtil.toastShort(PoiSearchActivity.this, msg.obj.toString());
			}
		}
	};

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_list);
		((TextView) findViewById(R.id.txtname)).setText(getPageTitle());
		findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(etKeyword.getText().toString().trim());
			}
		});
		ListView lv = (ListView) findViewById(R.id.base_listview);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCommunityPicked(communities.get(position));
			}
		});
		// An empty keyword is sent on opening, so the list fills without typing.
		search("");
	}

	protected String getPageTitle() {
		return "搜索小区";
	}

	/** GetCommunityList {UserId, Keyword} */
	private void search(final String keyword) {
		// The request runs on a new thread for each search and shows no progress dialog;
		// overlapping searches each refill the list when they answer.
		new Thread(new Runnable() {
			public void run() {
				JSONObject param = new JSONObject();
				try {
					param.put("UserId", StaticBean.USERID);
					param.put("Keyword", keyword);
				} catch (Exception e) {
					e.printStackTrace();
				}
				WebServiceUtil.getServiceResponse("http://tempuri.org/", "GetCommunityList", param.toString(),
						IConstant.Web_Request_Info, handler);
			}
		}).start();
	}

	/** 设为默认小区并通知其他界面 */
	protected void onCommunityPicked(IdNameBean community) {
		CommonUtils.setDefaultCommunityInfo(getApplicationContext(), community);
		sendBroadcast(new Intent(IConstant.Receiver_Change_Default_Community));
		ToastUtil.toastShort(this, "默认小区：" + community.getName());
	}
}
