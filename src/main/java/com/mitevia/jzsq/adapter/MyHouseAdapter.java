/*
 * Binds DoorListenItemBean cells and runs their two actions, reporting every outcome to the
 * handler given by the caller. The listen toggle sends SetDoorListenStatus with the inverted flag,
 * flips the bean only when the server reports success, and then posts the whole list. The WIFI
 * button, shown only for DoorType 2, fetches a result code from the door controller on a new
 * thread. Failures from either action arrive as message 98 with text to show.
 */
package com.mitevia.jzsq.adapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.DoorListenItemBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceStringCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;
import com.sqt.JBactivity.R;

/**
 * 开门界面的房屋格子：切换是否接听呼叫（结果 99 / 98），WIFI 门禁可经控制器开门（结果 3）
 */
public class MyHouseAdapter extends BaseAdapter {
	/** DoorType 为此值的门禁接在 WIFI 控制器上 */
	private static final int DOOR_TYPE_WIFI = 2;
	private ArrayList<DoorListenItemBean> list;
	private Context context;
	private Handler handler;

	public MyHouseAdapter(ArrayList<DoorListenItemBean> list, Context context, Handler handler) {
		this.list = list;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.v_item_my_house, parent, false);
		}
		final DoorListenItemBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.v_tv_house_name)).setText(bean.getHouseName());
		TextView tvListen = (TextView) convertView.findViewById(R.id.v_tv_listen);
		tvListen.setText(bean.isListen() ? "呼叫接听：已开启" : "呼叫接听：已关闭");
		// Listeners are set anew on each getView, so a recycled cell acts on the bean now at its
		// position.
		tvListen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setListenStatus(bean);
			}
		});
		TextView tvWifi = (TextView) convertView.findViewById(R.id.v_tv_wifi_open);
		// Visibility is set in both branches because a recycled cell may come from a WIFI door.
		tvWifi.setVisibility(bean.getDoorType() == DOOR_TYPE_WIFI ? View.VISIBLE : View.GONE);
		tvWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWifiDoor(bean);
			}
		});
		return convertView;
	}

	private void setListenStatus(final DoorListenItemBean bean) {
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", StaticBean.USERID);
			param.put("BuildID", bean.getBuildId());
			param.put("DoorNumber", bean.getDoorNumber());
			// The request asks for the opposite of the current flag; the bean is left unchanged
			// until the reply says IsSuccess.
			param.put("IsListen", !bean.isListen());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "SetDoorListenStatus", param.toString());
		request.setCallback(new WebServiceStringCallback() {
			@Override
			public void onResponse(Object result) {
				try {
					JSONObject reply = new JSONObject(result.toString());
					if (reply.optBoolean("IsSuccess")) {
						bean.setIsListen(!bean.isListen());
						// Message 99 carries the whole list, with the flipped bean in it, as its
						// object.
						handler.obtainMessage(99, list).sendToTarget();
					} else {
						handler.obtainMessage(98, reply.optString("ErrorMessage")).sendToTarget();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON is reported as a generic failure instead of
					// being thrown.
					handler.obtainMessage(98, "设置失败，请稍后再试").sendToTarget();
				}
			}

			@Override
			public void onError(RequestException ex) {
				handler.obtainMessage(98, "设置失败：" + ex.getMessage()).sendToTarget();
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/** 向 WIFI 门禁控制器发开门请求，控制器回复结果码 1001/1002/1003 */
	private void openWifiDoor(final DoorListenItemBean bean) {
		String ip = SharedUtil.getSharedIP(context, "");
		// A null or empty stored IP falls back to baseurl1; otherwise the request goes straight to
		// that host over plain http.
		final String base = TextUtils.isEmpty(ip) ? StaticBean.baseurl1 : "http://" + ip + "/";
		// Android forbids network access on the main thread, so the request runs on its own thread
		// and answers through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each value is URL-encoded, so a door number containing a space reaches the
					// controller with a + in its place.
					URL url = new URL(base + "wifidoor?DoorNumber=" + URLEncoder.encode(bean.getDoorNumber(), "utf-8")
							+ "&UserId=" + URLEncoder.encode(StaticBean.USERID, "utf-8")
							+ "&EKey=" + URLEncoder.encode(StaticBean.EKey, "utf-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					// String.valueOf turns an empty body, where readLine returns null, into the
					// text null, which then fails the digit check instead of throwing.
					String code = String.valueOf(reader.readLine()).trim();
					reader.close();
					conn.disconnect();
					// Only an all-digit first line counts: for example, 1002 is posted as message
					// 3, while OK or an empty line gives message 98.
					if (code.matches("\\d+")) {
						handler.obtainMessage(3, code).sendToTarget();
					} else {
						handler.obtainMessage(98, "WIFI开门失败").sendToTarget();
					}
				} catch (Exception e) {
					// Timeouts after 10 s, refused connections and encoding errors all end here.
					handler.obtainMessage(98, "WIFI开门失败：无法连接门禁控制器").sendToTarget();
				}
			}
		}).start();
	}
}
