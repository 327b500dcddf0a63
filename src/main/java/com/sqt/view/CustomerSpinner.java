/*
 * Replaces the spinner's own popup with a single-choice dialog over the strings from setList, with
 * the current selection checked.
 */
package com.sqt.view;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 下拉框：点击时在对话框中列出 setList 给出的各项，选中后 setSelection
 */
public class CustomerSpinner extends Spinner {
	private List<String> list = new ArrayList<String>();

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> list) {
		this.list = list;
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(list.toArray(new String[0]), getSelectedItemPosition(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The dialog index is used as the adapter position, so the list
								// must hold the adapter's items in the same order.
								setSelection(which);
							}
						}).show();
		return true;
	}
}
