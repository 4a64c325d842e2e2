package com.lorbezo.card.dialog;

import android.content.Context;

import com.lorbezo.card.ljmx.R;

/**
 * A MessageDialog with a cancel button as well: cancel closes it, then runs onCancel if there is
 * one.
 */
public class ConfirmDialog extends MessageDialog {

	/**
	 * R.layout.confirm must hold the message, confirm and cancel views; the superclass looks up
	 * the first two.
	 */
	public ConfirmDialog(Context context, String message, Runnable onConfirm, Runnable onCancel) {
		super(context, R.layout.confirm, message, onConfirm);
		findViewById(R.id.cancel).setOnClickListener(closeAndRun(onCancel));
	}
}
