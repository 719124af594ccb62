/*
 * Holds app-wide constants: the points SDK credentials passed to ConnectQuMi, two web URLs, and
 * START, the game label that GongjuActivity launches.
 */
package com.zenrarix.gl.ttkpzs;

public class shuju {

	//积分墙
		public static final String APP_ID = "YOUR_QUMI_APP_ID";
		public static final String APP_SEC = "YOUR_QUMI_APP_SECRET";
		public static final String GONGLV_URL="http://m.portal.example/junwang/";
		public static final String BBS_URL="http://bbs.portal.example/forum-junwang2-1.html";
		public static final String START="君王3";

}
