package com.lorbezo.card.logic;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The player's state. It is saved as strings in the preferences "data", and backed up as a copy of
 * those preferences in a file outside them, from which a lost save is restored.
 */
public class Data {

	/**
	 * Every card the player owns, in save order; the deck is saved as positions in this list.
	 */
	public static List<Card> cards = new ArrayList<Card>();
	/**
	 * The deck: the very Card objects of cards, at most five.
	 */
	public static List<Card> selectedCards = new ArrayList<Card>();
	/**
	 * Raw card numbers ever obtained.
	 */
	public static Set<Integer> collected = new HashSet<Integer>();
	public static Card tmpCard;
	/**
	 * Completion of each stage in percent: 5 stories of 9 stages.
	 */
	public static int[] stageProgress = new int[45];
	public static String id = "";
	public static boolean inCheck;
	public static boolean playMusic = true;
	/**
	 * The oldest devil week whose reward has not been settled with the server.
	 */
	public static int devilReward;

	private static final String PREFS = "data";
	private static final String BACKUP = "backup.properties";
	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private static int gold;
	private static int diamond;
	private static int devilSuccess;
	/**
	 * The week that devilSuccess counts; in another week the player has no devil wins yet.
	 */
	private static int devilWeek;

	public static int getGold() {
		return gold;
	}

	public static void setGold(int gold) {
		Data.gold = gold;
	}

	public static int getDiamond() {
		return diamond;
	}

	public static void setDiamond(int diamond) {
		Data.diamond = diamond;
	}

	/**
	 * Sums over the deck only; an empty deck gives 0, as do the other three totals.
	 */
	public static int getLevel() {
		int level = 0;
		for (Card card : selectedCards) {
			level += card.getLevel();
		}
		return level;
	}

	public static int getAttack() {
		int attack = 0;
		for (Card card : selectedCards) {
			attack += card.getAttack();
		}
		return attack;
	}

	public static int getDefend() {
		int defend = 0;
		for (Card card : selectedCards) {
			defend += card.getDefend();
		}
		return defend;
	}

	public static int getPower() {
		int power = 0;
		for (Card card : selectedCards) {
			power += card.getPower();
		}
		return power;
	}

	/**
	 * The current devil week: weeks since the epoch, each starting on Monday (UTC). The game
	 * server counts weeks the same way.
	 */
	public static int getDevilIndex() {
		// Day 0 was a Thursday, so the +3 puts days 0..3 in week 0 and day 4, a Monday, starts
		// week 1.
		return (int) ((new Date().getTime() / DAY + 3) / 7);
	}

	public static int getDevil() {
		return getDevil(getDevilIndex());
	}

	/**
	 * Week index's devil: the six-star cards take turns week by week.
	 */
	public static int getDevil(int index) {
		List<Integer> devils = new ArrayList<Integer>();
		for (int i = 0; i < RawCard.CARDS.length; i++) {
			if (RawCard.CARDS[i].getStar() == 6) {
				devils.add(i);
			}
		}
		// Week 7 with 3 devils picks the second one, as 7 % 3 = 1; with no six-star card loaded,
		// the % by zero throws.
		return devils.get(index % devils.size());
	}

	/**
	 * Devil wins of the current week.
	 */
	public static int getDevilSuccess() {
		// A count stamped with an earlier week reads as 0, without being cleared.
		return devilWeek == getDevilIndex() ? devilSuccess : 0;
	}

	public static void setDevilSuccess(int devilSuccess) {
		Data.devilSuccess = devilSuccess;
		// The week stamp is what lets getDevilSuccess fall back to 0 once a new week begins.
		devilWeek = getDevilIndex();
	}

	public static void saveData(Context context) {
		StringBuilder sCards = new StringBuilder();
		for (int i = 0; i < cards.size(); i++) {
			// A card's toString is its save form, read back by new Card(String), and must not
			// contain ';'.
			sCards.append(i > 0 ? ";" : "").append(cards.get(i));
		}
		// the deck in its own order, as positions in cards
		List<Integer> selected = new ArrayList<Integer>();
		for (Card card : selectedCards) {
			// Every deck card must also be in cards, or it is saved as -1 and cards.get(-1) throws
			// on loading.
			selected.add(cards.indexOf(card));
		}
		List<Integer> progress = new ArrayList<Integer>();
		for (int p : stageProgress) {
			progress.add(p);
		}
		// Every value is a string, so the backup file can hold the same map as Properties and
		// loadData reads either alike.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("gold", String.valueOf(gold));
		editor.putString("diamond", String.valueOf(diamond));
		editor.putString("cards", sCards.toString());
		editor.putString("selected", join(selected));
		editor.putString("collected", join(collected));
		editor.putString("stageProgress", join(progress));
		editor.putString("id", id);
		editor.putString("playMusic", String.valueOf(playMusic));
		editor.putString("devilReward", String.valueOf(devilReward));
		editor.putString("devilSuccess", String.valueOf(devilSuccess));
		editor.putString("devilWeek", String.valueOf(devilWeek));
		// commit returns once the values are written, so a backup started after this sees them.
		editor.commit();
	}

