/*
 * Runs battles, stage bosses and the devil to their end under Robolectric. Each test fills the
 * deck with deck, opens BattleActivity or BossActivity through fight with a stage or boss extra,
 * and lets the looper's clock run with Game.idleFor so the turns happen. It then checks the result
 * dialog, the progress, gems or cards granted, and what was saved or sent to the game server.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.lorbezo.card.Game;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BattleTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	/**
	 * A deck of the player's five cards at the given level.
	 */
	private static void deck(int level) {
		// Every card the player owns goes into the deck; after a new start that is five.
		for (Card card : Data.cards) {
			// Levels are set on the very Card objects that the deck holds.
			card.setLevel(level);
			Data.selectedCards.add(card);
		}
	}

	private static <T extends Activity> T fight(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void aWonBattleRaisesTheStageProgressAndGrantsTheMiddleCard() {
		// At level 90 the deck is expected to win stage 2.
		deck(90);
		Data.stageProgress[2] = 30;
		BattleActivity battle = fight(BattleActivity.class, new Intent().putExtra("stage", 2));
		ImageView middle = (ImageView) battle.findViewById(R.id.card2);
		// The middle card's drawable is named card plus a raw number; that card is the prize.
		String shown = battle.getResources().getResourceEntryName(shadowOf(middle.getDrawable()).getCreatedFromResId());
		Game.idleFor(60000);
		// One won battle adds one percent: 30 becomes 31.
		assertEquals(31, Data.stageProgress[2]);
		int raw = Integer.parseInt(shown.substring("card".length()));
		assertEquals("您获得了卡片\n" + RawCard.CARDS[raw].getName(), Game.message());
		Game.confirm();
		Game.next(battle, CardActivity.class);
		assertEquals(raw, Data.cards.get(5).getRawCard());
		assertTrue(battle.isFinishing());
	}

	/**
	 * Each hit takes the attacker's attack less the defender's defence, never below 0; the player
	 * loses at hp 0, or after 20 rounds when neither side gets through.
	 */
	@Test
	public void damageAndTheTwoWaysToLose() {
		deck(1);
		BattleActivity battle = fight(BattleActivity.class, new Intent().putExtra("stage", 8));
		int[] them = stats(Game.text(battle, R.id.battle_text1));
		int[] us = stats(Game.text(battle, R.id.battle_text2));
		String full = Game.text(battle, R.id.progress_text) + " " + Game.text(battle, R.id.progress_text2);
		String hit = full;
		// Runs the looper in 100 ms steps until either hp text changes, which marks the first hit.
		while (hit.equals(full)) {
			Game.idleFor(100);
			hit = Game.text(battle, R.id.progress_text) + " " + Game.text(battle, R.id.progress_text2);
		}
		// Either side may hit first. For example, with our attack 50, their defence 20 and their
		// hp 300, their text becomes 270/300; with their attack below our defence, the hit takes
		// nothing.
		assertTrue(hit, hit.equals((them[3] - Math.max(us[1] - them[2], 0)) + "/" + them[3] + " " + us[3] + "/" + us[3])
				|| hit.equals(them[3] + "/" + them[3] + " " + Math.max(us[3] - (them[1] - us[2]), 0) + "/" + us[3]));
		Game.idleFor(60000);
		assertEquals("很遗憾，您战败了。", Game.message());
		assertTrue(Game.text(battle, R.id.progress_text2).startsWith("0/"));
		Game.confirm();
		assertTrue(battle.isFinishing());
		// A lost battle leaves the stage's progress at 0.
		assertEquals(0, Data.stageProgress[8]);

		// a defensive devil at level 20 against a defensive five-star card at level 30
		Data.selectedCards.clear();
		// The card string gives the raw number, then level 30.
		Data.selectedCards.add(new Card(card(5, 2) + ",30,0,100"));
		Data.setDevilSuccess(19);
		// The dialog from the lost battle above; a new dialog means this fight has ended.
		Dialog lost = Game.dialog();
		BossActivity boss = fight(BossActivity.class, new Intent().putExtra("boss", card(6, 2)));
		String hp = Game.text(boss, R.id.progress_text) + " " + Game.text(boss, R.id.progress_text2);
		Game.idleFor(10 * 900);
		// After nine seconds of turns the fight has not ended yet.
		assertSame(lost, Game.dialog());
		Game.idleFor(60000);
		assertNotSame(lost, Game.dialog());
		assertEquals("很遗憾，您战败了。", Game.message());
		// both sides still at full hp: only the round limit ends it
		assertEquals(hp, Game.text(boss, R.id.progress_text) + " " + Game.text(boss, R.id.progress_text2));
	}

	private static int card(int star, int cate) {
		int raw = 0;
		// Scans from raw card 0 for the first card of that star and cate; with no such card it
		// runs past the end of CARDS and throws.
		while (RawCard.CARDS[raw].getStar() != star || RawCard.CARDS[raw].getCate() != cate) {
			raw++;
		}
		return raw;
	}

	/**
	 * "等级 l\n攻击 a\n防御 d\n体力 p" as numbers.
	 */
	private static int[] stats(String text) {
		String[] lines = text.split("\n");
		int[] stats = new int[4];
		for (int i = 0; i < 4; i++) {
			// Each line's second space-separated field is the number.
			stats[i] = Integer.parseInt(lines[i].split(" ")[1]);
		}
		return stats;
	}

	@Test
	public void aStageBossGivesGemsByStage() {
		deck(500);
		// At level 500 the deck is expected to beat stage 10's boss.
		BossActivity boss = fight(BossActivity.class, new Intent().putExtra("stage", 10));
		Game.idleFor(60000);
		assertEquals("您获得了20颗宝石", Game.message());
		Game.confirm();
		// The 20 gems of a new player plus the 20 won.
		assertEquals(40, Data.getDiamond());
		assertEquals(1, Data.stageProgress[10]);
		assertTrue(boss.isFinishing());
		// Reading the save back shows the gems were saved.
		Data.loadData(main);
		assertEquals(40, Data.getDiamond());
	}

	@Test
	public void aDevilGivesAThreeStarCardAndSendsTheDevilScore() throws Exception {
		int week = Data.getDevilIndex();
		// The second field of the server's answer is the rank that a score of 0 would take this
		// week.
		String rank = Game.post("/score", "id=probe&index=" + week + "&score=0").split(",")[1];
		deck(90);
		// left with back before either side falls: no more turns
		ActivityController<BossActivity> left = Robolectric.buildActivity(BossActivity.class,
				new Intent().putExtra("stage", 4).putExtra("boss", Data.getDevil())).setup();
		// Leaving with back before either side falls ends the fight: after a minute of looper time
		// no win is counted and no dialog appears.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Game.idleFor(60000);
		assertEquals(0, Data.getDevilSuccess());
		assertNull(Game.dialog());

		BossActivity boss = fight(BossActivity.class, new Intent().putExtra("stage", 4).putExtra("boss", Data.getDevil()));
		Game.idleFor(60000);
		assertEquals(1, Data.getDevilSuccess());
		Game.confirm();
		Game.next(boss, CardActivity.class);
		// The devil's prize is a three-star card, added after the starting five.
		assertEquals(3, RawCard.CARDS[Data.cards.get(5).getRawCard()].getStar());
		assertEquals(1, Data.stageProgress[4]);
		// Waits for the thread that sends the devil score, so the server has it before the rank is
		// asked again.
		Game.settle();
		// The player's new score now ranks above a score of 0, so the probe's rank moves down by
		// one.
		assertEquals(Integer.parseInt(rank) + 1 + "", Game.post("/score", "id=probe&index=" + week + "&score=0").split(",")[1]);
	}
}
