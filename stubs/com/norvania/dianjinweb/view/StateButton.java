// Stand-in for the offer wall SDK's state button: its text follows its mode and its offer's state.
package com.norvania.dianjinweb.view;

import android.content.Context;
import android.widget.Button;

import com.norvania.dianjinweb.a.Offer;
import com.norvania.dianjinweb.a.StateButtonClickListener;

public class StateButton extends Button {
	public enum Mode { NORMAL, CANCEL, DELETE }

	private final Mode mode;
	private Offer item;
	private OnClickListener extraListener;

	public StateButton(Context context, Mode mode) {
		super(context);
		this.mode = mode;
		super.setOnClickListener(new StateButtonClickListener(this));
	}

	/** Keeps l; it is called after the built-in dispatch, which stays installed. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		extraListener = l;
	}

	public static Mode a(StateButton b) {
		return b.mode;
	}

	public static Offer b(StateButton b) {
		return b.item;
	}

	public static OnClickListener c(StateButton b) {
		return b.extraListener;
	}

	public void a(Offer item) {
		this.item = item;
		setText(label());
	}

	private String label() {
		if (mode == Mode.CANCEL) return "取消";
		if (mode == Mode.DELETE) return "删除";
		if (item == null) return "";
		switch (item.state) {
		case DOWNLOADING: return "暂停";
		case PAUSE: return "继续";
		case FAILED: return "重试";
		case COMPLETED: return "打开";
		case UPDATEABLE: return "更新";
		default: return "下载";
		}
	}
}
