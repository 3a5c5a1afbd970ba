/*
 * Process-wide singleton holding one SoundPool of short effects and at most one background
 * MediaPlayer. Effects are addressed by their position in the last initSoundPool call. Effect and
 * background calls do nothing before setup or after close().
 */
package com.qm.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * 音效（SoundPool，按 initSoundPool 传入的顺序编号，0 为按钮音）与背景音乐（MediaPlayer）
 */
public class AudioPlayManager {

	private static final String TAG = AudioPlayManager.class.getSimpleName();
	private static AudioPlayManager instance;

	private SoundPool soundPool;
	/** 各音效在 SoundPool 中的id，0 表示未加载 */
	private int[] soundIds = new int[0];
	private MediaPlayer bgPlayer;

	public static synchronized AudioPlayManager getInstance() {
		if (instance == null) {
			instance = new AudioPlayManager();
		}
		return instance;
	}

	/**
	 * 加载音效，资源id为 0（资源不存在）的跳过。
	 */
	public void initSoundPool(Context context, int... resIds) {
		// Re-initialising releases the previous pool, so indexes always refer to the latest
		// resource list.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		soundIds = new int[resIds.length];
		for (int i = 0; i < resIds.length; i++) {
			if (resIds[i] != 0) {
				soundIds[i] = soundPool.load(context, resIds[i], 1);
			}
		}
	}

	public void playEffectSound(int index) {
		// Out-of-range indexes and skipped zero-id slots are ignored; e.g. after
		// initSoundPool(ctx, a, 0), index 1 and index 2 both play nothing.
		if (soundPool != null && index >= 0 && index < soundIds.length && soundIds[index] != 0) {
			soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
		}
	}

	/**
	 * 播放背景音乐（文件中 offset 起 length 字节），替换正在播放的背景音乐。
	 */
	public void playBgSound(FileDescriptor fd, long offset, long length, boolean loop) {
		// The old player is stopped and released first; bgPlayer is set only after start succeeds,
		// so a failed load leaves no player at all.
		stopBgSound();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fd, offset, length);
			player.setLooping(loop);
			player.prepare();
			player.start();
			bgPlayer = player;
		} catch (Exception e) {
			Log.w(TAG, "playBgSound failed: " + e);
			player.release();
		}
	}

	/** 继续暂停的背景音乐 */
	public void startBgSound() {
		if (bgPlayer != null && !bgPlayer.isPlaying()) {
			bgPlayer.start();
		}
	}

	public void pauseBgSound() {
		if (bgPlayer != null && bgPlayer.isPlaying()) {
			bgPlayer.pause();
		}
	}

	public void stopBgSound() {
		if (bgPlayer != null) {
			// stop() can throw in some player states; release and the null reset still run
			// afterwards.
			try {
				bgPlayer.stop();
			} catch (IllegalStateException e) {
				Log.w(TAG, "stopBgSound: " + e);
			}
			bgPlayer.release();
			bgPlayer = null;
		}
	}

	/** 释放全部音频资源 */
	public void close() {
		stopBgSound();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// An empty id array makes every later playEffectSound a no-op until the next
		// initSoundPool.
		soundIds = new int[0];
	}
}
