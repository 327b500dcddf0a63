/*
 * Lists the houses for StaticBean.USERID and StaticBean.ClientCode, fetched with GetHouseList
 * through RequestManager, and shows the chosen one. A successful reply replaces the list and
 * selects index 0, which notifies the listener. A tap opens a single-choice dialog whose pick goes
 * through the same select path. With setShowAllRoom on, an extra blank entry at index 0 stands for
 * all houses, so the real houses start at index 1.
 */
package com.sqt.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HouseListBean;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.requestmanger.RequestManager;
import com.mitevia.requestmanger.callback.webservice.WebServiceJsonCallback;
import com.mitevia.requestmanger.error.RequestException;
import com.mitevia.requestmanger.request.webservice.WebServiceRequest;

/**
 * 当前客户号下的房屋：从服务器取列表，默认选第一套，点击可换选
 */
public class HouseCodeView extends TextView implements View.OnClickListener {
	private List<HouseListBean.HouseBean> mList = new ArrayList<HouseListBean.HouseBean>();
	private int mIndex;
	/**
	 * Must be set before the reply arrives, since it decides both whether the extra entry is added
	 * and how index 0 is labelled.
	 */
	private boolean mShowAllRoom;
	private OnHouseListItemSelectedListener mListener;

	public HouseCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setText("房屋：");
		setOnClickListener(this);
	}

	/** 是否在房屋列表前加“全部房屋”一项（编号 0） */
	public void setShowAllRoom(boolean showAllRoom) {
		mShowAllRoom = showAllRoom;
	}

	public void setOnHouseListItemSelectedListener(OnHouseListItemSelectedListener l) {
		mListener = l;
	}

	public void getHouseList() {
		setText("房屋：正在加载...");
		JSONObject param = new JSONObject();
		try {
			param.put("UserId", StaticBean.USERID);
			param.put("ClientCode", StaticBean.ClientCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebServiceRequest request = new WebServiceRequest(StaticBean.URL, "http://tempuri.org/", "GetHouseList", param.toString());
		request.setCallback(new WebServiceJsonCallback<HouseListBean>() {
			@Override
			public void onResponse(HouseListBean result) {
				if (!result.isSuccess()) {
					setText("房屋：" + result.getErrorMessage());
					return;
				}
				// The list is copied, so inserting the extra entry leaves the result bean
				// untouched. Example: two houses with the all-houses entry on give three entries,
				// and the listener first receives index 0 with the blank bean.
				mList = new ArrayList<HouseListBean.HouseBean>(result.getList());
				if (mShowAllRoom && mList.size() > 0) {
					mList.add(0, new HouseListBean.HouseBean());
				}
				// An empty list sends no selection to the listener.
				if (mList.size() == 0) {
					setText("房屋：暂无房屋");
				} else {
					select(0);
				}
			}

			@Override
			public void onError(RequestException ex) {
				// On an error or an unsuccessful reply, the earlier list and index stay, so taps
				// still offer the old houses.
				setText("房屋：" + ex.getMessage());
			}
		});
		RequestManager.getInstance().performRequest(request);
	}

	/**
	 * Index 0 gets the fixed label only when the extra entry is on; every other entry uses the
	 * bean's house name.
	 */
	private String nameOf(int index) {
		return mShowAllRoom && index == 0 ? "全部房屋" : mList.get(index).getHouseName();
	}

	private void select(int index) {
		mIndex = index;
		setText("房屋：" + nameOf(index));
		if (mListener != null) {
			mListener.onHouseListItemSelected(index, mList.get(index));
		}
	}

	@Override
	public void onClick(View v) {
		if (mList.size() == 0) {
			return;
		}
		String[] names = new String[mList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = nameOf(i);
		}
		new AlertDialog.Builder(getContext()).setSingleChoiceItems(names, mIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				select(which);
			}
		}).show();
	}

	public interface OnHouseListItemSelectedListener {
		void onHouseListItemSelected(int index, HouseListBean.HouseBean bean);
	}
}
