/*
 * Drives the deck editor and both merge screens through Robolectric, with Game helpers clicking
 * views and taking the activity each click starts. One test fills the deck across two pages of
 * five slots. It checks that confirming keeps exactly the first five picks and that they survive a
 * reload. Another checks that confirming with no pick is refused. The third picks each of twelve
 * orders from the order dialog and checks the first page against compare, reading each slot's card
 * back from the resource name of its image.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.lorbezo.card.Game;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CardSelectActivityTest {

	/**
	 * The five image slots of one page in page order; shown reads them in this order, so
	 * neighbouring list entries are neighbours in the sort.
	 */
	private static final int[] SLOTS = { R.id.card1, R.id.card2, R.id.card3, R.id.card4, R.id.card5 };

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void deckEditPicksAtMostFiveCardsAndConfirmSavesThem() {
		// Two copies of the first cards raise the count from five to seven, so with five slots a
		// page the label reads 1/2 and then 2/2.
		Data.cards.add(new Card(Data.cards.get(0).toString()));
		Data.cards.add(new Card(Data.cards.get(1).toString()));
		Game.click(main, R.id.bianji);
		CardSelectActivity deck = Game.next(main, CardSelectActivity.class);
		assertEquals("1/2", Game.text(deck, R.id.page));
		for (int slot : SLOTS) {
			Game.click(deck, slot);
		}
		Game.click(deck, R.id.next);
		assertEquals("2/2", Game.text(deck, R.id.page));
		// A sixth click after five picks leaves its selected marker hidden, so no more than five
		// cards can be picked.
		Game.click(deck, R.id.card1);
		assertEquals(View.GONE, deck.findViewById(R.id.selected1).getVisibility());
		// Picks stay on the screen until confirm; Data.selectedCards is still empty at this point.
		assertTrue(Data.selectedCards.isEmpty());
		Game.click(deck, R.id.confirm);
		assertTrue(deck.isFinishing());
		// The kept deck is the five first-page cards in list order.
		assertEquals(Data.cards.subList(0, 5), Data.selectedCards);

		// After the reload only the count and membership are checked, not the order.
		Data.loadData(main);
		assertEquals(5, Data.selectedCards.size());
		assertTrue(Data.cards.containsAll(Data.selectedCards));
	}

	@Test
	public void confirmingNoCardShowsAMessageAndKeepsTheDeck() {
		CardSelectActivity deck = Game.next(clickOn(R.id.bianji), CardSelectActivity.class);
		Game.click(deck, R.id.confirm);
		assertEquals("请至少选择一张卡片", Game.message());
		assertFalse(deck.isFinishing());
		assertTrue(Data.selectedCards.isEmpty());
	}

	/**
	 * The deck screen and both merge steps offer the same twelve orders.
	 */
	@Test
	public void theDeckAndMergeScreensSortInTwelveOrders() {
		Data.cards.clear();
		// Six raw cards from different star and story lists, with levels 7, 3, 9, 1, 5 and 4 as
		// the second field, so star, level and stat orders all differ from list order.
		int[][] cards = { { RawCard.CARDS_1[0].get(0), 7 }, { RawCard.CARDS_2[1].get(1), 3 }, { RawCard.CARDS_3[2].get(2), 9 },
				{ RawCard.CARDS_4[4].get(3), 1 }, { RawCard.CARDS_5[0].get(4), 5 }, { RawCard.CARDS_1[1].get(5), 4 } };
		for (int[] raw : cards) {
			Card card = new Card(raw[0] + "," + raw[1] + ",0,100");
			Data.cards.add(card);
		}
		Data.selectedCards.add(Data.cards.get(0));
		assertSorts(Game.next(clickOn(R.id.bianji), CardSelectActivity.class));
		MergeStep1Activity step1 = Game.next(clickOn(R.id.hecheng), MergeStep1Activity.class);
		assertSorts(step1);
		// Step 1 is confirmed with no slot clicked and still moves on to step 2, as MergeTest also
		// relies on.
		Game.click(step1, R.id.confirm);
		assertSorts(Game.next(step1, MergeStep2Activity.class));
	}

	private Activity clickOn(int id) {
		Game.click(main, id);
		return main;
	}

	private void assertSorts(Activity screen) {
		// Orders come in pairs: order / 2 is the compare key (0 to 5), an even order must be
		// descending and an odd one ascending; order 3, for example, is key 1, level first,
		// ascending.
		for (int order = 0; order < 12; order++) {
			Game.click(screen, R.id.order);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(order);
			List<Card> shown = shown(screen);
			for (int i = 1; i < shown.size(); i++) {
				int compared = compare(order / 2, shown.get(i - 1), shown.get(i));
				assertTrue("order " + order, order % 2 == 0 ? compared >= 0 : compared <= 0);
			}
		}
	}

	/**
	 * Positive when a ranks above b on the key; in keys 0 and 1 the factor 100 lets the first
	 * field decide unless equal, e.g. star 3 level 7 gives 307 against star 2 level 9 at 209.
	 */
	private static int compare(int key, Card a, Card b) {
		RawCard ra = RawCard.CARDS[a.getRawCard()];
		RawCard rb = RawCard.CARDS[b.getRawCard()];
		switch (key) {
		case 0:
			return ra.getStar() * 100 + a.getLevel() - rb.getStar() * 100 - b.getLevel();
		case 1:
			return a.getLevel() * 100 + ra.getStar() - b.getLevel() * 100 - rb.getStar();
		case 2:
			return a.getAttack() - b.getAttack();
		case 3:
			return a.getDefend() - b.getDefend();
		case 4:
			return a.getPower() - b.getPower();
		default:
			return ra.getName().compareTo(rb.getName());
		}
	}

	/**
	 * The cards on the screen's first page, read from the slots' images.
	 */
	private static List<Card> shown(Activity screen) {
		List<Card> shown = new ArrayList<Card>();
		for (int slot : SLOTS) {
			ImageView image = (ImageView) screen.findViewById(slot);
			if (image.getDrawable() != null) {
				// The drawable's resource id gives its entry name, "card" followed by the raw
				// index, so card42 would give 42.
				String name = screen.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
				int raw = Integer.parseInt(name.substring("card".length()));
				// Every card with that raw index is added, which is why the sort test uses raw
				// cards from different lists.
				for (Card card : Data.cards) {
					if (card.getRawCard() == raw) {
						shown.add(card);
					}
				}
			}
		}
		return shown;
	}
}
