/*
 * Starts a download of a cached ad by its id, passing the ad's download URL, name, id, track id
 * and package to Zdown; it does nothing until the cache flag says data has arrived, or when the id
 * is null or not found.
 */
package com.ixvarex.zdy;

import android.content.Context;
import android.util.Log;

import com.valneno.sdkoffer.Zdown;

/**
 * 下载广告
 */
public class DownZDYAd {
	private static DownZDYAd mDownZDYAd = null;
	private DownZDYAd(){}
    public static synchronized DownZDYAd getInstance(){
        if(mDownZDYAd == null){
        	mDownZDYAd = new DownZDYAd();
        }
        return mDownZDYAd;
    }
    
    public void Down(Context mContext,String mAdId)
    {
    	Zdown down = new Zdown(mContext);
    	if(!DataAdCache.getInstance().getIsGet())
		{
			Log.i("qumi","数据为空！正在请求数据！请稍后再取！");
			return;
		}
		else
		{
			if(mAdId != null )
			{
				AdInfo mAdInfo = DataAdCache.getInstance().getAdInfo(mAdId);
				if(mAdInfo!=null)
				{
					down.downFrUrl(mAdInfo.getAdDownUrl(),mAdInfo.getAdName(),mAdId,mAdInfo.getTrackId(),mAdInfo.getAdPackage());
				}
			}
		}
    }
}
