/*
 * Drives the adventure screens as a player would. Each test starts from Game.start, which brings
 * up MainActivity and the game server. It then writes Data's static fields directly (deck, stage
 * progress, devil wins) to set up the case, clicks through MainActivity, the story and stage
 * lists, StageActivity and BossActivity, and checks the dialog text, the intents started and the
 * screen texts.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.lorbezo.card.Game;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdventureTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void adventureLeadsFromAStoryToItsStageOnceADeckIsChosen() {
		// With an empty deck the adventure button only shows a dialog, so no screen is started.
		Game.click(main, R.id.maoxian);
		assertEquals("请先通过卡组编辑\n选择参与战斗的卡片", Game.message());
		assertNull(shadowOf(main).getNextStartedActivity());

		Data.selectedCards.add(Data.cards.get(0));
		// Index 11 is the third stage of the second story: 5 stories of 9 stages give (2 - 1) * 9
		// + (3 - 1) = 11, which the StageActivity extra must match.
		Data.stageProgress[11] = 40;
		Game.click(main, R.id.maoxian);
		Maoxian2Activity stories = Game.next(main, Maoxian2Activity.class);
		Game.click(stories, R.id.story2);
		MaoxianActivity stages = Game.next(stories, MaoxianActivity.class);
		assertEquals("完成度 40%", Game.text(stages, R.id.text3));
		Game.click(stages, R.id.stage3);
		StageActivity stage = Game.next(stages, StageActivity.class);
		assertEquals(11, stage.getIntent().getIntExtra("stage", -1));
		assertEquals("40%", Game.text(stage, R.id.progress_text));
	}

	@Test
	public void aFinishedStageAsksBeforeRestartingFromZero() {
		Data.selectedCards.add(Data.cards.get(0));
		Data.stageProgress[0] = 100;
		// Story 0's first stage is stageProgress[0].
		MaoxianActivity stages = Robolectric.buildActivity(MaoxianActivity.class, new Intent().putExtra("story", 0)).setup().get();
		Game.click(stages, R.id.stage1);
		assertEquals("本关完成度已经达到100%，\n您确定要重新攻略吗？", Game.message());
		assertNull(shadowOf(stages).getNextStartedActivity());
		// The restart happens only on confirm: progress goes back to 0 before StageActivity is
		// started.
		Game.confirm();
		assertEquals(0, Data.stageProgress[0]);
		Game.next(stages, StageActivity.class);
	}

	@Test
	public void goGivesGoldABattleOrTheDevilAndTheStageBossAt99() {
		Data.selectedCards.add(Data.cards.get(0));
		StageActivity stage = Robolectric.buildActivity(StageActivity.class, new Intent().putExtra("stage", 3)).setup().get();
		boolean gold = false, battle = false, devil = false;
		// Up to 300 tries, until each of the three outcomes of go has been seen at least once.
		for (int i = 0; i < 300 && !(gold && battle && devil); i++) {
			// Resetting to 0 before each go keeps the stage below 99, where go always brings the
			// stage boss instead.
			Data.stageProgress[3] = 0;
			int before = Data.getGold();
			Game.click(stage, R.id.go);
			// Two seconds of looper time let the go animation end and its outcome show.
			Game.idleFor(2000);
			Intent next = shadowOf(stage).getNextStartedActivity();
			if (next != null) {
				assertEquals(BattleActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(3, next.getIntExtra("stage", -1));
				battle = true;
			} else if (Game.message().startsWith("魔王")) {
				assertEquals("魔王【" + RawCard.CARDS[Data.getDevil()].getName() + "】出现！", Game.message());
				Game.confirm();
				next = shadowOf(stage).getNextStartedActivity();
				// The devil fight carries the current devil's raw number as the boss extra.
				assertEquals(Data.getDevil(), next.getIntExtra("boss", 0));
				devil = true;
			} else {
				assertEquals("您获得了" + (Data.getGold() - before) + "金币！", Game.message());
				Game.confirm();
				// Reading the save back checks that the gold outcome saved the one percent of
				// progress, not only set it in memory.
				Data.loadData(stage);
				assertEquals(1, Data.stageProgress[3]);
				gold = true;
			}
			// Every outcome's dialog must be closed by the end of its round, so the next click
			// starts clean.
			assertTrue(Game.dialog() == null || !Game.dialog().isShowing());
		}
		assertTrue(gold && battle && devil);

		Data.stageProgress[3] = 99;
		Game.click(stage, R.id.go);
		Game.idleFor(2000);
		assertEquals("区域BOSS【" + RawCard.CARDS[BossActivity.BOSS_CARDS[3]].getName() + "】出现！", Game.message());
		Game.confirm();
		BossActivity boss = Game.next(stage, BossActivity.class);
		assertEquals(3, boss.getIntent().getIntExtra("stage", -1));
		// getIntExtra falls back to 0, so the stage boss's intent carries no devil number, or 0.
		assertEquals(0, boss.getIntent().getIntExtra("boss", 0));
	}

	@Test
	public void afterADevilFightTheStagePausesItsOwnMusic() throws Exception {
		Data.selectedCards.add(Data.cards.get(0));
		ActivityController<StageActivity> stage = Robolectric.buildActivity(StageActivity.class, new Intent().putExtra("stage", 3)).setup();
		// Repeats go until the devil dialog shows; battle rounds are skipped, and gold dialogs are
		// confirmed so they don't stay open.
		while (true) {
			Data.stageProgress[3] = 0;
			Game.click(stage.get(), R.id.go);
			Game.idleFor(2000);
			if (shadowOf(stage.get()).getNextStartedActivity() == null) {
				if (Game.message().startsWith("魔王")) {
					break;
				}
				Game.confirm();
			}
		}
		Game.confirm();
		// The steps below follow the lifecycle order of leaving for a screen and coming back: the
		// stage pauses, the boss screen runs, then the stage resumes before the boss screen is
		// stopped and destroyed.
		stage.pause();
		ActivityController<BossActivity> boss = Robolectric.buildActivity(BossActivity.class,
				shadowOf(stage.get()).getNextStartedActivity()).setup();
		boss.get().onBackPressed();
		boss.pause();
		stage.resume();
		boss.stop().destroy();
		// SoundService keeps the background player in a private static field, so the test reads it
		// by reflection.
		Field field = SoundService.class.getDeclaredField("bgm");
		field.setAccessible(true);
		MediaPlayer bgm = (MediaPlayer) field.get(null);
		assertTrue(bgm.isPlaying());
		stage.pause();
		assertFalse(bgm.isPlaying());
	}

	@Test
	public void theRankButtonShowsTheRankAndTheWinsStillNeeded() throws Exception {
		int week = Data.getDevilIndex();
		for (int i = 0; i < 100; i++) {
			// A hundred other players with 1000 wins each this week push the player to rank 101.
			Game.post("/upload", "id=rival" + i + "&index=" + week + "&score=1000");
		}
		Data.selectedCards.add(Data.cards.get(0));
		StageActivity stage = Robolectric.buildActivity(StageActivity.class, new Intent().putExtra("stage", 0)).setup().get();
		Data.setDevilSuccess(1);
		Game.click(stage, R.id.rank);
		// settle waits for the rank request's thread and then runs the dialog it posted.
		Game.settle();
		assertEquals("魔王讨伐战排名第101位，\n每周前100位将获得魔王本体卡。\n还需要取得1000次胜利，加油吧！", Game.message());

		// 1001 wins beat every rival's 1000, so the player ranks first; with 1 win, 1000 more
		// would reach 1001.
		Data.setDevilSuccess(1001);
		Game.click(stage, R.id.rank);
		Game.settle();
		assertEquals("魔王讨伐战排名第1位，\n每周前100位将获得魔王本体卡。\n再接再厉，不要被超过哦！", Game.message());
	}
}
