/*
 * An AlertDialog with the dialog background and an empty FrameLayout as its content, set in
 * onCreate, which runs when the dialog is first shown.
 */
package com.sqt.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sqt.JBactivity.R;

/**
 * 无标题的选择框：内容由调用者在 show() 之后用 addContentView 加入
 */
public class SelectDialog extends AlertDialog {

	public SelectDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(getContext()));
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
	}
}
