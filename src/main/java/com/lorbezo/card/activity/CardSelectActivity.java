/*
 * Lets the player pick up to five cards for battle from the shared card list `Data.cards`, shown
 * five per page. Clicks on the five slot images toggle a card in a local `selectedCards` copy.
 * `renderCards` draws the page and `showSelected` marks chosen slots, while `renderData` fills the
 * detail panel for the last clicked card. The sort dialog reorders `Data.cards` in place and
 * redraws. Confirm copies the choice back to `Data.selectedCards` and saves it.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.dialog.MessageDialog;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CardSelectActivity extends Activity {

	/**
	 * Labels for the sort dialog; each position matches the case of the same number in the
	 * dialog's switch, so the two must be kept in the same order.
	 */
	private static final String[] ORDERS = new String[] { "按稀有度降序", "按稀有度升序", "按等级降序", "按等级升序", "按攻击降序", "按攻击升序", "按防御降序", "按防御升序", "按体力降序", "按体力升序",
			"按名称降序", "按名称升序" };

	/**
	 * One-based page number; the first card on a page is at index `(currentPage - 1) * 5`.
	 */
	private int currentPage = 1;
	private int totalPage;
	private TextView page;
	private ImageView imageView0;
	/**
	 * Thumbnail views for the five slots of the current page, in slot order.
	 */
	private ImageView[] imageViews = new ImageView[5];
	/**
	 * Selection markers, parallel to `imageViews`; marker i belongs to slot i.
	 */
	private ImageView[] selecteds = new ImageView[5];
	/**
	 * Last card clicked; it stays null until a slot is clicked, and `renderData` then falls back
	 * to the first card.
	 */
	private Card selectedCard;
	/**
	 * Working copy of the choice, held as `Card` objects rather than indexes, so marks follow the
	 * cards when a sort reorders `Data.cards`.
	 */
	private List<Card> selectedCards = new ArrayList<Card>();
	/**
	 * Index into `ORDERS` of the sort now applied; `onCreate` applies sort 0, which matches this
	 * start value.
	 */
	private int order = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge);
		// Copies rather than aliases, so toggles stay local until confirm writes them back.
		selectedCards.addAll(Data.selectedCards);

		imageView0 = (ImageView) findViewById(R.id.card0);
		imageViews[0] = (ImageView) findViewById(R.id.card1);
		imageViews[1] = (ImageView) findViewById(R.id.card2);
		imageViews[2] = (ImageView) findViewById(R.id.card3);
		imageViews[3] = (ImageView) findViewById(R.id.card4);
		imageViews[4] = (ImageView) findViewById(R.id.card5);
		selecteds[0] = (ImageView) findViewById(R.id.selected1);
		selecteds[1] = (ImageView) findViewById(R.id.selected2);
		selecteds[2] = (ImageView) findViewById(R.id.selected3);
		selecteds[3] = (ImageView) findViewById(R.id.selected4);
		selecteds[4] = (ImageView) findViewById(R.id.selected5);
		page = (TextView) findViewById(R.id.page);
		// Rounds up to whole pages: 12 cards gives (12 + 4) / 5 = 3 pages.
		totalPage = (Data.cards.size() + 4) / 5;

		((TextView) findViewById(R.id.tip)).setText("请选择参加\n战斗的卡片");

		findViewById(R.id.order).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				AlertDialog.Builder builder = new AlertDialog.Builder(CardSelectActivity.this);
				// Passing `order` preselects the sort in use; `pos` is the index of the tapped
				// label.
				builder.setSingleChoiceItems(ORDERS, order, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						SoundService.playClick();
						dialog.dismiss();
						order = pos;
						switch (pos) {
						case 0:
							sortByStarDesc();
							break;
						case 1:
							sortByStarAsc();
							break;
						case 2:
							sortByLevelDesc();
							break;
						case 3:
							sortByLevelAsc();
							break;
						case 4:
							sortByAttackDesc();
							break;
						case 5:
							sortByAttackAsc();
							break;
						case 6:
							sortByDefendDesc();
							break;
						case 7:
							sortByDefendAsc();
							break;
						case 8:
							sortByPowerDesc();
							break;
						case 9:
							sortByPowerAsc();
							break;
						case 10:
							sortByNameDesc();
							break;
						case 11:
							sortByNameAsc();
							break;
						}
						// The sort moved cards between pages, so the current page number is kept
						// and its slots are redrawn.
						renderCards();

					}
				}).show();

			}
		});

		findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// An empty choice is refused with a message and the screen stays open.
				if (selectedCards.isEmpty()) {
					new MessageDialog(CardSelectActivity.this, "请至少选择一张卡片", null).show();
				} else {
					// Clearing first replaces the old choice instead of adding to it.
					Data.selectedCards.clear();
					Data.selectedCards.addAll(selectedCards);
					Data.saveData(CardSelectActivity.this);
					finish();
				}
			}
		});

		findViewById(R.id.prev).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// Stops at the first page; nothing is redrawn when already there.
				if (currentPage > 1) {
					currentPage--;
					renderCards();
				}

			}
		});

		findViewById(R.id.next).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// Stops at the last page.
				if (currentPage < totalPage) {
					currentPage++;
					renderCards();
				}

			}
		});

		findViewById(R.id.card1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// Slot 0 of the page, for example page 3 gives index 10.
				int index = (currentPage - 1) * 5;
				selectedCard = Data.cards.get(index);
				changeSelect();

			}
		});

		findViewById(R.id.card2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				int index = (currentPage - 1) * 5 + 1;
				// On the last page some slots are empty, and a click there is ignored; for
				// example, with 12 cards, slot 2 on page 3 is index 12, which is out of range.
				if (index < Data.cards.size()) {
					selectedCard = Data.cards.get(index);
					changeSelect();
				}

			}
		});

		findViewById(R.id.card3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				int index = (currentPage - 1) * 5 + 2;
				if (index < Data.cards.size()) {
					selectedCard = Data.cards.get(index);
					changeSelect();
				}

			}
		});

		findViewById(R.id.card4).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				int index = (currentPage - 1) * 5 + 3;
				if (index < Data.cards.size()) {
					selectedCard = Data.cards.get(index);
					changeSelect();
				}

			}
		});

		findViewById(R.id.card5).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				int index = (currentPage - 1) * 5 + 4;
				if (index < Data.cards.size()) {
					selectedCard = Data.cards.get(index);
					changeSelect();
				}

			}
		});

		// Applies the default sort before the first draw, so the order shown matches `order` = 0.
		sortByStarDesc();
		renderCards();
		renderData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SoundService.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		SoundService.onPause();
	}

	private void renderCards() {
		page.setText(currentPage + "/" + totalPage);
		for (int i = 0; i <= 4; i++) {
			int index = (currentPage - 1) * 5 + i;

			// Slots past the end of the list are cleared, so they show no stale image from the
			// previous page.
			if (Data.cards.size() <= index) {
				imageViews[i].setImageDrawable(null);
			} else {
				int rawCard = Data.cards.get(index).getRawCard();
				// Looks up the drawable by name: raw card 17 resolves to the resource named
				// "card17".
				int resId = getResources().getIdentifier("card" + rawCard, "drawable", getPackageName());
				imageViews[i].setImageResource(resId);
			}
		}
		// Markers are refreshed after every redraw, because the same slot now holds a different
		// card.
		showSelected();
	}

	// Toggles the clicked card; at most five cards can be chosen.
	private void changeSelect() {
		if (selectedCard != null) {
			// `contains` and `remove` go through `Card.equals`, so a second click on a chosen card
			// unchoses it.
			if (selectedCards.contains(selectedCard)) {
				selectedCards.remove(selectedCard);
			} else {
				// With five already chosen, clicking another card changes nothing in the choice,
				// but the detail panel still shows that card.
				if (selectedCards.size() < 5) {
					selectedCards.add(selectedCard);
				}
			}
			// Redraws only the markers and the detail panel; the thumbnails are unchanged.
			showSelected();
			renderData();
		}
	}

	private void showSelected() {
		int i;
		// All markers are hidden first, so marks from the previous page or a removed card
		// disappear.
		for (i = 0; i < 5; i++) {
			selecteds[i].setVisibility(View.GONE);
		}

		int start = (currentPage - 1) * 5;
		// Clipped to the list end: 12 cards on page 3 checks only indexes 10 and 11.
		int end = Math.min(Data.cards.size(), start + 5);
		for (i = start; i < end; i++) {
			Card card = Data.cards.get(i);
			if (selectedCards.contains(card)) {
				// `i - start` turns the list index back into the slot position.
				selecteds[i - start].setVisibility(View.VISIBLE);
			}
		}
	}

	private void renderData() {
		Card card;
		if (selectedCard == null) {
			card = Data.cards.get(0);
		} else {
			card = selectedCard;
		}
		// Rarity and name come from the card's entry in `RawCard.CARDS`; level, experience and
		// stats come from the `Card` itself.
		RawCard rawCard = RawCard.CARDS[card.getRawCard()];
		int resId = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
		imageView0.setImageResource(resId);
		// Star views 2 to 6 show when the rarity reaches their number: rarity 4 shows star2 to
		// star4 and hides star5 and star6.
		findViewById(R.id.star2).setVisibility(rawCard.getStar() >= 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star3).setVisibility(rawCard.getStar() >= 3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star4).setVisibility(rawCard.getStar() >= 4 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star5).setVisibility(rawCard.getStar() >= 5 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star6).setVisibility(rawCard.getStar() >= 6 ? View.VISIBLE : View.GONE);

		TextView tv = (TextView) findViewById(R.id.name);
		tv.setText(rawCard.getName());

		tv = (TextView) findViewById(R.id.level);
		tv.setText("等级　　" + card.getLevel() + "/" + rawCard.getMaxLevel());

		tv = (TextView) findViewById(R.id.exp);
		tv.setText("经验值　" + card.getExp() + "/" + card.getNextExp());

		tv = (TextView) findViewById(R.id.attack);
		tv.setText("攻击　　" + card.getAttack());

		tv = (TextView) findViewById(R.id.defend);
		tv.setText("防御　　" + card.getDefend());

		tv = (TextView) findViewById(R.id.power);
		tv.setText("体力　　" + card.getPower());
	}

	private void sortByStarDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				// Subtracting c1's score from c2's puts higher scores first.
				return getScore(c2) - getScore(c1);
			}

			// star decides first, level breaks ties
			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				// Star 3 at level 45 scores 345 and ranks above star 2 at level 99, which scores
				// 299; level only breaks ties while it stays below 100.
				return rc.getStar() * 100 + c.getLevel();
			}
		});
	}

	private void sortByStarAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				// Same score as the descending sort, with the operands swapped to put lower scores
				// first.
				return getScore(c1) - getScore(c2);
			}

			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				return rc.getStar() * 100 + c.getLevel();
			}
		});
	}

	private void sortByLevelDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return getScore(c2) - getScore(c1);
			}

			// level decides first, star breaks ties
			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				// The weights are the reverse of the star sort: level 10 at star 5 scores 1005 and
				// ranks above level 9 at star 6, which scores 906.
				return rc.getStar() + c.getLevel() * 100;
			}
		});
	}

	private void sortByLevelAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return getScore(c1) - getScore(c2);
			}

			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				return rc.getStar() + c.getLevel() * 100;
			}
		});
	}

	private void sortByAttackDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				// A positive result puts c2 before c1, so higher attack comes first; the defend
				// and power sorts follow the same pattern.
				return c2.getAttack() - c1.getAttack();
			}
		});
	}

	private void sortByAttackAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return c1.getAttack() - c2.getAttack();
			}
		});
	}

	private void sortByDefendDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return c2.getDefend() - c1.getDefend();
			}
		});
	}

	private void sortByDefendAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return c1.getDefend() - c2.getDefend();
			}
		});
	}

	private void sortByPowerDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return c2.getPower() - c1.getPower();
			}
		});
	}

	private void sortByPowerAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				return c1.getPower() - c2.getPower();
			}
		});
	}

	private void sortByNameDesc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				// Comparing c2's name with c1's gives descending order.
				String name2 = RawCard.CARDS[c2.getRawCard()].getName();
				String name1 = RawCard.CARDS[c1.getRawCard()].getName();
				return name2.compareTo(name1);
			}
		});
	}

	private void sortByNameAsc() {
		Collections.sort(Data.cards, new Comparator<Card>() {

			@Override
			public int compare(Card c1, Card c2) {
				String name2 = RawCard.CARDS[c2.getRawCard()].getName();
				String name1 = RawCard.CARDS[c1.getRawCard()].getName();
				// `String.compareTo` orders names by UTF-16 code units, not by a locale's
				// collation rules.
				return name1.compareTo(name2);
			}
		});
	}
}
