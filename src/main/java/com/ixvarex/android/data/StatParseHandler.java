/*
 * Extracts just the state field from a JSON response, returning "error" when the text is not valid
 * JSON or has no state.
 */
package com.ixvarex.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public class StatParseHandler implements ParseHandler {

	@Override
	public Object handle(String json) {
		String str = null;
		JSONObject obj;
		  try {  
	            obj = new JSONObject(json);  
	            if(obj != null){  
	                str = obj.getString("state");              
	            }  
	            if(str != null){  
	                return str;  
	            }else{  
	                return "error";  
	            }  
	        } catch (JSONException e) {  
	            e.printStackTrace();  
	        }  
		return "error";
	}

}
