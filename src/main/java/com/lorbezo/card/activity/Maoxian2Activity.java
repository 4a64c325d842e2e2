/*
 * Shows the five story buttons of the adventure menu and opens MaoxianActivity with the chosen
 * story index, 0 to 4, in the "story" extra. The activity handles all five clicks itself.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.lorbezo.card.ljmx.R;
import com.lorbezo.card.logic.SoundService;

public class Maoxian2Activity extends Activity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maoxian2);
        findViewById(R.id.story1).setOnClickListener(this);
        findViewById(R.id.story2).setOnClickListener(this);
        findViewById(R.id.story3).setOnClickListener(this);
        findViewById(R.id.story4).setOnClickListener(this);
        findViewById(R.id.story5).setOnClickListener(this);
    }

    /**
     * Resume and pause are forwarded to analytics and SoundService, so sound follows this screen's
     * visibility.
     */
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
    public void onClick(View v) {
        SoundService.playClick();
        int story;
        // Only story1 to story4 are matched explicitly. Any other clicked view, including story5,
        // falls to the default and maps to story 4.
        switch (v.getId()) {
            case R.id.story1:
                story = 0;
                break;
            case R.id.story2:
                story = 1;
                break;
            case R.id.story3:
                story = 2;
                break;
            case R.id.story4:
                story = 3;
                break;
            default:
                story = 4;
                break;
        }
        Intent intent = new Intent();
        intent.setClass(this, MaoxianActivity.class);
        intent.putExtra("story", story);
        startActivity(intent);
    }
}
