/*
 * Checks the card table and Card's level and stat rules. RawCard.CARDS holds 503 entries, and
 * CARDS_1 to CARDS_6 group their indices by star and then by story list. Each listed index must
 * have that star, and the lists must total 503, also after a second loadData.
 */
package com.lorbezo.card.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorbezo.card.Game;
import com.lorbezo.card.activity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RawCardTest {

	/**
	 * BY_STAR[star - 1][story] is the list of raw indices of that star and story.
	 */
	@SuppressWarnings("unchecked")
	private static final List<Integer>[][] BY_STAR = new List[][] { RawCard.CARDS_1, RawCard.CARDS_2, RawCard.CARDS_3,
			RawCard.CARDS_4, RawCard.CARDS_5, RawCard.CARDS_6 };

	@Test
	public void loadingFillsTheCardsAndTheirListsOnce() {
		MainActivity main = Game.start();
		RawCard[] cards = RawCard.CARDS;
		assertEquals(503, cards.length);
		assertEquals("赤剑士", cards[0].getName());
		int listed = 0;
		for (int star = 1; star <= 6; star++) {
			for (List<Integer> story : BY_STAR[star - 1]) {
				for (int raw : story) {
					assertEquals(star, cards[raw].getStar());
				}
				listed += story.size();
			}
		}
		assertEquals(503, listed);
		// battles draw five cards of stories 0, 1 and 4, and mix story 2 into the others
		for (int star = 1; star <= 5; star++) {
			for (int story : new int[] { 0, 1, 4 }) {
				assertTrue(BY_STAR[star - 1][story].size() >= 5);
			}
			assertTrue(BY_STAR[star - 1][2].size() > 0);
		}

		// A second load keeps the same CARDS array and adds no duplicate entries, so the lists
		// still total 503.
		RawCard.loadData(main);
		assertSame(cards, RawCard.CARDS);
		assertEquals(503, listed(RawCard.CARDS_1) + listed(RawCard.CARDS_2) + listed(RawCard.CARDS_3) + listed(RawCard.CARDS_4)
				+ listed(RawCard.CARDS_5) + listed(RawCard.CARDS_6));
	}

	private static int listed(List<Integer>[] stories) {
		int n = 0;
		for (List<Integer> story : stories) {
			n += story.size();
		}
		return n;
	}

	@Test
	public void setExpRaisesTheLevelAndStopsAtTheMaxLevel() {
		Game.start();
		Card card = new Card(RawCard.CARDS_1[0].get(0) + ",1,0,100");
		// Thresholds fit 100 * n * (n + 1) / 2 to reach level n: 300 for level 2, 600 for level 3.
		card.setExp(299);
		assertEquals(1, card.getLevel());
		card.setExp(300);
		assertEquals(2, card.getLevel());
		assertEquals(600, card.getNextExp());
		// Exp is capped at 100 * 30 * 31 / 2 = 46500, level 30.
		card.setExp(1000000);
		assertEquals(100 * 30 * 31 / 2, card.getExp());
		assertEquals(30, card.getLevel());
	}

	/**
	 * Stat = star * weight * level * multiple / 200, the weights by category.
	 */
	@Test
	public void statsFollowTheCategory() {
		Game.start();
		int[][] weights = { { 200, 80, 600 }, { 400, 40, 300 }, { 100, 160, 300 }, { 100, 40, 1200 } };
		for (int cate = 0; cate < 4; cate++) {
			int raw = 0;
			// Finds the first three-star card of each category, relying on one existing.
			while (RawCard.CARDS[raw].getStar() != 3 || RawCard.CARDS[raw].getCate() != cate) {
				raw++;
			}
			Card card = new Card(raw + ",10,0,100");
			// For category 0 attack is 3 * 200 * 10 * 100 / 200 = 3000.
			assertEquals(3 * weights[cate][0] * 10 * 100 / 200, card.getAttack());
			assertEquals(3 * weights[cate][1] * 10 * 100 / 200, card.getDefend());
			assertEquals(3 * weights[cate][2] * 10 * 100 / 200, card.getPower());
		}
	}
}
