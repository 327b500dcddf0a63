/*
 * A dialog with no title bar, built from the v_dialog_yes_no layout, holding an info line, an
 * optional title and two buttons. The buttons do nothing, not even close the dialog, until
 * listeners are set, and each setter replaces the earlier listener.
 */
package com.sqt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sqt.JBactivity.R;

/**
 * 提示信息加“是”“否”两个按钮的对话框，按钮的处理（含关闭）由调用者设置
 */
public class YesNoDialog extends Dialog {
	private TextView tvTitle, tvInfo, btnYes, btnNo;

	public YesNoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.v_dialog_yes_no);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		tvTitle = (TextView) findViewById(R.id.v_tv_title);
		tvInfo = (TextView) findViewById(R.id.v_tv_info);
		btnYes = (TextView) findViewById(R.id.v_btn_yes);
		btnNo = (TextView) findViewById(R.id.v_btn_no);
	}

	/** 提示文字和标题（标题为 0 时不显示） */
	public void setInfo(int infoResId, int titleResId) {
		tvInfo.setText(infoResId);
		// A zero title leaves the title view's visibility unchanged; a non-zero one makes it
		// visible.
		if (titleResId != 0) {
			tvTitle.setText(titleResId);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	public void setBtnLabel(int yesResId, int noResId) {
		btnYes.setText(yesResId);
		btnNo.setText(noResId);
	}

	public void setOnYesBtnClickListener(View.OnClickListener l) {
		btnYes.setOnClickListener(l);
	}

	public void setOnNoBtnClickListener(View.OnClickListener l) {
		btnNo.setOnClickListener(l);
	}
}
