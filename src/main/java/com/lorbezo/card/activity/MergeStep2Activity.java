/*
 * Lets the player choose material cards from every card in Data.cards except Data.tmpCard, paging
 * through them five at a time, and then adds their experience to Data.tmpCard. onCreate copies the
 * eligible cards into a local list and wires up the sort dialog, the paging buttons, the five slot
 * taps and the confirm button. It then sorts by rarity ascending and draws the screen. Tapping a
 * slot sets selectedCard and toggles it through changeSelect, which refreshes the selection
 * markers and the detail panel. Sorting and paging redraw through renderCards, and confirming
 * consumes the selection and opens CardActivity.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class MergeStep2Activity extends Activity {

	/**
	 * Labels for the sort dialog; the position of each entry is the case number handled in the
	 * dialog's switch, so both must stay in the same order.
	 */
	private static final String[] ORDERS = { "按稀有度降序", "按稀有度升序", "按等级降序",
			"按等级升序", "按攻击降序", "按攻击升序", "按防御降序", "按防御升序", "按体力降序", "按体力升序",
			"按名称降序", "按名称升序" };

	/**
	 * One-based page number; slot i on page p shows cards.get((p - 1) * 5 + i).
	 */
	private int currentPage = 1;
	private int totalPage;

	private TextView page;
	private ImageView mainImage;
	/**
	 * One image per page slot, with a matching selection marker in selecteds at the same index.
	 */
	private ImageView[] imageViews = new ImageView[5];
	private ImageView[] selecteds = new ImageView[5];

	/**
	 * Last card tapped, kept even after it is deselected, so the detail panel keeps showing it.
	 */
	private Card selectedCard;
	private List<Card> selectedCards = new ArrayList<Card>();

	/**
	 * Index into ORDERS that the dialog shows as checked; it starts at 1 to match the
	 * sortByStarAsc call at the end of onCreate.
	 */
	private int order = 1;
	private List<Card> cards = new ArrayList<Card>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merge);

		// The card being fed is left out of the local list, so it can never be picked as its own
		// material.
		for (Card c : Data.cards) {
			if (c != Data.tmpCard) {
				cards.add(c);
			}
		}
		
		mainImage = (ImageView) this.findViewById(R.id.card0);
		imageViews[0] = (ImageView) this.findViewById(R.id.card1);
		imageViews[1] = (ImageView) this.findViewById(R.id.card2);
		imageViews[2] = (ImageView) this.findViewById(R.id.card3);
		imageViews[3] = (ImageView) this.findViewById(R.id.card4);
		imageViews[4] = (ImageView) this.findViewById(R.id.card5);
		selecteds[0] = (ImageView) this.findViewById(R.id.selected1);
		selecteds[1] = (ImageView) this.findViewById(R.id.selected2);
		selecteds[2] = (ImageView) this.findViewById(R.id.selected3);
		selecteds[3] = (ImageView) this.findViewById(R.id.selected4);
		selecteds[4] = (ImageView) this.findViewById(R.id.selected5);
		page = (TextView) this.findViewById(R.id.page);
		// Ceiling division by the page size, e.g. 11 cards give (11 + 4) / 5 = 3 pages.
		totalPage = (cards.size() + 4) / 5;
		((TextView) this.findViewById(R.id.tip)).setText("请选择作为\n素材的卡片");

		this.findViewById(R.id.order).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				new AlertDialog.Builder(MergeStep2Activity.this)
				.setSingleChoiceItems(ORDERS, order,
				new DialogInterface.OnClickListener(){
	
					@Override
					public void onClick(
							DialogInterface dialog, int pos) {
						SoundService.playClick();
						dialog.dismiss();
						// The choice is stored before sorting so the dialog opens on it next time;
						// currentPage is not reset, so the same page number is shown in the new
						// order.
						order = pos;
						switch (pos){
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
						renderCards();
					}})
				.show();
			}});
		this.findViewById(R.id.confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						// An empty selection only shows a message and leaves all data untouched.
						if (selectedCards.isEmpty()) {
							new MessageDialog(MergeStep2Activity.this, "请选择素材卡片",
									null).show();
						} else {
							// Each material card is worth its own experience plus 100 per rarity
							// star, and half the total, rounded down, is added; e.g. one card with
							// 30 exp and 2 stars plus one with 0 exp and 1 star give (230 + 100) /
							// 2 = 165.
							int exp = 0;
							for (Card card : selectedCards) {
								exp += card.getExp()
										+ RawCard.CARDS[card.getRawCard()]
												.getStar() * 100;
							}
							// The level and experience are read before setExp so that the extras
							// sent to CardActivity are the differences caused by this merge.
							int oldLevel = Data.tmpCard.getLevel();
							int oldExp = Data.tmpCard.getExp();
							Data.tmpCard.setExp(Data.tmpCard.getExp() + exp / 2);
							// The consumed cards are also removed from Data.selectedCards so that
							// no other list still holds them.
							Data.cards.removeAll(selectedCards);
							Data.selectedCards.removeAll(selectedCards);
							Intent i = new Intent();
							i.setClass(MergeStep2Activity.this,
									CardActivity.class);
							i.putExtra("addLevel", Data.tmpCard.getLevel() - oldLevel);
							i.putExtra("addExp", Data.tmpCard.getExp() - oldExp);
							MergeStep2Activity.this.startActivity(i);
							MergeStep2Activity.this.finish();
						}
					}
				});
		this.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				if (currentPage > 1) {
					currentPage--;
					renderCards();
				}
			}
		});
		this.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				if (currentPage < totalPage) {
					currentPage++;
					renderCards();
				}
			}
		});
		this.findViewById(R.id.card1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						// The first slot maps to the first card of the current page; the bounds
						// check ignores taps on empty slots of a partial last page, and the other
						// four slots differ only by their offset.
						int index = (currentPage - 1) * 5;
						if (index < cards.size()) {
							selectedCard = cards.get(index);
							changeSelect();
						}
					}
				});
		this.findViewById(R.id.card2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						int index = (currentPage - 1) * 5 + 1;
						if (index < cards.size()) {
							selectedCard = cards.get(index);
							changeSelect();
						}
					}
				});
		this.findViewById(R.id.card3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						int index = (currentPage - 1) * 5 + 2;
						if (index < cards.size()) {
							selectedCard = cards.get(index);
							changeSelect();
						}
					}
				});
		this.findViewById(R.id.card4).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						int index = (currentPage - 1) * 5 + 3;
						if (index < cards.size()) {
							selectedCard = cards.get(index);
							changeSelect();
						}
					}
				});
		this.findViewById(R.id.card5).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundService.playClick();
						int index = (currentPage - 1) * 5 + 4;
						if (index < cards.size()) {
							selectedCard = cards.get(index);
							changeSelect();
						}
					}
				});
		
		// The initial order matches the default order value, and renderData runs last, so the
		// panel shows the first card of the sorted list.
		sortByStarAsc();
		renderCards();
		renderData();
	}

	@Override
	protected void onResume() {
		// Analytics sessions and the sound service are resumed here and paused in onPause, so each
		// pair follows the activity's foreground state.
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

	/**
	 * Redraws the page label and the five slot images for currentPage, then the selection markers,
	 * because those depend on which cards now sit in the slots.
	 */
	private void renderCards() {
		page.setText(currentPage + "/" + totalPage);
		for (int i = 0; i <= 4; i++) {
			int index = (currentPage - 1) * 5 + i;
			// Slots past the end of the list are cleared so that images left over from an earlier
			// page or sort order do not stay visible.
			if (cards.size() <= index) {
				imageViews[i].setImageDrawable(null);
			} else {
				Card card = cards.get(index);
				int rawCard = card.getRawCard();
				// The drawable is looked up by the name "card" followed by the raw card index;
				// getIdentifier returns 0 when no such resource exists.
				int resId = getResources().getIdentifier(
						"card" + rawCard,
						"drawable",
						getPackageName());
				imageViews[i].setImageResource(resId);
			}
		}
		showSelected();
	}
	
	/**
	 * Toggles selectedCard in or out of the selection, then refreshes the markers and the detail
	 * panel without redrawing the slot images.
	 */
	private void changeSelect(){
		if (selectedCard != null) {
			if (selectedCards.contains(selectedCard)) {
				selectedCards.remove(selectedCard);
			} else {
				selectedCards.add(selectedCard);
			}
			showSelected();
			renderData();
		}
	}
	/**
	 * All markers are hidden first, then shown again only for selected cards on the current page,
	 * so markers from the previous page never carry over.
	 */
	private void showSelected() {
		for (int i = 0; i < 5; i++) {
			selecteds[i].setVisibility(View.GONE);
		}
		int start = (currentPage - 1) * 5;
		// Clamped to the list size so that a partial last page does not read past the end, e.g. 11
		// cards on page 3 give indices 10 to 10.
		int end = Math.min(cards.size(), start + 5);
		for (int i = start; i < end; i++) {
			Card card = cards.get(i);
			if (selectedCards.contains(card)) {
				selecteds[i - start].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the last clicked card in the detail panel, or the first card in the current order if
	 * none has been clicked yet; with no material card at all, the panel is left as laid out.
	 */
	private void renderData() {
		Card card = selectedCard;
		if (selectedCard == null) {
			if (cards.isEmpty()) {
				return;
			}
			card = cards.get(0);
		}
		// Star icons 2 to 6 are shown cumulatively, so a 4-star card shows star2 to star4 and
		// hides star5 and star6.
		RawCard rawCard = RawCard.CARDS[card.getRawCard()];
		int resId = getResources().getIdentifier(
				"card" + card.getRawCard(),
				"drawable",
				getPackageName());
		mainImage.setImageResource(resId);
		this.findViewById(R.id.star2).setVisibility(
				rawCard.getStar() >= 2 ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.star3).setVisibility(
				rawCard.getStar() >= 3 ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.star4).setVisibility(
				rawCard.getStar() >= 4 ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.star5).setVisibility(
				rawCard.getStar() >= 5 ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.star6).setVisibility(
				rawCard.getStar() >= 6 ? View.VISIBLE : View.GONE);
		TextView name = (TextView) this.findViewById(R.id.name);
		name.setText(rawCard.getName());
		TextView level = (TextView) this.findViewById(R.id.level);
		level.setText("等级　　" + card.getLevel() + "/"
				+ rawCard.getMaxLevel());
		TextView exp = (TextView) this.findViewById(R.id.exp);
		exp.setText("经验值　" + card.getExp() + "/" + card.getNextExp());
		TextView attack = (TextView) this.findViewById(R.id.attack);
		attack.setText("攻击　　" + card.getAttack());
		TextView defend = (TextView) this.findViewById(R.id.defend);
		defend.setText("防御　　" + card.getDefend());
		TextView power = (TextView) this.findViewById(R.id.power);
		power.setText("体力　　" + card.getPower());
	}

	/**
	 * Rarity outranks level because the star count is scaled by 100; e.g. 3 stars at level 20
	 * score 320 and sort ahead of 2 stars at level 99, which score 299.
	 */
	private void sortByStarDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return getScore(c2) - getScore(c1);
			}

			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				return rc.getStar() * 100 + c.getLevel();
			}
		});
	}
	/**
	 * Uses the same score as sortByStarDesc but with the operands swapped; Collections.sort is
	 * stable, so cards with equal scores keep their previous relative order.
	 */
	private void sortByStarAsc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return getScore(c1) - getScore(c2);
			}

			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				return rc.getStar() * 100 + c.getLevel();
			}
		});
	}

	/**
	 * The weights are reversed from the rarity sort: level times 100 plus stars, so rarity only
	 * breaks ties between cards of equal level.
	 */
	private void sortByLevelDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return getScore(c2) - getScore(c1);
			}

			public int getScore(Card c) {
				RawCard rc = RawCard.CARDS[c.getRawCard()];
				return rc.getStar() + c.getLevel() * 100;
			}
		});
	}
	private void sortByLevelAsc() {
		Collections.sort(cards, new Comparator<Card>() {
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

	/**
	 * The attack, defense and power sorts compare one stat directly, so cards with equal values
	 * keep their prior relative order.
	 */
	private void sortByAttackDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c2.getAttack() - c1.getAttack();
			}
		});
	}
	private void sortByAttackAsc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c1.getAttack() - c2.getAttack();
			}
		});
	}

	private void sortByDefendDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c2.getDefend() - c1.getDefend();
			}
		});
	}
	private void sortByDefendAsc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c1.getDefend() - c2.getDefend();
			}
		});
	}

	private void sortByPowerDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c2.getPower() - c1.getPower();
			}
		});
	}
	private void sortByPowerAsc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				return c1.getPower() - c2.getPower();
			}
		});
	}

	/**
	 * Names are compared with String.compareTo, which orders by UTF-16 code units rather than by
	 * any locale's collation.
	 */
	private void sortByNameDesc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				String name2 = RawCard.CARDS[c2.getRawCard()].getName();
				String name1 = RawCard.CARDS[c1.getRawCard()].getName();
				return name2.compareTo(name1);
			}
		});
	}
	private void sortByNameAsc() {
		Collections.sort(cards, new Comparator<Card>() {
			@Override
			public int compare(Card c1, Card c2) {
				String name2 = RawCard.CARDS[c2.getRawCard()].getName();
				String name1 = RawCard.CARDS[c1.getRawCard()].getName();
				return name1.compareTo(name2);
			}
		});
	}
	
}
