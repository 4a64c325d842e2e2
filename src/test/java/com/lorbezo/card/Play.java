package com.lorbezo.card;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.lorbezo.card.activity.MainActivity;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game under Robolectric, its host here: `mvn -q test -Dtest=Play`, with the stand-in
 * game server running. It lets the login answer arrive, then prints
 * the player's id and what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() {
		MainActivity main = Game.start();
		System.out.println("玩家 " + Data.id);
		System.out.println(((TextView) main.findViewById(R.id.bottom)).getText());
		Dialog dialog = Game.dialog();
		// No dialog may have been shown; an AlertDialog lacks the game's R.id.message view, so
		// message() would fail on it.
		if (dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog)) {
			System.out.println(Game.message());
		}
	}
}
