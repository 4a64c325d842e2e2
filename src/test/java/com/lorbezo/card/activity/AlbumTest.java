/*
 * Checks the album and the single-card screen. The album pages through every raw card, 14 slots a
 * page, and opens CardActivity only for a collected card. Given a card extra, CardActivity adds
 * that card to the player's cards and to the collection, and the save read back by Data.loadData
 * keeps both.
 */
package com.lorbezo.card.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	private MainActivity main;

	@Before
	public void start() {
		main = Game.start();
	}

	@Test
	public void theAlbumCountsPagesAndBrowsesOnlyCollectedCards() {
		Game.click(main, R.id.album_img);
		AlbumActivity album = Game.next(main, AlbumActivity.class);
		// 503 cards at 14 a page take 36 pages: 35 full pages hold 490.
		assertEquals("收集数：5/503", Game.text(album, R.id.collected));
		assertEquals("1/36", Game.text(album, R.id.page));
		// On the first page prev leaves the page unchanged.
		Game.click(album, R.id.prev);
		assertEquals("1/36", Game.text(album, R.id.page));

		int collected = Data.cards.get(0).getRawCard();
		int other = collected + 1;
		// Both numbers are below 14, so both cards sit on the first page, in the slots named card
		// plus their raw number.
		assertTrue(collected < 14 && !Data.collected.contains(other));
		album.findViewById(album.getResources().getIdentifier("card" + other, "id", album.getPackageName())).performClick();
		assertNull(shadowOf(album).getNextStartedActivity());
		album.findViewById(album.getResources().getIdentifier("card" + collected, "id", album.getPackageName())).performClick();
		CardActivity browse = Game.next(album, CardActivity.class);
		assertEquals(RawCard.CARDS[collected].getName(), Game.text(browse, R.id.name));
		// Browsing a card already owned adds no card and collects nothing new: both counts stay at
		// the five a new player starts with.
		assertEquals(5, Data.cards.size());
		assertEquals(5, Data.collected.size());

		// 35 clicks reach page 36; the extra click after them checks that next stops there.
		for (int page = 1; page < 36; page++) {
			Game.click(album, R.id.next);
		}
		Game.click(album, R.id.next);
		assertEquals("36/36", Game.text(album, R.id.page));
		// the last page holds cards 490..502: thirteen slots
		assertEquals(View.VISIBLE, album.findViewById(R.id.card12).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.card13).getVisibility());
	}

	@Test
	public void theCardScreenRevealsANewCardAndKeepsIt() {
		// The first four-star card of story 1.
		int raw = RawCard.CARDS_4[1].get(0);
		CardActivity screen = Robolectric.buildActivity(CardActivity.class, new Intent().putExtra("card", raw)).setup().get();
		assertEquals(RawCard.CARDS[raw].getName(), Game.text(screen, R.id.name));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.star4).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.star5).getVisibility());
		// The screen has already added the card as the sixth, after the starting five.
		Card card = Data.cards.get(5);
		assertEquals("攻击　　" + card.getAttack(), Game.text(screen, R.id.attack));
		Game.click(screen, R.id.box);
		assertTrue(screen.isFinishing());

		// Reading the save back shows the new card was saved at level 1 and counted as collected.
		Data.loadData(main);
		assertEquals(raw, Data.cards.get(5).getRawCard());
		assertEquals(1, Data.cards.get(5).getLevel());
		assertTrue(Data.collected.contains(raw));
	}
}
