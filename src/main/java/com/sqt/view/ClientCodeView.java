/*
 * Shows the client code held in StaticBean.ClientCode, next to a link that opens BindClientCode.
 * The code is read on attach and on each getCurrentClientCode call, and the listener is told of an
 * unbound code or a new value. The listener must therefore be set before the view is attached to
 * receive the first report.
 */
package com.sqt.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 显示当前客户号，点“切换”去绑定其他客户号；首次显示和客户号变化时通知监听者
 */
public class ClientCodeView extends LinearLayout {
	private TextView tvCode;
	private String mCode;
	private OnClientCodeChangedListener mListener;

	public ClientCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp in pixels; at density 2 that gives 24 px on the sides and 12 px at top and bottom.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		tvCode = new TextView(context);
		// Zero width with weight 1 lets the code fill the space the link leaves.
		addView(tvCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView tvChange = new TextView(context);
		tvChange.setText("切换");
		tvChange.setTextColor(getResources().getColor(R.color.app_theme_color));
		tvChange.setPadding(pad, pad / 2, 0, pad / 2);
		tvChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view re-reads the code only when getCurrentClientCode is called, so a code
				// bound in that screen appears after the next call.
				getContext().startActivity(new Intent(getContext(), BindClientCode.class));
			}
		});
		addView(tvChange);
	}

	public void setOnClientCodeChangedListener(OnClientCodeChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getCurrentClientCode();
	}

	/** 读取当前客户号：未绑定或与显示的不同时通知监听者 */
	public String getCurrentClientCode() {
		String code = StaticBean.ClientCode;
		if (TextUtils.isEmpty(code)) {
			// Clearing the shown code means any code bound later counts as a change. An unbound
			// code is reported on every call, unlike a bound one.
			mCode = "";
			tvCode.setText("客户号：未绑定");
			if (mListener != null) {
				mListener.onClientCodeNotBind();
			}
		} else if (!code.equals(mCode)) {
			mCode = code;
			tvCode.setText("客户号：" + code);
			if (mListener != null) {
				mListener.onClientCodeChanged(code);
			}
		}
		return code;
	}

	public interface OnClientCodeChangedListener {
		void onClientCodeChanged(String newClientCode);

		void onClientCodeNotBind();
	}
}
