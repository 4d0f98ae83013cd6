package com.melsadex.join.homed.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.UserInfoObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One preferences file with one shared editor: putValue* collect changes that saveData writes
 * (so a caller may put through one getInstance call and save through another). Without a name
 * the file is Config.SP_KEY_HOMED, the signed-in session that Config.initHomedPreferences reads;
 * the save* methods write its keys with the types Config reads and save at once.
 */
public class SharedPreferencesManager {
	private static final Map<String, SharedPreferencesManager> instances = new HashMap<String, SharedPreferencesManager>();

	private final Context appContext;
	private final SharedPreferences preferences;
	private final SharedPreferences.Editor editor;

	private SharedPreferencesManager(Context appContext, String name) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static SharedPreferencesManager getInstance(Context context) {
		return getInstance(context, Config.SP_KEY_HOMED);
	}

	public static synchronized SharedPreferencesManager getInstance(Context context, String name) {
		// Made again for another application object (each Robolectric test has its own).
		Context appContext = context.getApplicationContext();
		SharedPreferencesManager manager = instances.get(name);
		if (manager == null || manager.appContext != appContext) {
			manager = new SharedPreferencesManager(appContext, name);
			instances.put(name, manager);
		}
		return manager;
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}

	public SharedPreferencesManager putValueInt(String key, int value) {
		editor.putInt(key, value);
		return this;
	}

	public SharedPreferencesManager putValueString(String key, String value) {
		editor.putString(key, value);
		return this;
	}

	public SharedPreferencesManager putValueBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		return this;
	}

	public int getValueInt(String key) {
		return getValueInt(key, 0);
	}

	public int getValueInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getValueBoolean(String key) {
		return getValueBoolean(key, false);
	}

	public boolean getValueBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public String getValueString(String key) {
		return preferences.getString(key, null);
	}

	/** A number kept as any type: "userid" is a string in the session file. 0 when absent. */
	public long getValueLong(String key) {
		Object value = preferences.getAll().get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof String) {
			return Long.parseLong((String) value);
		}
		return 0;
	}

	/** Writes the collected changes. */
	public void saveData() {
		editor.commit();
	}

	/** Makes the next saveData empty the file before it writes the changes put after this call. */
	public void clearEditor() {
		editor.clear();
	}

	/** Empties the file: the session is gone, as after signing out. */
	public void clearUserData() {
		editor.clear().commit();
	}

	/** The session of a sign-in, with whatever was put before (login, identity). */
	public void saveLoginData(Logininfo info) {
		editor.putString("username", info.getUser_name());
		editor.putString("nickname", info.getNick_name());
		editor.putString("icon_url", info.geticon());
		editor.putString("userid", info.getUser_id());
		editor.putInt("homeid", info.getHome_id());
		editor.putLong("deviceid", info.getDevice_id());
		editor.putString("access_token", info.getAccess_token());
		editor.putInt("is_super_user", info.getIs_super_user());
		editor.commit();
	}

	/** The theme the caller has just set in Config from the user's colour. */
	public void saveUserData(UserInfoObject info) {
		editor.putInt("current_theme", Config.currentTheme);
		editor.putInt("current_theme_color", Config.currentThemeColorId);
		editor.commit();
	}

	/** The user's names, icon and rank as the server gave them, in the file and in Config. */
	public void saveUserInfo(UserInfoObject info) {
		editor.putString("username", info.getUser_name());
		editor.putString("nickname", info.getNick_name());
		editor.putInt("showname", info.getShow_name());
		editor.putString("icon_url", info.getIcon_url() == null ? null : info.getIcon_url().getIcon_140());
		editor.putString("rank_name", info.getRank_name());
		editor.commit();
		Config.username = preferences.getString("username", "");
		Config.nickname = preferences.getString("nickname", "");
		Config.icon_url = preferences.getString("icon_url", "");
		Config.rank_name = preferences.getString("rank_name", "");
	}
}
