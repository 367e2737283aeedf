/*
 * Lets the user edit the settings that ScanKeyApplicaton holds as statics, and on save restarts
 * the floating button with them. onCreate finds the views, wires the clicks and calls showValues,
 * which copies the stored values into the widgets. From then on the widgets alone hold the choices
 * until save writes them all back. The parallel arrays line up by position: sounds[i] goes with
 * mSounds[i], icons[i] with mIcons[i], and SIZES[i] with mSizes[i]. The lock app is picked in
 * ShowListActivity and comes back through onActivityResult into mAppInfo. Reset writes the
 * defaults at once; cancel writes nothing.
 */
package com.bravavik.scankey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;
import com.bravavik.scankey.service.FloatWindowService;
import com.bravavik.scankey.util.Utils;
import com.bravavik.scankey.view.MyWindowManager;

import java.util.Arrays;
import java.util.List;

/**
 * 设置界面：提示音、振动、图标及大小、旋转、日志和锁定应用。保存后显示悬浮按钮。
 */
public class Settings extends Activity implements OnClickListener {

	/**
	 * 自定义提示音 1.mp3 至 5.mp3 所在的文件夹
	 */
	public static final String SOUND_PATH = Environment.getExternalStorageDirectory().getPath() + "/ScanKey/sound";

	/**
	 * 自定义图标所在的文件夹
	 */
	public static final String ICON_PATH = Environment.getExternalStorageDirectory().getPath() + "/ScanKey/icon";

	/**
	 * The custom icon files that Utils.getIconStylePreview looks for in ICON_PATH.
	 */
	public static final List<String> ICON_NAME = Arrays.asList("on1.png", "on2.png", "on3.png", "on4.png",
			"on5.png", "off1.png", "off2.png", "off3.png", "off4.png", "off5.png");

	/**
	 * Lets onActivityResult tell the chooser's result apart from any other result.
	 */
	private static final int REQUEST_APP_LOCK = 1;

	/**
	 * Size codes in the order of mSizes and of each inner array of icons (S, M, L); the chosen
	 * code is passed to ScanKeyApplicaton.setIconSize.
	 */
	private static final String[] SIZES = { "S", "M", "L" };

	/**
	 * Raw sound ids in the order of the five sound buttons. The stored sound kind is one of these
	 * values and is matched by equality in showValues.
	 */
	private final int[] sounds = { ResourceMap.getRaw_sound1(), ResourceMap.getRaw_sound2(),
			ResourceMap.getRaw_sound3(), ResourceMap.getRaw_sound4(), ResourceMap.getRaw_sound5() };

	/**
	 * The "on" icon of each kind in the sizes S, M and L; setIconKind takes the first.
	 */
	private final int[][] icons = {
			{ ResourceMap.getRaw_on1(), ResourceMap.getRaw_on1m(), ResourceMap.getRaw_on1l() },
			{ ResourceMap.getRaw_on2(), ResourceMap.getRaw_on2m(), ResourceMap.getRaw_on2l() },
			{ ResourceMap.getRaw_on3(), ResourceMap.getRaw_on3m(), ResourceMap.getRaw_on3l() },
			{ ResourceMap.getRaw_on4(), ResourceMap.getRaw_on4m(), ResourceMap.getRaw_on4l() },
			{ ResourceMap.getRaw_on5(), ResourceMap.getRaw_on5m(), ResourceMap.getRaw_on5l() } };

	private CheckBox mSilent;
	private CheckBox mVibrate;
	private CheckBox mAppLock;
	private TextView mAppLockLabel;
	private RadioGroup mSoundGroup;
	private RadioGroup mLogGroup;
	private RadioButton mRotateYes;
	private RadioButton mRotateNo;
	private final RadioButton[] mSounds = new RadioButton[5];
	private final RadioButton[] mIcons = new RadioButton[5];
	private final RadioButton[] mSizes = new RadioButton[3];

