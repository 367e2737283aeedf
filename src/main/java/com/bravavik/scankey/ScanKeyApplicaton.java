/*
 * Keeps the app's persistent state in two private SharedPreferences files: "record" holds the
 * mass-storage URI and a stop flag, and "settings" holds the sound, icon, lock, scan, click-time,
 * size and rotation options. onCreate first copies the raw icon and sound resource ids from
 * ResourceMap into static fields, then opens both files and holds them through weak references, so
 * every static accessor depends on onCreate having run. Setters go through small put helpers that
 * commit synchronously and return whether the write succeeded, and getters read with fixed
 * defaults. Int arrays and AppInfo objects are stored as Gson JSON strings.
 */
package com.bravavik.scankey;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.bravavik.scankey.bean.AppInfo;
import com.bravavik.scankey.lib.ResourceMap;

import java.lang.ref.WeakReference;
import java.net.URI;

public class ScanKeyApplicaton extends Application {

	private static String DATABASE_RECORD = "record";
	public static final String TAG_IS_VIEW_INITED = "view_is_inited";
	/**
	 * Set once in onCreate; every record accessor dereferences it, so none of them can be used
	 * before the application has been created.
	 */
	private static WeakReference<SharedPreferences> mRecordsSharedPreferences;
	private static String SETTING_DATA = "settings";
	private static WeakReference<SharedPreferences> mSettingsSharedPreferences;

	@Override
	public void onCreate() {
		super.onCreate();

		// Fills the static icon and sound ids; until this runs they are all 0, so setIconKind
		// would only match a selector of 0 and getIcons would default to {0, 0}.
		initRes();
		initRecordsSharedPreferences();
	}

	/**
	 * Small-size icon ids paired by number: setIconKind stores on-N together with off-N, and the
	 * on ids also serve as the selectors for every size.
	 */
	private static int off1;
	private static int off2;
	private static int off3;
	private static int off4;
	private static int off5;
	private static int on1;
	private static int on2;
	private static int on3;
	private static int on4;
	private static int on5;
	private static int sound_1;

	private void initRes() {

		on1 = ResourceMap.getRaw_on1();
		on2 = ResourceMap.getRaw_on2();
		on3 = ResourceMap.getRaw_on3();
		on4 = ResourceMap.getRaw_on4();
		on5 = ResourceMap.getRaw_on5();

		off1 = ResourceMap.getRaw_off1();
		off2 = ResourceMap.getRaw_off2();
		off3 = ResourceMap.getRaw_off3();
		off4 = ResourceMap.getRaw_off4();
		off5 = ResourceMap.getRaw_off5();
		
		sound_1 = ResourceMap.getRaw_sound1();
		
	}

	private void initRecordsSharedPreferences() {
		SharedPreferences pref = getSharedPreferences(DATABASE_RECORD, MODE_PRIVATE);
		mRecordsSharedPreferences = new WeakReference<SharedPreferences>(pref);

		SharedPreferences prefSettings = getSharedPreferences(SETTING_DATA, MODE_PRIVATE);
		mSettingsSharedPreferences = new WeakReference<SharedPreferences>(prefSettings);

	}

	private static SharedPreferences getRecordSharedPreferences() {
		return mRecordsSharedPreferences.get();
	}

	private static final String KEY_PLAY_DATAS = "play_datas";

	/**
	 * A null URI is stored as the sentinel "-1", which getMassStorageFile turns back into null;
	 * commit writes synchronously and returns false if the write failed.
	 */
	public static boolean storageMassStorageFile(URI file) {
		SharedPreferences sp = getRecordSharedPreferences();
		Editor ed = sp.edit();
		if (file != null) {
			ed.putString("uri", file.toString());
		} else {
			ed.putString("uri", "-1");
		}
		return ed.commit();
	}

	public static URI getMassStorageFile() {
		SharedPreferences sp = getRecordSharedPreferences();
		String uri = sp.getString("uri", "-1");
		if (uri.equals("-1")) {
			return null;
		} else {
			// URI.create throws IllegalArgumentException for text that is not a valid URI; values
			// written by storageMassStorageFile come from URI.toString.
			return URI.create(uri);
		}
	}

	/**
	 * Writes the flag under TAG_IS_VIEW_INITED in the record file; isStop reads the same key and
	 * reports false until it is first set.
	 */
	public static boolean setStoped(boolean b) {
		SharedPreferences sp = getRecordSharedPreferences();
		Editor ed = sp.edit();
		ed.putBoolean(TAG_IS_VIEW_INITED, b);
		return ed.commit();
	}

	public static boolean isStop() {
		SharedPreferences sp = getRecordSharedPreferences();
		return sp.getBoolean(TAG_IS_VIEW_INITED, false);
	}

	private static SharedPreferences getSettingsSharedPreferences() {
		return mSettingsSharedPreferences.get();
	}

