/*
 * Handles a StateButton click with two nested switches, first on StateButton.a(button) and, in the
 * NORMAL case, on the state field of StateButton.b(button), each branch passing the button's
 * context and that object to a different ak call.
 */
package com.norvania.dianjinweb.a;

import android.view.View;

import com.norvania.dianjinweb.view.StateButton;

/**
 * 状态按钮的点击监听器，按按钮模式和广告状态分发操作，最后转发给按钮上设置的监听器。
 */
public class StateButtonClickListener implements View.OnClickListener {
	final StateButton button;
	public StateButtonClickListener(StateButton button){
		this.button = button;
	}
	@Override
	public void onClick(View v) {
		switch (StateButton.a(button)) {
		case CANCEL:
			// CANCEL and DELETE make the same call and differ only in the boolean passed, true
			// here and false below.
			ak.a().a(button.getContext(), StateButton.b(button), true);
			break;
		case DELETE:
			ak.a().a(button.getContext(), StateButton.b(button), false);
			break;
		case NORMAL:
			switch (StateButton.b(button).state) {
			case COMPLETED:
				ak.a().e(button.getContext(), StateButton.b(button));
				break;
			case DOWNLOADING:
				ak.a().b(button.getContext(), StateButton.b(button));
				// DOWNLOADING and the grouped states below also pass the object to button.a after
				// the ak call, while COMPLETED does not.
				button.a(StateButton.b(button));
				break;
			case DISPLAY:
			case PAUSE:
			case FAILED:
			case UPDATEABLE:
				ak.a().a(button.getContext(), StateButton.b(button));
				button.a(StateButton.b(button));
				break;
			default:
				break;
			}
			break;
        default:
            break;
		}

		// This runs after every branch, default cases included, so the extra listener sees each
		// click.
		if (StateButton.c(button) != null) {
			StateButton.c(button).onClick(v);
		}
	}
}
