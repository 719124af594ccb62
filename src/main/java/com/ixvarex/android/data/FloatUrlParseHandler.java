/*
 * Parses an icon response down through data, configure and layericons, then refills FloatIconCache
 * with one FloatIcon per layericons key. The result is the response's state string, or "error" if
 * any JSON step fails.
 */
package com.ixvarex.android.data;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatUrlParseHandler implements ParseHandler {

	@Override
	public Object handle(String str) {
		String state = null;
		String id;
		JSONObject obj, obData, obConfigure, obLayericons;
		FloatIcon mFloatIcon;
		try {

			obj = new JSONObject(str);
			state = obj.getString("state");
			// Each level is read as a string and parsed again, so a missing or malformed level
			// throws before the cache is touched.
			obData = new JSONObject(obj.getString("data"));
			obConfigure = new JSONObject(obData.getString("configure"));
			obLayericons = new JSONObject(obConfigure.getString("layericons"));

			// Clearing happens only after all levels parsed, so a bad response keeps the old
			// icons, but a failure inside the loop leaves a partial cache.
			FloatIconCache.getInstance().clear();
			int i = 0;
			Iterator<?> it = obLayericons.keys();
			while (it.hasNext()) {//遍历JSONObject  
				id = (String) it.next();
				mFloatIcon = new FloatIcon();
				// The ID is the zero-based position in key iteration order, not a value from the
				// response.
				mFloatIcon.setId(i);
				mFloatIcon.setIdFloatIcon((id != null) ? id : "");
				mFloatIcon
						.setmDownUrl((obLayericons.has(id)) ? obLayericons
								.getString(id) : "");
				FloatIconCache.getInstance().setUrl(id, mFloatIcon);
				i++;
			}
			if (state != null) {
				return state;
			} else {
				return "error";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "error";
		}

	}

}
