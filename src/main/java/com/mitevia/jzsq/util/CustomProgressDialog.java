/*
 * Centered dialog with an animated loading image and an optional message line; a touch outside the
 * dialog dismisses it.
 */
package com.mitevia.jzsq.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.sqt.JBactivity.R;

/**
 * 自定义ProgressDialog
 */
public class CustomProgressDialog extends Dialog {

	private Context context = null;
	private ImageView imageView = null;
	private TextView tvMsg;

	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		init();
	}

	private void init() {
		this.setContentView(R.layout.customprogressdialog);
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		imageView = (ImageView) this.findViewById(R.id.loadingImageView);
		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Starts the image's frame animation on every focus change, whether gained or lost; the image
	 * background must be an AnimationDrawable, or the cast throws.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (null != imageView) {
			AnimationDrawable animationDrawable = (AnimationDrawable) imageView
					.getBackground();
			animationDrawable.start();
		}
	}

	/**
	 * Does nothing if the layout has no message view.
	 */
	public void setMessage(String strMessage) {
		if (null != tvMsg) {
			tvMsg.setText(strMessage);
		}
	}
}
