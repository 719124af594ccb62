/*
 * Singleton that sets up helper objects once and requests ad data; only the Context given to the
 * first getInstance call is kept.
 */
package com.ixvarex.zdy;

import android.util.Log;
import android.content.Context;

import com.ixvarex.net.NetStateManager;
import com.ixvarex.net.RequestListener;
import com.ixvarex.open.QumiZDYAppOpen;
import com.ixvarex.window.Unit;

import java.io.IOException;

/**
 * 获取图标广告数据
 *
 */
public class InitZDYAdInfo {
	/**
	 * 缓存数据
	 */
	private static InitZDYAdInfo mInitZDYAdInfo = null;
	Context mContext;
	
	private InitZDYAdInfo(Context mContext){
		this.mContext = mContext;
		new Unit(mContext);
		Unit.Qm_User_Id_Zdy = "";
		new NetStateManager(mContext);
		// Resets the ready flag so reads fail until a request completes.
		DataAdCache.getInstance().setIsGet(false);
	}
	
	public static synchronized InitZDYAdInfo getInstance(Context mContext){
		if(mInitZDYAdInfo == null){
			mInitZDYAdInfo = new InitZDYAdInfo(mContext);
        }
        return mInitZDYAdInfo;
    }
	
	public void getData()
	{
		QumiZDYAppOpen open = new QumiZDYAppOpen();
		open.appQuest(0L,0,0,true, new RequestListener() {
			@Override
			public void onIOException(IOException e) {}
			
			@Override
			public void onError(Exception e) {}
			
			// Only a completed request raises the cache flag; IO and other errors are ignored and
			// leave the flag as it was.
			@Override
			public void onComplete(String result) {
				Log.i("duijie","setIsGet(true)");
				DataAdCache.getInstance().setIsGet(true);
			}
		});
	}
	
	
}