	/**
	 * The lock app chosen on this screen; stored on save.
	 */
	private AppInfo mAppInfo;
	/**
	 * Used only to preview sounds on this screen, apart from FloatWindowService's pool, and
	 * released in onDestroy.
	 */
	private SoundPool mSoundPool;
	/**
	 * True only when the starting intent carries from_user; only then does cancel put the small
	 * window back.
	 */
	private boolean isFromUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceMap.getLayout_activity_tbt_main());
		// A missing extra reads as false, so an ordinary launch never recreates the small window
		// on cancel.
		isFromUser = getIntent().getBooleanExtra("from_user", false);
		mSoundPool = new SoundPool.Builder().build();

		mSilent = findViewById(ResourceMap.getId_silent());
		mVibrate = findViewById(ResourceMap.getId_vibrate());
		mAppLock = findViewById(ResourceMap.getId_app_lock());
		mAppLockLabel = findViewById(ResourceMap.getId_app_lock_label());
		mSoundGroup = findViewById(ResourceMap.getId_sound_raido());
		mLogGroup = findViewById(ResourceMap.getId_log_raido());
		mRotateYes = findViewById(ResourceMap.getId_rotate_yes());
		mRotateNo = findViewById(ResourceMap.getId_rotate_no());
		int[] soundIds = { ResourceMap.getId_sound_1(), ResourceMap.getId_sound_2(), ResourceMap.getId_sound_3(),
				ResourceMap.getId_sound_4(), ResourceMap.getId_sound_5() };
		int[] iconIds = { ResourceMap.getId_icon1(), ResourceMap.getId_icon2(), ResourceMap.getId_icon3(),
				ResourceMap.getId_icon4(), ResourceMap.getId_icon5() };
		int[] sizeIds = { ResourceMap.getId_size_s(), ResourceMap.getId_size_m(), ResourceMap.getId_size_l() };
		// One loop fills both five-button arrays, but only the sound buttons get this listener,
		// because an icon choice is read only at save.
		for (int i = 0; i < 5; i++) {
			mSounds[i] = findViewById(soundIds[i]);
			mSounds[i].setOnClickListener(this);
			mIcons[i] = findViewById(iconIds[i]);
		}
		// Size buttons need the listener so that the previews change as soon as a size is picked,
		// not only after save.
		for (int i = 0; i < 3; i++) {
			mSizes[i] = findViewById(sizeIds[i]);
			mSizes[i].setOnClickListener(this);
		}
		mAppLock.setOnClickListener(this);
		findViewById(ResourceMap.getId_save()).setOnClickListener(this);
		findViewById(ResourceMap.getId_reset()).setOnClickListener(this);
		findViewById(ResourceMap.getId_cancel()).setOnClickListener(this);

		// Runs after every view is found, because showValues writes to each of them.
		showValues();
	}

	/**
	 * Shows the stored settings, or their defaults where none are stored.
	 */
	private void showValues() {
		mSilent.setChecked(ScanKeyApplicaton.isSilent());
		mVibrate.setChecked(ScanKeyApplicaton.isVibrate());
		int soundKind = ScanKeyApplicaton.getSoundKind();
		int iconKind = ScanKeyApplicaton.getIconKind();
		// The stored icon kind can be the id of any size. For example, after setIconKind(on3, "L")
		// it reads on3l, so all three ids of each row are compared, and icon 3 is still checked.
		for (int i = 0; i < 5; i++) {
			// If no id matches, no sound button is checked, and save then falls back to index 0
			// (sound 1) through checkedIndex.
			if (sounds[i] == soundKind) {
				mSoundGroup.check(mSounds[i].getId());
			}
			for (int id : icons[i]) {
				if (id == iconKind) {
					mIcons[i].setChecked(true);
				}
			}
		}
		// The stored size must be one of S, M and L. For example, "M" gives index 1, which checks
		// mSizes[1].
		mSizes[Arrays.asList(SIZES).indexOf(ScanKeyApplicaton.getIconSize())].setChecked(true);
		(ScanKeyApplicaton.isRotate() ? mRotateYes : mRotateNo).setChecked(true);
		mLogGroup.check(ScanKeyApplicaton.isSaveLog() ? ResourceMap.getId_log_yes() : ResourceMap.getId_log_no());
		// The stored lock app seeds mAppInfo; the checkbox and the chooser change only mAppInfo
		// until save.
		mAppInfo = ScanKeyApplicaton.getAppLockInfo();
		showAppLock();
		// Runs last, after a size button is checked, because the previews read the checked size.
		showIcons();
	}

	private void showAppLock() {
		mAppLock.setChecked(mAppInfo != null);
		mAppLockLabel.setText(mAppInfo == null ? "" : mAppInfo.getAppLabel());
	}

	/**
	 * Previews the five icons at the chosen size.
	 */
	private void showIcons() {
		// Each preview starts from the S-size id of its kind, and Utils scales it to the checked
		// size.
		String size = getCheckedSize();
		for (int i = 0; i < 5; i++) {
			mIcons[i].setCompoundDrawablesWithIntrinsicBounds(null,
					Utils.getIconStylePreview(this, icons[i][0], size), null, null);
		}
	}

	private String getCheckedSize() {
		// When no size is checked this falls back to "S".
		return SIZES[checkedIndex(mSizes)];
	}

	/**
	 * The index of the checked button, or 0 when none is checked.
	 */
	private static int checkedIndex(RadioButton[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].isChecked()) {
				return i;
			}
		}
		// For example, with no sound checked save stores sounds[0].
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id for the fixed buttons, then by identity for the size and sound
		// arrays; icons have no listener, so they never reach here.
		int id = v.getId();
		if (id == ResourceMap.getId_save()) {
			save();
		} else if (id == ResourceMap.getId_reset()) {
			ScanKeyApplicaton.resetSettings();
			Toast.makeText(this, ResourceMap.getString_reset_values(), Toast.LENGTH_SHORT).show();
			showValues();
		} else if (id == ResourceMap.getId_cancel()) {
			// MyWindowManager.createSmallWindow builds the window on the application context, so
			// it still works after this activity has finished.
			finish();
			if (isFromUser) {
				MyWindowManager.createSmallWindow(this);
			}
		} else if (id == ResourceMap.getId_app_lock()) {
			// A CompoundButton toggles before its listener runs. So checked means the user wants
			// to pick an app: the chooser opens and the box stays checked until the result
			// arrives. Unchecked drops mAppInfo at once.
			if (mAppLock.isChecked()) {
				startActivityForResult(new Intent(this, ShowListActivity.class), REQUEST_APP_LOCK);
			} else {
				mAppInfo = null;
				showAppLock();
			}
		} else if (Arrays.asList(mSizes).contains(v)) {
			showIcons();
		} else {
			// Only the five sound buttons are left to arrive here, so indexOf finds a position for
			// v.
			int sound = sounds[Arrays.asList(mSounds).indexOf(v)];
			Utils.playRingToneOnly(this, sound, (AudioManager) getSystemService(Context.AUDIO_SERVICE), null,
					mSoundPool);
		}
	}

	private void save() {
		// The size is read first because setIconKind needs it to pick the pair; for example, icon
		// 4 at M stores on4m and off4m.
		String size = getCheckedSize();
		ScanKeyApplicaton.setSilent(mSilent.isChecked());
		ScanKeyApplicaton.setVibrate(mVibrate.isChecked());
		ScanKeyApplicaton.setSoundKind(sounds[checkedIndex(mSounds)]);
		ScanKeyApplicaton.setIconKind(icons[checkedIndex(mIcons)][0], size);
		ScanKeyApplicaton.setIconSize(size);
		ScanKeyApplicaton.setRotate(mRotateYes.isChecked());
		ScanKeyApplicaton.setSaveLog(mLogGroup.getCheckedRadioButtonId() == ResourceMap.getId_log_yes());
		// The lock flag follows the checkbox, and the app that goes with it is whatever mAppInfo
		// holds, null included.
		ScanKeyApplicaton.setLock(mAppLock.isChecked());
		ScanKeyApplicaton.setAppLockInfo(mAppInfo);
		Toast.makeText(this, ResourceMap.getString_success(), Toast.LENGTH_SHORT).show();

		// The button is made anew, so it shows the new icon and rotation.
		ScanKeyApplicaton.setStoped(false);
		// createSmallWindow returns early while a window exists, so the old one is removed first;
		// otherwise it would keep the old icon.
		MyWindowManager.removeSmallWindow(this);
		// The intent has no IS_FIRST_BOOT extra, so onStartCommand always shows the button for it.
		startService(new Intent(this, FloatWindowService.class));
		finish();
	}

	/**
	 * ShowListActivity hands back the chosen app under "appinfo"; its reset hands back none.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves mAppInfo as it was. An OK result with no extra, or with none
		// under "appinfo", clears it.
		if (requestCode == REQUEST_APP_LOCK && resultCode == RESULT_OK) {
			mAppInfo = data == null ? null : (AppInfo) data.getSerializableExtra("appinfo");
		}
		// Runs on every result, so the checkbox, which was ticked before the chooser opened, falls
		// back to match mAppInfo. For example, it turns unchecked after a cancel when no app was
		// held.
		showAppLock();
	}

	@Override
	protected void onDestroy() {
		// Frees the preview pool's native resources before the activity goes.
		mSoundPool.release();
		super.onDestroy();
	}
}
