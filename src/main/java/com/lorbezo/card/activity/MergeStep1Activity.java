/*
 * Lets the player pick one card from the shared Data.cards list, five per page, and shows its
 * image and stats before moving on to the second merge step. The list can be re-sorted in place
 * through a single-choice dialog, and paging buttons move a one-based page cursor. Tapping a slot
 * maps it back to a list index and makes that card the selection. renderCards redraws the page and
 * changeSelect redraws the detail panel, and both call showSelected to place the selection marker.
 * Confirm hands the chosen card over through the static Data.tmpCard and closes this screen.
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
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.util.Collections;
import java.util.Comparator;

public class MergeStep1Activity extends Activity{	
	/**
	 * One-based page number, so the first card shown in slot i is at index (currentPage - 1) * 5 +
	 * i.
	 */
	private int currentPage = 1;
	private int totalPage;
	private ImageView[] imageViews = new ImageView[5];
	private ImageView[] selecteds = new ImageView[5];
	private TextView page;
	private ImageView selectedImage;
	private Card selectedCard;
	/**
	 * Index of the sort option last chosen, which is passed back to the dialog so it opens with
	 * that option checked. It starts at 0, matching the initial sortByStarDesc call.
	 */
	private int order;
	
	/**
	 * Dialog labels, one for each sort option, in the same index order as the switch cases in the
	 * sort dialog's click handler.
	 */
	private static final String[] ORDERS = new String[]{"按稀有度降序","按稀有度升序","按等级降序","按等级升序","按攻击降序","按攻击升序","按防御降序","按防御升序","按体力降序","按体力升序","按名称降序","按名称升序"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merge);	
		selectedImage = (ImageView)this.findViewById(R.id.card0);
		imageViews[0] = (ImageView)this.findViewById(R.id.card1);
		imageViews[1] = (ImageView)this.findViewById(R.id.card2);
		imageViews[2] = (ImageView)this.findViewById(R.id.card3);
		imageViews[3] = (ImageView)this.findViewById(R.id.card4);
		imageViews[4] = (ImageView)this.findViewById(R.id.card5);
		selecteds[0] = (ImageView)this.findViewById(R.id.selected1);
		selecteds[1] = (ImageView)this.findViewById(R.id.selected2);
		selecteds[2] = (ImageView)this.findViewById(R.id.selected3);
		selecteds[3] = (ImageView)this.findViewById(R.id.selected4);
		selecteds[4] = (ImageView)this.findViewById(R.id.selected5);
		page = (TextView)this.findViewById(R.id.page);
		
		// Rounds up to whole pages, so 12 cards give (12 + 4) / 5 = 3 pages. It is computed once
		// here, and the sort options only reorder the list without changing its size.
		totalPage = (Data.cards.size() + 4) / 5;
		
		findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(MergeStep1Activity.this);
				// The second argument pre-checks the option currently in effect.
				dialog.setSingleChoiceItems(ORDERS, order, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						SoundService.playClick();
						
						dialog.dismiss();
						// The chosen index is stored before sorting so the next dialog shows it as
						// checked.
						order = which;
						
						switch (which) {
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
						
						// Sorting rearranges Data.cards in place without resetting currentPage, so
						// the same page number now shows different cards and has to be redrawn.
						renderCards();
					}						
				}).show();					
			}
		});
		
		findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				Intent intent = new Intent();
				// The selection is passed through static shared state rather than Intent extras,
				// so MergeStep2Activity reads it from Data.tmpCard.
				Data.tmpCard = selectedCard;
				intent.setClass(MergeStep1Activity.this, MergeStep2Activity.class);
				startActivity(intent);
				// Finishing this screen removes it from the back stack, so going back from step
				// two does not return here.
				finish();
			}
		});
		
		findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				// The bounds checks in the prev and next handlers keep currentPage within
				// 1..totalPage, and the screen is redrawn only when the page actually changes.
				if (currentPage > 1){
					currentPage--;
					renderCards();
				}
			}
		});
		
		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				if (currentPage < totalPage){
					currentPage++;
					renderCards();
				}
			}
		});
		
		findViewById(R.id.card1).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				// Slot 0 maps to the first index on the page, for example page 2 gives index 5.
				int index = (currentPage - 1) * 5;
				selectedCard = Data.cards.get(index);
				changeSelect();
			}
		});
		
		findViewById(R.id.card2).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				int index = (currentPage - 1) * 5 + 1;
				
				// On the last page trailing slots may be empty. With 12 cards, page 3 slot 2 gives
				// index 11 and is accepted, while slot 3 gives 12 and is ignored.
				if (index < Data.cards.size()){
					selectedCard = Data.cards.get(index);
					changeSelect();
				}				
			}
		});
		
		findViewById(R.id.card3).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				int index = (currentPage - 1) * 5 + 2;
				
				if (index < Data.cards.size()){
					selectedCard = Data.cards.get(index);
					changeSelect();
				}				
			}
		});
		
		findViewById(R.id.card4).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				int index = (currentPage - 1) * 5 + 3;
				
				if (index < Data.cards.size()){
					selectedCard = Data.cards.get(index);
					changeSelect();
				}				
			}
		});
		
		findViewById(R.id.card5).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				
				int index = (currentPage - 1) * 5 + 4;
				
				if (index < Data.cards.size()){
					selectedCard = Data.cards.get(index);
					changeSelect();
				}				
			}
		});
		
		// Sets the list to match the default order (index 0) before the first card is picked as
		// the initial selection, so that card is the highest-ranked one by star. This assumes
		// Data.cards holds at least one card.
		sortByStarDesc();
		selectedCard = Data.cards.get(0);
		renderCards();
		changeSelect();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The analytics and sound calls in onResume and onPause are paired, so each resume is
		// matched by a pause.
		MobclickAgent.onResume(this);
		SoundService.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		SoundService.onPause();
	}
	
	private void renderCards(){
		// Shows the page as "current/total", for example "2/3".
		page.setText(currentPage + "/" + totalPage);
		
		for (int i=0;i<=4;i++){
			int index = (currentPage - 1) * 5 + i;
			
			// Slots past the end of the list are cleared, so images from a previously shown page
			// do not linger.
			if (Data.cards.size() <= index){
				imageViews[i].setImageDrawable(null);
			} else {
				Card card = Data.cards.get(index);
				int rawCard = card.getRawCard();
				// Each card's drawable is looked up by the resource name "card" plus its raw card
				// index.
				int resId = getResources().getIdentifier("card" + rawCard, "drawable", getPackageName());
				imageViews[i].setImageResource(resId);
			}				
		}
		
		// The selected card may have moved onto or off the visible page after a sort or page
		// change, so the marker is repositioned on every redraw.
		showSelected();
	}
	
	/**
	 * Updates the large preview image, the marker on the page and the stat panel for the current
	 * selectedCard.
	 */
	private void changeSelect(){
		int rawCard = selectedCard.getRawCard();
		int resId = getResources().getIdentifier("card" + rawCard, "drawable", getPackageName());
		selectedImage.setImageResource(resId);
		showSelected();
		renderData();
	}
	
	/**
	 * Hides all five markers first, so at most one is visible at a time.
	 */
	private void showSelected(){
		for (int i=0;i<5;i++){
			selecteds[i].setVisibility(View.GONE);
		}
		
		int begin = (currentPage - 1) * 5;
		// Caps the scan at the list size for a short last page. With 12 cards, page 3 scans
		// indexes 10 and 11 only.
		int end = Math.min(Data.cards.size(), begin + 5);
		
		for (int i=begin;i<end;i++){
			// Compares by reference, so the marker follows the same Card object after the list is
			// re-sorted.
			if (Data.cards.get(i) == selectedCard){
				selecteds[i - begin].setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	private void renderData(){
		// Falls back to the first card in the list when nothing is selected.
		Card card = selectedCard == null ? Data.cards.get(0) : selectedCard;
		RawCard rawCard = RawCard.CARDS[card.getRawCard()];
		
		// The star views are cumulative, so a 4-star card shows star2 through star4 and hides
		// star5 and star6.
		findViewById(R.id.star2).setVisibility(rawCard.getStar() >= 2 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star3).setVisibility(rawCard.getStar() >= 3 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star4).setVisibility(rawCard.getStar() >= 4 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star5).setVisibility(rawCard.getStar() >= 5 ? View.VISIBLE : View.GONE);
		findViewById(R.id.star6).setVisibility(rawCard.getStar() >= 6 ? View.VISIBLE : View.GONE);
		
		TextView name = (TextView)findViewById(R.id.name);	
		name.setText(rawCard.getName());
		
		TextView level = (TextView)findViewById(R.id.level);
		level.setText("等级　　" + card.getLevel() + "/" + rawCard.getMaxLevel());
		
		TextView exp = (TextView)findViewById(R.id.exp);
		exp.setText("经验值　" + card.getExp() + "/" + card.getNextExp());
		
		TextView attack = (TextView)findViewById(R.id.attack);
		attack.setText("攻击　　" + card.getAttack());
		
		TextView defend = (TextView)findViewById(R.id.defend);
		defend.setText("防御　　" + card.getDefend());
		
		TextView power = (TextView)findViewById(R.id.power);
		power.setText("体力　　" + card.getPower());
	}

	/**
	 * Sorts by star first and then by level. The level only breaks ties between cards of the same
	 * star, as long as levels stay below 100.
	 */
	private void sortByStarDesc(){	
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return getScore(rhs) - getScore(lhs);
			}			
			
			public int getScore(Card card){
				RawCard rawCard = RawCard.CARDS[card.getRawCard()];
				// For example, star 3 level 25 scores 325 and star 2 level 40 scores 240, so the
				// 3-star card ranks first.
				return rawCard.getStar() * 100 + card.getLevel();
			}
		});
	}
	
	private void sortByStarAsc(){	
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return getScore(lhs) - getScore(rhs);
			}			
			
			public int getScore(Card card){
				RawCard rawCard = RawCard.CARDS[card.getRawCard()];
				return rawCard.getStar() * 100 + card.getLevel();
			}
		});
	}
	
	private void sortByLevelDesc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return getScore(rhs) - getScore(lhs);
			}			
			
			public int getScore(Card card){
				RawCard rawCard = RawCard.CARDS[card.getRawCard()];
				// The weights are swapped from the star sorts. Level 25 star 3 scores 2503 and
				// level 24 star 5 scores 2405, so level decides first and star breaks ties.
				return rawCard.getStar()  + card.getLevel() * 100;
			}
		});
	}
	
	private void sortByLevelAsc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return getScore(lhs) - getScore(rhs);
			}			
			
			public int getScore(Card card){
				RawCard rawCard = RawCard.CARDS[card.getRawCard()];
				return rawCard.getStar() + card.getLevel() * 100;
			}
		});
	}
	
	private void sortByAttackDesc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				// Subtracting rhs from lhs gives descending order. The ascending variants below
				// swap the operands.
				return rhs.getAttack() - lhs.getAttack();
			}			
		});
	}
	
	private void sortByAttackAsc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return lhs.getAttack() - rhs.getAttack();
			}			
		});
	}
	
	private void sortByDefendDesc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return rhs.getDefend() - lhs.getDefend();
			}			
		});
	}
	
	private void sortByDefendAsc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return lhs.getDefend() - rhs.getDefend();
			}			
		});
	}
	
	private void sortByPowerDesc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return rhs.getPower() - lhs.getPower();
			}			
		});
	}
	
	private void sortByPowerAsc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				return lhs.getPower() - rhs.getPower();
			}			
		});
	}
	
	private void sortByNameDesc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				String rhsName = RawCard.CARDS[rhs.getRawCard()].getName();
				String lhsName = RawCard.CARDS[lhs.getRawCard()].getName();
				
				// Compares by the raw card's name with String.compareTo, which orders by character
				// code values rather than by any locale-aware collation.
				return rhsName.compareTo(lhsName);
			}			
		});
	}
	
	private void sortByNameAsc(){
		Collections.sort(Data.cards, new Comparator<Card>() {
			@Override
			public int compare(Card lhs, Card rhs) {
				String rhsName = RawCard.CARDS[rhs.getRawCard()].getName();
				String lhsName = RawCard.CARDS[lhs.getRawCard()].getName();
				
				return lhsName.compareTo(rhsName);
			}			
		});
	}
}