	private static final String KEY_SOUND_SILENT = "silent";
	private static final String KEY_SOUND_VIBRATE = "vibrate";
	private static final String KEY_SOUND_KIND = "sound_kind";
	private static final String KEY_LOG = "log";
	private static final String KEY_ICON = "icon";
	private static final String KEY_APP_LOCK = "lock";
	private static final String KEY_APPINFO = "lock_appinfo";
	private static final String KEY_IS_SCAN = "scan_flag";
	private static final String KEY_CLICK_TIME = "click_time";
	private static final String KEY_ICON_SIZE = "icon_size";
	private static final String KEY_IS_ROTATE = "is_rotate";

	private static boolean putString(String key, String value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		ed.putString(key, value);
		return ed.commit();
	}

	private static boolean putInt(String key, int value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		ed.putInt(key, value);
		return ed.commit();
	}

	/**
	 * The array is saved as a JSON string, so {12, 34} becomes "[12,34]", and getIcons parses it
	 * back with Gson.
	 */
	private static boolean putIntArray(String key, int[] values) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		Gson gson = new Gson();
		String arrays = gson.toJson(values);
		ed.putString(key, arrays);
		return ed.commit();
	}

	private static boolean putBoolean(String key, boolean value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		ed.putBoolean(key, value);
		return ed.commit();
	}

	private static boolean putLong(String key, long value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		ed.putLong(key, value);
		return ed.commit();
	}

	private static boolean putAppInfo(String key, AppInfo value) {
		SharedPreferences sp = getSettingsSharedPreferences();
		Editor ed = sp.edit();
		// Putting a null string removes the key, so getAppLockInfo then returns null.
		if (value == null) {
			ed.putString(key, null);
		} else {
			Gson gson = new Gson();
			String arrays = gson.toJson(value);
			ed.putString(key, arrays);
		}
		return ed.commit();
	}

	public static boolean setSilent(boolean b) {
		return putBoolean(KEY_SOUND_SILENT, b);
	}

	public static boolean setVibrate(boolean b) {
		return putBoolean(KEY_SOUND_VIBRATE, b);
	}

	public static boolean setSaveLog(boolean b) {
		return putBoolean(KEY_LOG, b);
	}

	public static boolean setSoundKind(int i) {
		return putInt(KEY_SOUND_KIND, i);
	}

	/**
	 * Only the five small on ids are accepted; any other value writes nothing and returns false.
	 * For example, passing on3 stores [on3, off3], and getIconKind then returns on3.
	 */
	public static boolean setIconKind(int i) {
		boolean result = false;
		if (i == on1) {
			result = putIntArray(KEY_ICON, new int[] { on1, off1 });
		} else if (i == on2) {
			result = putIntArray(KEY_ICON, new int[] { on2, off2 });
		} else if (i == on3) {
			result = putIntArray(KEY_ICON, new int[] { on3, off3 });
		} else if (i == on4) {
			result = putIntArray(KEY_ICON, new int[] { on4, off4 });
		} else if (i == on5) {
			result = putIntArray(KEY_ICON, new int[] { on5, off5 });
		}
		return result;
	}
	
	/**
	 * The selector i is always compared with the small on ids, while size picks which pair is
	 * stored: "S" the small pair, "M" and "L" the medium and large ids from ResourceMap. An
	 * unknown size or selector writes nothing and returns false, and a null size throws
	 * NullPointerException.
	 */
	public static boolean setIconKind(int i, String size){
		boolean result = false;
		
		if(size.equals("S")){
			
			if (i == on1) {
				result = putIntArray(KEY_ICON, new int[] { on1, off1 });
			} else if (i == on2) {
				result = putIntArray(KEY_ICON, new int[] { on2, off2 });
			} else if (i == on3) {
				result = putIntArray(KEY_ICON, new int[] { on3, off3 });
			} else if (i == on4) {
				result = putIntArray(KEY_ICON, new int[] { on4, off4 });
			} else if (i == on5) {
				result = putIntArray(KEY_ICON, new int[] { on5, off5 });
			}
			
		}else if(size.equals("M")){
			if (i == on1) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on1m(), ResourceMap.getRaw_off1m() });
			} else if (i == on2) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on2m(), ResourceMap.getRaw_off2m() });
			} else if (i == on3) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on3m(), ResourceMap.getRaw_off3m() });
			} else if (i == on4) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on4m(), ResourceMap.getRaw_off4m() });
			} else if (i == on5) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on5m(), ResourceMap.getRaw_off5m() });
			}
		}else if(size.equals("L")){
			if (i == on1) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on1l(), ResourceMap.getRaw_off1l() });
			} else if (i == on2) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on2l(), ResourceMap.getRaw_off2l() });
			} else if (i == on3) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on3l(), ResourceMap.getRaw_off3l() });
			} else if (i == on4) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on4l(), ResourceMap.getRaw_off4l() });
			} else if (i == on5) {
				result = putIntArray(KEY_ICON, new int[] { ResourceMap.getRaw_on5l(), ResourceMap.getRaw_off5l() });
			}
		}
		return result;
	}

	public static boolean setLock(boolean b) {
		return putBoolean(KEY_APP_LOCK, b);
	}

	public static boolean setAppLockInfo(AppInfo info) {
		return putAppInfo(KEY_APPINFO, info);
	}

	public static boolean isLock() {
		return getSettingsSharedPreferences().getBoolean(KEY_APP_LOCK, false);
	}

	public static boolean isSilent() {
		// Defaults to true, so a fresh install or a reset counts as silent.
		return getSettingsSharedPreferences().getBoolean(KEY_SOUND_SILENT, true);
	}

	public static boolean isVibrate() {
		return getSettingsSharedPreferences().getBoolean(KEY_SOUND_VIBRATE, false);
	}

	public static boolean isSaveLog() {
		return getSettingsSharedPreferences().getBoolean(KEY_LOG, false);
	}

	public static int getSoundKind() {
		// Falls back to sound_1, which holds a real resource id only once initRes has run.
		return getSettingsSharedPreferences().getInt(KEY_SOUND_KIND, sound_1);
	}

	/**
	 * First element of the stored pair, which is the on icon of whichever size was last saved.
	 */
	public static int getIconKind() {
		return getIcons()[0];
	}

	public static int[] getIcons() {
		int[] result;
		String value = getSettingsSharedPreferences().getString(KEY_ICON, null);
		// With nothing saved, the small pair on1/off1 is the default.
		if (value == null) {
			result = new int[] { ScanKeyApplicaton.on1, ScanKeyApplicaton.off1 };
		} else {
			 Gson gson = new Gson();
			 result = gson.fromJson(value, int[].class);
		}
		return result;
	}

	/**
	 * 获得锁定应用程序信息
	 * 
	 * @return
	 */
	public static AppInfo getAppLockInfo() {
		AppInfo appinfo = null;
		String value = getSettingsSharedPreferences().getString(KEY_APPINFO, null);
		if (value != null) {
			Gson gson = new Gson();
			appinfo = gson.fromJson(value, AppInfo.class);
		}
		return appinfo;
	}

	/**
	 * 设置扫描标志
	 * 
	 * @param flag
	 * @return
	 */
	public static boolean setScanFlag(boolean flag) {
		return putBoolean(KEY_IS_SCAN, flag);
	}

	/**
	 * 是否继续扫描
	 * 
	 * @return
	 */
	public synchronized static boolean isAbleScan() {
		// Defaults to true, so scanning is allowed until setScanFlag(false) has been saved.
		return getSettingsSharedPreferences().getBoolean(KEY_IS_SCAN, true);
	}

	/**
	 * 重置设置
	 * 
	 * @return
	 */
	public static boolean resetSettings() {
		// Clears only the settings file; the mass-storage URI and stop flag in the record file
		// survive.
		SharedPreferences preferences = getSettingsSharedPreferences();
		Editor edit = preferences.edit();
		edit.clear();
		return edit.commit();
	}

	/**
	 * Returns false only when the stored play-data string equals userUriStr ignoring case, and
	 * true when nothing is stored or the two differ; for example, stored "Abc" with argument "aBC"
	 * gives false.
	 */
	public static boolean getDataSource(String userUriStr) {
		boolean result = true;
		// Read from the settings file even though KEY_PLAY_DATAS is declared beside the record
		// helpers, so resetSettings clears it as well.
		String datas = getSettingsSharedPreferences().getString(KEY_PLAY_DATAS, null);
		if (datas == null) {
			result = true;
		} else {
			if (datas.equalsIgnoreCase(userUriStr)) {
				result = false;
			} else {
				result = true;
			}
		}
		
		return result;
	}

	public static boolean setDataSource(String userUriStr) {
		return putString(KEY_PLAY_DATAS, userUriStr);
	}

	/**
	 * 保存最后一次点击事件间隔
	 * @param t
	 * @return
	 */
	public static boolean saveClickTime(long t) {
		return putLong(KEY_CLICK_TIME, t);
	}

	public static long getClickTime() {
		// 750 is returned when no click time has been saved.
		return getSettingsSharedPreferences().getLong(KEY_CLICK_TIME, 750);
	}
	
	public static boolean setIconSize(String s){
		return putString(KEY_ICON_SIZE, s);
	}
	
	public static String getIconSize(){
		// Defaults to "S", matching the small pair that getIcons returns when nothing is stored.
		return getSettingsSharedPreferences().getString(KEY_ICON_SIZE, "S");
	}

	public static boolean setRotate(boolean b) {
		return putBoolean(KEY_IS_ROTATE, b);
	}

	public static boolean isRotate() {
		return getSettingsSharedPreferences().getBoolean(KEY_IS_ROTATE, false);
	}

}
