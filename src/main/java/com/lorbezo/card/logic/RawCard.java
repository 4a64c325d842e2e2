package com.lorbezo.card.logic;

import android.content.Context;

import com.lorbezo.card.ljmx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A card's fixed data, read from res/raw/cards: one card a line, "name,star,cate,maxLevel,story",
 * line n being raw card n.
 */
public class RawCard {

	/**
	 * Empty until loadData finishes; its length is the loaded flag.
	 */
	public static RawCard[] CARDS = new RawCard[0];
	/**
	 * CARDS_k[story] lists the raw numbers of the k-star cards of that story (0..4).
	 */
	public static List<Integer>[] CARDS_1 = stories();
	public static List<Integer>[] CARDS_2 = stories();
	public static List<Integer>[] CARDS_3 = stories();
	public static List<Integer>[] CARDS_4 = stories();
	public static List<Integer>[] CARDS_5 = stories();
	public static List<Integer>[] CARDS_6 = stories();

	private String name;
	private int star;
	private int cate;
	private int maxLevel;

	/**
	 * Reads the card data once; later calls keep what was read, so no entry is added twice.
	 */
	public static void loadData(Context context) {
		if (CARDS.length > 0) {
			return;
		}
		List<RawCard> cards = new ArrayList<RawCard>();
		// byStar[star - 1] is CARDS_star, so a star must be 1..6.
		List<Integer>[][] byStar = new List[][] { CARDS_1, CARDS_2, CARDS_3, CARDS_4, CARDS_5, CARDS_6 };
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.cards), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line needs five fields, so a name must not contain a comma.
				String[] ss = line.split(",");
				RawCard card = new RawCard();
				card.name = ss[0];
				card.star = Integer.parseInt(ss[1]);
				card.cate = Integer.parseInt(ss[2]);
				card.maxLevel = Integer.parseInt(ss[3]);
				// The raw number is cards.size() before the add, the line's 0-based index: the
				// third line is raw card 2. The story field must be 0..4.
				byStar[card.star - 1][Integer.parseInt(ss[4])].add(cards.size());
				cards.add(card);
			}
			reader.close();
		} catch (IOException e) {
			// Without the card table nothing in the game can work, so a read failure is not
			// caught.
			throw new RuntimeException(e);
		}
		// Set only after every line has been read.
		CARDS = cards.toArray(new RawCard[cards.size()]);
	}

	@SuppressWarnings("unchecked")
	private static List<Integer>[] stories() {
		List<Integer>[] lists = new List[5];
		for (int i = 0; i < lists.length; i++) {
			lists[i] = new ArrayList<Integer>();
		}
		return lists;
	}

	public String getName() {
		return name;
	}

	public int getStar() {
		return star;
	}

	public int getCate() {
		return cate;
	}

	public int getMaxLevel() {
		return maxLevel;
	}
}