	/**
	 * Loads the save; without one, the backup; without either, a new player. RawCard must be
	 * loaded first.
	 */
	public static void loadData(Context context) {
		Map<?, ?> save = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
		// An empty save means none was made or it was lost; the backup file stands in for it.
		if (save.isEmpty()) {
			save = readBackUp(context);
		}
		// Cleared in every case, so loading again replaces what is in memory instead of adding to
		// it.
		cards.clear();
		selectedCards.clear();
		collected.clear();
		tmpCard = null;
		// Neither save nor backup: a new player gets the first five one-star cards of story 0,
		// with an empty deck.
		if (save.isEmpty()) {
			gold = 3000;
			diamond = 20;
			for (int raw : RawCard.CARDS_1[0].subList(0, 5)) {
				Card card = new Card();
				card.setRawCard(raw);
				card.setLevel(1);
				card.setMultiple(100);
				cards.add(card);
				collected.add(raw);
			}
			stageProgress = new int[45];
			id = "";
			playMusic = true;
			// A new player has no earlier week to settle, so settling starts at this week.
			devilReward = getDevilIndex();
			setDevilSuccess(0);
			return;
		}
		// Every key must be present; a missing one gives null, and parsing it throws.
		gold = Integer.parseInt((String) save.get("gold"));
		diamond = Integer.parseInt((String) save.get("diamond"));
		// An empty part is skipped, as "".split(";") yields one empty string; no cards loads as an
		// empty list.
		for (String s : ((String) save.get("cards")).split(";")) {
			if (s.length() > 0) {
				cards.add(new Card(s));
			}
		}
		// Positions index into cards, so cards must be filled first.
		for (int i : ints(save.get("selected"))) {
			selectedCards.add(cards.get(i));
		}
		collected.addAll(ints(save.get("collected")));
		List<Integer> progress = ints(save.get("stageProgress"));
		// Needs at least 45 values; any beyond 45 are ignored.
		for (int i = 0; i < stageProgress.length; i++) {
			stageProgress[i] = progress.get(i);
		}
		id = (String) save.get("id");
		playMusic = Boolean.parseBoolean((String) save.get("playMusic"));
		devilReward = Integer.parseInt((String) save.get("devilReward"));
		devilSuccess = Integer.parseInt((String) save.get("devilSuccess"));
		devilWeek = Integer.parseInt((String) save.get("devilWeek"));
	}

	/**
	 * Backs the save up on a thread of its own, which then runs the callback, if there is one.
	 */
	public static void backUp(final Context context, final Runnable callback) {
		new Thread() {
			@Override
			public void run() {
				// The callback runs on this thread, not the main thread.
				doBackUp(context, callback);
			}
		}.start();
	}

	/**
	 * Writes a copy of the save to the app's external files, then runs the callback if there is one.
	 */
	public static void doBackUp(Context context, Runnable callback) {
		Properties backUp = new Properties();
		backUp.putAll(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll());
		try {
			// A failed write is only logged; the callback still runs and the save is untouched.
			OutputStream out = new FileOutputStream(backUpFile(context));
			backUp.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.run();
		}
	}

	private static Properties readBackUp(Context context) {
		Properties backUp = new Properties();
		File file = backUpFile(context);
		// With no file the result is empty, and loadData then starts a new player.
		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				backUp.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return backUp;
	}

	private static File backUpFile(Context context) {
		// Kept in the app's external files, apart from the preferences it copies.
		return new File(context.getExternalFilesDir(null), BACKUP);
	}

	private static String join(Iterable<Integer> values) {
		StringBuilder sb = new StringBuilder();
		for (int v : values) {
			// [3, 7] joins to "3,7", with no trailing comma; no values give "".
			sb.append(sb.length() > 0 ? "," : "").append(v);
		}
		return sb.toString();
	}

	private static List<Integer> ints(Object s) {
		List<Integer> values = new ArrayList<Integer>();
		for (String v : ((String) s).split(",")) {
			// Empty parts are skipped, so "" reads as an empty list.
			if (v.length() > 0) {
				values.add(Integer.valueOf(v));
			}
		}
		return values;
	}
}
