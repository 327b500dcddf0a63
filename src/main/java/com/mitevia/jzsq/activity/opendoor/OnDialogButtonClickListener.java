/*
 * Implementers put whatever should happen after confirmation in onConfirm.
 */
package com.mitevia.jzsq.activity.opendoor;

/**
 * 提示对话框确认按钮的回调（CommonUtils.showConfirmInfoNoticeDialog）
 */
public interface OnDialogButtonClickListener {
	void onConfirm();
}
