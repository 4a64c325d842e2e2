/*
 * Checks the main screen's login, summons, dialogs, music switch and feedback through Robolectric,
 * with Game helpers clicking views, reading the latest message and confirming dialogs. The
 * assertions expect a new player with 3000 gold, 20 gems and five cards, so a summoned or won card
 * is the sixth entry of Data.cards.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorbezo.card.Game;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void loginGivesANewPlayerAnIdWhichLaterLoginsKeep() {
		String id = Data.id;
		assertFalse(id.isEmpty());
		assertEquals("金币:3000　宝石:20　卡片:5　攻击:0　防御:0　体力:0", Game.text(main, R.id.bottom));
		// A second login must keep the id given by the first.
		Game.start();
		assertEquals(id, Data.id);
	}

	@Test
	public void loginSettlesPastDevilWeeksAndShowsAWonDevilCard() throws Exception {
		int week = Data.getDevilIndex();
		// A score of 3 is uploaded for last week while devilReward is left two weeks back, so one
		// past week is unsettled.
		Game.post("/upload", "id=" + Data.id + "&index=" + (week - 1) + "&score=3");
		Data.devilReward = week - 2;
		Data.saveData(main);

		// Each login settles one week: this one moves devilReward from week - 2 to week - 1
		// without a dialog, and the next settles week - 1, whose score wins that week's devil
		// card.
		main = Game.start();
		assertEquals(week - 1, Data.devilReward);
		assertNull(Game.dialog());

		main = Game.start();
		int devil = Data.getDevil(week - 1);
		assertEquals("您获得了卡片\n" + RawCard.CARDS[devil].getName(), Game.message());
		Game.confirm();
		Game.next(main, CardActivity.class);
		assertEquals(week, Data.devilReward);
		assertEquals(devil, Data.cards.get(5).getRawCard());
	}

	@Test
	public void normalSummonSpends1000GoldOnAOneToThreeStarCard() {
		Game.click(main, R.id.putong);
		// 3000 gold minus the 1000 price leaves 2000.
		assertEquals(2000, Data.getGold());
		CardActivity screen = Game.next(main, CardActivity.class);
		RawCard card = RawCard.CARDS[Data.cards.get(5).getRawCard()];
		assertTrue(card.getStar() <= 3);
		assertEquals(card.getName(), Game.text(screen, R.id.name));
	}

	@Test
	public void tooLittleGoldSummonsNothing() {
		// 999 is one short of the 1000 price; gold stays and no activity starts.
		Data.setGold(999);
		Game.click(main, R.id.putong);
		assertEquals("金币不足1000，无法召唤", Game.message());
		assertEquals(999, Data.getGold());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void specialSummonSpends10GemsOnAFourOrFiveStarCard() {
		Game.click(main, R.id.teshu);
		// 20 gems minus 10 leaves 10.
		assertEquals(10, Data.getDiamond());
		Game.next(main, CardActivity.class);
		assertTrue(RawCard.CARDS[Data.cards.get(5).getRawCard()].getStar() >= 4);
	}

	@Test
	public void tooFewGemsOfferAPurchaseWhichAnswersUnpaid() {
		Data.setDiamond(5);
		Game.click(main, R.id.teshu);
		assertEquals("宝石小于10，\n请点击确定免费获取宝石。", Game.message());
		Game.confirm();
		// Item 1 of the list shown after confirming leads to the payment stub, which always
		// answers unpaid with this toast, so the gems stay at 5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(5, Data.getDiamond());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void closingADialogOtherThanByConfirmRunsNothing() {
		Data.setDiamond(5);
		Game.click(main, R.id.teshu);
		Game.dialog().findViewById(R.id.cancel).performClick();
		assertFalse(Game.dialog().isShowing());
		Game.click(main, R.id.teshu);
		Game.dialog().cancel();
		assertFalse(Game.dialog().isShowing());
		// No follow-up list was ever shown, so neither the cancel view nor cancel() ran what
		// confirm runs.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void musicSwitchTurnsTheMusicOffAndOnAndIsRemembered() {
		ImageView music = (ImageView) main.findViewById(R.id.music_img);
		music.performClick();
		assertFalse(Data.playMusic);
		// The music2 drawable marks music off; the restart below must keep it off.
		assertEquals(R.drawable.music2, shadowOf(music.getBackground()).getCreatedFromResId());
		main = Game.start();
		assertFalse(Data.playMusic);
		// The text label toggles music as the image does.
		Game.click(main, R.id.music_text);
		assertTrue(Data.playMusic);
		assertEquals(R.drawable.music, shadowOf(main.findViewById(R.id.music_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void feedbackHandsThePlayerIdAlongAsARemark() throws Exception {
		Game.click(main, R.id.feedback_img);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("太难了");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.settle();
		// The feedback stub appends each sent text with the current remark map to a JSON array;
		// entry 0 is this text when the array started empty.
		JSONObject sent = new JSONArray(main.getSharedPreferences("umeng_fb", 0).getString("feedback", "[]")).getJSONObject(0);
		assertEquals("太难了", sent.getString("content"));
		assertEquals(Data.id, sent.getJSONObject("remark").getString("id"));
	}
}
