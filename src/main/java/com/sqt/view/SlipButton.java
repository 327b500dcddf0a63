/*
 * A drawn on/off switch: a rounded track, green when the thumb is past the middle and grey
 * otherwise, with a white thumb. A tap toggles through performClick, while a drag of more than 10
 * px moves the thumb, and the release sets the state by the half the thumb ends in. The listener
 * receives the name given with it and hears only of real changes; setChecked called from code
 * tells it nothing.
 */
package com.sqt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点击切换，或拖动滑块后按松手位置决定开关
 */
public class SlipButton extends View {
	private boolean mChecked;
	private boolean mSliding;
	private float mDownX, mThumbX;
	private String mName = "";
	private OnChangedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
	}

	/**
	 * The name is passed back in OnChanged, so one listener can serve several buttons.
	 */
	public void SetOnChangedListener(String name, OnChangedListener l) {
		mName = name;
		mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Defaults to 52 by 30 dp, which resolveSize keeps unless the parent's spec fixes or caps
		// the size.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		// While sliding, the thumb follows the finger but stays between the track ends. Example:
		// 104 by 60 px gives a radius of 30, so the centre stays between 30 and 74.
		float x = mSliding ? Math.max(r, Math.min(w - r, mThumbX)) : (mChecked ? w - r : r);
		mPaint.setColor(x > w / 2 ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, r, r - 3, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mThumbX = mChecked ? getWidth() - getHeight() / 2f : getHeight() / 2f;
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSliding || Math.abs(e.getX() - mDownX) > 10) {
				mSliding = true;
				mThumbX = e.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mSliding) {
				performClick();
			} else {
				mSliding = false;
				// Example: at width 104, a release at x 60 is past 52 and turns the switch on.
				change(mThumbX > getWidth() / 2f);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSliding = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		change(!mChecked);
		return super.performClick();
	}

	private void change(boolean checked) {
		boolean changed = checked != mChecked;
		setChecked(checked);
		if (changed && mListener != null) {
			mListener.OnChanged(mName, checked);
		}
	}

	public interface OnChangedListener {
		void OnChanged(String strName, boolean CheckState);
	}
}
