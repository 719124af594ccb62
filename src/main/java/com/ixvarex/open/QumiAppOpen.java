/*
 * Fetches the ad list from the cloud "get" endpoint with from=grid and feeds the reply to
 * JSParseHandler. With ofTime true, appQuest starts a polling task on the Unit pool. Whenever
 * NetStateManager reports online, that task submits RequestGet as a separate pool task, and it
 * keeps looping until a reply reaches onComplete. With ofTime false nothing happens, and uid,
 * count and cursor are not used.
 */
package com.ixvarex.open;

import com.valneno.sdkoffer.QuMiConnectCore;
import com.valneno.sdkoffer.Bsce;
import com.ixvarex.android.data.JSParseHandler;
import com.ixvarex.net.NetStateManager;
import com.ixvarex.net.Parameters;
import com.ixvarex.net.RequestListener;
import com.ixvarex.window.Unit;

import java.io.IOException;

public class QumiAppOpen extends QumiOpen {
	
	private RequestListener mListener;
	
	public QumiAppOpen(){
	}
	
	
	public void appQuest(long uid, int count,
			int cursor, final boolean ofTime, RequestListener listener){
		Parameters params = new Parameters();
		mListener = listener;
		if ( ofTime ){
			if ( !Unit.getThreadPoolInstance().isShutdown() ){
				Unit.getThreadPoolInstance().execute( new Runnable() {
					// Volatile because onComplete clears it from the RequestGet task's thread
					// while this loop reads it.
					volatile boolean mRun = true;
					private boolean isRequest = false;
					
					// Polls until a response arrives; waits longer after each request sent.
					@Override
					public void run() {
						while( mRun ){
							if( NetStateManager.isOnline() ){
								RequestGet( new RequestListener (){
									public void onIOException(IOException e) {
										if ( mListener != null ){
											mListener.onIOException(e);
										}
									}
									public void onError(Exception e) {
										if ( mListener != null ){
											mListener.onError(e);
										}
									}
									public void onComplete(String response) {
										JSParse(response);
										if ( mListener != null ){
											// The caller receives null rather than the raw
											// response, and the parsed data is left to
											// JSParseHandler.
											mListener.onComplete(null);
										}
										mRun = false ;
									}	
								});
								isRequest = true;
							}
							try {
							// After sending, the loop waits 15 seconds before checking mRun or
							// retrying, and when offline it rechecks every 2 seconds. An onError
							// does not stop the loop, so failures retry every 15 seconds.
							if( isRequest ){
								Thread.sleep(15000);
								isRequest = false;
							}else{
								Thread.sleep(2000);
							}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					
				});
			}
			return ;
		}
	}
	
	
	public void JSParse(String response){
			JSParseHandler mJSParseHandler = new JSParseHandler();
			mJSParseHandler.handle(response);
		
	}
	

	public void RequestGet(final RequestListener listener){
		
		if( !Unit.getThreadPoolInstance().isShutdown() ){
			Unit.getThreadPoolInstance().execute( new Runnable() {
				
				@Override
				public void run() {
					try {
							String response  = Bsce.connectToURL("http://www.adsdk.example/api/sdk/cloud/get?", 
							QuMiConnectCore.getURLParams()+ "&" +"from=grid"+ "&");
							if (listener != null) {
								listener.onComplete(response);
							}
					} catch (Exception e) {
						if (listener != null){
							listener.onError(e);
						}
					}
				}
			});
		}
	}
	
}
