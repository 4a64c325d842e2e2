/*
 * Drives the game's home screen: it loads card and player data, wires buttons that open the
 * adventure, merge, deck-editing and album screens, and runs two card draws that show a random
 * card in CardActivity. The normal draw costs gold and the special draw costs gems. When gems run
 * short, the special draw offers free gems through PayUtil's wall or a paid pack whose successful
 * result credits gems and saves. On start, a background thread posts the player's id, gems and
 * reward state to the server's login endpoint, then applies the returned gem bonus and reward
 * result on the UI thread. Resume and pause are forwarded to the analytics agent and SoundService,
 * and every resume redraws the status line from Data.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.wanpu.pay.PayConnect;
import com.wanpu.pay.PayResultListener;
import com.lorbezo.card.dialog.ConfirmDialog;
import com.lorbezo.card.dialog.MessageDialog;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.PayUtil;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {
    /**
     * The game server's address: the setting card.server, or the given server without it.
     */
    public static final String SERVER = System.getProperty("card.server", "http://203.0.113.10:9030");
    /**
     * Menu labels for the gem dialog. Row 0 opens the free wall, and rows 1 to 5 match, in order,
     * the price switch before the pay call and the credit switch in onPayFinish, so all three must
     * be kept in the same order.
     */
    private static final String[] ITEMS = new String[] {
            "免费获取宝石",
            "1元购买100宝石",
            "5元购买600宝石",
            "10元购买1500宝石",
            "30元购买5000宝石",
            "50元购买10000宝石",
    };
    /**
     * Texts shown when a draw or merge is refused. The 1000 gold and 10 gem limits quoted in them
     * are checked separately in the click handlers, so changing a cost means changing both places.
     */
    private static final String NO_GOLD = "金币不足1000，无法召唤";
    private static final String NO_DIAMOND = "宝石小于10，\n请点击确定免费获取宝石。";
    private static final String NO_CARD = "卡片数量不足，无法合成";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // SoundService is set up before any listener below can call playClick.
        SoundService.init(this);
        findViewById(R.id.maoxian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                // With no cards selected for battle, the player is told to edit the deck first and
                // the adventure screen is not opened.
                if (Data.selectedCards.isEmpty()) {
                    new MessageDialog(MainActivity.this, "请先通过卡组编辑\n选择参与战斗的卡片", null).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Maoxian2Activity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.hecheng).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                // Merging needs at least two owned cards; with fewer, the merge screen is not
                // opened.
                if (Data.cards.size() < 2) {
                    new MessageDialog(MainActivity.this, NO_CARD, null).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MergeStep1Activity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.bianji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CardSelectActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.putong).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                // The normal draw costs 1000 gold, which is deducted before the card is picked and
                // shown.
                if (Data.getGold() < 1000) {
                    new MessageDialog(MainActivity.this, NO_GOLD, null).show();
                    return;
                }
                Data.setGold(Data.getGold() - 1000);
                // nextInt(10) gives 0 to 9. Values 0 to 5 (60%) draw from one-star lists, 6 to 8
                // (30%) from two-star lists and 9 (10%) from three-star lists. For example, a rand
                // of 7 picks from CARDS_2.
                int rand = new Random().nextInt(10);
                List<Integer> datas;
                if(rand < 6) {
                    datas = RawCard.CARDS_1[getStoryByRand(1)];
                } else if(rand < 9) {
                    datas = RawCard.CARDS_2[getStoryByRand(2)];
                } else {
                    datas = RawCard.CARDS_3[getStoryByRand(3)];
                }
                // Picks one card id uniformly from the chosen story's list. The list must be
                // non-empty, since nextInt(0) throws.
                int card = datas.get(new Random().nextInt(datas.size()));

                Intent intent = new Intent();
                // CardActivity reads the drawn card id from the "card" extra; login uses the same
                // key for devil rewards.
                intent.putExtra("card", card);
                intent.setClass(MainActivity.this, CardActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.teshu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                // The special draw costs 10 gems. Below that, a confirm dialog offers ways to get
                // gems instead of drawing.
                if (Data.getDiamond() < 10) {
                    ConfirmDialog dialog = new ConfirmDialog(MainActivity.this, NO_DIAMOND, new Runnable() {
                        @Override
                        public void run() {
                            // While Data.inCheck is set, only the free wall is offered and the
                            // paid pack list is not shown.
                            if(Data.inCheck) {
                                PayUtil.openWall();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                // Single-choice list with row 0 preselected. Tapping any row acts
                                // at once and dismisses the dialog, so there is no separate OK
                                // step.
                                builder.setSingleChoiceItems(ITEMS, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int pos) {
                                        SoundService.playClick();
                                        dialog.dismiss();
                                        // Row 0 is the free option and goes to the wall, as the
                                        // inCheck branch does.
                                        if(pos == 0) {
                                            PayUtil.openWall();
                                        } else {
                                            // Each paid row sets the price, goods name and
                                            // description passed to the pay call. pos is final so
                                            // that onPayFinish can reuse it to choose the gem
                                            // amount.
                                            int price = 0;
                                            String goodsName = "";
                                            String goodsDesc = "";
                                            switch (pos) {
                                                case 1:
                                                    price = 1;
                                                    goodsName = "100宝石";
                                                    goodsDesc = "1元购买100金币";
                                                    break;
                                                case 2:
                                                    price = 5;
                                                    goodsName = "600宝石";
                                                    goodsDesc = "5元购买600金币";
                                                    break;
                                                case 3:
                                                    price = 10;
                                                    goodsName = "1500宝石";
                                                    goodsDesc = "10元购买1500宝石";
                                                    break;
                                                case 4:
                                                    price = 30;
                                                    goodsName = "5000宝石";
                                                    goodsDesc = "30元购买5000宝石";
                                                    break;
                                                case 5:
                                                    price = 50;
                                                    goodsName = "10000宝石";
                                                    goodsDesc = "50元购买10000宝石";
                                                    break;
                                            }
                                            // Starts a payment with a fresh random order id and
                                            // the player's Data.id. The listener receives the
                                            // result code when the pay view finishes.
                                            PayConnect.getInstance(MainActivity.this).pay(MainActivity.this, UUID.randomUUID().toString(), Data.id,price, goodsName,goodsDesc, null, new PayResultListener(){
                                                @Override
                                                public void onPayFinish(Context payViewContext, String order_id,
                                                                        int resultCode, String resultString, int payType,float amount, String goods_name) {
                                                    // The pay view is closed and the order confirmed for
                                                    // every result code, but only resultCode 0 credits
                                                    // gems.
                                                    PayConnect.getInstance(MainActivity.this).closePayView(payViewContext);
                                                    PayConnect.getInstance(MainActivity.this).confirm(order_id, payType);
                                                    if (resultCode == 0)
                                                    {
                                                        // Gem amounts per row are 100, 600, 1500, 5000 and
                                                        // 10000, matching ITEMS. For example, pos 3 at price
                                                        // 10 adds 1500.
                                                        switch (pos) {
                                                            case 1:
                                                                Data.setDiamond(Data.getDiamond() + 100);
                                                                break;
                                                            case 2:
                                                                Data.setDiamond(Data.getDiamond() + 600);
                                                                break;
                                                            case 3:
                                                                Data.setDiamond(Data.getDiamond() + 1500);
                                                                break;
                                                            case 4:
                                                                Data.setDiamond(Data.getDiamond() + 5000);
                                                                break;
                                                            case 5:
                                                                Data.setDiamond(Data.getDiamond() + 10000);
                                                                break;
                                                        }
                                                        // Saving right after the credit keeps the bought
                                                        // gems if the app is closed before the next save.
                                                        Data.saveData(MainActivity.this);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).show();
                            }
                        }
                    }, null);
                    dialog.show();
                    return;
                }
                // After 10 gems are deducted, nextInt values 0 to 8 (90%) draw from four-star
                // lists and 9 (10%) from five-star lists.
                Data.setDiamond(Data.getDiamond() - 10);
                List<Integer> datas;
                if(new Random().nextInt(10) < 9) {
                    datas = RawCard.CARDS_4[getStoryByRand(4)];
                } else {
                    datas = RawCard.CARDS_5[getStoryByRand(5)];
                }
                int card = datas.get(new Random().nextInt(datas.size()));

                Intent intent = new Intent();
                intent.putExtra("card", card);
                intent.setClass(MainActivity.this, CardActivity.class);
                startActivity(intent);
            }
        });

        // Card tables and player data are loaded after the listeners are set, since those read
        // Data only when clicked. Loading must come before the music icon reads Data.playMusic and
        // before login reads Data.id and the gem count.
        RawCard.loadData(this);
        Data.loadData(this);
        initUmeng();
        PayUtil.init(this);

        View.OnClickListener musicClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the music flag, saves it and lets SoundService apply it, then swaps the
                // icon. The icon and its label share this listener, so tapping either one toggles
                // music.
                Data.playMusic = !Data.playMusic;
                Data.saveData(MainActivity.this);
                SoundService.update();
                ImageView music = (ImageView) findViewById(R.id.music_img);
                music.setBackgroundResource(Data.playMusic ? R.drawable.music : R.drawable.music2);
            }
        };
        ImageView music = (ImageView) findViewById(R.id.music_img);
        music.setBackgroundResource(Data.playMusic ? R.drawable.music : R.drawable.music2);
        music.setOnClickListener(musicClick);
        findViewById(R.id.music_text).setOnClickListener(musicClick);

        View.OnClickListener albumClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AlbumActivity.class);
                startActivity(intent);
            }
        };
        findViewById(R.id.album_img).setOnClickListener(albumClick);
        findViewById(R.id.album_text).setOnClickListener(albumClick);

        // login runs last so that the loaded Data values are the ones sent.
        login();
    }

    /**
     * Turns on analytics error reporting and online config, enables update checks, shows new
     * feedback replies as alert dialogs, and wires both feedback views to open the feedback
     * screen.
     */
    private void initUmeng() {
        MobclickAgent.onError(this);
        MobclickAgent.updateOnlineConfig(this);

        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        // false lets the update check run on mobile data as well as on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        View.OnClickListener feedbackClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundService.playClick();
                FeedBackListener listener = new FeedBackListener() {
                    @Override
                    public void onSubmitFB(Activity activity) {
                        // On submit, the player's Data.id is attached to the feedback as the "id"
                        // remark.
                        Map<String, String> remarkMap = new HashMap<String, String>();
                        remarkMap.put("id", Data.id);
                        UMFeedbackService.setRemarkMap(remarkMap);
                    }

                    @Override
                    public void onResetFB(Activity activity, Map<String, String> oldMap, Map<String, String> newMap) {
                    }
                };
                UMFeedbackService.setFeedBackListener(listener);
                UMFeedbackService.openUmengFeedbackSDK(MainActivity.this);
            }
        };
        findViewById(R.id.feedback_img).setOnClickListener(feedbackClick);
        findViewById(R.id.feedback_text).setOnClickListener(feedbackClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        SoundService.onResume();
        // The status line is rebuilt each time this screen returns, so changes made elsewhere,
        // such as gold spent on a draw, show up.
        PayUtil.refresh();
        updateStatus();
    }

    /**
     * Fills the bottom text view with gold, gems, card count, attack, defence and stamina. login
     * repeats this same format when a bonus arrives.
     */
    private void updateStatus() {
        TextView textView = (TextView) findViewById(R.id.bottom);
        textView.setText(String.format("金币:%d　宝石:%d　卡片:%d　攻击:%d　防御:%d　体力:%d",
                Data.getGold(),Data.getDiamond(),Data.cards.size(),
                Data.getAttack(),Data.getDefend(),Data.getPower()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SoundService.onPause();
    }

    @Override
    protected void onDestroy() {
        // Data is backed up before the superclass teardown; SoundService and PayUtil are released
        // afterwards.
        Data.backUp(this, null);
        super.onDestroy();
        SoundService.onDestroy();
        PayUtil.clear();
    }

    /**
     * The HTTP call blocks, so it runs on a new thread. The reply is read as comma-separated text:
     * id, gem bonus, win flag. Any exception, such as a network error, a reply with fewer than
     * three fields or a non-numeric field, ends the thread after printing the stack trace. Steps
     * already done are kept.
     */
    public void login() {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(SERVER + "/login");

                    List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
                    // Form fields sent are the id, the current gem count as money, the devil
                    // reward index and the devil success score.
                    nvps.add(new BasicNameValuePair("id", Data.id));
                    nvps.add(new BasicNameValuePair("money", String.valueOf(Data.getDiamond())));
                    nvps.add(new BasicNameValuePair("index", String.valueOf(Data.devilReward)));
                    nvps.add(new BasicNameValuePair("score", String.valueOf(Data.getDevilSuccess())));

                    httpPost.setEntity(new UrlEncodedFormEntity(nvps));
                    HttpResponse response = httpclient.execute(httpPost);

                    // For example, a reply "abc,50,1" makes the id abc, adds 50 gems and awards a
                    // devil card.
                    String[] data = EntityUtils.toString(response.getEntity()).split(",");

                    final int plus = Integer.parseInt(data[1]);
                    // The id returned by the server replaces Data.id for later use.
                    Data.id = data[0];
                    // gems are spent on the UI thread, so the bonus is added there
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Data.setDiamond(Data.getDiamond() + plus);
                            Data.saveData(MainActivity.this);
                        }
                    });
                    // The status line is redrawn at once only when the bonus is positive. A zero
                    // or negative value is still added above, but without an immediate redraw.
                    if(plus > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView textView = (TextView) findViewById(R.id.bottom);
                                textView.setText(String.format("金币:%d　宝石:%d　卡片:%d　攻击:%d　防御:%d　体力:%d",
                                        Data.getGold(), Data.getDiamond(), Data.cards.size(),
                                        Data.getAttack(), Data.getDefend(), Data.getPower()));
                            }
                        });
                    }
                    // A win of 1 awards the card for the current devilReward index, and a win of 0
                    // advances the index and saves without a card. Any other value changes
                    // neither.
                    int win = Integer.valueOf(data[2]);
                    if(win == 1) {
                        // The card id is computed on this thread and captured by the dialog
                        // callback, so the card shown and opened is the one for the index at this
                        // moment.
                        final int devil = Data.getDevil(Data.devilReward);
                        final String message = "您获得了卡片\n" + RawCard.CARDS[devil].getName();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog dialog = new MessageDialog(MainActivity.this, message, new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.putExtra("card", devil);
                                        intent.setClass(MainActivity.this, CardActivity.class);
                                        startActivity(intent);
                                        // The index advances only after the player dismisses the
                                        // dialog and the card screen is started.
                                        Data.devilReward ++;
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else if(win == 0) {
                        Data.devilReward ++;
                        Data.saveData(MainActivity.this);
                    }

                    // The status redraw is posted to the UI thread because views may only be
                    // changed there.
                    Data.doBackUp(MainActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateStatus();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // Picks a story index weighted by its card count; story 3 is never picked and story 4 counts three times.
    public static int getStoryByRand(int star) {
        List<Integer>[] cards;
        // Star values 1 to 5 select CARDS_1 to CARDS_5; any other value falls back to CARDS_6.
        switch(star) {
            case 1:
                cards = RawCard.CARDS_1;
                break;
            case 2:
                cards = RawCard.CARDS_2;
                break;
            case 3:
                cards = RawCard.CARDS_3;
                break;
            case 4:
                cards = RawCard.CARDS_4;
                break;
            case 5:
                cards = RawCard.CARDS_5;
                break;
            default:
                cards = RawCard.CARDS_6;
                break;
        }
        // The array must hold at least five lists, since index 4 is read. For example, list sizes
        // 4, 6, 5, any, 2 give a range of 4+6+5+2*3 = 21, so draws 0–3 return 0, 4–9 return 1,
        // 10–14 return 2 and 15–20 return 4. A total of zero would make nextInt throw.
        int s1 = cards[0].size(),s2 = cards[1].size(),s3 = cards[2].size(),s5 = cards[4].size();
        int rand = new Random().nextInt(s1 + s2 + s3 + s5 * 3);
        if(rand < s1) return 0;
        else if(rand < s1 + s2) return 1;
        else if(rand < s1 + s2 + s3) return 2;
        else return 4;
    }
}
