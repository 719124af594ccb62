/*
 * Parses an ad list response into DataFloat entries and reloads DataFloatCache with them. Each
 * entry is checked against installed packages with Unit.isInstall and put under its ad ID. It
 * returns the response's state string, or "error" when the JSON cannot be read.
 */
package com.ixvarex.android.data;

import com.ixvarex.window.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSParseHandler implements ParseHandler {

	@Override
	public Object handle(String json) {

		 String state = null; 
	        JSONObject obj;  
	        JSONArray langList;  
	        DataFloat mDataFloat;  
	        JSONObject mobj;  
	        try {  
	            obj = new JSONObject(json);  
	            // A missing state throws here, before the cache is changed.
	            state = obj.getString("state");  
	            if(obj != null){  
	                langList = obj.getJSONArray("data");  
	                int i = 0;  
	            
	                
	                int p = langList.length();  
	                // The size is recorded before clear, and clear does not reset it.
	                DataFloatCache.getInstance().setSize(p);  
	                DataFloatCache.getInstance().clear();  
	                for(i = 0;i < langList.length();i++){  
	                    mobj = langList.getJSONObject(i);  
	                    if(mobj != null){  
	                        
	                        mDataFloat = new DataFloat();  
	                        // Missing fields become empty strings; entries lacking ad_id all share
	                        // the key "", so a later one replaces an earlier one in the map.
	                        mDataFloat.setAdID((mobj.has("ad_id")) ? mobj.getString("ad_id"):"");  
	                        mDataFloat.setIconUrl((mobj.has("icon_url")) ? mobj.getString("icon_url"):"");  
	                        mDataFloat.setDownloadUrl((mobj.has("download_url")) ? mobj.getString("download_url"):"");  
	                        mDataFloat.setAppName((mobj.has("ad_subject")) ? mobj.getString("ad_subject"):"");  
	                        mDataFloat.setAppPackageName((mobj.has("package_name")) ? mobj.getString("package_name"): "");  
	                        mDataFloat.setTrackId((mobj.has("track_id")) ? mobj.getString("track_id"): "");  
	                        mDataFloat.setFloatLayer((mobj.has("float_layer")) ? mobj.getString("float_layer"): "");  
	                        mDataFloat.setIsDisplayed(DataFloat.Displayed.noDisplay);  
	                        // Only entries whose package is not installed become noInstall and so
	                        // join the cache's not-installed list.
	                        if(!Unit.isInstall(mDataFloat.getAppPackageName())){  
	                            mDataFloat.setIsInstallState(DataFloat.InstallState.noInstall);  
	                        }else{  
	                            mDataFloat.setIsInstallState(DataFloat.InstallState.Install);  
	                        }  
	                       
	                        DataFloatCache.getInstance().put(mDataFloat.getAdID(), mDataFloat);  
	                    }  
	                }  
	            }  
	            if(state != null){  
	                return state;  
	            }else{  
	                return "error";  
	            }  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
	        // Reached only after a JSONException, possibly with the cache already partly refilled.
	        return "error";  

	}

}
