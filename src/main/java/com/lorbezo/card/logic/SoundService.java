package com.lorbezo.card.logic;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lorbezo.card.ljmx.R;

/**
 * The game's sounds: short effects through a SoundPool, and two looping tracks, the background
 * music and the boss music, which play only while Data.playMusic is on.
 */
public class SoundService {

	private static SoundPool soundPool;
	private static int click;
	private static int holy;
	private static int attack;
	private static MediaPlayer bgm;
	private static MediaPlayer boss;

	public static void init(Context context) {
		// Runs once; later calls keep the existing players until onDestroy.
		if (soundPool != null) {
			return;
		}
		// At most 4 effects play at once, all on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		click = soundPool.load(context, R.raw.click, 1);
		holy = soundPool.load(context, R.raw.holy, 1);
		attack = soundPool.load(context, R.raw.attack, 1);
		bgm = MediaPlayer.create(context, R.raw.bgm);
		bgm.setLooping(true);
		boss = MediaPlayer.create(context, R.raw.boss);
		boss.setLooping(true);
	}

	public static void playClick() {
		// The id comes from init, which must run first; full volume on both sides, priority 0, no
		// loop, normal rate.
		soundPool.play(click, 1, 1, 0, 0, 1);
	}

	public static void playHoly() {
		soundPool.play(holy, 1, 1, 0, 0, 1);
	}

	public static void playAttack() {
		soundPool.play(attack, 1, 1, 0, 0, 1);
	}

	public static void onResume() {
		if (Data.playMusic) {
			bgm.start();
		}
	}

	public static void onPause() {
		if (bgm.isPlaying()) {
			bgm.pause();
		}
	}

	public static void playBoss() {
		if (Data.playMusic) {
			boss.start();
		}
	}

	public static void pauseBoss() {
		if (boss.isPlaying()) {
			boss.pause();
		}
	}

	/**
	 * Applies the music switch: the background music starts or stops with it.
	 */
	public static void update() {
		// Switching on resumes only the background music; the boss track waits for playBoss.
		if (Data.playMusic) {
			onResume();
		} else {
			onPause();
			pauseBoss();
		}
	}

	public static void onDestroy() {
		soundPool.release();
		bgm.release();
		boss.release();
		// Nulled so a later init builds new players instead of returning early.
		soundPool = null;
		bgm = null;
		boss = null;
	}
}
