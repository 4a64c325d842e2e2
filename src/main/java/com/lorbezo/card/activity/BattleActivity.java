/*
 * Runs an automatic battle between five generated computer cards and the player's selected cards.
 * onCreate derives a mode and a level from the stage extra and its saved progress, draws the
 * computer hand from level-tiered pools, sums both sides' stats and then starts the turn loop.
 * Each turn starts an attack animation, then a delayed callback applies damage to one side and
 * either ends the battle with a dialog or schedules the next turn on the shared Handler. A win
 * adds one to the stage's progress and opens CardActivity for the middle computer card; a loss
 * just closes the screen.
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
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class BattleActivity extends Activity {

    private AnimationDrawable anim1;

    private AnimationDrawable anim2;

    private ImageView image1;

    private ImageView image2;

    private ProgressBar progress1;

    private TextView progressText1;

    private ProgressBar progress2;

    private TextView progressText2;

    /**
     * Index into Data.stageProgress; divided by 9 it also picks the mode that selects the card
     * pools.
     */
    private int stage;

    /**
     * Counts only the turns in which the player takes damage; the battle is lost when it reaches
     * 20.
     */
    private int count;

    /**
     * Side 1 is the computer hand: power is its full health, and hp its remaining health during
     * the battle.
     */
    private int power1;

    private int attack1;

    private int defend1;

    private int hp1;

    /**
     * Side 2 is the player, whose stats come from Data rather than from the cards drawn here.
     */
    private int power2;

    private int attack2;

    private int defend2;

    private int hp2;

    /**
     * Carries each delayed turn callback; all of them are removed in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * 0 means the computer takes the next hit, 1 means the player does.
     */
    private int turn;

    /**
     * The reward card shown and opened when the player wins, always the middle computer card.
     */
    private int rawCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battle);

        stage = this.getIntent().getIntExtra("stage", 0);

        // Stages 0 to 8 give mode 0, 9 to 17 mode 1, 18 to 26 mode 2 and 27 to 35 mode 3; the mode
        // indexes the pool lists below.
        int mode = stage / 9;

        progress1 = (ProgressBar) findViewById(R.id.progress);
        progressText1 = (TextView) findViewById(R.id.progress_text);
        progress2 = (ProgressBar) findViewById(R.id.progress2);
        progressText2 = (TextView) findViewById(R.id.progress_text2);

        // The level grows 10 per stage within its group of 9 and 1 per 10 wins on it. For example,
        // stage 12 with progress 25 gives 3 * 10 + 2 + 1 = 33.
        int level = (stage % 9) * 10 + (Data.stageProgress[stage] / 10) + 1;
        Card[] cards = new Card[5];
        // Mode 2 builds a mixed hand: slots 0 and 1 from pool 0, slots 3 and 4 from pool 1, and
        // the middle slot picked at random from pool 2.
        if (mode == 2) {
            List<Integer> list = new ArrayList<Integer>();
            List<Integer> red = new ArrayList<Integer>();
            List<Integer> black = new ArrayList<Integer>();
            // The level picks the tier, for example level 33 falls into the 31 to 60 range and
            // uses CARDS_4.
            if (level <= 10) {
                list = RawCard.CARDS_1[mode];
                red = RawCard.CARDS_1[0];
                black = RawCard.CARDS_1[1];
            } else if (level <= 20) {
                list = RawCard.CARDS_2[mode];
                red = RawCard.CARDS_2[0];
                black = RawCard.CARDS_2[1];
            } else if (level <= 30) {
                list = RawCard.CARDS_3[mode];
                red = RawCard.CARDS_3[0];
                black = RawCard.CARDS_3[1];
            } else if (level <= 60) {
                list = RawCard.CARDS_4[mode];
                red = RawCard.CARDS_4[0];
                black = RawCard.CARDS_4[1];
            } else {
                list = RawCard.CARDS_5[mode];
                red = RawCard.CARDS_5[0];
                black = RawCard.CARDS_5[1];
            }

            // Shuffles the pool lists themselves in place, then takes their first two entries, so
            // each needs at least two cards.
            Collections.shuffle(red);
            Collections.shuffle(black);

            for (int i = 0; i < 5; ++i) {
                int rawCard;
                if (i < 2) {
                    rawCard = red.get(i);
                } else if (i > 2) {
                    rawCard = black.get(i - 3);
                } else {
                    rawCard = list.get(new Random().nextInt(list.size()));
                }
                Card card = new Card();

                card.setRawCard(rawCard);
                card.setLevel(level);

                // Each card gets a random multiple from 100 to 109.
                card.setMultiple(new Random().nextInt(10) + 100);

                cards[i] = card;
            }
        } else {
            if (mode == 3) {
                // Mode 3 has no pool of its own and borrows pool 0 or 1 at random.
                mode = new Random().nextInt(2);
            }
            List<Integer> list;
            if (level <= 10) {
                list = RawCard.CARDS_1[mode];
            } else if (level <= 20) {
                list = RawCard.CARDS_2[mode];
            } else if (level <= 30) {
                list = RawCard.CARDS_3[mode];
            } else if (level <= 60) {
                list = RawCard.CARDS_4[mode];
            } else {
                list = RawCard.CARDS_5[mode];
            }
            Collections.shuffle(list);
            // Taking the first five of the shuffled pool gives five different entries; the pool
            // must hold at least five.
            list = list.subList(0, 5);
            for (int i = 0; i < 5; ++i) {
                int rawCard = list.get(i);
                Card card = new Card();

                card.setRawCard(rawCard);
                card.setLevel(level);

                card.setMultiple(new Random().nextInt(10) + 100);

                cards[i] = card;
            }
        }
        rawCard = cards[2].getRawCard();
        renderComputerCards(cards);
        renderPlayerCards();
        renderAnimation();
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

    @Override
    protected void onDestroy() {
        // A battle left before its end takes no more turns.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void renderComputerCards(Card[] cards) {
        int id = getResources().getIdentifier("card" + cards[0].getRawCard(), "drawable", getPackageName());
        ImageView imageView = (ImageView) findViewById(R.id.card0);
        imageView.setImageResource(id);

        id = getResources().getIdentifier("card" + cards[1].getRawCard(), "drawable", getPackageName());
        imageView = (ImageView) findViewById(R.id.card1);
        imageView.setImageResource(id);

        id = getResources().getIdentifier("card" + cards[2].getRawCard(), "drawable", getPackageName());
        imageView = (ImageView) findViewById(R.id.card2);
        imageView.setImageResource(id);

        id = getResources().getIdentifier("card" + cards[3].getRawCard(), "drawable", getPackageName());
        imageView = (ImageView) findViewById(R.id.card3);
        imageView.setImageResource(id);

        id = getResources().getIdentifier("card" + cards[4].getRawCard(), "drawable", getPackageName());
        imageView = (ImageView) findViewById(R.id.card4);
        imageView.setImageResource(id);

        int level = 0;
        attack1 = 0;
        defend1 = 0;
        power1 = 0;
        for (Card card : cards) {
            // Sums all five cards' stats, and health starts full at the summed power.
            level += card.getLevel();
            attack1 += card.getAttack();
            defend1 += card.getDefend();
            power1 += card.getPower();
        }
        hp1 = power1;
        progressText1.setText(hp1 + "/" + power1);

        TextView textView = (TextView) findViewById(R.id.battle_text1);
        textView.setText(String.format("等级 %d\n攻击 %d\n防御 %d\n体力 %d", level, attack1, defend1, power1));
    }

    private void renderPlayerCards() {
        ImageView imageView;
        int id;
        // Selected cards go into slots 7, 6, 8, 5 and 9 in that order; with fewer than five, the
        // remaining slots keep their layout images.
        if (Data.selectedCards.size() >= 1) {
            Card card = Data.selectedCards.get(0);
            id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
            imageView = (ImageView) findViewById(R.id.card7);
            imageView.setImageResource(id);
        }
        if (Data.selectedCards.size() >= 2) {
            Card card = Data.selectedCards.get(1);
            id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
            imageView = (ImageView) findViewById(R.id.card6);
            imageView.setImageResource(id);
        }
        if (Data.selectedCards.size() >= 3) {
            Card card = Data.selectedCards.get(2);
            id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
            imageView = (ImageView) findViewById(R.id.card8);
            imageView.setImageResource(id);
        }
        if (Data.selectedCards.size() >= 4) {
            Card card = Data.selectedCards.get(3);
            id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
            imageView = (ImageView) findViewById(R.id.card5);
            imageView.setImageResource(id);
        }
        if (Data.selectedCards.size() >= 5) {
            Card card = Data.selectedCards.get(4);
            id = getResources().getIdentifier("card" + card.getRawCard(), "drawable", getPackageName());
            imageView = (ImageView) findViewById(R.id.card9);
            imageView.setImageResource(id);
        }

        int level = Data.getLevel();
        attack2 = Data.getAttack();
        defend2 = Data.getDefend();
        power2 = Data.getPower();
        hp2 = power2;
        progressText2.setText(hp2 + "/" + power2);

        TextView textView = (TextView) findViewById(R.id.battle_text2);
        textView.setText(String.format("等级 %d\n攻击 %d\n防御 %d\n体力 %d", level, attack2, defend2, power2));
    }

    private void renderAnimation() {
        // A random side takes the first hit, and showAnimation then alternates from there.
        turn = new Random().nextInt(2);
        anim1 = getAnimation();
        anim2 = getAnimation();

        image1 = (ImageView) findViewById(R.id.anim);
        image1.setBackgroundDrawable(anim1);

        image2 = (ImageView) findViewById(R.id.anim2);
        image2.setBackgroundDrawable(anim2);

        showAnimation();
    }

    private void showAnimation() {
        SoundService.playAttack();
        if (turn == 0) {
            anim1.start();
            image1.setVisibility(View.VISIBLE);
        } else {
            anim2.start();
            image2.setVisibility(View.VISIBLE);
        }

        // This runs 900 ms after the animation starts, which matches 18 frames of 50 ms. Each run
        // then schedules the next turn, so turns alternate until one side ends the battle or the
        // screen is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (turn == 0) {
                        // Damage is attack minus defense and never negative, for example attack
                        // 120 against defense 90 takes 30, while defense 130 takes nothing.
                        hp1 = hp1 - Math.max(attack2 - defend1, 0);
                        if (hp1 <= 0) {
                            hp1 = 0;
                        }

                        // Integer percentage for the bar, for example 45 of 150 health shows 30.
                        progress1.setProgress(hp1 * 100 / power1);
                        progressText1.setText(hp1 + "/" + power1);

                        if (hp1 == 0) {
                            // Each win adds one to the stage's progress, which raises the level of
                            // this stage's next battle by one per 10 wins.
                            Data.stageProgress[stage]++;

                            String card = RawCard.CARDS[rawCard].getName();

                            new MessageDialog(BattleActivity.this, "您获得了卡片\n" + card, new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("card", rawCard);
                                    intent.setClass(BattleActivity.this, CardActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        } else {
                            turn = 1;
                            showAnimation();
                        }
                        // Runs after the next turn's animation has already been made visible, so
                        // only the attacking side's animation stays on screen.
                        image1.setVisibility(View.GONE);
                    } else {
                        hp2 = hp2 - Math.max(attack1 - defend2, 0);
                        if (hp2 <= 0) {
                            hp2 = 0;
                        }

                        progress2.setProgress(hp2 * 100 / power2);
                        progressText2.setText(hp2 + "/" + power2);

                        // the player also loses once 20 rounds have passed
                        if (hp2 == 0 || ++count >= 20) {
                            new MessageDialog(BattleActivity.this, "很遗憾，您战败了。", new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }).show();
                        } else {
                            turn = 0;
                            showAnimation();
                        }
                        image2.setVisibility(View.GONE);
                    }
                } catch (Throwable e) {
                    // An exception here stops the loop, because the next turn is scheduled only
                    // inside the try block.
                    e.printStackTrace();
                }
            }
        }, 900);
    }

    private AnimationDrawable getAnimation() {
        AnimationDrawable anim = new AnimationDrawable();
        // Loads the frames anim0 to anim17 by name; each call builds a new drawable, so the two
        // sides can be started separately.
        for (int i = 0; i < 18; ++i) {
            int id = getResources().getIdentifier("anim" + i, "drawable", getPackageName());

            Drawable d = getResources().getDrawable(id);
            anim.addFrame(d, 50);
        }
        return anim;
    }

}
