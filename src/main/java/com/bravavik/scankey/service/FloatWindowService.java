/*
 * Shows the floating button each time it is started, except at boot when the user had closed the
 * button; in that case it stops at once. Its audio objects sit in static fields, so other code can
 * reach them through the getters without binding. onCreate sets them; onDestroy releases the
 * player and pool and sets them to null, so getMediaPlayer returns null while the service is down.
 */
package com.bravavik.scankey.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.IBinder;

import com.bravavik.scankey.ScanKeyApplicaton;
import com.bravavik.scankey.view.MyWindowManager;

/**
 * 悬浮窗服务：显示小悬浮窗，并持有扫描时提示用的 AudioManager、MediaPlayer 和 SoundPool。
 */
public class FloatWindowService extends Service {

	/**
	 * Set by ExternalStorageListener on the start at boot.
	 */
	public static final String IS_FIRST_BOOT = "is_first_boot";

	/**
	 * Set in onCreate and not cleared in onDestroy, so after the service ends it still holds the
	 * last manager.
	 */
	private static AudioManager audioManager;
	private static MediaPlayer mediaPlayer;
	private static SoundPool soundPool;

	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		getSoundPool();
	}

	/**
	 * At boot a button that the user had closed stays closed; any other start shows it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a START_STICKY restart the intent can be null, and that counts as an ordinary
		// start that shows the button.
		boolean isFirstBoot = intent != null && intent.getBooleanExtra(IS_FIRST_BOOT, false);
		if (isFirstBoot && ScanKeyApplicaton.isStop()) {
			stopSelf();
			// Not sticky, so the system does not bring the service back to show a button the user
			// closed.
			return START_NOT_STICKY;
		}
		// Clears the stop flag, so a later start at boot shows the button again.
		ScanKeyApplicaton.setStoped(false);
		MyWindowManager.createSmallWindow(getApplicationContext());
		// Sticky, so the button comes back if the system kills the service.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		soundPool.release();
		// Setting the pool to null makes the next getSoundPool call build a new one rather than
		// hand out a released pool.
		mediaPlayer = null;
		soundPool = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static AudioManager getAudioManager() {
		return audioManager;
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Made when first asked for, so that a scan through MSSDK plays while the service is not
	 * running; the service releases it when it ends.
	 */
	public static SoundPool getSoundPool() {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().build();
		}
		return soundPool;
	}
}
