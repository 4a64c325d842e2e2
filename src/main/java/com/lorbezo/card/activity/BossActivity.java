/*
 * Runs a timed one-on-one fight between a single computer card and the player's selected team,
 * then pays out a reward or shows a defeat message. onCreate builds the enemy card from the "boss"
 * or "stage" extras, fills both stat panels, picks who strikes first and starts showAnimation.
 * showAnimation schedules itself every 900 ms through the shared handler and flips turn after each
 * hit. Both sides' attack, defence and hit points live in fields that these turn callbacks change.
 * A win either grants a random card, opens CardActivity and uploads the score, or adds gems; a
 * loss just closes the screen.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.dialog.MessageDialog;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Card;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BossActivity extends Activity {
	
	/**
	 * Every turn callback is posted here on the main thread, so it may touch views, and onDestroy
	 * can cancel the pending one.
	 */
	private Handler handler = new Handler();
	
	private ImageView image1;
	private ImageView image2;
	/**
	 * 0 means the player's side strikes next and 1 means the computer's; it is set at random in
	 * renderAnimation and flipped after each hit.
	 */
	private int turn;
	/**
	 * Number of computer hits the player has survived so far; the player loses once it reaches 20.
	 */
	private int count;
	private AnimationDrawable anim1;
	private AnimationDrawable anim2;
	private ProgressBar progress1;
	private TextView progressText1;
	private ProgressBar progress2;
	private TextView progressText2;
	
	/**
	 * Suffix 1 holds the computer card's stats and suffix 2 the player's; each hp field starts
	 * equal to its power and drops every turn.
	 */
	private int attack1;
	private int defend1;
	private int power1;
	private int hp1;
	private int attack2;
	private int defend2;
	private int power2;
	private int hp2;
	private int boss;
	private int stage;
	
	/**
	 * Indexed directly by the stage extra, so stage must stay below the array length; some card
	 * ids appear more than once.
	 */
	public static final int[] BOSS_CARDS = new int[] { 315,317,319,320,
		321,322,324,325,326,327,328,329,330,331,333,334,335,336,337,338,340,
		341,344,346,347,348,349,314,316,318,323,332,339,342,343,345,326,336,
		349,345,325,335,348,343,322 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boss);
		
		stage = getIntent().getIntExtra("stage", 0);
		boss = getIntent().getIntExtra("boss", 0);
		
		progress1 = (ProgressBar) this.findViewById(R.id.progress);
		progressText1 = (TextView) findViewById(R.id.progress_text);
		progress2 = (ProgressBar) this.findViewById(R.id.progress2);
		progressText2 = (TextView) findViewById(R.id.progress_text2);
		
		// For a boss the enemy level is one above the devil-win count, capped at 300; for a stage
		// it cycles every nine stages, e.g. stage 12 gives 12 % 9 = 3, so 3 * 40 + 10 = 130.
		int targetLevel;
		if (boss > 0) {
			targetLevel = Math.min(Data.getDevilSuccess() + 1, 300);
		} else {
			targetLevel = (stage % 9) * 40 + 10;
		}
		int targetCard = boss > 0 ? boss : BOSS_CARDS[stage];
		Card card = new Card();
		card.setRawCard(targetCard);
		card.setLevel(targetLevel);
		// The stat multiple is a random value from 100 to 109.
		card.setMultiple(new Random().nextInt(10) + 100);
		// Both stat panels are filled before renderAnimation starts the first turn, because its
		// callback reads the attack and defence fields.
		renderComputerCards(card);
		renderPlayerCards();
		renderAnimation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs the analytics session and the boss music with the activity's visible lifetime;
		// onPause undoes both.
		MobclickAgent.onResume(this);
		SoundService.playBoss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		SoundService.pauseBoss();
	}

	@Override
	protected void onDestroy() {
		// A fight left before its end takes no more turns.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void renderComputerCards(Card card) {
		// The drawable is looked up by name, "card" followed by the raw card id, so each card
		// needs a resource with that name.
		int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
		ImageView img = (ImageView)findViewById(R.id.card0);
		img.setImageResource(id);
		
		// 攻击力  防御力  体力
		int level = card.getLevel();
		attack1 = card.getAttack();
		defend1 = card.getDefend();
		power1 = card.getPower();
		// Hit points start full; the progress bar itself is only updated after a hit.
		hp1 = power1;
		progressText1.setText(hp1 + "/" + power1);
		
		TextView text = (TextView)findViewById(R.id.battle_text1);
		text.setText(String.format("等级 %d\n攻击 %d\n防御 %d\n体力 %d", level, attack1, defend1, power1));
	}
	
	private void renderPlayerCards() {
		// Up to five selected cards fill the slots card3, card2, card4, card1 and card5, in that
		// order; any further cards are not shown.
		if (Data.selectedCards.size() >= 1) {
			Card card = Data.selectedCards.get(0);
			int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
			ImageView img = (ImageView)findViewById(R.id.card3);
			img.setImageResource(id);
		}
		if (Data.selectedCards.size() >= 2) {
			Card card = Data.selectedCards.get(1);
			int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
			ImageView img = (ImageView)findViewById(R.id.card2);
			img.setImageResource(id);
		}
		if (Data.selectedCards.size() >= 3) {
			Card card = Data.selectedCards.get(2);
			int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
			ImageView img = (ImageView)findViewById(R.id.card4);
			img.setImageResource(id);
		}
		if (Data.selectedCards.size() >= 4) {
			Card card = Data.selectedCards.get(3);
			int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
			ImageView img = (ImageView)findViewById(R.id.card1);
			img.setImageResource(id);
		}
		if (Data.selectedCards.size() >= 5) {
			Card card = Data.selectedCards.get(4);
			int id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
			ImageView img = (ImageView)findViewById(R.id.card5);
			img.setImageResource(id);
		}
		
		// 攻击力  防御力  体力
		int level = Data.getLevel();
		attack2 = Data.getAttack();
		defend2 = Data.getDefend();
		power2 = Data.getPower();
		hp2 = power2;
		progressText2.setText(hp2 + "/" + power2);
		
		TextView text = (TextView)findViewById(R.id.battle_text2);
		text.setText(String.format("等级 %d\n攻击 %d\n防御 %d\n体力 %d", level, attack2, defend2, power2));
	}

	private void renderAnimation() {
		// Either 0 or 1 at random, so either side may strike first.
		turn = new Random().nextInt(2);
		anim1 = getAnimation();
		anim2 = getAnimation();
		image1 = (ImageView)findViewById(R.id.anim);
		image1.setBackgroundDrawable(anim1);
		image2 = (ImageView)findViewById(R.id.anim2);
		image2.setBackgroundDrawable(anim2);
		
		showAnimation();
	}
	
	private void showAnimation() {
		// The attacker's effect starts at once and the damage lands 900 ms later, which matches
		// one pass of getAnimation (18 frames at 50 ms each).
		SoundService.playAttack();
		if (turn == 0) {
			anim2.start();
			image2.setVisibility(View.VISIBLE);
		} else {
			anim1.start();
			image1.setVisibility(View.VISIBLE);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any throw inside a turn is caught below and printed; this also ends the fight,
				// because no further turn is posted.
				try {
					if (turn == 0) {
						// Damage is attack minus defence and is never negative; e.g. attack 120
						// against defence 80 removes 40, while attack 70 against 80 removes
						// nothing. The bar shows a percentage, so 150 of 600 hp shows 25.
						hp1 -= Math.max(attack2 - defend1, 0);
						if (hp1 <= 0) hp1 = 0;
						progress1.setProgress(hp1 * 100 / power1);
						progressText1.setText(hp1 + "/" + power1);
						
						if (hp1 == 0) {
							if (boss > 0) {
								// The devil-win count rises at once, while the stage progress, the
								// card screen and the upload wait until the dialog is confirmed.
								Data.setDevilSuccess(Data.getDevilSuccess() + 1);
								int story = MainActivity.getStoryByRand(3);
								List<Integer> cards = RawCard.CARDS_3[story];
								// The prize is drawn from the three-star list of a randomly chosen
								// story.
								final Integer rawCard = cards.get(new Random().nextInt(cards.size()));
								RawCard rawCardInfo = RawCard.CARDS[rawCard];
								new MessageDialog(BossActivity.this, "您获得了" + rawCardInfo.getName(), new Runnable() {
									@Override
									public void run() {
										Data.stageProgress[stage]++;
										Intent intent = new Intent();
										intent.putExtra("card", rawCard);
										intent.setClass(BossActivity.this, CardActivity.class);
										
										BossActivity.this.startActivity(intent);
										BossActivity.this.finish();

										// Sends the devil-win count raised above, on its own
										// thread.
										upload();
									}
								}).show();
							} else {
								Data.stageProgress[stage]++;
								
								// The gem reward grows with the stage's place in its cycle of
								// nine, e.g. stage 12 gives (3 + 1) * 10 = 40; the message builds
								// the same number by appending "0" to 4.
								final int diamond = ((stage % 9) + 1) * 10;
								new MessageDialog(BossActivity.this, "您获得了" + ((stage % 9) + 1) + "0颗宝石", new Runnable() {
									@Override
									public void run() {
										Data.setDiamond(Data.getDiamond() + diamond);
										// Gems are saved here; on the boss path, saving is left to
										// CardActivity, which runs after stageProgress has been
										// raised.
										Data.saveData(BossActivity.this);
										BossActivity.this.finish();
									}
								}).show();
							}
						} else {
							// The computer survived, so it strikes next; the chain of turns ends
							// only when one of the dialogs is shown.
							turn = 1;
							showAnimation();
						}
						// The player's effect is hidden only after the next turn's effect has
						// started.
						image2.setVisibility(View.GONE);
					} else {
						hp2 -= Math.max(attack1 - defend2, 0);
						if (hp2 <= 0) hp2 = 0;
						progress2.setProgress(hp2 * 100 / power2);
						progressText2.setText(hp2 + "/" + power2);
						
						// the player loses when knocked out or after 20 enemy attacks
						if (hp2 == 0 || ++count >= 20) {
							new MessageDialog(BossActivity.this, "很遗憾，您战败了。", new Runnable() {
								@Override
								public void run() {
									BossActivity.this.finish();
								}
							}).show();
						} else {
							turn = 0;
							showAnimation();
						}
						image1.setVisibility(View.GONE);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 900);
	}
	
	/**
	 * Builds a new frame animation from the drawables anim0 to anim17 at 50 ms each; it is called
	 * once per side, so the two views never share one drawable.
	 */
	private AnimationDrawable getAnimation() {
		AnimationDrawable anim = new AnimationDrawable();
		for (int i = 0; i < 18; i++) {
			int id = getResources().getIdentifier("anim" + i, "drawable", getPackageName());
			Drawable dr = getResources().getDrawable(id);
			anim.addFrame(dr, 50);
		}
		return anim;
	}
	
	private void upload() {
		// Network call on a background thread, fire-and-forget; the result and any failure are
		// ignored apart from the stack trace, and the client's connections are closed after.
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				try {
					// Posts the player id, the devil index, and the devil-win count as the score,
					// as form fields.
					HttpPost post = new HttpPost(MainActivity.SERVER + "/upload");
					List<NameValuePair> params = new ArrayList<NameValuePair>(3);
					params.add(new BasicNameValuePair("id", Data.id));
					params.add(new BasicNameValuePair("index", String.valueOf(Data.getDevilIndex())));
					params.add(new BasicNameValuePair("score", String.valueOf(Data.getDevilSuccess())));
					post.setEntity(new UrlEncodedFormEntity(params));

					client.execute(post);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}.start();
	}
}
