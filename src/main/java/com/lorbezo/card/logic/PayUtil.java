package com.lorbezo.card.logic;

import android.app.Activity;

import com.norvania.dianjinweb.OfferWall;

/**
 * The free-gems offer wall: its points become gems.
 */
public class PayUtil {

	private static Activity activity;

	/**
	 * Needed before openWall or refresh; the activity is also the context that refresh saves
	 * through.
	 */
	public static void init(Activity activity) {
		PayUtil.activity = activity;
	}

	public static void openWall() {
		OfferWall.show(activity);
	}

	/**
	 * Turns the points that the wall reports into gems, one gem a point, and saves.
	 */
	public static void refresh() {
		int points = OfferWall.getPoints();
		if (points > 0) {
			// All reported points are spent before the gems are added, so the same points are not
			// counted again.
			OfferWall.spendPoints(points);
			Data.setDiamond(Data.getDiamond() + points);
			Data.saveData(activity);
		}
	}

	public static void clear() {
		activity = null;
	}
}
