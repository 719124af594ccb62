/*
 * Sends a click stat for one ad and track id to the stat endpoint on the shared Unit thread pool.
 * The reply is parsed with StatParseHandler, and the listener's onComplete is called only when the
 * parsed result is "success".
 */
package com.ixvarex.open;

import com.valneno.sdkoffer.QuMiConnectCore;
import com.valneno.sdkoffer.Bsce;
import com.ixvarex.android.data.StatParseHandler;
import com.ixvarex.net.Parameters;
import com.ixvarex.net.RequestListener;
import com.ixvarex.window.Unit;

/**
 * Reports an ad click to the stat server.
 */
public class QumiAppClick extends QumiOpen{
	private RequestListener mListener;

	
	public QumiAppClick(){
	}
	
	
	public void appClickQuest(String adId,String trackId,final boolean ofTime, RequestListener listener){
		Parameters params = new Parameters();
		mListener = listener;
		RequestGet(adId, trackId, listener);
		
	}

	public void RequestGet(final String adId,final String trackId, final RequestListener listener){
		
		// If the pool is shut down, the click is dropped with no callback.
		if( !Unit.getThreadPoolInstance().isShutdown() ){
			Unit.getThreadPoolInstance().execute( new Runnable() {				
				@Override
				public void run() {	
						String response  = Bsce.connectToURL("http://www.adsdk.example/api/sdk/cloud/stat/clicked?", 
								QuMiConnectCore.getURLParams()+ "&" +"ad_id=" + adId + 
								"&track_id=" + trackId + "&from=grid" + "&");
						// A null response, or any result other than "success", ends silently, and
						// the listener never gets onError from this path.
						if (response != null) {
							String data = JSParse(response);
							if( data.equals("success") ){
								if (listener != null) {
									listener.onComplete(response);
								}
							}
						} 
				}
			});
		}
	}
	
	public String JSParse(String response){
		StatParseHandler mJSParseHandler = new StatParseHandler();
		return (String)mJSParseHandler.handle(response);
	}
}
