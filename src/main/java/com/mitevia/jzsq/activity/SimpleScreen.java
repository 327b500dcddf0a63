/*
 * Holds the shared parts of the simple form and list screens. setContent sets the layout and title
 * bar, text reads trimmed field values, row and showRows fill two-line lists, and call runs one
 * server method. A call goes: network check, parameters packed into JSON, progress dialog, request
 * on a worker thread, then the reply handled on the calling thread, where success goes to the
 * subclass's onReply and anything else becomes a toast.
 */
package com.mitevia.jzsq.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.SharedUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单界面的公共部分：标题栏、读输入框、调用一个服务器方法（成功的回复交给 onReply，失败提示错误）
 */
public abstract class SimpleScreen extends BaseActivity {

	protected void setContent(int layout, String title) {
		setContent(this, layout, title);
	}

	/** 设置界面和标题栏：返回键即 onBackPressed */
	public static void setContent(final Activity activity, int layout, String title) {
		activity.setContentView(layout);
		((TextView) activity.findViewById(R.id.txtname)).setText(title);
		activity.findViewById(R.id.top_img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	/** 当前版本的应用名称 */
	public static String appName(Context context) {
		return context.getString(SharedUtil.getIsCommonVersion(context, true) ? R.string.app_name : R.string.app_name_standard);
	}

	/** 记录列表（simple_list_item_2）的一行 */
	protected static Map<String, String> row(String line1, String line2) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("1", line1);
		row.put("2", line2);
		return row;
	}

	/**
	 * The layout must contain lv_list and tv_empty; the empty view shows when rows is empty.
	 */
	protected void showRows(List<Map<String, String>> rows) {
		ListView list = (ListView) findViewById(R.id.lv_list);
		list.setEmptyView(findViewById(R.id.tv_empty));
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/**
	 * The view must be a TextView; spaces around the value are removed, so blank input reads as
	 * empty.
	 */
	protected String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	/** keyValues: 参数名、参数值交替 */
	protected void call(final String method, Object... keyValues) {
		// Without a network nothing is sent and onReply never runs.
		if (!CommonUtils.isNetworkAvailable(this)) {
			ToastUtil.toastShort(this, IConstant.String_Not_Connect_Network);
			return;
		}
		final JSONObject param = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				param.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built on the calling thread, normally the UI thread, so onReply runs there; the dialog
		// is closed before either outcome.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				stopProgressDialog();
				if (msg.what == IConstant.Msg_Request_Info_Success) {
					try {
						// A JSONException from parsing or from onReply ends as the
						// communication-error toast.
						onReply(method, new JSONObject(msg.obj.toString()));
					} catch (JSONException e) {
						ToastUtil.toastShort(SimpleScreen.this, IConstant.String_Network_Communicate_Error);
					}
				} else {
					// Any other message code shows msg.obj as its text.
					ToastUtil.toastShort(SimpleScreen.this, String.valueOf(msg.obj));
				}
			}
		};
		startProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WebServiceUtil.getServiceResponse("http://tempuri.org/", method, param.toString(),
						IConstant.Web_Request_Info, handler);
			}
		}).start();
	}

	/**
	 * Called only after a successful reply, with the parsed JSON and the method name.
	 */
	protected abstract void onReply(String method, JSONObject reply) throws JSONException;
}
