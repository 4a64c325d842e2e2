package com.lorbezo.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorbezo.card.activity.MainActivity;
import com.lorbezo.card.ljmx.R;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the game as a player does: the stand-in game server at the address in card.server, the
 * game's music known to Robolectric's MediaPlayer, and MainActivity as the start.
 */
public final class Game {

	/**
	 * Set once the server is started or found listening, so later starts do not bind again.
	 */
	private static boolean serving;

	public static MainActivity start() {
		if (!serving) {
			try {
				// Listens on the port of MainActivity.SERVER, so the game reaches it with no
				// change.
				GameServer.start(URI.create(MainActivity.SERVER).getPort());
			} catch (BindException e) {
				// a stand-in server already listens there
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			serving = true;
		}
		// Robolectric's MediaPlayer only prepares sources it knows; both tracks get an hour's
		// length and no preparation delay, so SoundService can start them.
		for (int raw : new int[] { R.raw.bgm, R.raw.boss }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lorbezo.card.ljmx/" + raw),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	/**
	 * Waits for the game's own threads (login, rank, upload, backup), then runs what they posted.
	 */
	public static void settle() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class sits in the game's packages, such as anonymous Thread
			// subclasses, are waited for; plain Thread objects are not.
			if (thread.getClass().getName().startsWith("com.lorbezo.card.")) {
				try {
					// At most 10 s each, so a hung thread slows the test instead of stopping it.
					thread.join(10000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Runs what the finished threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the screen that the given one started last, which must be of the given type.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each started intent is returned only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String message() {
		return ((TextView) dialog().findViewById(R.id.message)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Posts a form to the game server as another player would, and returns the answer.
	 */
	public static String post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.SERVER + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter reads the whole answer as one token; an empty answer throws.
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/**
	 * Runs the main looper's work for the given time, e.g. animations and battle turns, in steps of
	 * 100 ms, as a frame clock would.
	 */
	public static void idleFor(long millis) {
		// Whole 100 ms steps, rounded up: 250 ms runs three steps, 300 ms.
		for (long step = 0; step < millis; step += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static void confirm() {
		dialog().findViewById(R.id.confirm).performClick();
	}
}
