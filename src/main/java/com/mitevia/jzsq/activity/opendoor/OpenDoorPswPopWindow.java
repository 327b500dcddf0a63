/*
 * Full-screen popup with one text line for a door password. The caller builds it, fills the text
 * through setPsw and shows it, and the confirm button dismisses it.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sqt.JBactivity.R;

/**
 * 蓝牙开门失败后显示服务器给出的开门密码
 */
public class OpenDoorPswPopWindow extends PopupWindow {

	private TextView tvPsw;

	public OpenDoorPswPopWindow(Context context) {
		View view = View.inflate(context, R.layout.door_psw_popwindow, null);
		tvPsw = (TextView) view.findViewById(R.id.door_psw);
		view.findViewById(R.id.door_psw_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A transparent background, together with focusable and outside-touchable, lets taps
		// outside the content and the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
	}

	public void setPsw(String psw) {
		tvPsw.setText(psw);
	}
}
