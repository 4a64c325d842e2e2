/*
 * Shows the details of one card and, outside browse mode, records it in the player's data with a
 * sound and a reveal effect. With a "card" extra it builds a new level-1 card of that raw id and
 * adds it to the collection. Without one it shows Data.tmpCard together with the level and
 * experience gains passed as extras. The "browse" flag skips the sound, the saving, the collection
 * change and the animation, so the screen only displays the card, and tapping the box closes it.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.util.Random;

public class CardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card);
		
		// Defaults to false, so a caller that passes only a card gets the full award path.
		boolean browse = getIntent().getBooleanExtra("browse", false);
		
		if (!browse) {
			SoundService.playHoly();
		}
		
		int iCard = getIntent().getIntExtra("card", -1);
		RawCard rawCard;
		Card card;
		// The default of -1 means no card extra was given; the card then comes from Data.tmpCard,
		// which must be set before launch.
		if (iCard < 0) {
			card = Data.tmpCard;
			rawCard = RawCard.CARDS[card.getRawCard()];
			
			int levelAdded = getIntent().getIntExtra("addLevel", 0);
			int expAdded = getIntent().getIntExtra("addExp", 0);
			TextView addLevel = (TextView)findViewById(R.id.addLevel);
			addLevel.setText("+" + levelAdded);
			TextView addExp = (TextView)findViewById(R.id.addExp);
			addExp.setText("+" + expAdded);
		} else {
			rawCard = RawCard.CARDS[iCard];
			card = new Card();
			card.setRawCard(iCard);
			card.setLevel(1);
			// Uses the same random multiple, 100 to 109, as the enemy cards in the boss fight.
			card.setMultiple(new Random().nextInt(10) + 100);
			
			if (!browse) {
				// The card goes into the owned list and its raw id into collected; opening this
				// screen twice with the same extra adds two cards.
				Data.cards.add(card);
				Data.collected.add(card.getRawCard());
			}
		}
		if (!browse) {
			// Saves on both paths when not browsing, so it also writes any stage progress raised
			// before a fight launched this screen.
			Data.saveData(CardActivity.this);
		}
		
		ImageView img = (ImageView)findViewById(R.id.image);
		int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
		img.setImageResource(id);

		// Star views two to six are shown up to the card's rating, e.g. a four-star card shows
		// star2 to star4 and hides star5 and star6; no view for one star is changed.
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
		findViewById(R.id.box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardActivity.this.finish();
			}
		});
		
		if (!browse) {
			// Over 1000 ms the overlay grows tenfold around its centre, fades out and turns once;
			// the shared interpolator (true) keeps the three steps together, and the overlay is
			// hidden at the end so it no longer covers the card.
			AnimationSet animationSet = new AnimationSet(true);
			Animation scaleAnimation = new ScaleAnimation(1.0f, 10.0f, 1.0f, 10.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			animationSet.addAnimation(scaleAnimation);
			Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			animationSet.addAnimation(alphaAnimation);
			RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1000);
			animationSet.addAnimation(rotateAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					CardActivity.this.findViewById(R.id.anim).setVisibility(View.GONE);
				}
			});
			View anim = findViewById(R.id.anim);
			anim.setVisibility(View.VISIBLE);
			anim.startAnimation(animationSet);
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Pairs SoundService's resume and pause with the activity lifecycle, as onPause does in
		// reverse.
		SoundService.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		SoundService.onPause();
	}
}
