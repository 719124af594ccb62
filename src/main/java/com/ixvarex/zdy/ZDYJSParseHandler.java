/*
 * Parses the ad list response: it reads "state", clears the shared cache, then builds an AdInfo
 * from each element of "data" and adds it. Missing text keys become empty strings, so stored text
 * fields are not null. It returns the state text, or "error" when the JSON cannot be parsed; a
 * failure partway through leaves the cache holding only the ads added before it.
 */
package com.ixvarex.zdy;

import android.util.Log;
import com.ixvarex.android.data.ParseHandler;
import com.ixvarex.window.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 图标广告Json解析
 */
public class ZDYJSParseHandler implements ParseHandler
{
	@Override
	public Object handle(String jsonstr)
	{
		String RetNum = "error";
		try
		{
			JSONObject obj = new JSONObject(jsonstr);
			
			// getString throws if "state" is absent, which skips the cache clear and returns
			// "error".
			String state = obj.getString("state");
			
        	if (obj != null)
        	{
        		JSONArray data = obj.getJSONArray("data");
        		
        		int count = data.length();
        		
        		DataAdCache.getInstance().clear();
        		Log.i("duijie","DataAdCache.getInstance().clear()" + "count:"+count);
        		
        		for (int i = 0; i < count; i++)
        		{
        			JSONObject dataitem = data.getJSONObject(i);
        			
        			if(dataitem  != null)
        			{
        				AdInfo mDataAdInfo = new AdInfo();
        				mDataAdInfo.setAdId(dataitem.has("ad_id") ? dataitem.getString("ad_id") : "");
        				mDataAdInfo.setAdName(dataitem.has("ad_subject") ? dataitem.getString("ad_subject") : "");
        				mDataAdInfo.setAdSummary(dataitem.has("ad_summary")?dataitem.getString("ad_summary"):"");
        				mDataAdInfo.setAdIconUrl(dataitem.has("icon_url") ? dataitem.getString("icon_url") : "");
        				mDataAdInfo.setAdDescription(dataitem.has("description") ? dataitem.getString("description") : "");
        				
        				JSONArray screenshots = dataitem.has("screenshots") ? dataitem.getJSONArray("screenshots") : new JSONArray();
        				int Len = screenshots.length();
        				String[] imageUrls = new String[Len];
        				for(int j = 0;j < Len;j++)
        				{
        					String url = screenshots.getString(j);
        					imageUrls[j] = url;
        				}
        				mDataAdInfo.setImageUrls(imageUrls);
        				
        				mDataAdInfo.setAdPackage(dataitem.has("package_name") ? dataitem.getString("package_name") : "");
        				mDataAdInfo.setAdCpaTerm(dataitem.has("cpa_term") ? dataitem.getString("cpa_term") :"");
        				mDataAdInfo.setAdDownUrl(dataitem.has("download_url") ? dataitem.getString("download_url") :"");
        				
        				// 文件大小换算为 MB，保留一位小数
        				String resetSize="";
        				// optDouble gives NaN when the key is missing or not numeric, so such ads
        				// keep an empty size.
        				if (!Double.isNaN(dataitem.optDouble("file_size"))) {
        					String temSize = dataitem.getString("file_size");
        					float tmpSize=1.0f;
        					tmpSize=Float.valueOf(temSize);
        					// Converts bytes to megabytes, e.g. 2000000 gives about 1.9073486.
        					tmpSize=tmpSize/1024/1024;
        					resetSize=String.valueOf(tmpSize);
        				}
        				
        				if (resetSize!="") {
        					int pos=resetSize.indexOf('.');
        					if (pos!=-1) {
        						// Keeps one digit after the point by cutting, not rounding:
        						// "1.9073486" becomes "1.9".
        						resetSize=resetSize.substring(0, pos+2);
        					}
        				}
        				mDataAdInfo.setAdFilesize(resetSize);
        				mDataAdInfo.setAdCopyright(dataitem.has("copyright") ? dataitem.getString("copyright") :"");
        				mDataAdInfo.setAdPoint(dataitem.optInt("point"));
        				
        				mDataAdInfo.setTrackId(dataitem.has("track_id") ? dataitem.getString("track_id") :"");
        				
        				// The install state is fixed at parse time from Unit.isInstall on the
        				// package name, which is empty when the ad has none.
        				if(!Unit.isInstall(mDataAdInfo.getAdPackage()))
        				{
        					mDataAdInfo.setIsInstallState(AdInfo.InstallState.noInstall);
        				}
        				else
        				{
        					mDataAdInfo.setIsInstallState(AdInfo.InstallState.Install);
        				}

        				DataAdCache.getInstance().putAd(mDataAdInfo);
        			}
        		}
        	}
        	
        	// Returns the state text only after the whole list has been parsed; any JSON error
        	// leaves RetNum at "error".
        	if(state!=null)
        	{
        	RetNum = state;
        	}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			Log.i("duijie","handler error");
		}
		return RetNum;
	}
}
