/*
 * Runs one stage screen: onCreate loads the stage background into two image views and wires the go
 * and rank buttons, and onResume either closes the screen when progress is 100 or refreshes the
 * music, the selected card images, the stat line and the progress bar from the static Data fields.
 * Tapping go hides the button and plays a grow-then-fade animation on the second background. When
 * that animation ends, its listener picks an event: the stage boss, the devil, a battle or a gold
 * reward. The rank button posts the devil score on a worker thread and shows the server's reply in
 * a dialog on the UI thread.
 */
package com.lorbezo.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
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

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class StageActivity extends Activity {
	private ImageView bg;
	/**
	 * Overlay copy of the background that is animated; it is shown only while the go animation
	 * runs.
	 */
	private ImageView bg2;
	private View go;
	private TextView bottomText;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Zero-based stage index; it selects Data.stageProgress and BossActivity.BOSS_CARDS entries,
	 * and the drawable name adds one, so 0 loads "stage1".
	 */
	private int stage; 
	/**
	 * Set whenever the boss track is started, so onPause pauses that track instead of the stage
	 * music.
	 */
	private boolean playBoss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage);

		bg = (ImageView) findViewById(R.id.bg);
		bg2 = (ImageView) findViewById(R.id.bg2);
		
		go = findViewById(R.id.go);
		
		// Built once and reused for every tap; its listener reads the stage field only when an
		// animation ends, after onCreate has stored it below.
		final Animation goAnimation = getGoAnimation();
		
		Intent intent=this.getIntent();

		// Falls back to stage 0 when the intent carries no "stage" extra.
		int stage=intent.getIntExtra("stage", 0);
		
		Resources resources = getResources();
		
		String name = "stage"+(stage+1);
		int imageResource = resources.getIdentifier(name, "drawable", getPackageName());
		
		bg.setImageResource(imageResource);
		bg2.setImageResource(imageResource);

		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// Hiding go blocks repeat taps while the animation runs; resetGo shows it again.
				go.setVisibility(View.GONE);
				bg2.setVisibility(View.VISIBLE);
				bg2.startAnimation(goAnimation);
			}
		});
		
		bottomText = (TextView) this.findViewById(R.id.bottom);
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		progressText= (TextView) this.findViewById(R.id.progress_text);
		
		this.stage=stage;
		
		findViewById(R.id.rank).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundService.playClick();
				// The HTTP post runs on its own thread, and the dialog is posted back with
				// runOnUiThread because views may only be touched on the UI thread.
				new Thread(){
					public void run(){
						HttpClient client = new DefaultHttpClient(); 
						try{
					        HttpPost httpPost = new HttpPost(MainActivity.SERVER + "/score"); 
					        // Form fields sent: the stored id, the devil index and the devil
					        // success count, all as strings.
					        List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);  
					        nvps.add(new BasicNameValuePair("id", Data.id));  
					        nvps.add(new BasicNameValuePair("index", String.valueOf(Data.getDevilIndex()))); 
					        nvps.add(new BasicNameValuePair("score", String.valueOf(Data.getDevilSuccess())));
					        httpPost.setEntity(new UrlEncodedFormEntity(nvps));
					        HttpResponse response = client.execute(httpPost); 
					        String result=EntityUtils.toString(response.getEntity());
					        // The reply is read as "id,rank,winsNeeded"; once it parses, the id is
					        // kept and saved so later posts reuse it.
					        String[] arr=result.split(",");
					        String message="魔王讨伐战排名第"+arr[1]+"位，\n每周前100位将获得魔王本体卡。\n";
					        int winsNeeded=Integer.valueOf(arr[2]);
					        Data.id=arr[0];
					        Data.saveData(StageActivity.this);
					        // For example, a third field of 3 adds a line asking for 3 more wins;
					        // zero or less adds an encouragement line instead.
					        if(winsNeeded>0){
					        	message+="还需要取得"+winsNeeded+"次胜利，加油吧！";
					        }else{
					        	message+="再接再厉，不要被超过哦！";
					        }
					        final String message2=message;
					        runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									new MessageDialog(StageActivity.this, message2, null).show();
								}
							});
					        
						}catch(Exception ex){
							ex.printStackTrace();
						}finally{
							// Shutting down in finally releases the client's connections whether
							// the post succeeded or failed.
							client.getConnectionManager().shutdown();
						}
					}
				}.start();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this); 
		
		// At 100 the stage is done and the screen closes. At 99 the boss music plays, below it the
		// stage music, and playBoss tells onPause which sound to pause.
		int progress=Data.stageProgress[stage];
		if(progress>=100){
			finish();
		}
		else
		{
			if(progress==99){
				playBoss=true;
				SoundService.playBoss();
			}
			else{
				playBoss=false;
				SoundService.onResume();
			}
			
			// Slots are filled by position: selected cards 0 to 4 go to card2, card1, card3, card0
			// and card4. Slots beyond the list size keep whatever image they already show.
			if(Data.selectedCards.size()>=1){
				Card card = Data.selectedCards.get(0);
				int raw=card.getRawCard();
				String name = "card"+raw;
				int imageResource = getResources().getIdentifier(name, "drawable", getPackageName());
				ImageView image= (ImageView) this.findViewById(R.id.card2);
				image.setImageResource(imageResource);
			}
			
			if(Data.selectedCards.size()>=2){
				Card card = Data.selectedCards.get(1);
				int raw=card.getRawCard();
				String name = "card"+raw;
				int imageResource = getResources().getIdentifier(name, "drawable", getPackageName());
				ImageView image= (ImageView) this.findViewById(R.id.card1);
				image.setImageResource(imageResource);
			}
			
			if(Data.selectedCards.size()>=3){
				Card card = Data.selectedCards.get(2);
				int raw=card.getRawCard();
				String name = "card"+raw;
				int imageResource = getResources().getIdentifier(name, "drawable", getPackageName());
				ImageView image= (ImageView) this.findViewById(R.id.card3);
				image.setImageResource(imageResource);
			}
			
			if(Data.selectedCards.size()>=4){
				Card card = Data.selectedCards.get(3);
				int raw=card.getRawCard();
				String name = "card"+raw;
				int imageResource = getResources().getIdentifier(name, "drawable", getPackageName());
				ImageView image= (ImageView) this.findViewById(R.id.card0);
				image.setImageResource(imageResource);
			}
			
			if(Data.selectedCards.size()>=5){
				Card card = Data.selectedCards.get(4);
				int raw=card.getRawCard();
				String name = "card"+raw;
				int imageResource = getResources().getIdentifier(name, "drawable", getPackageName());
				ImageView image= (ImageView) this.findViewById(R.id.card4);
				image.setImageResource(imageResource);
			}
			
			
			// Summary of gold, gems, owned card count, attack, defence and stamina; the gold
			// branch of the go animation rebuilds the same line.
			bottomText.setText(String.format("金币:%d　宝石:%d　卡片:%d　攻击:%d　防御:%d　体力:%d", Data.getGold(),Data.getDiamond(),Data.cards.size(),Data.getAttack(),Data.getDefend(),Data.getPower()));
			
			progressBar.setProgress(Data.stageProgress[stage]);
			progressText.setText(Data.stageProgress[stage]+"%");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this); 
		
		// Pauses whichever track was last started, by onResume or by an event below.
		if(playBoss){
			SoundService.pauseBoss();
		}else{
			SoundService.onPause();
		}
	}
	
	private Animation getGoAnimation() {
		AnimationSet animationSet=new AnimationSet(true);
		// Grows from 1x to 1.2x around the view's centre over 1000 ms; the fade then starts at
		// 1000 ms and lasts 1000 ms, so a tap plays for about two seconds in all.
		Animation scaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		
		
		Animation alphaAnimation= new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(1000);
		animationSet.addAnimation(alphaAnimation);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Restores the go button and hides the overlay so the next tap can start over.
				Runnable resetGo=new Runnable() {
					
					@Override
					public void run() {
						go.setVisibility(View.VISIBLE);
						bg2.setVisibility(View.GONE);
					}
				};
				// At 99 the stage boss always appears and no random roll is made.
				if(Data.stageProgress[stage]==99){
					int bossRaw=BossActivity.BOSS_CARDS[stage];
					String name=RawCard.CARDS[bossRaw].getName();
					new MessageDialog(StageActivity.this, "区域BOSS【"+name+"】出现！", new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.putExtra("stage", stage);
							intent.setClass(StageActivity.this, BossActivity.class);
							StageActivity.this.startActivity(intent);
						}
					}).show();
					// Runs at once rather than when the dialog closes; the dialog's runnable only
					// starts BossActivity.
					resetGo.run();
				}
				else{
					Random random=new Random();
					// Value 0 to 9: 0 brings the devil (1 in 10), 1 to 4 a battle (4 in 10), 5 to
					// 9 gold (5 in 10).
					int rand=random.nextInt(10);
					if(rand<1){
						final int boss=Data.getDevil();
						String name=RawCard.CARDS[boss].getName();
						new MessageDialog(StageActivity.this, "魔王【"+name+"】出现！", new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.putExtra("stage", stage);
								// Unlike the stage-boss branch, this also passes the devil's raw
								// card index as the "boss" extra.
								intent.putExtra("boss", boss);
								intent.setClass(StageActivity.this, BossActivity.class);
								StageActivity.this.startActivity(intent);
							}
						}).show();
						// Switches from stage music to the boss track and records it, so onPause
						// pauses the right sound.
						SoundService.onPause();
						SoundService.playBoss();
						playBoss=true;
						resetGo.run();
					}
					else if(rand<5){
						Intent intent = new Intent();
						intent.putExtra("stage", stage);
						intent.setClass(StageActivity.this, BattleActivity.class);
						StageActivity.this.startActivity(intent);
						resetGo.run();
					}
					else
					{
						// Reward of 0 to 999 gold. Here resetGo is handed to the dialog as its
						// runnable instead of being run immediately.
						int gold=random.nextInt(1000);
						String message="您获得了"+gold+"金币！";
						new MessageDialog(StageActivity.this, message, resetGo).show();
						Data.setGold(Data.getGold()+gold);
						// Progress moves only on this branch, one point per gold roll; going from
						// 98 to 99 starts the boss music below, and the next tap takes the
						// stage-boss branch.
						Data.stageProgress[stage]++;
						
						progressBar.setProgress(Data.stageProgress[stage]);
						progressText.setText(Data.stageProgress[stage]+"%");
						bottomText.setText(String.format("金币:%d　宝石:%d　卡片:%d　攻击:%d　防御:%d　体力:%d", Data.getGold(),Data.getDiamond(),Data.cards.size(),Data.getAttack(),Data.getDefend(),Data.getPower()));
						// Saved after gold and progress change so the reward persists.
						Data.saveData(StageActivity.this);
						if(Data.stageProgress[stage]==99){
							SoundService.onPause();
							SoundService.playBoss();
							playBoss=true;
						}
					}
				}
			}
		});
		
		return animationSet;
	}
}
