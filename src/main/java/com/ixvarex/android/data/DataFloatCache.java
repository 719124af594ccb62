/*
 * Holds the ad entries parsed from a server list in one shared instance, keyed by ad ID. It keeps
 * two ordered key lists: every key in insertion order, and the keys whose install state was
 * noInstall when they were put. JSParseHandler clears the cache and then puts each entry. Callers
 * then count entries, page through them and mark them. removeKey takes an entry off the
 * not-installed list and flips it to Install, while remove drops it from the map and from both
 * lists.
 */
package com.ixvarex.android.data;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DataFloatCache {
	/**
	 * Created lazily by getInstance and kept for the life of the process; clear empties it but
	 * never replaces it.
	 */
	public static DataFloatCache Cache = null;
	//存储key
	private ArrayList<String> KeyArrayList = new ArrayList<String>();
	//存储未安装key
	private ArrayList<String> onKeyArrayList = new ArrayList<String>();
	int mSize = 0;
	//数据存储
	private ConcurrentHashMap<String, DataFloat> memoryCache = new ConcurrentHashMap<String, DataFloat>();

	private DataFloatCache() {
		super();
	}

	public synchronized static DataFloatCache getInstance() {
		if (Cache == null) {
			Cache = new DataFloatCache();
		}
		return Cache;
	}
	//清除图标显示状态
	public void clearListDisplayed() {
		DataFloat mDataFloat = null;
		// The loop bound is the map size but it indexes KeyArrayList, so the two must have the
		// same length, which holds while each key is put only once.
		for (int i = 0; i < memoryCache.size(); i++) {
			mDataFloat = memoryCache.get(KeyArrayList.get(i));
			mDataFloat.setIsDisplayed(DataFloat.Displayed.noDisplay);
		}
		mDataFloat = null;
	}
	//返回关键值是否显示
	public DataFloat.Displayed isListDisplayed(int page) {
		DataFloat mDataFloat = null;
		// Multiplying by 9 picks the first not-installed key of a page of nine, e.g. page 2 reads
		// index 18; a page past the list end throws IndexOutOfBoundsException.
		mDataFloat = memoryCache.get(onKeyArrayList.get(page * 9));
		return mDataFloat.getIsDisplayed();
	}

	//存储数据的大小
	public void setSize(int size) {
		this.mSize = size;
	}
	
	//获取未安装图标的数目
	public int getEffectInstallNum() {
		int coun = 0;
		DataFloat mDataFloat;
		if (onKeyArrayList != null) {
			for (int i = 0; i < onKeyArrayList.size(); i++) {
				mDataFloat = memoryCache.get(onKeyArrayList.get(i));
				// Counts every listed entry not marked Install, so an entry whose state changed
				// without removeKey still counts.
				if (mDataFloat.getIsInstallState() != DataFloat.InstallState.Install) {
					coun++;
				}
			}
			return coun;
		}
		return 0;
	}
	//获取未安装的APK数量
	public int getCount() {
		if (onKeyArrayList != null) {
			return onKeyArrayList.size();
		}
		return 0;
	}
	//返回未安装Key列表
	public ArrayList<String> getKeyList() {

		// Returns the live list itself, so a caller's changes alter the cache's paging and counts.
		return onKeyArrayList;
	}
	//根据Key获取缓存数据
	public DataFloat get(String url) {
		DataFloat mDataFloat = null;
		mDataFloat = getDataFromMemory(url);
		return mDataFloat;
	}

	private DataFloat getDataFromMemory(String url) {
		return memoryCache.get(url);
	}

	public void put(String url, DataFloat dataFloat) {
		DataToMemory(url, dataFloat);
	}

	private void DataToMemory(String key, DataFloat dataFloat) {
		DataFloat mDataFloat;
		memoryCache.put(key, dataFloat);
		KeyArrayList.add(key);
		// The install state is read back from the map after the put; only noInstall entries join
		// the not-installed list, and a repeated key is appended to the lists again.
		mDataFloat = memoryCache.get(key);
		if (mDataFloat.getIsInstallState() == DataFloat.InstallState.noInstall) {
			onKeyArrayList.add(key);
		}
	}

	public void removeKey(String key) {
		if (key != null) {
			for (int i = 0; i < onKeyArrayList.size(); i++) {
				if (onKeyArrayList.get(i) != null
						&& onKeyArrayList.get(i).equals(key)) {
					// Marks the entry Install before unlisting it, so get still returns it; only
					// the first matching key is removed.
					memoryCache.get(onKeyArrayList.get(i)).setIsInstallState(
							DataFloat.InstallState.Install);
					onKeyArrayList.remove(i);
					return;
				}

			}

		}
	}

	public void remove(String url) {
		if (url != null) {
			memoryCache.remove(url);
			// List.remove(Object) drops only the first occurrence of a key listed more than once.
			KeyArrayList.remove(url);
			onKeyArrayList.remove(url);
		}
	}

	public void clear() {
		memoryCache.clear();
		onKeyArrayList.clear();
		KeyArrayList.clear();
	}

}
