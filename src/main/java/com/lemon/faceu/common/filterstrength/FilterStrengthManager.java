/*
 * Stores filter strength values in SharedPreferences, mirrored in an in-memory map, with a static
 * table of defaults per filter type. Types 5 and 15 store a value under the caller's faceID
 * string, and every other type stores it under its own type number as a string. customStrengths
 * maps an action value to the type that getStrength and getStrengthForKey look it up under. Reads
 * check the map first, then preferences, then the default table.
 */
package com.lemon.faceu.common.filterstrength;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.openglfilter.common.FilterCore;

import java.util.HashMap;
import java.util.Map;

public class FilterStrengthManager {
	public static final int NO_STRENGTH = 0;

	private static final Object LOCK = new Object();
	private static final String PREFS_NAME = "filter_strength_dictionary";

	private SharedPreferences prefs = null;
	private static FilterStrengthManager instance = null;

	private static SparseIntArray defaultStrengths = new SparseIntArray();
	/**
	 * Static and merged by setCustomStrengths, where later values overwrite earlier ones;
	 * SparseIntArray.get returns 0 for a missing action value.
	 */
	private static SparseIntArray customStrengths = new SparseIntArray();

	/**
	 * Loaded once from every preference entry on first use; entries that are not Integer are
	 * skipped.
	 */
	private HashMap<String, Integer> strengthCache;

	private FilterStrengthManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void setCustomStrengths(HashMap<Integer, Integer> strengths) {
		if (strengths == null) {
			return;
		}
		for (Map.Entry<Integer, Integer> strength : strengths.entrySet()) {
			customStrengths.put(strength.getKey(), strength.getValue());
		}
	}

	public HashMap<String, Integer> getCachedStrengths() {
		if (strengthCache == null) {
			Map<String, ?> all = prefs.getAll();
			if (all != null) {
				strengthCache = new HashMap<>(all.size());
				for (Map.Entry<String, ?> entry : all.entrySet()) {
					if (entry.getValue() instanceof Integer) {
						strengthCache.put(entry.getKey(), (Integer) entry.getValue());
					}
				}
			} else {
				strengthCache = new HashMap<>();
			}
		}
		return strengthCache;
	}

	/**
	 * The lock makes sure only one instance is created; the context comes from FilterCore.
	 */
	public static FilterStrengthManager getInstance() {
		synchronized (LOCK) {
			if (instance == null) {
				Context context = FilterCore.getContext();
				instance = new FilterStrengthManager(context);
			}
		}
		return instance;
	}

	public void saveStrength(String faceID, int actionValue, int strength, boolean async) {

		// The map is updated at once below, but the editor's changes reach SharedPreferences only
		// when async is true; otherwise only strengthCache holds the new value.
		SharedPreferences.Editor editor = prefs.edit();

		HashMap<String, Integer> cache = getCachedStrengths();
		// types 15 and 5 are stored under the given key, all others under the type itself
		if (15 == actionValue) {
			editor.putInt(faceID, strength);
			cache.put(faceID, strength);
		} else if (5 == actionValue) {
			editor.putInt(faceID, strength);
			cache.put(faceID, strength);
		} else {
			editor.putInt(String.valueOf(actionValue), strength);
			cache.put(String.valueOf(actionValue), strength);
		}

		if (async) {
			editor.apply();
		}
	}

	/**
	 * Looks in the map, then preferences, then defaults. For example get("12", 5) reads key "12"
	 * and falls back to 80, while get("12", 3) ignores faceID and reads key "3".
	 */
	public int get(String faceID, int actionValue) {

		HashMap<String, Integer> cache = getCachedStrengths();

		if (actionValue == 5 || 15 == actionValue) {
			Integer value = cache.get(faceID);
			if (value != null) {
				return value;
			}
			return prefs.getInt(faceID, defaultStrengths.get(actionValue));

		}

		Integer value = cache.get(String.valueOf(actionValue));
		if (value != null) {
			return value;
		}
		return prefs.getInt(String.valueOf(actionValue), defaultStrengths.get(actionValue));

	}

	/**
	 * faceID is not used; an unknown type gives 0.
	 */
	public int getDefaultStrength(String faceID, int actionValue) {
		return defaultStrengths.get(actionValue);
	}

	/**
	 * With no custom type, 42 becomes get("42", 5) with default 80. With custom type 15 it uses
	 * key "42" and default 70, and with type 3 it reads key "3".
	 */
	public int getStrength(int actionValue) {
		int actionType = customStrengths.get(actionValue);
		if (actionType == 0) {
			return get(String.valueOf(actionValue), 5);
		} else {
			return get(String.valueOf(actionValue), actionType);
		}
	}

	/**
	 * Only type 15 uses a compound key, for example key "abc" with action value 7 gives "abc7";
	 * every other type reads the plain action value as type 5.
	 */
	public int getStrengthForKey(String key, int actionValue) {
		int actionType = customStrengths.get(actionValue);
		if (actionType == 15) {
			return get(key + String.valueOf(actionValue), actionType);
		} else {
			return get(String.valueOf(actionValue), 5);
		}
	}

	// default strength for each filter type
	static {
		// The locale is read once, at class load, and changes the defaults of types 3 and 7; type
		// 14 defaults to NO_STRENGTH.
		defaultStrengths.put(3,
				isJapaneseLocale() ? FilterStrengths.VALUE_70_B : FilterStrengths.VALUE_50_B);
		defaultStrengths.put(4, FilterStrengths.VALUE_50_A);
		defaultStrengths.put(13, FilterStrengths.VALUE_20_A);
		defaultStrengths.put(9, FilterStrengths.VALUE_30_D);
		defaultStrengths.put(6, FilterStrengths.VALUE_30_A);
		defaultStrengths.put(7,
				isJapaneseLocale() ? FilterStrengths.VALUE_40_A : FilterStrengths.VALUE_30_B);
		defaultStrengths.put(8, FilterStrengths.VALUE_30_C);
		defaultStrengths.put(14, NO_STRENGTH);
		defaultStrengths.put(5, FilterStrengths.VALUE_80_A);
		defaultStrengths.put(15, FilterStrengths.VALUE_70_A);
	}

	/**
	 * Compares DeviceInfo's language against "ja"; a null language gives false.
	 */
	static boolean isJapaneseLocale() {
		String language = DeviceInfo.getLanguage();
		return "ja".equals(language);
	}

}
