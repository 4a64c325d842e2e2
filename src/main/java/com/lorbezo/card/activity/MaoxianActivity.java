/*
 * Shows the nine stages of one story and opens StageActivity for the tapped stage. The story index
 * from the intent selects a block of nine stage numbers, story*9 to story*9+8. These numbers pick
 * the stage images and the Data.stageProgress entries. A stage already at 100% asks for
 * confirmation and resets its progress to 0 before opening.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.dialog.ConfirmDialog;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.Data;
import com.lorbezo.card.logic.SoundService;

public class MaoxianActivity extends Activity implements View.OnClickListener {
    private static final String COMPLETE_TIP = "本关完成度已经达到100%，\n您确定要重新攻略吗？";
    private int story;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maoxian);
        // Falls back to story 0 when the intent has no "story" extra.
        story = getIntent().getIntExtra("story", 0);
        for (int i = 1; i <= 9; i++) {
            // View ids stage1 to stage9 are found by name, while drawable names use the story-wide
            // number. For example, story 2, slot 3 loads drawable stage21.
            int resId = getResources().getIdentifier("stage" + i, "id", getPackageName());
            ImageView imageView = (ImageView) findViewById(resId);
            resId = getResources().getIdentifier("stage" + (story * 9 + i), "drawable", getPackageName());
            imageView.setImageResource(resId);
            imageView.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        SoundService.onResume();
        // Progress labels are refreshed on every resume, so returning from a stage shows the new
        // values. A missing view or an index past the end of stageProgress is caught and printed,
        // leaving the remaining labels unchanged.
        try {
            for (int i = 0; i < 9; i++) {
                int resId = getResources().getIdentifier("text" + (i + 1), "id", getPackageName());
                TextView tv = (TextView) findViewById(resId);
                // Label i+1 shows progress entry story*9+i; for example, story 1, label 1 reads
                // entry 9.
                tv.setText("完成度 " + Data.stageProgress[story * 9 + i] + "%");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        SoundService.onPause();
    }

    @Override
    public void onClick(View v) {
        int stage;
        // Stage numbers here are zero-based while image names are one-based. For example, stage1
        // in story 1 gives stage 9, whose image is drawable stage10.
        switch (v.getId()) {
            case R.id.stage1:
                stage = story * 9 + 0;
                break;
            case R.id.stage2:
                stage = story * 9 + 1;
                break;
            case R.id.stage3:
                stage = story * 9 + 2;
                break;
            case R.id.stage4:
                stage = story * 9 + 3;
                break;
            case R.id.stage5:
                stage = story * 9 + 4;
                break;
            case R.id.stage6:
                stage = story * 9 + 5;
                break;
            case R.id.stage7:
                stage = story * 9 + 6;
                break;
            case R.id.stage8:
                stage = story * 9 + 7;
                break;
            default:
                stage = story * 9 + 8;
                break;
        }
        // A finished stage is replayed only through the confirm callback, which resets its
        // progress to 0 before starting StageActivity.
        if (Data.stageProgress[stage] == 100) {
            new ConfirmDialog(this, COMPLETE_TIP, new Runnable() {
                @Override
                public void run() {
                    Data.stageProgress[stage] = 0;
                    Intent intent = new Intent();
                    intent.setClass(MaoxianActivity.this, StageActivity.class);
                    intent.putExtra("stage", stage);
                    startActivity(intent);
                }
            }, null).show();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, StageActivity.class);
            intent.putExtra("stage", stage);
            startActivity(intent);
        }
    }
}
