/*
 * Walks the two merge steps: step 1 puts the chosen target in Data.tmpCard, step 2 picks
 * materials, and confirm merges them, removes the materials and opens a card screen with the
 * gains. The second test checks the refusals for too few cards and for no material.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorbezo.card.Game;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void mergingFeedsTheMaterialsExpIntoTheChosenCardAndUsesThemUp() {
		for (Card card : Data.cards) {
			card.setExp(250);
		}
		// Every card is also in the deck, so removed materials must leave Data.selectedCards too.
		Data.selectedCards.addAll(Data.cards);
		Game.click(main, R.id.hecheng);
		MergeStep1Activity step1 = Game.next(main, MergeStep1Activity.class);
		// The card2 slot picks the second card as the target.
		Game.click(step1, R.id.card2);
		Game.click(step1, R.id.confirm);
		Card target = Data.tmpCard;
		assertEquals(Data.cards.get(1), target);
		MergeStep2Activity step2 = Game.next(step1, MergeStep2Activity.class);
		Game.click(step2, R.id.card1);
		Game.click(step2, R.id.card2);
		Game.click(step2, R.id.confirm);

		// each material gives its exp and 100 a star, and the target takes half: 250 + 350
		assertEquals(600, target.getExp());
		// 600 exp is level 3, the threshold RawCardTest sees getNextExp report at level 2.
		assertEquals(3, target.getLevel());
		// Two materials are gone, 5 - 2 = 3, and the deck holds exactly the cards left.
		assertEquals(3, Data.cards.size());
		assertEquals(Data.cards, Data.selectedCards);
		assertTrue(Data.cards.contains(target));
		CardActivity screen = Game.next(step2, CardActivity.class);
		// From level 1 at 250 exp to level 3 at 600 gives +2 and +350.
		assertEquals("+2", Game.text(screen, R.id.addLevel));
		assertEquals("+350", Game.text(screen, R.id.addExp));
		Data.loadData(main);
		assertEquals(3, Data.cards.size());
	}

	@Test
	public void mergeNeedsTwoCardsAndAMaterial() {
		// Clearing indices 1 to 4 leaves one card, too few to merge.
		Data.cards.subList(1, 5).clear();
		Game.click(main, R.id.hecheng);
		assertEquals("卡片数量不足，无法合成", Game.message());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A copy of the last card makes two, enough to open both steps.
		Data.cards.add(new Card(Data.cards.get(0).toString()));
		Game.click(main, R.id.hecheng);
		MergeStep1Activity step1 = Game.next(main, MergeStep1Activity.class);
		Game.click(step1, R.id.confirm);
		MergeStep2Activity step2 = Game.next(step1, MergeStep2Activity.class);
		Game.click(step2, R.id.confirm);
		assertEquals("请选择素材卡片", Game.message());
		assertFalse(step2.isFinishing());
		assertEquals(2, Data.cards.size());
		// The refused merge keeps both cards and the target's exp of 0.
		assertEquals(0, Data.tmpCard.getExp());

		// no card beside the target: step 2 opens, its first slot is empty
		Data.cards.remove(Data.cards.get(0) == Data.tmpCard ? 1 : 0);
		// Step 2 is built directly because the main screen refuses to merge with one card.
		step2 = Robolectric.buildActivity(MergeStep2Activity.class).setup().get();
		Game.click(step2, R.id.card1);
		Game.click(step2, R.id.confirm);
		assertEquals("请选择素材卡片", Game.message());
	}
}
