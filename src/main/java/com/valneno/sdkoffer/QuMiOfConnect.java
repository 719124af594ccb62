/*
 * A separate entry point for the offer wall and points. Its public constructor registers with
 * QuMiConnectCore and creates the QmOs helper that the instance methods delegate to. The static
 * context, set by every constructor and ConnectQuMi overload, backs getcookie and savecookie.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public  final class QuMiOfConnect {
	private static Context con;
	
	/**
	 * Not assigned anywhere in this class.
	 */
	private static QuMiOfConnect qumiConnectInstance=null;
	private static   QmOs qumiOffers=null;

	public static QuMiOfConnect getQumiConnectInstance() {
		return qumiConnectInstance;

	}

	private QuMiOfConnect(Context context,String appid, String appsec,String chnnelid) {
		con=context;
		QuMiConnectCore.requestQuMiConnect(context,appid,appsec,chnnelid);
		qumiOffers=new QmOs(context);
	}

	/**
	 * Registers with a null channel; the private constructor is the only one that passes a
	 * channel.
	 */
	public QuMiOfConnect(Context context,String appid, String appsec) {
		
		con=context;
		QuMiConnectCore.requestQuMiConnect(context,appid,appsec,null);
		qumiOffers=new QmOs(context);
	}
	
	public static  boolean  ConnectQuMi(Context context,String appid, String appsec){
		con=context;
		return false;
		
	}
	
	public static  boolean  ConnectQuMi(Context context, String appid,String appsec,String chnnelid){
		con=context;
		return false;
	}
	public static  void  ConnectQuMi(Context context, String appid,String appsec,String chnnelid,String usname){
		con=context;
	}
	
	public static boolean queryflg(){
		return QuMiConnectCore.toreturn;
	}
	
	
	public void showOffers( QuMiNotifier  notifier ) {
		
		qumiOffers.showOffers(notifier);
	}
	public void showpoints( QuMiNotifier  notifier ) {
		qumiOffers.showpoints(notifier);
	}
	 /**
	  * Calls the static QmOs.showpoints, so it does not depend on this instance's helper.
	  */
	 public int showpoints(){
		 int points=QmOs.showpoints();
		 return points;
	 }
	 public void awardPoints (QuMiNotifier   notifier, int   amount) {
		 qumiOffers.awardQmMiPoints(notifier,amount);
	 }
	 public void spendPoints (QuMiNotifier   notifier, int   amount) {
		 qumiOffers.spendQmMiPoints(notifier,amount);
	 }
	 
	 /**
	  * Reads the same manifest keys as QuMiConnect.ConnectQuMi(Context), with the same defaults on
	  * lookup failure, and hands them to this class's five-argument overload.
	  */
	 public static void  ConnectQuMi(Context context){
		 con=context;
			Log.e("趣米", "从2.5版本开始，积分墙广告条初始化合并了，QuMiOfConnect方法已经废弃，请调用QuMiConnect.ConnectQuMi");
			String msg = "";
			String msg1 = "";
			int msg2 = 0;
			String msg3 = "";
			PackageManager mPackageManager = context.getPackageManager();
			ApplicationInfo mApplicationInfo = null;
			try {
				mApplicationInfo = mPackageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				msg = mApplicationInfo.metaData.getString("QuMiappid");
				msg1 = mApplicationInfo.metaData.getString("QuMiappsec");
				msg2 = mApplicationInfo.metaData.getInt("QuMiChannel");
				msg3 = mApplicationInfo.metaData.getString("QMUserAccountName");
				if (msg3 == null) {
					msg3 = "";
				}

			} catch (PackageManager.NameNotFoundException e1) {
			   e1.printStackTrace();
			}
			
			ConnectQuMi(context,msg,msg1,msg2+"",msg3);
		}
	 
	 public void setUserName(String username){
	    }
	public void checkUpdate(){
	}
	/**
	 * Uses the static con, so a constructor or a ConnectQuMi call must have set it first.
	 */
	public   static String getcookie(String stringa,String stringb){
		String tmstring;
		SA banAdCache = new SA(con,stringa);
		tmstring=banAdCache.getValue(stringb);
		return  tmstring;
		
	}
	public   static void savecookie(String string1,String string2,String string3){
		SA banAdCache = new SA(con,string1);
		banAdCache.putValue(string2, string3);
	}
}
