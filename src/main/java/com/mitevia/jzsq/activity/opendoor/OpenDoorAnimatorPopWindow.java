/*
 * Shows a full-screen popup that plays a looping door-opening animation while an unlock is in
 * progress. The caller sets the waiting text with startTime and later reports the outcome with
 * stop(resultCode) or onBleConnectTimeout. Either one swaps in a success or failure image and
 * starts a 2-second TimeCountfinish that dismisses the popup. dismiss clears imageView1, so
 * outcome calls that arrive after the popup closes are ignored.
 */
package com.mitevia.jzsq.activity.opendoor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitevia.jzsq.util.UIUtils;
import com.sqt.JBactivity.R;

public class OpenDoorAnimatorPopWindow extends PopupWindow implements View.OnClickListener {
	
	private Context mContext;
	private View mView;
	private TextView textValue;
	private ImageView imageView1;
	AnimationDrawable animation;
	private TimeCountfinish finishtime;
	public OpenDoorAnimatorPopWindow(Context context) {
		this.mContext = context;
		mView = View.inflate(mContext, R.layout.opendoor_popwindow, null);
		mView.startAnimation(AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.fade_ins));

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable, here transparent, is what lets PopupWindow react to outside
		// touches, as setOutsideTouchable asks.
		setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(mView);
		initView();
		update();
	}

	private void initView() {
		textValue = (TextView) mView.findViewById(R.id.textVaul);
		imageView1 =  (ImageView) mView.findViewById(R.id.imageView1);
		imageView1.setBackgroundResource(R.drawable.opendoor);
		animation = (AnimationDrawable )imageView1.getBackground();  
		animation.setOneShot(false);
		animation.start();
		// Created here but only started once an outcome is shown, giving the result 2 seconds on
		// screen before the popup closes.
		finishtime = new TimeCountfinish(2*1000,1000);
	}
	
	public void onBleConnectTimeout(){
		if (imageView1 == null) {
			return;
		}
		animation.stop();
		imageView1.setBackgroundResource(R.drawable.opendoorno);
		finishtime.start();
		textValue.setText("蓝牙连接失败");
	}
	
	@Override
	public void dismiss() {
		finishtime.cancel();
		// After dismiss, imageView1 is null, so stop and onBleConnectTimeout then do nothing.
		imageView1 = null;
		super.dismiss();
	}
	
	public void startTime(){
		textValue.setText("开门中，请稍后...");
	}

	public void stop(int resultCode){
		if (imageView1 == null) {
			return;
		}
		animation.stop();
		// Codes 4, 5 and 7 show the failure image and 6 shows the success image. Any other code
		// stops the animation and starts the close timer but keeps the current text.
		switch (resultCode) {
		case 4:
			textValue.setText("门禁机未授权");
		  	imageView1.setBackground(null); 
			imageView1.setBackgroundResource(R.drawable.opendoorno); 
			break;
		case 7:
		  	imageView1.setBackground(null); 
			imageView1.setBackgroundResource(R.drawable.opendoorno); 
			textValue.setText("开门权限过期");
			break;
		case 6:
		  	textValue.setText("开门成功");
		  	imageView1.setBackground(null);
			imageView1.setBackgroundResource(R.drawable.opendoorok); 
			break;
		case 5:
		  	textValue.setText("开门失败");
		  	imageView1.setBackground(null); 
			imageView1.setBackgroundResource(R.drawable.opendoorno); 
			break;
		}
		finishtime.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quxiao:
			dismiss();
			break;
		}
	}
	
	class TimeCountfinish extends CountDownTimer {
		public TimeCountfinish(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {
			dismiss();
			finishtime.cancel();
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
