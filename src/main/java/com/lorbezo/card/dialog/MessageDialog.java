package com.lorbezo.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorbezo.card.ljmx.R;

/**
 * Shows a message with a confirm button. Confirm closes the dialog, then runs onConfirm if there
 * is one; closing it another way runs nothing.
 */
public class MessageDialog extends Dialog {

	public MessageDialog(Context context, String message, Runnable onConfirm) {
		this(context, R.layout.alert, message, onConfirm);
	}

	protected MessageDialog(Context context, int layout, String message, Runnable onConfirm) {
		super(context);
		// Must come before setContentView, since Android refuses window features requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		((TextView) findViewById(R.id.message)).setText(message);
		findViewById(R.id.confirm).setOnClickListener(closeAndRun(onConfirm));
	}

	protected View.OnClickListener closeAndRun(final Runnable run) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the run, so a run that opens another dialog does not
				// sit under this one; a null run only closes.
				dismiss();
				if (run != null) {
					run.run();
				}
			}
		};
	}
}
