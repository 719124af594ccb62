/*
 * Gives public read access to the cached ads, returning null with a log message while the cache
 * flag is still false.
 */
package com.ixvarex.zdy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取图标广告数据
 *
 */
public class GetZDYAdInfo {
	/**
	 * 缓存数据
	 */
	private static GetZDYAdInfo mGetZDYAdInfo = null;
	/**
	 * Static cursor for round-robin reads; it persists across calls and wraps to 0 at the list
	 * size.
	 */
	private static int mGetIndex = 0;
	private ArrayList<AdInfo> mAdInfoList = new ArrayList<AdInfo>();
	
	private GetZDYAdInfo(){mGetIndex=0;}
	
	public static synchronized GetZDYAdInfo getInstance(){
		if(mGetZDYAdInfo == null){
			mGetZDYAdInfo = new GetZDYAdInfo();
        }
        return mGetZDYAdInfo;
    }
	/**
	 * 获得数据列表
	 * @return
	 * mAdInfoList.get(i).getAdId();
	 * mAdInfoList.get(i).getAdName();
	 * mAdInfoList.get(i).getAdIconUrl();
	 * mAdInfoList.get(i).getImageUrls();//数组 String
	 * mAdInfoList.get(i).getAdPackage();
	 * mAdInfoList.get(i).getAdDescription();
	 */
	public List<AdInfo> getAdInfoList()
	{
		if(!DataAdCache.getInstance().getIsGet())
		{
			Log.i("qumi","数据为空！正在请求数据！请稍后再取！");
			return null;
		}
		else
		{
			// The same member list is cleared and refilled on every call, so a list returned
			// earlier changes when this is called again.
			mAdInfoList.clear();
			mAdInfoList.addAll(DataAdCache.getInstance().getAdInfoList());
			return mAdInfoList;
		}
	}
	/**
	 * 获得单个广告列表
	 * @return
	 * mAdInfo.getAdId();
	 * mAdInfo.getAdName();
	 * mAdInfo.getAdIconUrl();
	 * mAdInfo.getImageUrls();//数组 String
	 * mAdInfo.getAdPackage();
	 * mAdInfo.getAdDescription();
	 */
	public AdInfo getAdInfo()
	{
		if(!DataAdCache.getInstance().getIsGet())
		{
			Log.i("qumi","数据为空！正在请求数据！请稍后再取！");
			return null;
		}
		else
		{
			AdInfo mAdInfo = DataAdCache.getInstance().getAdInfo(mGetIndex);
			// Example with three ads: calls return items 0, 1, 2, then the cursor reaches 3, is
			// reset to 0, and the cycle repeats.
			mGetIndex++;
			if(mGetIndex>=DataAdCache.getInstance().getAdInfoList().size())
			{
				mGetIndex = 0;
			}
			return mAdInfo;
		}
	}

}
