/*
 * Keeps floating icons in one shared instance, mapping icon ID to FloatIcon, with an
 * insertion-ordered list of the IDs; FloatUrlParseHandler clears it and then adds each icon
 * through setUrl.
 */
package com.ixvarex.android.data;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FloatIconCache {
	public static FloatIconCache Cache = null;
	private ArrayList<String> KeyArrayList = new ArrayList<String>();
	private ConcurrentHashMap<String, FloatIcon> memoryCache = new ConcurrentHashMap<String, FloatIcon>();

	private FloatIconCache() {
		super();
	}

	public synchronized static FloatIconCache getInstance() {
		if (Cache == null) {
			Cache = new FloatIconCache();
		}
		return Cache;
	}

	public void setUrl(String id, FloatIcon Url) {
		memoryCache.put(id, Url);
		// Setting the same ID twice replaces the map value but lists the ID twice, so getNum
		// counts it twice.
		KeyArrayList.add(id);
	}

	public ArrayList getIDArrayList() {
		// Hands out the live raw list, not a copy.
		return KeyArrayList;
	}

	public int getNum() {
		return KeyArrayList.size();
	}

	public FloatIcon getDataFromMemory(String url) {

		return memoryCache.get(url);

	}

	public void clear() {
		memoryCache.clear();
		KeyArrayList.clear();
	}
}
