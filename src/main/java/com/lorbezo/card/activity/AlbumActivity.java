/*
 * Shows the card collection as pages of 14 image slots, with prev and next buttons that move the
 * current page and call render() to refill every slot from the global collected set. The slot
 * click handlers are attached once in onCreate and read the current page when clicked, so they
 * stay correct after paging without being reattached. A collected card opens CardActivity in
 * browse mode, while an uncollected one shows a placeholder and ignores clicks.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.RawCard;
import com.lorbezo.card.logic.SoundService;

public class AlbumActivity extends Activity {

    /**
     * Ceiling division by the page size: with 30 cards, (30 + 13) / 14 = 3 pages, the last holding
     * only 2 cards.
     */
    private static final int TOTAL_PAGE = (RawCard.CARDS.length + 13) / 14;

    /**
     * One-based page number; the button handlers keep it within 1 to TOTAL_PAGE, so render() never
     * starts past the end.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album);

        findViewById(R.id.prev).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (page > 1) {
                            SoundService.playClick();
                            --page;
                            render();
                        }
                    }
                }
        );
        findViewById(R.id.next).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (page < TOTAL_PAGE) {
                            SoundService.playClick();
                            ++page;
                            render();
                        }
                    }
                }
        );

        for (int i = 0; i < 14; ++i) {
            // Slot views are found by the resource names card0 to card13, so the layout must
            // define all 14 of these ids.
            int id = getResources().getIdentifier("card" + i, "id", getPackageName());
            ImageView imageView = (ImageView) findViewById(id);
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the slot to a global card index at click time, for example page 2 and
                    // slot 3 give card 17.
                    int card = (page - 1) * 14 + index;
                    if (Data.collected.contains(card)) {
                        SoundService.playClick();
                        Intent intent = new Intent();
                        intent.putExtra("card", card);
                        intent.putExtra("browse", true);
                        intent.setClass(AlbumActivity.this, CardActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        TextView textView = (TextView) findViewById(R.id.collected);
        // The count is written only here; render() and onResume do not update it.
        textView.setText("收集数：" + Data.collected.size() + "/" + RawCard.CARDS.length);

        render();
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

    private void render() {
        TextView textView = (TextView) findViewById(R.id.page);
        textView.setText(page + "/" + TOTAL_PAGE);

        // For example, page 3 covers cards 28 to 41, and any slot whose index reaches
        // RawCard.CARDS.length is hidden.
        int begin = (page - 1) * 14;
        int end = page * 14;
        for (int i = begin; i < end; ++i) {
            int id = getResources().getIdentifier("card" + (i - begin), "id", getPackageName());
            ImageView imageView = (ImageView) findViewById(id);

            if (i >= RawCard.CARDS.length) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                if (Data.collected.contains(i)) {
                    // The picture is looked up by the global card index, not by the slot number
                    // used for the view id.
                    id = getResources().getIdentifier("card" + i, "drawable", getPackageName());
                    imageView.setImageResource(id);
                } else {
                    imageView.setImageResource(R.drawable.nocard);
                }
            }
        }
    }
}
