// Stand-in for the offer wall SDK's download manager: it only moves the offer's state and
// downloads nothing.
package com.norvania.dianjinweb.a;

import android.content.Context;

public class ak {
	private static ak instance;

	public static synchronized ak a() {
		if (instance == null) {
			instance = new ak();
		}
		return instance;
	}

	/** Cancel (cancel true) or delete (cancel false): either way the offer goes back to DISPLAY. */
	public void a(Context context, Offer offer, boolean cancel) {
		offer.state = Offer.State.DISPLAY;
	}

	/** Start (or resume, retry, update) the download. */
	public void a(Context context, Offer offer) {
		offer.state = Offer.State.DOWNLOADING;
	}

	/** Pause the download. */
	public void b(Context context, Offer offer) {
		offer.state = Offer.State.PAUSE;
	}

	/** Open a finished offer. */
	public void e(Context context, Offer offer) {
		// There is no app behind an offer here, so there is nothing to open.
	}
}
