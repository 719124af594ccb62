/*
 * Keeps the process-wide list of parsed ads and a flag saying whether ad data has arrived. The
 * parser clears the list and adds each ad, the init class raises the flag when its request
 * completes, and the get and download classes check the flag before reading. Lookups by id scan
 * the list in order and stop at the first match, so with duplicate ids only the earliest entry is
 * found, removed or updated.
 */
package com.ixvarex.zdy;

import android.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存图标广告数据
 *
 */
public class DataAdCache {
	/**
	 * 缓存数据
	 */
	private static DataAdCache Cache = null;
	private ArrayList<AdInfo> mAdInfoList = new ArrayList<AdInfo>();
	
	/**
	 * Starts false and is reset by clear, so after a clear readers report no data until the flag
	 * is raised again from outside.
	 */
	private Boolean isGet = false;
	
	private DataAdCache()
	{
		isGet = false;
	}
	/**
	 * 判断是否解析得到数据
	 */
	protected Boolean getIsGet()
	{
		return isGet;
	}
	protected void setIsGet(Boolean aIsGet)
	{
		this.isGet = aIsGet;
	}
	public static synchronized DataAdCache getInstance(){
		if(Cache == null)
		{
			Cache = new DataAdCache();
		}
		return Cache;
	}
	/**
	 * 重置
	 */
	protected void clear()
	{
		mAdInfoList.clear();
		isGet = false;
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
	protected List<AdInfo> getAdInfoList()
	{
		// Returns the live list, not a copy, so callers see later clears and additions.
		return mAdInfoList;
	}
	/**
	 * 按索引获得单个广告列表
	 * @return
	 */
	protected AdInfo getAdInfo(int Index)
	{
		if(mAdInfoList.size()==0)
		{
			return null;
		}
		else if(Index>=mAdInfoList.size())
		{
			return mAdInfoList.get(0);
		}
		else
		{
			return mAdInfoList.get(Index);
		}
	}
	/**
	 * 按ID获得单个广告列表
	 * @return
	 * mAdInfoList.get(i).getAdId();
	 * mAdInfoList.get(i).getAdName();
	 * mAdInfoList.get(i).getAdIconUrl();
	 * mAdInfoList.get(i).getImageUrls();//数组 String
	 * mAdInfoList.get(i).getAdPackage();
	 * mAdInfoList.get(i).getAdDescription();
	 */
	protected AdInfo getAdInfo(String AdId)
	{
		AdInfo mAdInfo = null;
		int index = getIndexAd(AdId);
		Log.i("duijei","index:"+index);
		if(AdId!= null&&index!=-1)
		{
			mAdInfo = mAdInfoList.get(index);
		}
		return mAdInfo;
	}
	
	protected void putAd(AdInfo mAdInfo)
	{
		mAdInfoList.add(mAdInfo);
	}
	
	protected void delAd(String AdId)
	{
		if(AdId!=null)
		{
			int index = getIndexAd(AdId);
			if(index!=-1)
			{
				mAdInfoList.remove(index);
			}
		}
	}
	
	public void setInstallState(String AdId)
	{
		int index = getIndexAd(AdId);
		Log.i("duijei","index:"+index);
		if(index==-1)
		{
			return;
		}
		AdInfo mAdInfo;
		mAdInfo = mAdInfoList.get(index);
		if(mAdInfo != null)
		{
			mAdInfo.setIsInstallState(AdInfo.InstallState.Install);
		}
	}
	
	// 未找到时返回 -1
	private int getIndexAd(String AdId)
	{
		if(AdId!=null)
		{
			for(int i=0;i<mAdInfoList.size();i++)
			{
				if(AdId.equals(mAdInfoList.get(i).getAdId()))
				{
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}
