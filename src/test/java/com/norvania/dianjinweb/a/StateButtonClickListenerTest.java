/*
 * Opens the offer wall stub by trying a special summon with no gems. It then clicks the first
 * offer's buttons to check that StateButtonClickListener moves the offer by button mode and state,
 * and that the row's listener set through setOnClickListener redraws the buttons afterwards.
 */
package com.norvania.dianjinweb.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.lorbezo.card.Game;
import com.lorbezo.card.activity.MainActivity;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.norvania.dianjinweb.view.StateButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StateButtonClickListenerTest {

	@Test
	public void aClickIsDispatchedByModeAndStateThenReachesTheButtonsOwnListener() {
		MainActivity main = Game.start();
		Data.setDiamond(0);
		Game.click(main, R.id.teshu);
		Game.confirm();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ViewGroup wall = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Each row holds the offer name at child 0 and the normal, cancel and delete buttons at 1
		// to 3.
		ViewGroup row = (ViewGroup) wall.getChildAt(0);
		StateButton normal = (StateButton) row.getChildAt(1);
		StateButton cancel = (StateButton) row.getChildAt(2);
		StateButton delete = (StateButton) row.getChildAt(3);
		Offer offer = StateButton.b(normal);
		// The offer list is static in the stub, so the state is reset before clicking.
		offer.state = Offer.State.DISPLAY;

		// From DISPLAY the normal button starts a download; from DOWNLOADING it pauses.
		normal.performClick();
		assertEquals(Offer.State.DOWNLOADING, offer.state);
		assertEquals("暂停", normal.getText());
		normal.performClick();
		assertEquals(Offer.State.PAUSE, offer.state);
		assertEquals("继续", normal.getText());
		// cancel does not redraw the button itself: the row's own listener redraws "normal"
		cancel.performClick();
		assertEquals(Offer.State.DISPLAY, offer.state);
		assertEquals("下载", normal.getText());
		offer.state = Offer.State.COMPLETED;
		// On COMPLETED the normal button opens the offer, which changes no state.
		normal.performClick();
		assertEquals(Offer.State.COMPLETED, offer.state);
		// Delete, like cancel, sends the offer back to DISPLAY.
		delete.performClick();
		assertEquals(Offer.State.DISPLAY, offer.state);
		assertEquals("下载", normal.getText());
	}
}
