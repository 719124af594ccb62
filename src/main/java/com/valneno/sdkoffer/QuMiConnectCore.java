/*
 * Gathers app, device, carrier and screen details into a form-encoded body, posts it to a
 * configuration endpoint on a background thread, and turns the JSON reply into static flags on
 * QuMiConnect and this class. A requestQuMiConnect overload stores the app identifiers in static
 * fields and then builds an instance. The constructor runs init first to fill the remaining
 * statics, and only then starts the thread, so getURLParams reads values that init has already
 * set. All state is static and shared, so each new request overwrites the previous context,
 * identifiers and singleton. After a successful reply, a second thread caches the close-button
 * image in a qumi folder on external storage, or in app-private storage when none is mounted.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvarex.android.data.FloatUrlParseHandler;
import com.ixvarex.window.Unit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuMiConnectCore
{
    public static final String QUMI_CONNECT = "QuMiConnectCore";
    /**
     * Read by init, getbitmap, getConnectionType and getParamsWithoutAppID, so it must be set
     * before any of them runs; every requestQuMiConnect overload and the constructor set it.
     */
    private static Context context = null;

    // Core members sent with every connect request.
    private static String appID                = null;
    private static String secretKey            = null;
    private static String androidID            = null;
    private static int appVersion;
    private static String bannerpkagename      = null;
    /**
     * Declared as Object, but init only ever assigns a String, and the cast in
     * getParamsWithoutAppID relies on that.
     */
    private static Object deviceType           = null;
    private static String platformName         = null;
    /**
     * Starts empty and is replaced by the subscriber id in init, which may be null. Both null and
     * empty make getParamsWithoutAppID send the device id in the imsi field.
     */
    private static String imsi                 = "";
    private static String deviceModel          = null;
    /**
     * Filled from the InstallReferral preference in init; in this class it is only logged.
     */
    private String referralURL                 = null;
    private static String deviceManufacturer   = null;
    private static String clientPackage        = "";
    private static String deviceOSVersion      = null;
    private static String libraryVersion       = null;
    private static String deviceCountryCode    = null;
    private static String deviceLanguage       = null;
    private static String carrierName          = null;
    private static String carrierCountryCode   = null;
    private static String mobileCountryCode    = null;
    /**
     * This field and deviceScreenLayoutSize stay empty unless init reads them; both must be
     * non-empty for either one to be sent.
     */
    private static String deviceScreenDensity      = "";
    private static String deviceScreenLayoutSize   = "";
    private static String connectionType           ="";
    
     private String userID                      = null;
    /**
     * Empty unless the five-argument overload supplies a user name; getURLParams then sends that
     * name as point_user_id instead of the device id.
     */
    private static String uName    		       = "";
    private static String mchid                = "";
    private static Bsce qumiURLConnection            = null;
    /**
     * Holds the telephony device id, else the hardware serial, else a stored random id with an
     * emulator prefix, tried in that order. It is null if init's id lookup throws.
     */
    private static String deviceID             = null;
    /**
     * Keeps the raw telephony id as read, before it is lowercased or replaced.
     */
    static String dvid;
    
    /**
     * Mirrors the reply's enabled field, but only when that field is exactly true or false.
     */
    public static boolean toreturn = false;
    /**
     * Set to true only when the telephony id is empty, fifteen zeros or "0"; nothing here resets
     * it.
     */
    public static boolean tMode = false;
    // Read by QuMiActivity: the connect succeeded, and the offer wall's own host.
    public static boolean connectflg = false;
    public static String as = "exp.offerwall.example";
    // The app-update prompt's data; nothing sets them.
    public static boolean versionUpdate = false;
    public static String updateAppName, updateUrl;
    
    /**
     * Replaced by each requestQuMiConnect call; getInstance returns null until the first call.
     */
    private static QuMiConnectCore qumiConnectCore      = null;
    public static QuMiConnectCore getInstance()
    {
             return qumiConnectCore;
    }

    /**
     * Use this to connect to QuMiConnect.
     * 
     * @param applicationContext	Context
     * @param appid					Identifier for your app
     * @param appsec				Secret key for your app
     */
    public static void requestQuMiConnect(Context applicationContext, String appid, String appsec)
    {
    	// The fields are set before construction because the constructor's init and its background
    	// thread read appID and secretKey. This overload leaves mchid and uName as an earlier call
    	// set them.
    	context   = applicationContext;
    	appID     = appid;
    	secretKey = appsec;
    	
    	qumiConnectCore = new QuMiConnectCore(applicationContext);
    }

    /**
     * Runs init on the caller's thread, then makes the network call on a new thread so the caller
     * is not blocked. The result is visible only through the static flags, not through a return
     * value or a callback.
     */
    public QuMiConnectCore(final Context applicationContext)
    {                          
            context = applicationContext;
            qumiURLConnection = new Bsce();
            init();

                    new Thread(new Runnable() {
                            public void run()
                            {
                                    String postData = QuMiConnectCore.getURLParams();       // This returns the POST body for the connect call

                                    // The endpoint and the body are passed separately. A null or
                                    // empty reply is dropped without a log line, and every flag
                                    // keeps its previous value.
                                    String jsonData = Bsce.connectToURL("http://cfg.sdkhost.example/api/sdk/connect?", postData);

                                    if (jsonData != null && jsonData.length() != 0)
                                    {
                                            if (handleConnectResponse(jsonData))
                                            {
                                                    // Successfully connected
                                                    Log.i(QUMI_CONNECT, "Successfully connected to qumi.");
                                            }
                                    }
                            }
                    }).start();
    }
    
    /**
     * Handle the JSON response found within the connect call
     * 
     * @param response  JSON response to parse
     */
    private static boolean handleConnectResponse(String response)
    {
    	    try
            {

	            JSONObject result = new JSONObject(response);
	            String status = result.getString("state");
	            
	            // Any state other than success, compared case-insensitively, sets myappkey to fail
	            // and leaves every other flag unchanged.
	            if (!status.equalsIgnoreCase("success"))
	            {
	            	QuMiConnect.myappkey = "fail";
	                return false;
	            }       
	            connectflg = true;

	            // Calling getString and then parsing again accepts data either as a nested object
	            // or as a string holding JSON, because getString returns the text of an object
	            // value.
	            JSONObject resultOBO = new JSONObject(result.getString("data"));
	            JSONObject isOpen = new JSONObject(resultOBO.getString("configure"));
	            JSONObject bane = new JSONObject(isOpen.getString("banner"));

	            String myLogo = resultOBO.getString("enabled");
                
                // ipdata is optional; when it is absent the exception is swallowed and myappkey
                // keeps its earlier value.
                try {
                
                 String tempLogo = resultOBO.getString("ipdata");
	                 if (tempLogo != null)
	               {
	                  QuMiConnect.myappkey = tempLogo;
	                }
                } catch (Exception e) {
                }
                
                // FloatUrlParseHandler receives the whole raw reply text, not the objects parsed
                // here.
                FloatUrlParseHandler ver = new FloatUrlParseHandler();
                ver.handle(response);
                
        	    // Only the exact lowercase strings true and false change toreturn; any other
        	    // value, such as TRUE, leaves it as it was.
        	    if (myLogo != null)
        	    {
        	    	if (myLogo.equals("true"))
        	    	{
        	    		toreturn = true;        	    
        	    	}
        	    	else if (myLogo.equals("false"))
        	    	{
        	    		toreturn = false;
        	    	}
        	    }
	            
	            String tempLogo = bane.getString("interval_time");
	            
	            // The banner interval arrives as a decimal string, so "30" becomes 30. A
	            // non-numeric value throws NumberFormatException, which the JSONException catch
	            // does not handle.
	            QuMiConnect.myrtime = Integer.valueOf(tempLogo);
	            
	            JSONObject jsonObj = new JSONObject(isOpen.getString("intercut"));
	            final String buUrl = jsonObj.getString("close_button");
	            int status2 = Integer.valueOf(jsonObj.getString("status"));
	            
	            JSONObject qujsonObj = new JSONObject(isOpen.getString("wallboard"));
	            int qumistatus = Integer.valueOf(qujsonObj.getString("status"));
	            
	            // A wallboard status of 2 turns the wall off; any other number, for example 0 or
	            // 1, turns it on.
	            if(qumistatus == 2){
	            	QuMiConnect.wlst = false;
	            }else{
	            	QuMiConnect.wlst = true;
	            }
	            
	             int showflag = Integer.valueOf(bane.getString("status"));
            
              			    // The intercut interval is optional: a missing or non-numeric value is
              			    // swallowed, and myirtime keeps its earlier value.
              			    try
            			{
            		             String tempLogo2 = jsonObj.getString("interval_time");
            		             QuMiConnect.myirtime = Integer.valueOf(tempLogo2);
            		              
            		              
            			    if (tempLogo2 != null)
            			        {
            				         QuMiConnect.myirtime = Integer.valueOf(tempLogo2);
            			        }
            			} catch (Exception e) {
            			}
            
		      // The image download runs on its own thread, so this method returns true before the
		      // download ends, and a failed download never changes that result.
		      new Thread(new Runnable() {
			  public void run()
			  {
			      getbitmap(buUrl);
			  }
		      }).start();

						
            }
            catch (JSONException e)
            {
               e.printStackTrace();
               return false;
            }

            return true;
    }
  
  /**
   * Caches the image at buUrl, re-encoded as PNG, in a qumi folder under the last path segment of
   * the URL. A file that already has that name is kept and not overwritten. Every failure,
   * including a response that is not an image, is logged as 1002 and dropped.
   */
  private static void getbitmap(String buUrl){		 
             
	                
	        try {
	            URL url = new URL(buUrl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(6000);
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            
	            // The file name is the text after the last slash, including any query string. A
	            // URL ending in /img/close.png gives close.png, so two URLs ending in the same
	            // name share one cached file.
	            String[] urlArr = (new URL(buUrl)).toString().split("/");
	            String TEMP_STORGE_PATH_DIR = "/qumi/";
	            String TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length-1];
	           
	            long total = conn.getContentLength();
	             
	            // The name is saved through savecookie before the download starts, so it is
	            // recorded even if the download fails later.
	            QuMiConnect.savecookie("qumicook", "cpqmnamecook", ""+urlArr[urlArr.length-1]);
	         
	            
	            String mfilepath;
	            // External storage is used whenever it is mounted. The same check runs again below
	            // to choose the folder, so the file path and the folder agree unless the storage
	            // state changes between the two checks.
	            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	            mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath()
	                    + TEMP_STORGE_PATH_FILE;
	            else {
	    	              	final String path = context.getFilesDir().getPath();   
	    	            	
	    	            	mfilepath = path + TEMP_STORGE_PATH_FILE;
	    	            }
	            

	            boolean isDownload = true;

	            File tmpFile = new File(mfilepath);
	            
	            // An existing file skips the download. The connection has already been opened
	            // above, and its stream is closed unread at the end.
	            if(tmpFile.exists())
	            {
	               isDownload = false;
	            }else {
	              	File dirFile;
	            	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	            		dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
	                    + TEMP_STORGE_PATH_DIR);
	            	else {
	  	              	final String path = context.getFilesDir().getPath();   
	  	            	
	  	              	dirFile = new File(path, "/qumi");
	  	            }
	            	
	            	 // Creates the qumi folder and any missing parents. If this fails,
	            	 // createNewFile below throws, and the catch logs 1002.
	            	 dirFile.mkdirs();
	            }
	            
	           
	            if (isDownload) {
	                // Decoding first means a response that is not an image throws before any file
	                // is created, so no empty file is left to block later downloads.
	                Bitmap btm = BitmapFactory.decodeStream(is);
	                if (btm == null) throw new IOException("not a picture: " + buUrl);
	                     tmpFile.createNewFile();
	                    FileOutputStream outStream = new FileOutputStream(tmpFile);
	                     
	                     ByteArrayOutputStream baos=new ByteArrayOutputStream();
	                     // PNG is lossless, so the quality value of 100 has no effect. The bytes
	                     // written are a fresh PNG encoding of the decoded bitmap, not the bytes
	                     // that were downloaded.
	                     btm.compress(Bitmap.CompressFormat.PNG, 100, baos);
	                     byte[] b=baos.toByteArray();
	                     ByteArrayInputStream bais=new ByteArrayInputStream(b);
	                     
	                     // On a ByteArrayInputStream, available returns the full remaining length,
	                     // so the buffer holds the whole image and the loop below normally writes
	                     // it in one pass.
	                     int max=bais.available();
	                     byte[] buffer=new byte[max];
	                     
	                     
	                     int len=0;
	                     
	 					while((len=bais.read(buffer))!=-1) {
	 					    outStream.write(buffer,0,len);
	 					}
	 					
	 					
	 					if(bais!=null)
	 					bais.close();

	 			         if(outStream != null)
	 			         outStream.close();
	            }
	             if (tmpFile.exists()) {
	                 FileInputStream fis = new FileInputStream(tmpFile);
	                 BitmapFactory.decodeStream(fis);
	                 fis.close();
	            } else {
	            	 BitmapFactory.decodeStream(is);
	            }
	            conn.disconnect();
	            is.close();
	             
	        } catch (Exception e) {
	            
	            Log.i("qumi", "1002");
	        }
    }
    
  /**
   * Connect url addition params
   * 
   * @return String POST body data
   */
  public static String getURLParamsZDY()
  {
          // Builds the same body as getURLParams, except that point_user_id comes from
          // Unit.Qm_User_Id_Zdy rather than from the user name or the device id.
          String urlParams = getGenericURLParams() + "&";
          
          // Send timestamp
          long timestamp = System.currentTimeMillis() / 1000;
          String verifier = getVerifier(timestamp);
          
          // Integer division drops the milliseconds, so 123456789 ms becomes 123456.
          urlParams += "timestamp=" + timestamp + "&";	// Timestamp in seconds
          urlParams += "point_user_id=" + Unit.Qm_User_Id_Zdy + "&";
          
          Log.e("getting", "url params");
          // Return the post body
          return urlParams;
  }
  
  
  /**
   * Connect url addition params
   * 
   * @return String POST body data
   */
  public static String getURLParams()
  {
          String urlParams = getGenericURLParams() + "&";
          
          // Send timestamp
          long timestamp = System.currentTimeMillis() / 1000;
          String verifier = getVerifier(timestamp);
          
          urlParams += "timestamp=" + timestamp + "&";	// Timestamp in seconds
          
          // uName holds a value only after the five-argument requestQuMiConnect; otherwise the
          // device id chosen in init is sent, and a null deviceID is sent as the text null.
          if(uName == ""){
        	
          urlParams += "point_user_id=" + deviceID + "&";
        
          }else{
          urlParams += "point_user_id=" + uName + "&";
          
          }
          
          Log.e("getting", "url params");
          // Return the post body
          return urlParams;
  }
  
  /**
   * Verifier for connect calls; always empty.
   * 
   * @return	String empty verifier
   * @param ts	Timestamp to use
   */
  public static String getVerifier(long ts)
  {
	  String ret = "";

          return ret;
  }
  
  /**
   * Configure parameters to send to the server
   * 
   * @return String containing parameters to send
   */
  public static String getGenericURLParams()
  {
          String urlParams = "";
          
          urlParams += "app_code=" + Uri.encode(appID) + "&";                               // Identifier issued for a developer application
          urlParams += "app_secretkey=" + Uri.encode(secretKey) + "&";						// Unique string associated with the appID created for an application
          urlParams += "channel_id=" + Uri.encode(mchid) + "&";
          
          return urlParams + getParamsWithoutAppID();
  }
  
  /**
   * Configure parameters to send to the server, excluding the appID
   * 
   * @return String containing parameters to send
   */
  private static String getParamsWithoutAppID()
  {
          String urlParams = "";
          
          // ANDROID_ID is sent without encoding; if it is null, string concatenation writes the
          // text null.
          urlParams += "udid=" + androidID + "&";
          /* Get IMSI */
	      if(imsi != null && imsi.length() != 0)
	      {
	    	  if (imsi == "")
			  {
				 Log.e("imsi", "imsi = ");
			  } 
			  else 
			  {
				  Log.e("urlParams", "imsi != null*"+imsi+"*");
				  // A non-empty subscriber id is sent without encoding, with imsied set to 1; in
				  // the branch below, imsied is 0 and the device id fills the imsi field.
				  urlParams += "imsi=" + imsi + "&";
				  urlParams += "imsied" + "=1" + "&";
			  }
	      }
	      else
	      {
	    	  urlParams += "imsi=" + Uri.encode(deviceID) + "&";
	    	  urlParams += "imsied" + "=0" + "&";
	    	  Log.e("urlParams", "imsi=null "+Uri.encode(deviceID));
	      }
	      
	      /* Get IMEI */
        	  urlParams += "imei=" + Uri.encode(deviceID) + "&";
        	  Log.e("imei", "imei"+Uri.encode(deviceID) );
        	  Log.e("urlParams", "imei = "+Uri.encode(deviceID) );
        	  Log.e("urlParams", "urlParams = "+urlParams);
          urlParams += "device_name=" + Uri.encode(deviceModel) + "&";                      // Device model
          urlParams += "device_manufacturer=" + Uri.encode(deviceManufacturer) + "&";       // Device manufacturer
          urlParams += "device_type=" + Uri.encode((String) deviceType) + "&";              // String containing the device type            
          urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";					// Operating System version (e.g. 2.2.1)
          urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";				// Country Code
          urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";					// Language code
          // appVersion is an int and is sent as is; it stays 0 if init failed before reading the
          // package info.
          urlParams += "app_version_code=" + appVersion + "&";								// Current version of the application
          urlParams += "package_name=" + Uri.encode(bannerpkagename) + "&";					// Android package class name	
          urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";				// Version of client library
          urlParams += "platform=" + Uri.encode(platformName)+ "&";
          
          try{
              if(carrierName.length()>0)
              {
                  urlParams += "&";
                  urlParams += "carrier_name=" + Uri.encode(carrierName);	// Name of the carrier
              }
              
              // Both codes must be non-empty before either is sent. getNetworkOperator returns the
              // numeric MCC followed by the MNC.
              if(carrierCountryCode.length() > 0 && mobileCountryCode.length() > 0)
              {
            	  urlParams += "&";
            	  urlParams += "carrier_country_code=" + Uri.encode(carrierCountryCode);			// Country code of carrier provider
            	  urlParams += "&";
            	  urlParams += "mobile_country_code=" + Uri.encode(mobileCountryCode);				// MNC and MCC code of carrier provider
              }

              if(deviceScreenDensity.length() > 0 && deviceScreenLayoutSize.length() > 0)
              {
                  urlParams += "&";
                  urlParams += "screen_density=" + Uri.encode(deviceScreenDensity) + "&";			// Screen density
                  urlParams += "screen_layout_size=" + Uri.encode(deviceScreenLayoutSize);			// Screen layout size
              }
              
              // Recomputed on every call and stored in the static field, so it reflects the
              // network at the moment the body is built.
              connectionType = getConnectionType();
              if( connectionType.length() > 0 )
              {
            	  urlParams += "&";	
                  urlParams += "connection_type=" + Uri.encode(connectionType);
              }
              

              DisplayMetrics outMetrics = new DisplayMetrics();
              // The width and height come from the current display metrics of the app context, so
              // they follow the screen orientation at call time.
              DisplayMetrics dm = context.getResources().getDisplayMetrics();

              // Find screen resolution
              int screen_width = dm.widthPixels;
              int screen_height = dm.heightPixels;

              urlParams += "&";
              urlParams += "screen_height=" + Uri.encode(String.valueOf(screen_height));
              urlParams += "&";
              urlParams += "screen_width=" + Uri.encode(String.valueOf(screen_width));

	  } catch (Exception e) {;}

          
          return urlParams;
  }
  
  
  /**
   * Find the current connection's type. No results iff none available.
   * 
   * @return	String containing the network's type (wifi or mobile)
   */
  public static String getConnectionType(){  
      String connectionType = "";

      try{
          ConnectivityManager connectmanager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
          if(connectmanager == null || connectmanager.getActiveNetworkInfo() == null)
              return connectionType;

          switch(connectmanager.getActiveNetworkInfo().getType()){
              case ConnectivityManager.TYPE_WIFI:
              case ConnectivityManager.TYPE_WIMAX:
                  connectionType = "wifi";
                  break;
              default:
                  connectionType = "mobile";
          }
      } catch(Exception e){
          Log.e(QUMI_CONNECT, "getConnectionType error: " + e.toString());
      }

      return connectionType; 
  }

  /**
   * Initialize class members
   */
  private void init()
  {
	  PackageManager packageManager = context.getPackageManager();
  	
  	
          try
          {
        	  androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                  
                   // Get app version
                  PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                  appVersion = packageInfo.versionCode;
                  bannerpkagename = packageInfo.packageName;
                  
                  // Get device params
                  deviceType          = "android";
                  platformName        = "android";
                  deviceModel         = android.os.Build.MODEL;
                  deviceManufacturer  = android.os.Build.MANUFACTURER;
                  deviceOSVersion     = android.os.Build.VERSION.RELEASE;
                  deviceCountryCode   = Locale.getDefault().getCountry();
                  deviceLanguage      = Locale.getDefault().getLanguage();
                  
                  libraryVersion      = "5.5.6.2.8";
                  
                  // The qumiPreferences file stores the generated emulator id and the install
                  // referrer, and both are read here.
                  SharedPreferences settings          = context.getSharedPreferences("qumiPreferences", Context.MODE_PRIVATE);   
                  
                  try
                  {
					  /* Get IMEI */
                	  TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
                	  if(telephonyManager != null)
                	  {
                		  try
                		  {
                		  deviceID = telephonyManager.getDeviceId();
                      
                		  Log.e("imsi", "读取到deviceID = "+deviceID);
                		  // Copied before any check, so dvid keeps an empty or all-zero id even
                		  // when deviceID is replaced below.
                		  dvid = deviceID;
                    
                		  /* Get IMSI */
                		  imsi                            = telephonyManager.getSubscriberId();
                		  Log.e("imsi", "读取到imsi = "+imsi);
                		  }
                		  catch (SecurityException e)
                		  {
                		  	  // No phone-state permission: the id is made below instead.
                		  	  Log.e(QUMI_CONNECT, "Error getting deviceID. e: " + e.toString());
                		  	  deviceID = null;
                		  }
                		  // The operator details are still read when the device id lookup threw a
                		  // SecurityException.
                		  carrierName                     = telephonyManager.getNetworkOperatorName();
                		  carrierCountryCode              = telephonyManager.getNetworkCountryIso();
                		  mobileCountryCode               = telephonyManager.getNetworkOperator();
                	  }
                	  else
                		  Log.e("telephonyManager", "telephonyManager = null");
                	  
                	  boolean deviceIdMissing                   = false;
					  // A telephony id counts as missing when it is null, empty, fifteen zeros or
					  // "0"; only the last three cases also set tMode.
					  if(deviceID == null)
					  {
					     Log.e(QUMI_CONNECT, "Device id is null.");
					     deviceIdMissing = true;
					  }
					  else if(deviceID.length() == 0 ||
					               deviceID.equals("000000000000000") || 
					               deviceID.equals("0"))
					  {
					     Log.e(QUMI_CONNECT, "Device id is empty or an emulator.");                    
					     deviceIdMissing = true;
					     tMode = true;
					  }
					  else
					     deviceID = deviceID.toLowerCase();
                                    
                     Log.i(QUMI_CONNECT, "ANDROID SDK VERSION: " + android.os.Build.VERSION.SDK);                    
                                     
					 // From Gingerbread (API 9) onwards, a missing id is first replaced by the
					 // hardware serial; below API 9, a missing id goes straight to the generated
					 // one.
					 if(deviceIdMissing && Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.GINGERBREAD)
					 {
					     Log.i(QUMI_CONNECT, "TRYING TO GET SERIAL OF 2.3+ DEVICE...");
					                    
					     SerialNumberReader hardware = new SerialNumberReader();
					     deviceID = hardware.getSerial();
					                    
					     Log.i(QUMI_CONNECT, "====================");
					     Log.i(QUMI_CONNECT, "SERIAL: deviceID: [" + deviceID + "]");
					     Log.i(QUMI_CONNECT, "====================");
					     
					     // The serial goes through the same checks as the telephony id, and
					     // unknown is also rejected.
					     if (deviceID == null)
					     {
					        Log.e(QUMI_CONNECT, "SERIAL: Device id is null.");
					        deviceIdMissing = true;
					     }
					     else if (deviceID.length() == 0 ||
					            deviceID.equals("000000000000000") || 
					            deviceID.equals("0") || 
					            deviceID.equals("unknown"))
					     {
					    	 Log.e(QUMI_CONNECT, "SERIAL: Device id is empty or an emulator.");
					          deviceIdMissing = true;
					     }
					     else
					     {
					    	 deviceID = deviceID.toLowerCase();
					    	 deviceIdMissing = false;
					     }
					   }                  
			                    
					   if(deviceIdMissing)
					   {
					   	 // Create EMULATOR..., copy to SharedPref. for reuse
					   	 StringBuffer buff = new StringBuffer();
					   	 buff.append("EMULATOR");
					                    
					   	 // A stored id is reused across launches, so generation happens only when
					   	 // the stored value is missing or empty.
					   	 String deviceId = settings.getString("emulator", null);
					   	 if (deviceId == null || deviceId.equals(""))
					   	 {
					   		String constantChars = "1234567890abcdefghijklmnopqrstuvw";
					   		 for(int i = 0; i < 32; i++)
					   		 {
					    	     // Math.random() times 100 truncates to 0 to 99, and %30 maps that
					    	     // to 0 to 29, so only 1 to 0 and a to t can appear. For example,
					    	     // 0.73 gives 73, and 73 % 30 = 13, which is d. Indexes 0 to 9
					    	     // each occur four times in 0 to 99, while indexes 10 to 29 occur
					    	     // three times.
					    	     int randomChar = (int) (Math.random() * 100);
					    	     int ch = randomChar%30;
					                         
					    	     buff.append(constantChars.charAt(ch));
						      }
		   
						      // Lowercasing also turns the EMULATOR prefix into emulator, giving a
						      // 40-character id: 8 prefix characters plus 32 random ones.
						      deviceID = buff.toString().toLowerCase();
						      SharedPreferences.Editor editor = settings.edit();
						      editor.putString("emulator", deviceID);
						      // commit writes synchronously, so the id is stored before init
						      // continues.
						      editor.commit();
						    }
						    else
						    	 deviceID = deviceId;
						 }
                  }
                  catch(Exception e)
                  {
                      Log.e(QUMI_CONNECT, "Error getting deviceID. e: " + e.toString());                      
                      // Any other failure in the id steps leaves deviceID null, which the request
                      // body then carries as the text null.
                      deviceID = null;
                  }

                  try
                  {
                          // Density and layout are read only above Cupcake (API 3); otherwise they
                          // stay empty and are not sent.
                          if (Integer.parseInt(android.os.Build.VERSION.SDK) > android.os.Build.VERSION_CODES.CUPCAKE)
                          {
                                  DisplayMetricsHelper displayMetricsUtil = new DisplayMetricsHelper(context);
                                  deviceScreenDensity = "" + displayMetricsUtil.getScreenDensity();
                                  deviceScreenLayoutSize = "" + displayMetricsUtil.getScreenLayoutSize();
                          }
                  }
                  catch(Exception e)
                  {
                          Log.e(QUMI_CONNECT, "Error getting screen density/dimensions/layout: " + e.toString());
                  }
                  
                  // An empty stored referrer is treated the same as a missing one, and referralURL
                  // stays null.
                  String tempReferralURL = settings.getString("InstallReferral", null);
                  if (tempReferralURL != null && !tempReferralURL.equals(""))
                          referralURL = tempReferralURL;
                 
                  clientPackage = context.getPackageName();
                  
                  Log.i(QUMI_CONNECT, "Metadata successfully loaded");
                  Log.i(QUMI_CONNECT, "APP_ID = [" + appID + "]");
                  Log.i(QUMI_CONNECT, "ANDROID_ID: [" + androidID + "]");
                  Log.i(QUMI_CONNECT, "CLIENT_PACKAGE = [" + clientPackage + "]");
                  Log.i(QUMI_CONNECT, "deviceID: [" + deviceID + "]");
                  Log.i(QUMI_CONNECT, "deviceName: [" + deviceModel + "]");
                  Log.i(QUMI_CONNECT, "deviceManufacturer: [" + deviceManufacturer + "]");
                  Log.i(QUMI_CONNECT, "deviceType: [" + deviceType + "]");
                  Log.i(QUMI_CONNECT, "libraryVersion: [" + libraryVersion+ "]");
                  Log.i(QUMI_CONNECT, "deviceOSVersion: [" + deviceOSVersion + "]");
                  Log.i(QUMI_CONNECT, "COUNTRY_CODE: [" + deviceCountryCode + "]");
                  Log.i(QUMI_CONNECT, "LANGUAGE_CODE: [" + deviceLanguage + "]");
                  Log.i(QUMI_CONNECT, "density: [" + deviceScreenDensity + "]");
                  Log.i(QUMI_CONNECT, "screen_layout: [" + deviceScreenLayoutSize + "]");
                  Log.i(QUMI_CONNECT, "carrier_name: [" + carrierName + "]");
                  Log.i(QUMI_CONNECT, "carrier_country_code: [" + carrierCountryCode + "]");
                  Log.i(QUMI_CONNECT, "mobile_country_code: [" + mobileCountryCode + "]");
                  Log.i(QUMI_CONNECT, "referralURL: [" + referralURL + "]");
          }
          catch(Exception e)
          {
        	  // Every field after the failing step keeps its previous value, so earlier statics
        	  // from a prior request can still be sent.
        	  Log.e(QUMI_CONNECT, "Error initializing Tapjoy parameters.");
          }
  }

  /**
   * 
   * @return	String containing the client's package/app id
   */
  public static String getClientPackage()
  {
          return clientPackage;
  }
  
  /**
   * Sets channel_id but leaves uName untouched, so a user name from an earlier five-argument call
   * is still used for point_user_id.
   */
  public static void requestQuMiConnect(Context context, String app_id,
	String app_key, String channelId)
  {    
     QuMiConnectCore.context= context;
     QuMiConnectCore.appID    = app_id;
     
     
     QuMiConnectCore.secretKey     = app_key;
     QuMiConnectCore.mchid         = channelId;
     
     QuMiConnectCore.qumiConnectCore = new QuMiConnectCore(QuMiConnectCore.context);
  }
  
  public static void requestQuMiConnect(Context context, String app_id,
	String app_key, String channelId, String uname)
  {    
     QuMiConnectCore.context= context;
     QuMiConnectCore.appID    = app_id;
     
     
     
     QuMiConnectCore.secretKey     = app_key;
     QuMiConnectCore.mchid         = channelId;
     // Once set, the user name replaces the device id as point_user_id in getURLParams until
     // another five-argument call changes it.
     QuMiConnectCore.uName         = uname;
     
     QuMiConnectCore.qumiConnectCore = new QuMiConnectCore(QuMiConnectCore.context);
  }
  
}
