/*
 * Checks whether a package is installed and reports an installed stat for a grid ad.
 * GridDown.openApk calls both right after it launches the installer.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class GridQmmt {

	/**
	 * True only when the PackageManager returns info for the package; NameNotFoundException leaves
	 * packageInfo null, which gives false.
	 */
	public static boolean checkWhetherExists(Context mydownc, String mPackagenamed) {
			String ptocheck=mPackagenamed;
			Context ctocheck=mydownc;
			boolean returnValue=true;
			
			PackageInfo packageInfo = null;  
	        try{  
	        	packageInfo = ctocheck.getPackageManager().getPackageInfo(ptocheck, 0);  
	        }catch(PackageManager.NameNotFoundException e){}  
	        if(packageInfo == null){  
	        	returnValue= false;
	        }else{  
	        	returnValue= true;
	        }  
	        return returnValue;
	}

	/**
	 * Appends ad id, track id and from=grid to the shared URL params; the reply's state is parsed
	 * but not acted on, and any failure, including malformed JSON, is printed and swallowed.
	 */
	public void announceInstalledT(String appIdDown1,String downthreadtr1) {
	    	
	    	String displayAdURLParams=QuMiConnectCore.getURLParams();
	    	
	    	String URLTostat="http://www.offersdk.example/api/sdk/cloud/stat/installed?";
	    	String connectURLParams=displayAdURLParams;
	    	connectURLParams+="&ad_id="+appIdDown1+"&track_id="+downthreadtr1+"&from=grid"+"&";
	        try
	        {
		    	String result=Bsce.connectToURL(URLTostat, connectURLParams);
		        if(result!=null)
		        {
		            JSONObject objannounceclick=new JSONObject(result);
		            String jdatan=objannounceclick.getString("state");
		        }
	        }catch (Exception e) {
				e.printStackTrace();
			}
	    }
}
