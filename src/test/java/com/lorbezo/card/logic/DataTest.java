/*
 * Checks Data's persistence and its derived values. A save followed by a new login must bring back
 * each field, and a cleared "data" preferences file must fall back to a backup. The deck's level
 * and stats must be the sums over selected cards, and devil wins must reset once the stored week
 * is old.
 */
package com.lorbezo.card.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.lorbezo.card.Game;
import com.lorbezo.card.activity.MainActivity;
import com.lorbezo.card.ljmx.R;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void everythingThePlayerOwnsAndHasDoneSurvivesARestart() {
		String id = Data.id;
		Data.setGold(4321);
		Data.setDiamond(77);
		Data.cards.get(2).setExp(700);
		// A sixth card: a three-star raw card at level 5 with 104 as its fourth field.
		Data.cards.add(new Card(RawCard.CARDS_3[1].get(0) + ",5,0,104"));
		// With this one raw index collected holds six, so a new player starts with five.
		Data.collected.add(RawCard.CARDS_3[1].get(0));
		Data.selectedCards.add(Data.cards.get(5));
		Data.selectedCards.add(Data.cards.get(2));
		Data.stageProgress[44] = 98;
		Data.playMusic = false;
		Data.setDevilSuccess(4);
		// Card strings are taken before the save to compare field by field after the reload.
		String[] cards = new String[6];
		for (int i = 0; i < 6; i++) {
			cards[i] = Data.cards.get(i).toString();
		}
		Data.saveData(main);

		Game.start();
		assertEquals(id, Data.id);
		assertEquals(4321, Data.getGold());
		assertEquals(77, Data.getDiamond());
		for (int i = 0; i < 6; i++) {
			assertEquals(cards[i], Data.cards.get(i).toString());
		}
		assertEquals(3, Data.cards.get(2).getLevel());
		// Selected cards come back as the very objects in Data.cards and in saved order, 5 before
		// 2.
		assertSame(Data.cards.get(5), Data.selectedCards.get(0));
		assertSame(Data.cards.get(2), Data.selectedCards.get(1));
		assertEquals(6, Data.collected.size());
		assertEquals(98, Data.stageProgress[44]);
		assertFalse(Data.playMusic);
		assertEquals(4, Data.getDevilSuccess());
		// After login devilReward is the current week index.
		assertEquals(Data.getDevilIndex(), Data.devilReward);
	}

	@Test
	public void aLostSaveComesBackFromTheBackup() {
		Data.setGold(1234);
		Data.saveData(main);
		Game.start();
		// The main preferences are wiped and gold zeroed in memory, so 1234 after the restart can
		// only come from the backup.
		main.getSharedPreferences("data", 0).edit().clear().commit();
		Data.setGold(0);
		Game.start();
		assertEquals(1234, Data.getGold());
		assertEquals(5, Data.cards.size());
	}

	@Test
	public void theDeckSumsAreThePlayersStats() {
		Card strong = new Card(RawCard.CARDS_5[0].get(0) + ",40,0,105");
		Data.cards.add(strong);
		Data.selectedCards.add(strong);
		Data.selectedCards.add(Data.cards.get(0));
		int attack = strong.getAttack() + Data.cards.get(0).getAttack();
		int defend = strong.getDefend() + Data.cards.get(0).getDefend();
		int power = strong.getPower() + Data.cards.get(0).getPower();
		// 40 from the strong card plus 1 from the new player's first card.
		assertEquals(41, Data.getLevel());
		assertEquals(attack, Data.getAttack());
		assertEquals(defend, Data.getDefend());
		assertEquals(power, Data.getPower());
		Data.saveData(main);
		main = Game.start();
		// The bottom bar shows six cards and the deck sums.
		assertEquals(String.format("金币:3000　宝石:20　卡片:6　攻击:%d　防御:%d　体力:%d", attack, defend, power), Game.text(main, R.id.bottom));
	}

	/**
	 * Devil wins count for the current week only; each week has its own six-star devil.
	 */
	@Test
	public void devilWinsCountForTheirWeekAndTheDevilsTakeTurns() {
		int week = Data.getDevilIndex();
		Data.setDevilSuccess(3);
		Data.saveData(main);
		Data.loadData(main);
		assertEquals(3, Data.getDevilSuccess());
		// Storing last week's index as devilWeek makes the saved wins belong to an old week, so
		// loading drops them to 0.
		main.getSharedPreferences("data", 0).edit().putString("devilWeek", String.valueOf(week - 1)).commit();
		Data.loadData(main);
		assertEquals(0, Data.getDevilSuccess());

		// Without an argument getDevil gives the current week's devil.
		assertEquals(Data.getDevil(week), Data.getDevil());
		HashSet<Integer> devils = new HashSet<Integer>();
		// Thirteen weeks in a row must give thirteen different six-star devils.
		for (int i = week; i < week + 13; i++) {
			assertEquals(6, RawCard.CARDS[Data.getDevil(i)].getStar());
			devils.add(Data.getDevil(i));
		}
		assertEquals(13, devils.size());
		assertNotEquals(0, Data.getDevil(week));
	}
}
