// Stand-in for the offer wall ad SDK: a plain dialog listing three offers whose buttons move
// their states. No ad network exists here to credit points, so nothing in this stand-in ever
// raises them (they start at 0 and only spendPoints changes them).
package com.norvania.dianjinweb;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvania.dianjinweb.a.Offer;
import com.norvania.dianjinweb.view.StateButton;

import java.util.ArrayList;
import java.util.List;

public class OfferWall {
	private static final List<Offer> OFFERS = new ArrayList<Offer>();
	private static int points = 0;

	static {
		OFFERS.add(new Offer("推荐应用一"));
		OFFERS.add(new Offer("推荐应用二"));
		OFFERS.add(new Offer("推荐应用三"));
	}

	public static void show(Context context) {
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final Offer offer : OFFERS) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			TextView name = new TextView(context);
			name.setText(offer.name);
			row.addView(name);
			final StateButton[] buttons = {
					new StateButton(context, StateButton.Mode.NORMAL),
					new StateButton(context, StateButton.Mode.CANCEL),
					new StateButton(context, StateButton.Mode.DELETE) };
			View.OnClickListener redraw = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (StateButton b : buttons) {
						b.a(offer);
					}
				}
			};
			for (StateButton b : buttons) {
				b.a(offer);
				b.setOnClickListener(redraw);
				row.addView(b);
			}
			list.addView(row);
		}
		new AlertDialog.Builder(context).setTitle("免费获取宝石").setView(list).show();
	}

	public static synchronized int getPoints() {
		return points;
	}

	public static synchronized void spendPoints(int p) {
		points -= p;
	}
}
