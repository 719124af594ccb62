package com.valneno.sdkoffer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file per name. Absent values read as null, 0, and 1111111111L for longs
 * (the callers test for that value).
 */
public class SA {
	private SharedPreferences sp;

	public SA(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key) {
		return sp.getString(key, null);
	}

	public void putValue(String key, String value) {
		// commit() writes synchronously, and each put is a separate commit.
		sp.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return sp.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		// The 1111111111L default marks an unset long. Storing that exact value reads back as
		// unset.
		return sp.getLong(key, 1111111111L);
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}
}
