/*
 * Reports one page of cached ads, nine per page, as displayed. appDisplayQuest reads ad and track
 * ids from DataFloatCache by key-list position, joins them with commas and marks each entry
 * waitDisplay. RequestGet then sends them on the Unit pool and marks the same entries yesDisplay
 * on a "success" reply, or noDisplay otherwise. The single lazily created instance is shared, and
 * the cache must already hold the page's entries.
 */
package com.ixvarex.open;

import com.valneno.sdkoffer.QuMiConnectCore;
import com.valneno.sdkoffer.Bsce;
import com.ixvarex.android.data.DataFloat;
import com.ixvarex.android.data.DataFloatCache;
import com.ixvarex.android.data.StatParseHandler;
import com.ixvarex.net.Parameters;
import com.ixvarex.net.RequestListener;
import com.ixvarex.window.Unit;

/**
 * Reports the ads of one page (9 per page) as displayed to the stat server.
 */
public class QumiAppDisplayed extends QumiOpen{
	private RequestListener mListener;
	private static QumiAppDisplayed mQumiAppDisplayed = null ;
	private QumiAppDisplayed(){
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized QumiAppDisplayed getInstance(){
		if( mQumiAppDisplayed == null ){
			mQumiAppDisplayed = new QumiAppDisplayed();
		}
		return mQumiAppDisplayed;
	}
	
	public void appDisplayQuest(int page,final boolean ofTime, RequestListener listener){
		Parameters params = new Parameters();
		mListener = listener;
		// The first entry of the page starts both comma-separated lists, and the loop below
		// appends the rest.
		String adId = DataFloatCache.getInstance().get(DataFloatCache.getInstance().getKeyList().get(page*9+0)).getAdID();
		String trackId = DataFloatCache.getInstance().get(DataFloatCache.getInstance().getKeyList().get(page*9+0)).getTrackId();
		DataFloatCache.getInstance().get(
				DataFloatCache.getInstance().getKeyList().get(page*9+0)).setIsDisplayed(DataFloat.Displayed.waitDisplay);
		int num ;
		// Full pages take 9 entries and the last partial page takes the remainder: with 20 cached
		// ads, page 0 gives 9 (indices 0-8) and page 2 gives 20 % 9 = 2 (indices 18 and 19).
		if( (DataFloatCache.getInstance().getCount()/9) > page  ){
			num = 9;
		}else{
			num = DataFloatCache.getInstance().getCount()%9;
		}
		for( int i = 1 ; i < num; i++ ){
			adId += "," + DataFloatCache.getInstance().get(DataFloatCache.getInstance().getKeyList().get(page*9+i)).getAdID();
			trackId +=  "," + DataFloatCache.getInstance().get(DataFloatCache.getInstance().getKeyList().get(page*9+i)).getTrackId();
			DataFloatCache.getInstance().get(
					DataFloatCache.getInstance().getKeyList().get(page*9+i)).setIsDisplayed(DataFloat.Displayed.waitDisplay);
		}
		RequestGet(adId, trackId, page, listener);
		
	}

	
	/**
	 * Parses the stat response and returns its result.
	 */
	public String JSParse(String response){
		StatParseHandler mJSParseHandler = new StatParseHandler();
		return (String)mJSParseHandler.handle(response);
	}

	public void RequestGet(final String adId,final String trackId, final int mpage, final RequestListener listener){
		
		if( !Unit.getThreadPoolInstance().isShutdown() ){
			Unit.getThreadPoolInstance().execute( new Runnable() {				
				@Override
				public void run() {	
						String response  = Bsce.connectToURL("http://www.adsdk.example/api/sdk/cloud/stat/displayed?", 
								QuMiConnectCore.getURLParams()+ "&" +"ad_id=" + adId + 
								"&track_id=" + trackId + "&from=grid" + "&");
						int num ;
						// Recomputed on the worker from the cache's current count, so entries
						// added after the request was built can change which ones get updated.
						if( (DataFloatCache.getInstance().getCount()/9) > mpage  ){
							num = 9;
						}else{
							num = DataFloatCache.getInstance().getCount()%9;
						}
						// A network failure (null) and a non-success reply both mark the entries
						// noDisplay without notifying the listener.
						if (response != null && JSParse(response).equals("success")) {
								for( int i = 0 ; i < num ; i++ ){
									DataFloatCache.getInstance().get(
											DataFloatCache.getInstance().getKeyList().get(mpage*9+i)).setIsDisplayed(DataFloat.Displayed.yesDisplay);
								}
								if (listener != null) {
									listener.onComplete(response);
								}
						}else{
							for( int i = 0 ; i < num ; i++ ){
								DataFloatCache.getInstance().get(
										DataFloatCache.getInstance().getKeyList().get(mpage*9+i)).setIsDisplayed(DataFloat.Displayed.noDisplay);
							}
						}
					}
			});
		}
	}
	
}
