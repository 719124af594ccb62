/*
 * Shows an offer-wall page in a WebView and carries out what its script asks through the
 * "wallboard" bridge: downloading an offered APK with a progress notification, opening the
 * installer, polling until the package is installed and running, and reporting installed,
 * downloaded and activated events to stat endpoints so points can be granted through qumiNotifier.
 * Results flow back to the page as javascript:updateState and updatePoint calls routed through the
 * main-thread handler myupdatewebviewstate. Timers, threads and a package-added receiver share the
 * static webView, the activeTimer and installTimer fields, and values kept through SA under names
 * such as qumiads, qumiactan, qumiinsan and qumiAppStats.
 */
package com.valneno.sdkoffer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuMiActivity extends Activity{

	/**
	 * Static so the nested tasks, timers and receiver can reach the page; each use outside
	 * onCreate checks for null because no WebView is built when QuMiConnectCore.connectflg is
	 * false.
	 */
	static WebView webView = null;
	private String url = null;
	/**
	 * Read only by onKeyDown. State 1 makes Back finish the activity, and state 2 makes Back step
	 * back once and drop to 1. onPageFinished sets 2, and the page's backPage action sets 0 or 1.
	 */
	private int pageState = 0;// 0:列表页面，1:详情页面，2:页面加载完成
	private String clientPackage = "";
	/**
	 * Query string from the URL_PARAMS extra. It is appended to the wallboard address and also
	 * becomes oconnectURLParams; in includeUrl mode it stays empty.
	 */
	private String urlParams = "";
	/**
	 * Common prefix of every stat request. Each sender copies it into a local string and appends
	 * &ad_id=…&track_id=…, so this field keeps its value after onCreate.
	 */
	private String oconnectURLParams;

	private PackageReceiver packageReceiver;
	/**
	 * Set by PackageReceiver when an installed app is not yet running, to poll with
	 * ActivePollTask. It is cancelled after each activation announce and whenever a running app is
	 * detected.
	 */
	Timer activeTimer; //此Timer用来保证激活的成功性
	/**
	 * Created in DownLoadThread.down. When the package is not yet installed it runs
	 * InstallApkCheck 5 s after the download and then every 20 s; when it is already installed it
	 * is cancelled at once.
	 */
	Timer installTimer;
	final String TAPJOY_OFFERS = "QMOffers";
	/**
	 * True only in includeUrl mode: after the first link that leaves the WebView, the activity
	 * finishes.
	 */
	private boolean finishAfterLink = false;

	final String webViewTag = "demoqmofferswebview";
	/**
	 * Built together with the activity on the main thread, so Runnables posted from worker threads
	 * (toasts, the update dialog) run on the UI thread.
	 */
	Handler mainHandler = new Handler();

	Handler workHandler = new Handler();

	private NotificationManager notificationManager;
	private ProgressBar progressBar;

	/**
	 * Root folder for downloaded APKs when external storage is not mounted. It is used to locate
	 * and delete the internal copy once the package is installed.
	 */
	private String fspath="";

	/**
	 * Controls whether the wallboard bridge, qumiNotifier and the version check are set up; it is
	 * false only when an includeUrl extra is present.
	 */
	private boolean wallBoardMode = true;
	/**
	 * Taken from QmOs in wallboard mode only. Every grant of points is skipped while it is null.
	 */
	private QuMiNotifier qumiNotifier;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Two start modes: an includeUrl extra shows that single page, while a URL_PARAMS extra is
		// appended to the wallboard address.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("includeUrl") != null) {
				finishAfterLink = true;
				url = extras.getString("includeUrl");
				wallBoardMode = false;
			} else {
				finishAfterLink = false;
				wallBoardMode = true;
				urlParams = extras.getString("URL_PARAMS");
				url = "http://exp.offerwall.example/api/sdk/wallboard?" + urlParams;
			}
		}
		// Only spaces are encoded; for example "a b" becomes "a%20b", and every other character
		// reaches loadUrl unchanged.
		url = url.replaceAll(" ", "%20");
		clientPackage = QuMiConnectCore.getClientPackage();
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before the setContentView calls below, because Android
		// rejects window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Registered before any download can start, so an install that finishes while this
		// activity lives reaches PackageReceiver. The "package" data scheme is needed because
		// ACTION_PACKAGE_ADDED intents carry a package: URI and would not match without it.
		packageReceiver = new PackageReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		this.registerReceiver(packageReceiver, filter);

		if (QmOs.oconnectURLParams != null) {
			System.currentTimeMillis();
			Long.parseLong("1377673103506");
			oconnectURLParams = urlParams;
		} else {
			System.currentTimeMillis();
			Long.parseLong("1377673103506");
			oconnectURLParams = urlParams;
		}

		// Falls back to the app's files directory when external storage is not mounted.
		// DownLoadThread makes the same choice again when it saves a file, and the delete and
		// install paths rebuild the file name from fspath.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			fspath =Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			String path = QuMiActivity.this.getFilesDir().getPath();
			fspath =path;
		}

		// Without a connection flag no WebView is created. The else branch shows a plain failure
		// text and sets pageState to 1, so the first Back press finishes the activity.
		if(QuMiConnectCore.connectflg){
			RelativeLayout layout = new RelativeLayout(this);
			webView =new WebView(this);
			webView.setWebViewClient(new QMWebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.setVerticalScrollBarEnabled(false);

			WebSettings webSettings = webView.getSettings();
			// JavaScript is needed for the page itself, for the wallboard bridge and for the
			// javascript: URLs that myupdatewebviewstate loads to update buttons and balances.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NORMAL);

			// 显示进度
			progressBar =new ProgressBar(this, null,android.R.attr.progressBarStyleLarge);
			// The large spinner is centred over the page. onPageStarted shows it for every load
			// and onPageFinished hides it.
			progressBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(layoutParams);

			layout.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			layout.addView(progressBar);

			setContentView(layout);

			// --------一次性在OfferActivity中添加JavaScript Interface-------------
			if(wallBoardMode){
				qumiNotifier = QmOs.qumiNotifier;
				// Exposes dispatch to page script as wallboard.dispatch(action, params). It is
				// added before loadUrl, so the first page can already call it.
				webView.addJavascriptInterface(new WallBoardJavaScriptInterfaceNow(),"wallboard");
				// 检测版本信息
				if (QuMiConnectCore.versionUpdate) {
					// The update prompt is skipped while fewer than 86,400,000 ms (24*60*60*1000)
					// have passed since the time that "remind later" stores under the app name in
					// qumiVerCheck.
					SA prefStore = new SA(QuMiActivity.this,"qumiVerCheck");
					long updateAppCheckTime = prefStore.getLong(""+ QuMiConnectCore.updateAppName);

					SharedPreferences sp = getSharedPreferences("qumiVerCheck",Activity.MODE_PRIVATE);
					sp.getLong(""+QuMiConnectCore.updateAppName, Integer.MAX_VALUE);
					if (System.currentTimeMillis() - updateAppCheckTime > 24 * 60* 60 * 1000) {
						// 大于一天
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The 5 s wait runs on a background thread. mUpdateApp is then
									// posted to the main thread because the AlertDialog it builds
									// must be created there.
									Thread.sleep(5000);
									mainHandler.post(mUpdateApp);
								} catch (InterruptedException e) {
									// Restores the interrupt flag; an interrupted wait skips the
									// update prompt.
									Thread.currentThread().interrupt();
								}
							}
						}).start();
					}
					// 检测版本信息end
				}
			}
			// ---------end----------
			webView.loadUrl(url);
		}else{
			pageState=1;
			RelativeLayout layout = new RelativeLayout(this);
		    TextView mTextView  = new TextView(this);
		    mTextView.setText("连接失败,请检查网络或返回重试");
		    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    layout.addView(mTextView, textParams);

		    layout.setBackgroundColor(Color.WHITE);

			setContentView(layout);
		}
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}


	/**
	 * Resolves both paths canonically, which removes "." and ".." and follows links, and requires
	 * the file to lie strictly under baseDir. The added separator stops /x/qumi2 from matching the
	 * base /x/qumi. For example, the name "../a" resolves to /x/a.apk and gives false. An
	 * IOException also gives false.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered on this activity, so it must be unregistered here. The
		// WebView's cache, history and form data are then cleared so the next offer-wall visit
		// loads fresh content.
		super.onDestroy();
		if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
		}

		if (webView != null) {
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
		}
	}

	// 重写WebViewClient，以在点击执行js代码后能进入到网页中
	private class QMWebViewClient extends WebViewClient {

		/**
		 * Runs for every load, including the in-page loads kept by shouldOverrideUrlLoading.
		 * bringToFront keeps the spinner drawn above the WebView.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.bringToFront();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// Replaces the whole content view, WebView and spinner included, with a centred
			// failure message on a white background.
			RelativeLayout af = new RelativeLayout(QuMiActivity.this);
			TextView ag  = new TextView(QuMiActivity.this);
		    ag.setText("***连接失败,请检查网络或返回重试***");
		    RelativeLayout.LayoutParams ah = new RelativeLayout.LayoutParams(
		    		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    ah.addRule(RelativeLayout.CENTER_IN_PARENT);
		    af.addView(ag, ah);
			af.setBackgroundColor(Color.WHITE);

			setContentView(af);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Setting state 2 makes the next Back press step back in history instead of finishing
			// the activity.
			pageState = 2;
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links whose host equals QuMiConnectCore.as load inside this WebView. Every
			// other link opens through ACTION_VIEW in a new task, and in includeUrl mode the
			// activity then finishes. Returning true in both cases stops the WebView from
			// navigating on its own.
			if (QuMiConnectCore.as.equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				QuMiActivity.this.startActivity(intent);
				// 对于直接就连接过去的，判断是否为一次连接
				if (QuMiActivity.this.finishAfterLink) {
					// 跳转完成后就要求finish的Activity
					QuMiActivity.this.finish();
				}
			}
			return true;
		}
	}

	// 在点击之后的网页点击后退按钮，我们可以选择将当前的活动关掉，并不退回到网页中去。
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back is intercepted, and it is always consumed. For example, once a detail page has
		// loaded (state 2), the first Back goes back in history and sets state 1, and the next
		// Back finishes. In state 0 each press goes back in history.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (pageState == 1) {
			finish();
		} else if (pageState == 2) {
			pageState = 1;
			webView.goBack();
		} else {
			webView.goBack();
		}
		return true;
	}

	/**
	 * Runs synchronously on its caller's thread, DownLoadThread here. A success state stores "1"
	 * under <ad id>anins in qumiinsan, which the install checks read so the same install is not
	 * reported twice. A return_point of "true" grants point through qumiNotifier. Any exception is
	 * only logged.
	 */
	private void announceInstalledT(final int minstallpointa,
			final String appIdDownc, final String mnappNamedc, final String trackid3) {
		try {
			String connectURLParams = oconnectURLParams;
			connectURLParams += "&" + "ad_id=" + appIdDownc
					+ "&" + "track_id=" +trackid3+"&";

			String result = Bsce.connectToURL("http://exp.offerwall.example/api/sdk/wallboard/stat/installed?",connectURLParams);
			if (result != null) {
				// The reply must contain state and data, and data must contain return_point and
				// point. A missing key throws before the success branch, so nothing is stored and
				// no points are granted.
				JSONObject objAnnounceInstalled = new JSONObject(result);
				String status = objAnnounceInstalled.getString("state");
				JSONObject jdata = new JSONObject(objAnnounceInstalled.getString("data"));
				String whethergiveins = jdata.getString("return_point");
				int givepoint = jdata.getInt("point");
				if ((status.equalsIgnoreCase("success"))) {
					// 存储安装信息
					SA appinsd = new SA(
							QuMiActivity.this, "qumiinsan");
					appinsd.putValue(appIdDownc + "anins", "1");
					SA appins = new SA(
							QuMiActivity.this, "qumiinsan");
					appins.putValue(appIdDownc + "anins", "1");

					// 添加积分数
					if (whethergiveins.equalsIgnoreCase("true")) {
						if (qumiNotifier != null) {
							qumiNotifier.getUpdatePoints(givepoint);
						}
					}
				} else if ((status.equalsIgnoreCase("error"))) {
					// 请求失败
				}
			}
		} catch (Exception e) {
			Log.i("qumi","通知安装时出现错误");
		}
	}
	/**
	 * Counts the package as installed whenever getPackageInfo finds it, whatever its version. If
	 * it is found, the page button for adId is set to state 1 through the UI handler, which lets
	 * worker threads such as DownLoadThread call this method.
	 */
	private boolean checkExists(String packageName, final String adId) {
		boolean exists = false;
		PackageInfo packageInfo = null;
		try {
			packageInfo = QuMiActivity.this.getPackageManager()
					.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			// not installed
		}
		if (packageInfo != null) {
			// 这个按钮的状态刷新会有不确定因素
			if (webView != null) {
				Message msg7 = new Message();
				msg7.what = 0;
				msg7.obj = "javascript:updateState(" + adId + ", 1)";
				myupdatewebviewstate.sendMessage(msg7);
			}
			exists = true;
		}
		return exists;
	}
	/**
	 * 检查更新的线程
	 * */
	final Runnable mUpdateApp = new Runnable() {
		@Override
		public void run() {
			downFrUrl(QuMiConnectCore.updateAppName,QuMiConnectCore.updateUrl);
		}
	};
	final Runnable mnewtoast = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(),"使用三分钟即可获得积分", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Posted through mainHandler at the start of each download, because a Toast must be shown from
	 * a thread with a Looper.
	 */
	final Runnable mMakeNotice = new Runnable() {
		@Override
		public void run() {
			Toast toast = Toast.makeText(getApplicationContext(), "应用已经开始下载",Toast.LENGTH_LONG);
			toast.show();
		}
	};
	/**
	 * Posted when the same offer is clicked again within 50 s of an unfinished download starting.
	 */
	final Runnable mDuplicateDownload = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			Toast toast = Toast.makeText(getApplicationContext(), "该应用已经在下载中，不需重复下载",Toast.LENGTH_LONG);
			toast.show();
		}
	};
	final Runnable mInstalledApp = new Runnable() {
		@Override
		public void run() {
			Toast toast = Toast.makeText(getApplicationContext(), "该应用已经安装过", Toast.LENGTH_SHORT);
			;
			toast.show();
		}
	};

	/**
	 * 提示有新版本，确定后下载并安装，否则记录提醒时间
	 * */
	private void downFrUrl(final String updateAppName, final String updateUrl) {
		// Nothing happens without an update URL. The positive button downloads the APK on a new
		// thread to qumi/<name>.apk on external storage and then opens the installer. The negative
		// button stores the current time, so onCreate waits a day before asking again.
		if (updateUrl != null) {
			Dialog dialog = new AlertDialog.Builder(this)
					.setTitle("应用" + updateAppName + "有新版本")
					.setMessage("点确定更新:" + updateAppName + "!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						private ProgressDialog pBar;

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A fresh spinner dialog is built for each press of the positive
							// button and is shown by downFile before the worker thread starts.
							pBar = new ProgressDialog(QuMiActivity.this);
							pBar.setTitle("正在下载");
							pBar.setMessage("请稍候...");
							pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							Message listener = null;
							// The button carries no Message, so pressing it only closes the dialog
							// while the download thread keeps running.
							pBar.setButton("点击隐藏下载窗口", listener);
							downFile(updateUrl);
						}

						private void downFile(final String url) {
							// Shown on the UI thread, because the click callback runs there,
							// before the blocking download begins on its own thread.
							pBar.show();
							new Thread() {
								@Override
								public void run() {
									// A blocking HTTP GET on a plain Thread; the body is copied in
									// 1024-byte chunks. Protocol and IO exceptions end the thread
									// without starting the install.
									HttpClient client = new DefaultHttpClient();
									HttpGet get = new HttpGet(url);
									HttpResponse response;
									try {
										response = client.execute(get);
										HttpEntity entity = response.getEntity();
										entity.getContentLength();
										InputStream is = entity.getContent();
										FileOutputStream fileOutputStream = null;
										if (is != null) {
											File file = new File(
													Environment.getExternalStorageDirectory(),
													"/qumi/" + updateAppName + ".apk");
											// Only the qumi directory is created. mkdirs does
											// nothing when it already exists.
											if (!file.exists()) {
												File mfileqm = new File(
														Environment.getExternalStorageDirectory(),
														"/qumi");
												mfileqm.mkdirs();
											}

											fileOutputStream = new FileOutputStream(file);

											byte[] buf = new byte[1024];
											int ch = -1;
											int count = 0;
											while ((ch = is.read(buf)) != -1) {
												fileOutputStream.write(buf, 0, ch);
												count += ch;
											}
										}
										fileOutputStream.flush();
										if (fileOutputStream != null) {
											fileOutputStream.close();
										}
										// The installer starts only after the whole body has been
										// written and the stream closed.
										pBar.cancel();// 结束掉进度条对话框
										installApk();
									} catch (ClientProtocolException e) {
									} catch (IOException e) {
									}
								}
							}.start();
						}

						// ACTION_VIEW with the package-archive MIME type hands the file to the
						// system installer. NEW_TASK is needed because the intent starts a
						// separate app's screen.
						private void installApk() {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(new File("/sdcard/qumi/" + updateAppName + ".apk")),
									"application/vnd.android.package-archive");
							QuMiActivity.this.startActivity(intent);
						}
					}).setNegativeButton("稍后提醒", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							writeTimeCache(updateAppName);
						}

						// Stores the current time under the app name in qumiVerCheck; onCreate
						// compares against this value to hold the prompt back for 24 hours.
						private void writeTimeCache(String updateAppName) {
							SA spversioncheck = new SA(QuMiActivity.this, "qumiVerCheck");
							spversioncheck.putLong("" + updateAppName, System.currentTimeMillis());
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * 下载apk并在完成后触发安装的线程
	 * */
	private class DownLoadThread extends Thread {
		private String downFilePath;
		/**
		 * Drives the once-per-second notification refresh; it is cancelled after completion is
		 * signalled or when the download fails.
		 */
		private Timer timerDownLoadThread = new Timer();
		private String appIdDown;
		private Notification notification;
		private PendingIntent pendingIntent;
		private String mnappNamed, mPackagenamed ;
		/**
		 * Download percentage from 0 to 100. The copy loop writes it and the refresh timer reads
		 * it; 100 also serves as the "done" signal.
		 */
		private int lent;
		private String apkUrl;
		private String mtrack;
		private int minstallpoint;

		/**
		 * what 0 refreshes the notification text with the current lent. what 1 swaps in a
		 * PendingIntent that opens the downloaded APK, so tapping the finished notification starts
		 * the install. Both reuse the ad id as notification id; for example, ad 1024 always
		 * updates notification 1024.
		 */
		private Handler DownLoadThreadhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					notification.setLatestEventInfo(QuMiActivity.this,
					"正在下载 " + mnappNamed + ".apk",
					"下载已经完成:" + lent + "%", pendingIntent);
					notificationManager.notify(Integer.valueOf(appIdDown),notification);
					break;
				case 1:
					Intent installIntent = new Intent();
					installIntent = new Intent();
					// The install path mirrors where run saved the file: external qumi when
					// storage is mounted, otherwise fspath.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						installIntent.setAction(android.content.Intent.ACTION_VIEW);
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(Uri.fromFile( new File("/sdcard/qumi/"+mnappNamed+ ".apk")),"application/vnd.android.package-archive");
					} else {
						File fAd = new File(fspath +  File.separator + mnappNamed+ ".apk");
						installIntent = new Intent();
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						installIntent.setAction(Intent.ACTION_VIEW);
						String type = "application/vnd.android.package-archive";
						installIntent.setDataAndType(Uri.fromFile(fAd), type);
					}
					installIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					pendingIntent = PendingIntent
					.getActivity(QuMiActivity.this,0, installIntent,0);
					notification.setLatestEventInfo(QuMiActivity.this,"下载完成 " + mnappNamed + ".apk", "下载已经完成:" + lent+ "%", pendingIntent);
					notificationManager.notify(Integer.valueOf(appIdDown),notification);
					break;
				}
			}
		};

		/**
		 * Flipped on every tick to alternate the ".." and "..." suffix put in msg.obj.
		 */
		boolean tmpCount = true;
		/**
		 * appid is kept as the string appIdDown for notification ids and stat requests. nf and pI
		 * are the notification and intent that downFile already posted, so later updates replace
		 * that notification in place.
		 */
		public DownLoadThread(String apkUrl, int appid, final String mdappNamed,
				String mPackagenameda, int minstallpointa, String mtrack_id3,
				Notification nf, PendingIntent pI) {
			super();
			this.apkUrl = apkUrl;
			this.appIdDown = appid + "";
			lent = 0;
			mnappNamed = mdappNamed;
			mPackagenamed = mPackagenameda;
			minstallpoint = minstallpointa;
			mtrack = mtrack_id3;
			notification = nf;
			pendingIntent = pI;

			try {
				openFileOutput(mnappNamed + ".apk", Context.MODE_WORLD_READABLE + Context.MODE_APPEND);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		/*
		 * 该线程job:1.下载时的通知提醒。提醒栏，下载完成时点击该提醒就可以安装。
		 * 2.用来下载该.apk文件的下载线程。 3.安装线程(监控线程)。
		 */
		@Override
		public void run() {
			// The toast is posted to the main thread because run executes on this worker thread.
			mainHandler.post(mMakeNotice);

			// 每秒刷新一次下载进度通知
			timerDownLoadThread.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					if (tmpCount) {
						tmpCount = false;
						msg.obj = lent + "..";
					} else {
						tmpCount = true;
						msg.obj = lent + "...";
					}
					DownLoadThreadhandler.sendMessage(msg);
					// 下载完成判断，通知安装，同时取消掉原来的通知。
					if (lent == 100) {
						Message doneMsg = new Message();
						doneMsg.what = 1;
						doneMsg.obj = appIdDown;
						DownLoadThreadhandler.sendMessage(doneMsg);
						timerDownLoadThread.cancel();// 取消该定时器
					}
				}
			}, 0, 1000);

			// Status 1 and the start time are stored under the app name. The checkstate and
			// download actions read dStart to decide whether an unfinished download is still
			// running (under 50 s) or stale.
			SA appstats = new SA(QuMiActivity.this,"qumiAppStats");
			appstats.putInt(mnappNamed + "", 1);
			appstats.putLong(mnappNamed + "dStart",System.currentTimeMillis());

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(apkUrl);
			HttpResponse response;
			try {
				response = client.execute(get);
				// A non-200 status takes the same path as a network error: the refresh timer is
				// cancelled and no install follows.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
				HttpEntity entity = response.getEntity();
				
				// getContentLength returns -1 when the server sends no length. In that case the
				// percentage stays 0 until the transfer ends and lent is set to 100.
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				try {
					openFileOutput(mnappNamed + ".apk",Context.MODE_WORLD_READABLE + Context.MODE_APPEND);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				File file;
				if (is != null) {
					File baseDir;
					// For example, app_name "Foo" is saved as <external>/qumi/Foo.apk, or as
					// <files dir>/Foo.apk when external storage is not mounted.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						baseDir = new File(Environment.getExternalStorageDirectory(), "/qumi");
						file = new File(Environment.getExternalStorageDirectory(),"/qumi/" + mnappNamed + ".apk");
					} else {
						String path = QuMiActivity.this.getFilesDir().getPath();
						String retPath = path +  File.separator + mnappNamed + ".apk";
						baseDir = new File(path);
						file = new File(retPath);
					}
					// app_name comes from page JSON, so the resolved file must stay inside
					// baseDir. Otherwise the IOException ends the download before anything is
					// written.
					if (!isInsideDir(baseDir, file)) {
						throw new IOException("invalid file name: " + mnappNamed);
					}
					if (!file.exists()) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							File mfileqm = new File(Environment.getExternalStorageDirectory(), "/qumi");
							mfileqm.mkdirs();
						} else {
							String path = QuMiActivity.this.getFilesDir().getPath();
							String retPath = path + File.separator;
							File mfileqm = new File(retPath);
							mfileqm.mkdirs();
						}
					}
					
					try {
						openFileOutput(mnappNamed + ".apk",Context.MODE_WORLD_READABLE + Context.MODE_APPEND);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// FileOutputStream truncates any earlier partial file of the same name, so a
					// repeated download starts from zero.
					fileOutputStream = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int ch = -1;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						if (length > 0) {
							// Example: 300,000 of 1,200,000 bytes gives
							// (int)(100.0F*300000/1200000) = 25. The float product avoids the int
							// overflow that count*100 would hit beyond about 21 MB.
							lent =(int) (100.0F * count / length);
							long tltt = (count % length);
							if (lent < 0) {
							}
						}
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				// Forcing 100 after the loop lets the next tick post completion even when the
				// length was unknown or rounding left the value at 99.
				lent = 100;
				// down runs on this download thread, so its blocking install announce stays off
				// the UI thread.
				down();
			} catch (ClientProtocolException e) {
				timerDownLoadThread.cancel();
			} catch (IOException e) {
				timerDownLoadThread.cancel();
				Log.i("IOException","IOExceptiona");
			}
		}

		/*
		 * 下载完成后点击打开刚刚下载的apk执行安装,同时执行 installTimer thread
		 */
		private void down() {
			// Records dFinishTime, reports the download and opens the installer. It then sets
			// "in"+package to 1 in qumiads, the flag that PackageReceiver and InstallApkCheck
			// require before they launch or report anything. If the package is already present,
			// the install is reported at once; otherwise InstallApkCheck polls for it.
			SA appstats = new SA(QuMiActivity.this,"qumiAppStats");
			appstats.putLong(mnappNamed + "dFinishTime",System.currentTimeMillis());

			onDownSucc();
			openApk();
			SA actparams = new SA(QuMiActivity.this,"qumiads");
			actparams.putInt("in" + mPackagenamed, 1);
			boolean exists = QuMiActivity.this.checkExists(mPackagenamed,appIdDown);
			installTimer = new Timer();
			if (exists) {
				// A stored value of "1" means the install was already reported; only a null value
				// leads to announceInstalledT.
				SA appinsc = new SA(QuMiActivity.this,"qumiinsan");
				String tempStrInsAn = appinsc.getValue(appIdDown + "anins");
				// 安装完成后是否删除
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// Only the copy under fspath is deleted after install. The external qumi copy
					// is kept and is what fileexist later finds.
					File f = new File(fspath + File.separator + mnappNamed+ ".apk");
					f.delete();
				}
				// The page button goes to state 1 (installed) before the server is told.
				if (webView != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "javascript:updateState(" + appIdDown + ", 1)";
					myupdatewebviewstate.sendMessage(msg);
				}
				if (tempStrInsAn == null) {
					// 通知服务器安装。同时修改返回状态
					announceInstalledT(minstallpoint, appIdDown, mnappNamed, mtrack);
				} else {
					if (tempStrInsAn.equalsIgnoreCase("1")) {
					}
				}
				if (installTimer != null) {
					installTimer.cancel();// 取消该定时器
				}
			} else {
				// InstallApkCheck receives the package name as its advertiseId argument and the ad
				// id as appIdDown, plus this timer so it can cancel itself.
				installTimer.schedule(new InstallApkCheck(mnappNamed,
						mPackagenamed, appIdDown, minstallpoint, installTimer,
						mtrack), 5000, 20000);
			}
		}

		/*
		 * 下载完成后打开工程目录下的apk同时执行安装
		 */
		private void openApk() {
			// Opens whichever copy run saved; the mounted check must match the one used at save
			// time, or the installer receives a missing file.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File("/sdcard/qumi/"
						+ mnappNamed + ".apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);

			} else {
				// 下载成功之后，开始触发安装
				File fAd = new File(fspath +  File.separator + mnappNamed+ ".apk");
				Intent i = new Intent();
				i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.setAction(Intent.ACTION_VIEW);
				String type = "application/vnd.android.package-archive";
				i.setDataAndType(Uri.fromFile(fAd), type);
				startActivity(i);
			}
		}

		/**
		 * Sets app status 2 (downloaded) and moves the page button to state 2. It then reports the
		 * downloaded stat on a separate thread and ignores the reply.
		 */
		private void onDownSucc() {
			SA appstats = new SA(QuMiActivity.this,"qumiAppStats");
			appstats.putInt(mnappNamed + "", 2);
			// 这个按钮的状态刷新会有不确定因素
			if (webView != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "javascript:updateState(" + appIdDown + ", 2)";
				myupdatewebviewstate.sendMessage(msg);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					String connectURLParams = oconnectURLParams;
					connectURLParams += "&" + "ad_id=" + appIdDown+ "&" + "track_id=" + mtrack+"&";
					Bsce.connectToURL("http://exp.offerwall.example/api/sdk/wallboard/stat/downloaded?",connectURLParams);
				}
			}).start();
		}
	}

	// Thread 定时ap到主UI线程进行修改
	Handler myupdatewebviewstate = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Created as a field, so it is bound to the main looper, and every worker thread
			// routes WebView and Toast work through it. what 0 loads msg.obj as a URL, which
			// carries the javascript:updateState and updatePoint calls into the page. what 1 steps
			// the WebView back, and what 3 shows msg.obj as a large amber toast.
			switch (msg.what) {
			case 0:
				if (webView != null) {
					webView.loadUrl(msg.obj + "");
				}
				break;
			case 1:
				if (webView != null) {
					webView.goBack();
				}
				break;
			case 3:
				String mynewstr = msg.obj + "";
				@SuppressWarnings("deprecation")
				final Toast toast = new Toast(getApplicationContext());

				toast.setDuration(Toast.LENGTH_LONG);
				LinearLayout ll = new LinearLayout(getApplicationContext());

				TextView tv_newtext = new TextView(getApplicationContext());

				tv_newtext.setText(mynewstr);
				tv_newtext.setTextSize(20);

				tv_newtext.setTextColor(Color.RED);
				tv_newtext.setTextColor(0xFFFFBF00);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				ll.addView(tv_newtext, params);
				ll.setBackgroundColor(0xFF1D1104);
				toast.setView(ll);
				toast.show();

	            // The same Toast is shown again at 3 s and at 6 s, which keeps the tip text on
	            // screen about three times as long as a single LENGTH_LONG toast.
	            Timer timera=new Timer();
	            timera.schedule(new TimerTask(){
	                public void run() {
	                	toast.show();
	                }
	            }, 3000);
	            timera.schedule(new TimerTask(){
	                public void run() {
	                	toast.show();
	                }
	            }, 6000);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 定时操作thread；主要是判断安装的信息 并通知服务器 同时再转定时操作。
	 */
	public class InstallApkCheck extends TimerTask {
		private String myadid;
		private int point;
		private Timer checkTimer;
		private String mapname;
		private String mtrack_id4;

		private String abcde;

		private boolean cancelled;

		/**
		 * Argument order matters: advertiseId carries the package name (kept in abcde) and
		 * appIdDown carries the ad id (kept in myadid), as down passes them.
		 */
		public InstallApkCheck(String appName, String advertiseId,
				String appIdDown, int minstallpoint, Timer timertemp,
				String mtrack4) {
			super();

			abcde = advertiseId;
			myadid = appIdDown;
			point = minstallpoint;
			cancelled = false;
			checkTimer = timertemp;
			mtrack_id4 = mtrack4;
			mapname = appName;
		}

		@Override
		public void run() {
			// On a tick where the package has appeared, this starts a 3 s / 10 s poll for the app
			// running, marks the button installed, deletes the internal APK copy, and reports the
			// install unless qumiinsan already holds "1" for this ad.
			if (!cancelled) {
				if (checkExists(abcde)) {
					/*
					 * 激活通知的线程 1002
					 */
					final String reMark = mapname;
					// Once the app shows in recent tasks, activation is reported only if acttime
					// is at least 20 s old and, with QuMiConnect.dcflg, only if the last
					// successful report (acttimeann) is over 30 s old. This poll and activeTimer
					// are cancelled on that tick even when the 20 s window blocks the report.
					Timer timerseaThread = new Timer();
					timerseaThread.schedule(new TimerTask() {
						@Override
						public void run() {
							boolean runflg = checkRun(abcde);
							if (runflg) {
								SA appactc = new SA(
										QuMiActivity.this, "qumiactan");
								int actcount = appactc.getInt(myadid
										+ "actcount");
								long acttime = appactc.getLong(myadid
										+ "acttime");
								if (webView != null) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = "javascript:updateState("
											+ myadid + ", 1)";
									myupdatewebviewstate.sendMessage(msg);
								}

								SA actparams = new SA(
										QuMiActivity.this, "qumiads");
								int downJudge = actparams.getInt("in" + abcde);
								// Only packages downloaded through DownLoadThread, which sets
								// "in"+package to 1, count toward activation.
								if (downJudge == 1) {
									if (System.currentTimeMillis() - acttime >= 20000) {
										SA appactcd3 = new SA(
												QuMiActivity.this, "qumiactan");
										appactcd3.putLong(myadid + "acttime",
												System.currentTimeMillis());
										if (QuMiConnect.dcflg) {

											int timetodelay = 0;
											Timer checktim = new Timer();
											SA adcachefs = new SA(
													QuMiActivity.this, "qumiads");
											timetodelay = adcachefs
													.getInt(abcde + "dur");
											SA appactcd = new SA(
													QuMiActivity.this,
													"qumiactan");
											long mytime = appactcd.getLong(myadid
													+ "acttimeann");
											if (System.currentTimeMillis()
													- mytime > 30000) {
												announceact(
														Integer.valueOf(myadid),
														reMark, abcde, point,
														actcount, mtrack_id4);
											}
										} else {
											announceact(Integer.valueOf(myadid),
													reMark, abcde, point,
													actcount, mtrack_id4);
										}
									}
								}
								if (activeTimer != null) {
									activeTimer.cancel();
								}
								timerseaThread.cancel();
							}
						}
					}, 3000, 10000);

					// 点击打开之后，立刻将其中一个按钮变成已下载完成。如果最终完成再修改按钮状态。
					if (webView != null) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = "javascript:updateState(" + myadid + ", 1)";
						myupdatewebviewstate.sendMessage(msg);
					}
					if (!Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// ----------------安装完成后是否删除---------------------
						File f = new File(fspath + File.separator + mapname+ ".apk");
						f.delete();
						// -----------------end-----------------------------
					}
					SA appinscb = new SA(QuMiActivity.this,"qumiinsan");
					String tempStrInsAn = appinscb.getValue(myadid + "anins");
					// finalcheckannounce cancels checkTimer once the server answers. When the
					// install was already reported, the timer is cancelled here instead.
					if (tempStrInsAn == null) {
						finalcheckannounce();
					} else {
						if (tempStrInsAn.equalsIgnoreCase("1")) {
							if (checkTimer != null) {
								checkTimer.cancel();
							}
						}
					}
				}
			}
		}

		/**
		 * Treats the app as running if any of the 64 most recent tasks has a base intent that
		 * resolves to an activity in targetPackage, compared without case. The GET_TASKS
		 * permission is needed; a SecurityException is logged and shown as a toast, and the result
		 * is false.
		 */
		protected boolean checkRun(String targetPackage) {
			boolean flg = false;
			ActivityManager am = (ActivityManager) QuMiActivity.this
					.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = QuMiActivity.this.getPackageManager();
			try {
				List<RecentTaskInfo> recentTasks = am.getRecentTasks(
						64, 0);
				for (ActivityManager.RecentTaskInfo ti : recentTasks) {
					Intent baseIntent = ti.baseIntent;
					ResolveInfo resolveInfo = pm.resolveActivity(baseIntent, 0);
					if (resolveInfo != null) {
						String resolvedPackage = resolveInfo.activityInfo.packageName;
						int taskId = ti.id;
						if (resolvedPackage.equalsIgnoreCase(targetPackage)) {
							flg = true;
							break;
						}
					}
				}
			} catch (SecurityException e) {
				Log.e( "qumi",	"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
				Log.e( "qumi","权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
				Toast.makeText(getApplicationContext(), "权限缺失，请在AndroidManifest.xml中添加",Toast.LENGTH_LONG).show();
				Log.e("qumi","权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			}
			return flg;
		}

		// 通知服务器激活
		protected void announceact(final int adidActive1,final String adNameActive1, final String packageName1,
				final int mactivePoint1, final int actcount2, final String mtrack_id5) {
			// Reports activation with active_count set to the stored count. On success, count+1
			// and acttimeann are stored; the 30 s dcflg check reads acttimeann. With return_point
			// "true", the page balance becomes balance_point, and when point > 0,
			// getUpdatePoints(balance, point) runs after (dur+2) s. For example, point_duration 3
			// gives 5000 ms and a negative value gives 3000 ms. activeTimer is cancelled after the
			// request.
			new Thread(new Runnable() {
				public void run() {
					String connectURLParams = oconnectURLParams;
					connectURLParams += "&" + "ad_id=" + adidActive1 + "&"+ "active_count=" + actcount2 + "&track_id="+ mtrack_id5 + "&";
					String result = Bsce.connectToURL("http://exp.offerwall.example/api/sdk/wallboard/stat/actived?", connectURLParams);

					if (result != null) {
						try {
							JSONObject ac = new JSONObject(result);
							String status = ac.getString("state");
							JSONObject aab = new JSONObject(ac.getString("data"));
							String aaa = aab.getString("return_point");
							int aac = aab.getInt("balance_point");

							if ((status.equalsIgnoreCase("success"))) {
								// 修改数据库 激活 次数 状态
								SA appactcd = new SA(QuMiActivity.this, "qumiactan");
								appactcd.putInt(adidActive1 + "actcount",actcount2 + 1);
								appactcd.putLong(adidActive1 + "acttimeann",System.currentTimeMillis());

								if (aaa.equalsIgnoreCase("true")) {
									if(qumiNotifier!=null){
										if (webView != null) {
											Message msg4 = new Message();
											msg4.what = 0;
											msg4.obj = "javascript:updatePoint(" + aac + ")";
											myupdatewebviewstate.sendMessage(msg4);
										}

										final int givepoint = aac;
										final int tgpoint=aab.getInt("point");
										final JSONObject joaut=aab;
										if(tgpoint>0)
										{
											final String veryCode=joaut.getString("verifycode");
											new Thread(new Runnable() {
												@Override
												public void run() {
													int timetodelay = 0;
													SA adcachef = new SA(
															QuMiActivity.this,"qumiads");
													timetodelay = adcachef.getInt(abcde + "dur");
													if(timetodelay<0){
														timetodelay=1;
													}
													Timer anact=new Timer();
													anact.schedule(new TimerTask(){
														public void run() {
															qumiNotifier.getUpdatePoints(givepoint,tgpoint);
														}
														}, (timetodelay+2)*1000);
												}
											}).start();
										}
									}
								} else {
									Log.i("激活积分奖励", "无需奖励积分 ");

								}
							} else if ((status.equalsIgnoreCase("error"))) {
								// 请求失败
								Log.i("qumi激活通知", "激活通知 失败 ");
							}

						} catch (JSONException e) {
							Log.i("激活通知时", "json错误");
						}
					}

					if (activeTimer != null) {
						activeTimer.cancel();
					}
				}
			}).start();

		}

		/*
		 * 判断应用是否已经安装完成。不过此地只是判断了包名是否已经安装，没有判断版本号
		 */
		private boolean checkExists(String packageName) {
			// Unlike the activity-level checkExists, this one leaves the page untouched. Only the
			// package's presence matters, not its version.
			boolean exists = false;
			PackageInfo packageInfo = null;
			try {
				packageInfo = QuMiActivity.this.getPackageManager()
						.getPackageInfo(packageName, 0);
			} catch (NameNotFoundException e) {
				// not installed
			}
			if (packageInfo != null) {
				exists = true;
			}
			return exists;
		}

		/**
		 * Sends the same installed stat as announceInstalledT, on the timer thread. Any parsed
		 * reply, even an error state, cancels checkTimer, so polling stops after the first server
		 * answer; an exception leaves the timer running for the next 20 s tick.
		 */
		private void finalcheckannounce() {
			try {
				String connectURLParams = oconnectURLParams;
				connectURLParams += "&" + "ad_id=" + myadid + "&" + "track_id="
						+ mtrack_id4 + "&";
				String result = Bsce
						.connectToURL(
								"http://exp.offerwall.example/api/sdk/wallboard/stat/installed?",
								connectURLParams);
				if (result != null) {
					JSONObject objAnnounceInstalled = new JSONObject(result);
					String status = objAnnounceInstalled.getString("state");
					JSONObject jdataa = new JSONObject(objAnnounceInstalled
							.getString("data"));
					String whethergiveins = jdataa.getString("return_point");
					int givepoint = jdataa.getInt("point");
					if ((status.equalsIgnoreCase("success"))) {
						// 存储安装信息
						SA appins = new SA(QuMiActivity.this,"qumiinsan");
						appins.putValue(myadid + "anins", "1");

						if (whethergiveins.equalsIgnoreCase("true")) {
							if(qumiNotifier!=null){
								qumiNotifier.getUpdatePoints(givepoint);
							}
						}
					} else if ((status.equalsIgnoreCase("error"))) {
						// 请求失败
					}
					if (checkTimer != null) {
						checkTimer.cancel();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// --------------检测应用安装完毕广播-------------------
	public class PackageReceiver extends BroadcastReceiver {
		@SuppressWarnings("unused")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Called on the main thread for every package install while this activity's receiver
			// is registered.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

				// getDataString has the form "package:<name>", and "package:" is 8 characters
				// long; for example, "package:com.example.game" gives "com.example.game".
				String packageName = intent.getDataString().substring(8);
				Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				// The new app is launched only if it was downloaded here, that is when down set
				// "in"+package to 1.
				if(mIntent != null && new SA(QuMiActivity.this,"qumiads").getInt("in" + packageName) == 1){
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
				}

				int adidActive = 0;
				String adNameActive = null;
				int mactivePoint = 0;
				final String packageNamea=packageName;
				String mtrack5 = "";

				SA actparams = new SA(QuMiActivity.this,"qumiads");
				// This is the JSON that the download action stored under the package name. A
				// missing field stops parsing at that point and leaves the later values at their
				// defaults (0, null or "").
				String paramsStr = actparams.getValue(packageName+"");
				int downJudge = actparams.getInt("in" + packageName);
				if (downJudge == 1 && paramsStr != null) {
					try {
						JSONObject mParamsObject = new JSONObject(paramsStr);
						adidActive = mParamsObject.getInt("ad_id");
						adNameActive = mParamsObject.getString("app_name");
						mtrack5 = mParamsObject.getString("track_id");
						String mtext = mParamsObject.getString("tips_text");

						// The offer's tips_text is shown through the UI handler as the long amber
						// toast.
						Message msg = new Message();
						msg.what = 3;
						msg.obj = mtext + "";
						myupdatewebviewstate.sendMessage(msg);

						JSONObject jbpoint = new JSONObject(mParamsObject
								.getString("steps_point"));
						JSONArray jarra = jbpoint.getJSONArray("active");
						mactivePoint = jarra.getInt(0);
					} catch (JSONException e) {
						Log.i("qmofsactivity", "1002");
					}

					/*
					 * 激活通知的线程 1002
					 */
					if (checkRun(packageName)) {
						// The app already shows in recent tasks, so activation is handled now
						// under the 20 s acttime window instead of through a poll.
						SA appactc = new SA(QuMiActivity.this,"qumiactan");
						int actcount = appactc.getInt(adidActive + "actcount");
						long acttime = appactc.getLong(adidActive + "acttime");
						// 点击打开之后，立刻将其中一个按钮变成已下载完成。如果最终完成再修改按钮状态。
						if (webView != null) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = "javascript:updateState(" + adidActive+ ", 1)";
							myupdatewebviewstate.sendMessage(msg);
						}
						// For example, with acttime stored 25 s ago the report proceeds and
						// acttime is reset to now; at 15 s nothing is sent.
						if (System.currentTimeMillis() - acttime >= 20000) {
							SA appactcd3 = new SA(QuMiActivity.this, "qumiactan");
							appactcd3.putLong(adidActive + "acttime",System.currentTimeMillis());
							// With dcflg, the check waits (point_duration + 2) s, so 8 gives 10 s.
							// It then reports only if the app still has a running process and
							// acttimeann is over 30 s old.
							if (QuMiConnect.dcflg) {
								int timetodelay = 0;
								SA adcachef = new SA(QuMiActivity.this,"qumiads");
								timetodelay = adcachef.getInt(packageName + "dur");
								if (timetodelay < 0) {
									timetodelay = 1;
								}
								final int adidActivet=adidActive;
								final String adNameActivet=adNameActive;
								final int mactivePointt=mactivePoint;
								final String mtrack5t=mtrack5;
								Timer checktim = new Timer();
								checktim.schedule(new TimerTask() {
									@Override
									public void run() {
										if (checkRunNow(packageNamea)) {
											SA appactcd = new SA(
													QuMiActivity.this, "qumiactan");
											long mytime = appactcd.getLong(adidActivet+"acttimeann");
											if (System.currentTimeMillis() - mytime> 30000) {
												announceact(adidActivet,adNameActivet, packageNamea, mactivePointt, actcount,mtrack5t);
											}
										}
									}
								}, (timetodelay + 2) * 1000);
							} else {
								announceact(adidActive, adNameActive,packageName, mactivePoint,actcount, mtrack5);
							}
						}
						if (activeTimer != null) {
							activeTimer.cancel();
						}
					} else {
						// ActivePollTask checks every 20 s after a 5 s delay. Its activation
						// report is what cancels activeTimer.
						activeTimer = new Timer();
						activeTimer.schedule(new ActivePollTask(packageName, adidActive + "",
								mactivePoint, adNameActive, mtrack5), 5000, 20000);
					}
				}
			}
		}

		/**
		 * Matches process names rather than tasks; a process is named after its package by
		 * default, so a match means the app currently has a live process. Any exception counts as
		 * not running.
		 */
		private boolean checkRunNow(String home) {
			boolean myflg = false;
			new ArrayList<String>();
			try {
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
				for (int i = 0; i < runningTasks.size(); i++) {
					String mySt = runningTasks.get(i).processName;
					if(mySt.equalsIgnoreCase(home)){
						myflg=true;
						break;
					}
				}
			} catch (Exception e) {
			}
			return myflg;
		}

		private void announceact(final int adidActive1,final String adNameActive1, final String packageName1,
				final int mactivePoint1, final int actcount2, final String mtrack_id5) {
			// Works like InstallApkCheck.announceact, but getUpdatePoints is called at once
			// instead of after the point_duration delay, and the query has no trailing "&".
			new Thread(new Runnable() {
				@Override
				public void run() {
					String connectURLParams = oconnectURLParams;
					connectURLParams += "&" + "ad_id=" + adidActive1 + "&"
							+ "active_count=" + actcount2 + "&" + "track_id="
							+ mtrack_id5;

					String result = Bsce.connectToURL(
							"http://exp.offerwall.example/api/sdk/wallboard/stat/actived?",
							connectURLParams);
					if (result != null) {
						try {
							JSONObject ac = new JSONObject(result);
							String status = ac.getString("state");
							JSONObject aab = new JSONObject(ac
									.getString("data"));
							String aaa = aab.getString("return_point");
							int aac = aab.getInt("balance_point");

							if ((status.equalsIgnoreCase("success"))) {
								// 修改数据库 激活 次数 状态
								SA appactcd = new SA(
										QuMiActivity.this, "qumiactan");
								appactcd.putInt(adidActive1 + "actcount",
										actcount2 + 1);
								appactcd.putLong(adidActive1 + "acttimeann",
										System.currentTimeMillis());

								if (aaa.equalsIgnoreCase("true")) {
									if(qumiNotifier!=null){
										if (webView != null) {
											Message msg4 = new Message();
											msg4.what = 0;
											msg4.obj = "javascript:updatePoint(" + aac + ")";
											myupdatewebviewstate.sendMessage(msg4);
										}

										final int givepoint = aac;
										final int tgpoint=aab.getInt("point");
										final JSONObject joaut=aab;
										if(tgpoint>0){
											final String veryCode=joaut.getString("verifycode");
											qumiNotifier.getUpdatePoints(givepoint,tgpoint);
										}
									}
								} else {
									Log.i("激活积分奖励", "无需奖励积分 ");
								}
							} else if ((status.equalsIgnoreCase("error"))) {
								// 请求失败
								Log.i("qumi激活通知", "激活通知 失败 ");
							}
						} catch (JSONException e) {
							Log.i("激活通知时", "json错误");
						}
					}

					if (activeTimer != null) {
						activeTimer.cancel();
					}
				}
			}).start();
		}

		private boolean checkRun(String targetPackage) {
			boolean flg = false;
			ActivityManager am = (ActivityManager) QuMiActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
			PackageManager pm = QuMiActivity.this.getPackageManager();
			try {
				List<RecentTaskInfo> recentTasks = am.getRecentTasks(64, 0);
				for (ActivityManager.RecentTaskInfo ti : recentTasks) {
					Intent baseIntent = ti.baseIntent;
					ResolveInfo resolveInfo = pm.resolveActivity(baseIntent, 0);
					if (resolveInfo != null) {
						String resolvedPackage = resolveInfo.activityInfo.packageName;
						int taskId = ti.id;
						if (resolvedPackage.equalsIgnoreCase(targetPackage)) {
							flg = true;
							break;
						}
					}
				}
			} catch (SecurityException e) {
				Log.e( "qumi",	"权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
				Log.e( "qumi","权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
				Log.e( "qumi","权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
				Toast.makeText(getApplicationContext(), "权限缺失，请在AndroidManifest.xml中添加",Toast.LENGTH_LONG).show();
				Log.e("qumi","权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			}
			return flg;
		}

		/*
		 * 这个类就相当于每个类的激活执行
		 */
		public class ActivePollTask extends TimerTask {
			/**
			 * Holds one pending activation: package, ad id and track id. The task runs until
			 * activeTimer is cancelled.
			 */
			private String packageName;
			private String myadid;

			private String adNameActived;

			private boolean cancelled;

			private int actadpoint = 0;

			private String mtrack6 = "";

			/**
			 * advertiseId is the ad id as a string; mactivePoint1 and adNameActive1 are stored but
			 * not sent.
			 */
			public ActivePollTask(String packname, String advertiseId,
					int mactivePoint1, String adNameActive1, String mtrack_id6) {
				super();
				packageName = packname;
				myadid = advertiseId;
				cancelled = false;
				actadpoint = mactivePoint1;
				adNameActived = adNameActive1;
				mtrack6 = mtrack_id6;
			}

			@Override
			public void run() {
				// On each tick where the app appears in recent tasks, the button is marked
				// installed and activation is reported under the same 20 s acttime window and,
				// with dcflg, the 30 s acttimeann gap.
				if (!cancelled) {
					if (checkRun(packageName)) {
						SA appactc = new SA(QuMiActivity.this,
								"qumiactan");
						if (webView != null) {
							Message msg5 = new Message();
							msg5.what = 0;
							msg5.obj = "javascript:updateState(" + myadid + ", 1)";
							myupdatewebviewstate.sendMessage(msg5);
						}
						int actcount = appactc.getInt(myadid + "actcount");
						long acttime = appactc.getLong(myadid + "acttime");
						if (System.currentTimeMillis() - acttime >= 20000) {
							SA appactcd3 = new SA(QuMiActivity.this, "qumiactan");
							appactcd3.putLong(myadid + "acttime",System.currentTimeMillis());
							if (QuMiConnect.dcflg) {
								int timetodelay = 0;
								SA adcachef = new SA(QuMiActivity.this, "qumiads");
								timetodelay = adcachef.getInt(packageName + "dur");
								if (timetodelay < 0) {
									timetodelay = 1;
								}
								SA appactcd = new SA(
										QuMiActivity.this, "qumiactan");
								long mytime = appactcd.getLong(myadid+ "acttimeann");
								if (System.currentTimeMillis() - mytime> 30000) {
									announceactintimertask(actcount);
								}
							} else {
								announceactintimertask(actcount);
							}
						}
					}
				}
			}

			/**
			 * On success this stores count+1 and acttimeann and sets the page balance. When point
			 * > 0 it grants after (<package>dur + 2) s. With qumiNotifier null, only a log line is
			 * written.
			 */
			private void announceactintimertask(final int actcount4) {
				new Thread(new Runnable() {
					public void run() {
						String connectURLParams = oconnectURLParams;
						connectURLParams += "&" + "ad_id=" + myadid + "&"
								+ "actived_count=" + actcount4 + "&"
								+ "track_id=" + mtrack6 + "&";
						String result = Bsce.connectToURL(
								"http://exp.offerwall.example/api/sdk/wallboard/stat/actived?",
								connectURLParams);
						if (result != null) {
							try {
								JSONObject objAnnounceactived = new JSONObject(
										result);
								String status = objAnnounceactived
										.getString("state");
								JSONObject jdatac = new JSONObject(
										objAnnounceactived.getString("data"));
								String whethergiveins = jdatac
										.getString("return_point");
								int givepoint = jdatac.getInt("balance_point");
								if ((status.equalsIgnoreCase("success"))) {
									// 修改数据库 激活 次数 状态
									SA appactcd = new SA(
											QuMiActivity.this, "qumiactan");
									appactcd.putInt(myadid + "actcount",actcount4 + 1);
									appactcd.putLong(myadid + "acttimeann",System.currentTimeMillis());

									if (whethergiveins.equalsIgnoreCase("true")) {
										if(qumiNotifier!=null){
											if (webView != null) {
												Message msg6 = new Message();
												msg6.what = 0;
												msg6.obj = "javascript:updatePoint(" + givepoint + ")";
												myupdatewebviewstate.sendMessage(msg6);
											}

											final int givepoint1=givepoint;
											final int tgpoint=jdatac.getInt("point");
											final JSONObject joaut=jdatac;
											if(tgpoint>0){
												final String veryCode=joaut.getString("verifycode");
												new Thread(new Runnable() {
													@Override
													public void run() {
														int timetodelay = 0;
														SA adcachef = new SA(QuMiActivity.this,"qumiads");
														timetodelay = adcachef.getInt(packageName + "dur");
														if(timetodelay<0){
															timetodelay=1;
														}
														Timer anact=new Timer();
														anact.schedule(new TimerTask(){
															public void run() {
																qumiNotifier.getUpdatePoints(givepoint1,tgpoint);
																}
														}, (timetodelay+2)*1000);
													}
												}).start();
											}
										}else{
											Log.i("Notify","e请联系技术客服+");
										}

									} else {
										Log.i("激活积分奖励c", "无需奖励c ");
									}
								} else if ((status
										.equalsIgnoreCase("error"))) {
									// 请求失败
									Log.i("qm激活通知", "激活通知 失败 ");
								}
							} catch (JSONException e) {
							}
						}

						if (activeTimer != null) {
							activeTimer.cancel();
						}
					}
				}).start();
			}

		}
	}

	/*
	 * 写的一个JavaScriptInterface的Bridge，接收JS端传递过来的操作，
	 */
	// 退回到网页后的操作
	protected class WallBoardJavaScriptInterfaceNow {
		final String yiInterface = "WallBoardJavaScriptInterfaceNow";
		ProgressDialog pBar = null;
		/**
		 * These hold the offer from the latest download call and are overwritten by each call.
		 * anAppAct and announceInstalledT read them later, so a newer click changes what an older
		 * pending report sends.
		 */
		private String appName2 = "";
		private String mAppId = "";
		private int mPoint = 0;
		private String mPackage_name = "";
		private String mtrack_id="";
		private int installPoint = 0;
		private int activePoint = 0;
		private String announcetext = "";

		Timer timer4;

		@JavascriptInterface
		public final String dispatch(final String action, final String params) {
			// String.valueOf turns a null action into "null", so a null matches no action instead
			// of throwing.
			if(String.valueOf(action).equalsIgnoreCase("download")){
				try {
					final JSONObject jb = new JSONObject(params);
					JSONObject jbpoint = new JSONObject(jb
							.getString("steps_point"));
					String downUrl = jb.getString("download_url");
					String appNameParam = jb.getString("app_name");
					// Both possible save locations must accept the name, because DownLoadThread
					// chooses one only at download time. For example, "../../x" fails and the call
					// returns null before any field changes.
					if (!isInsideDir(new File(Environment.getExternalStorageDirectory(), "/qumi"),
							new File(Environment.getExternalStorageDirectory(), "/qumi/" + appNameParam + ".apk"))
							|| !isInsideDir(QuMiActivity.this.getFilesDir(),
									new File(QuMiActivity.this.getFilesDir(), appNameParam + ".apk"))) {
						Log.i("download解析", "app_name错误");
						return null;
					}
					appName2 = appNameParam;
					mPackage_name = jb.getString("package_name");
					mtrack_id = jb.getString("track_id");
					mAppId = jb.getString("ad_id");
					mPoint = jb.getInt("point");
					installPoint = jbpoint.getInt("install");
					JSONArray jarr = jbpoint.getJSONArray("active");
					activePoint = jarr.getInt(0);
					announcetext = jb.getString("tips_text") + "";
					int drua = jb.getInt("point_duration");
					int testint = 0;
					SA adcache = new SA(QuMiActivity.this,"qumiads");
					// Keeps the raw params under the package name and point_duration under
					// <package>dur. PackageReceiver and the activation paths read both back after
					// install.
					adcache.putValue(mPackage_name, params);
					adcache.putInt(mPackage_name + "dur", drua);
					// testint is 3 when the package is already installed, which leads to launch
					// and activation. Otherwise it is 1, which resumes, reinstalls or downloads.
					if (checkExists(mPackage_name,mAppId)) {
						testint = 3;
					} else {
						testint = 1;
					}
					if (testint == 0) {
						downFile(downUrl, mAppId, appName2, mPoint, mPackage_name, installPoint,activePoint, mtrack_id);
					} else if (testint == 1) {
						// fileexist looks only at <external>/qumi/<name>.apk.
						boolean fileerror = fileexist(appName2);
						if (fileerror) {
							SA apptime = new SA(QuMiActivity.this,"qumiAppStats");
							long lastdfTime = apptime.getLong(appName2 + "dFinishTime");
							long lastdsTime = apptime.getLong(appName2 + "dStart");
							// When the stored finish time equals 1111111111, the earlier download
							// is handled as unfinished. A new download starts if dStart is over 50
							// s old (for example, started 60 s ago); otherwise a
							// duplicate-download toast is shown.
							if (lastdfTime == 1111111111) {
								boolean moredfTime = false;
								if (System.currentTimeMillis() - lastdsTime > 50000) {
									moredfTime = true;
								}
								if (moredfTime) {
									downFile(downUrl, mAppId, appName2, mPoint,mPackage_name, installPoint, activePoint, mtrack_id);
								} else {
									mainHandler.post(mDuplicateDownload);
								}
							} else {
								// 安装
								Timer timer4 = new Timer();
								// A finished file goes to the installer again. If the package is
								// already there, the install is reported once; otherwise an IAC
								// task is scheduled on a new timer at 5 s and then every 20 s.
								openApk();
								boolean exists = checkExists(mPackage_name,mAppId);
								if (exists) {
									if (webView != null) {
										Message msg8 = new Message();
										msg8.what = 0;
										msg8.obj = "javascript:updateState("
												+ mAppId + ", 1)";
										myupdatewebviewstate.sendMessage(msg8);
									}
									SA appinscb = new SA(QuMiActivity.this,"qumiinsan");
									String tempStrInsAn = appinscb
											.getValue(mAppId + "anins");

									if (tempStrInsAn == null) {
										announceInstalledT(installPoint,mtrack_id);
									} else {
										if (tempStrInsAn.equalsIgnoreCase("1")) {
										}
									}
									if (timer4 != null) {
										timer4.cancel();
									}
								} else {
									timer4.schedule(new IAC(QuMiActivity.this,
											mPackage_name, mAppId,installPoint, timer4, mtrack_id,oconnectURLParams),5000, 20000);
								}
							}
						} else {
							downFile(downUrl, mAppId, appName2, mPoint,mPackage_name, installPoint, activePoint, mtrack_id);
						}
					}else{
						// For an installed app: launch it, show the tip text, set the button to 1,
						// and report activation under the same 20 s and 30 s rules as the other
						// paths.
						runApp(mPackage_name);
						Message msg = new Message();
						msg.what = 3;
						msg.obj = announcetext + "";
						myupdatewebviewstate.sendMessage(msg);

						SA appactc = new SA(QuMiActivity.this,"qumiactan");
						int actcount = appactc.getInt(mAppId + "actcount");
						long acttime = appactc.getLong(mAppId + "acttime");
						// 点击打开之后，立刻将其中一个按钮变成已下载完成。如果最终完成再修改按钮状态。
						if (webView != null) {
							Message msg9 = new Message();
							msg9.what = 0;
							msg9.obj = "javascript:updateState(" + mAppId + ", 1)";
							myupdatewebviewstate.sendMessage(msg9);
						}
						if (System.currentTimeMillis() - acttime >= 20000) {
							SA appactcd3 = new SA(QuMiActivity.this, "qumiactan");
							appactcd3.putLong(mAppId + "acttime",System.currentTimeMillis());
							if (QuMiConnect.dcflg) {
								int timetodelay = 0;
								SA adcachef = new SA(QuMiActivity.this, "qumiads");
								timetodelay = adcachef.getInt(mPackage_name + "dur");
								if (timetodelay < 0) {
									timetodelay = 1;
								}
								SA appactcd = new SA(QuMiActivity.this, "qumiactan");
								long mytime = appactcd.getLong(mAppId + "acttimeann");
								if (System.currentTimeMillis() - mytime > 30000) {
									anAppAct(actcount, mtrack_id);
								}
							} else {
								anAppAct(actcount, mtrack_id);
							}
						}
					}
				} catch (JSONException e) {
					Log.i("download解析", "json错误");
				}
			}else if(String.valueOf(action).equalsIgnoreCase("backPage1")){
				QuMiActivity.this.finish();
			}else if(String.valueOf(action).equalsIgnoreCase("checkstate")){
				// 状态判断
				boolean testb = false;
				// params maps any keys to offers holding package_name, ad_id and app_name. The
				// reply is keyed by ad_id, each offer with a string state: "1" installed, "0" no
				// file or a stale download, "3" a download started within 50 s, "2" downloaded but
				// not installed. Example: the 1111111111 finish value with dStart 10 s ago gives
				// "3".
				JSONObject returnjsonObject = new JSONObject();
				try {
					final JSONObject mjsonObject = new JSONObject(params);
					Iterator<?> iter = mjsonObject.keys();
					while (iter.hasNext()) {
						String key = (String) iter.next();
						final JSONObject jsonTemp = new JSONObject(mjsonObject
								.getString(key));
						String checkPackageName = (String) jsonTemp
								.get("package_name");
						String adIdTemp = jsonTemp.get("ad_id") + "";
						String tempAppName = (String) jsonTemp
								.get("app_name");

						PackageInfo packageInfo = null;
						try {
							packageInfo = QuMiActivity.this
									.getPackageManager().getPackageInfo(
											checkPackageName, 0);
						} catch (NameNotFoundException e) {
							// not installed
						}
						testb = (packageInfo != null);
						if (testb) {
							// 已安装
							jsonTemp.put("state", 1 + "");
							returnjsonObject.put(adIdTemp + "", jsonTemp);
						} else {
							// 下载完毕判断
							boolean fileerror;
							fileerror = fileexist(tempAppName);

							if (!fileerror) { // 文件不存在
								jsonTemp.put("state", 0 + "");
								returnjsonObject.put(adIdTemp + "",
										jsonTemp);
							} else {
								SA apptime = new SA(
										QuMiActivity.this, "qumiAppStats");
								long lastdfTime = apptime
										.getLong(tempAppName + "dFinishTime");
								long lastdsTime = apptime.getLong(tempAppName+ "dStart");
								if (lastdfTime == 1111111111) {
									// 下载中
									boolean moredfTime = false;
									if (System.currentTimeMillis()- lastdsTime > 50000) {
										moredfTime = true;
									}
									if (moredfTime) {
										jsonTemp.put("state", 0 + "");
										returnjsonObject.put(adIdTemp+ "", jsonTemp);
									} else {
										jsonTemp.put("state", 3 + "");
										returnjsonObject.put(
												adIdTemp + "", jsonTemp);
									}
								} else {
									// 下载完成--未安装
									jsonTemp.put("state", 2 + "");
									returnjsonObject.put(adIdTemp + "",
											jsonTemp);
								}
							}
						}
					}
					return returnjsonObject.toString();
				} catch (JSONException e) {
				}
			}else if(String.valueOf(action).equalsIgnoreCase("backPage")){
				// page_level "list" finishes the activity. Any other level sets pageState to 1 and
				// asks the UI handler to step the WebView back one page.
				try {
					JSONObject jb = new JSONObject(params);
					if (String.valueOf(jb.getString("page_level")).equalsIgnoreCase("list")) {
						pageState = 0;
						QuMiActivity.this.finish();
					} else {
						pageState = 1;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "nothing";
						myupdatewebviewstate.sendMessage(msg);
					}
				} catch (JSONException e) {
				}
			}
			return null;
		}

		/**
		 * Always opens the external qumi copy named after appName2, the name from the latest
		 * download call.
		 */
		private void openApk() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File("/sdcard/qumi/"+ appName2 + ".apk")),
					"application/vnd.android.package-archive");
			startActivity(intent);
		}

		/**
		 * Behaves like the activity-level checkExists: when the package is present, the page
		 * button for mAppIddt is set to 1 through the UI handler.
		 */
		private boolean checkExists(String packageName,String mAppIddt) {
			boolean exists = false;
			PackageInfo packageInfo = null;
			try {
				packageInfo = QuMiActivity.this.getPackageManager().getPackageInfo(packageName, 0);
			} catch (NameNotFoundException e) {
				// not installed
			}
			if (packageInfo != null) {
				// 这个按钮的状态刷新会有不确定因素
				if (webView != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "javascript:updateState(" + mAppIddt + ", 1)";
					myupdatewebviewstate.sendMessage(msg);
				}
				exists = true;
			}
			return exists;
		}

		/**
		 * Reports activation for the current mAppId on a new thread. On success it stores count+1
		 * and acttimeann and shows balance_point on the page; when point > 0, it grants after
		 * (<package>dur + 2) s.
		 */
		private void anAppAct(final int actcount1, final String mtrack_id2) {
			new Thread(new Runnable() {
				public void run() {
					String connectURLParams = oconnectURLParams;
					connectURLParams += "&" + "ad_id=" + mAppId + "&"
							+ "active_count=" + actcount1 + "&"
							+ "&track_id=" + mtrack_id2 + "&";

					String result = Bsce.connectToURL(
							"http://exp.offerwall.example/api/sdk/wallboard/stat/actived?",
							connectURLParams);
					if (result != null) {
						try {
							JSONObject objAnnounceactived = new JSONObject(result);
							String status = objAnnounceactived.getString("state");
							JSONObject jdata = new JSONObject(objAnnounceactived.getString("data"));
							String whethergive = jdata.getString("return_point");
							int mgivepoint = jdata.getInt("balance_point");
							if ((status.equalsIgnoreCase("success"))) {
								// 修改数据库 激活 次数 状态
								SA appactcd = new SA(QuMiActivity.this, "qumiactan");
								appactcd.putInt(mAppId + "actcount", actcount1+ 1);
								appactcd.putLong(mAppId + "acttimeann",System.currentTimeMillis());

								if (whethergive.equalsIgnoreCase("true")) {
									if(qumiNotifier!=null){
										if (webView != null) {
											Message msg = new Message();
											msg.what = 0;
											msg.obj = "javascript:updatePoint(" + mgivepoint + ")";
											myupdatewebviewstate.sendMessage(msg);
										}

										final int givepoint=mgivepoint;
										final int tgpoint=jdata.getInt("point");
										final JSONObject joaut=jdata;
										if(tgpoint>0){
											final String veryCode=joaut.getString("verifycode");
											new Thread(new Runnable() {
												@Override
												public void run() {
													int timetodelay = 0;
													SA adcachef = new SA(QuMiActivity.this,"qumiads");
													timetodelay = adcachef.getInt(mPackage_name + "dur");
													if(timetodelay<0){
														timetodelay=1;
													}
													Timer anact=new Timer();
													anact.schedule(new TimerTask(){
														public void run() {
															qumiNotifier.getUpdatePoints(mgivepoint,tgpoint);
														}
													}, (timetodelay+2)*1000);

												}
											}).start();
										}
									}
								} else {
									Log.i("激积分奖励", "重复的奖励，无需奖励积分");
								}
							} else if ((status.equalsIgnoreCase("error"))) {
								Log.i("qumi激活通知", "激活通知 失败 ");
							}
						} catch (JSONException e) {
							Log.i("qm激活通知", "json错误的");
						}
					}
				}

			}).start();
		}

		/**
		 * True only if the APK exists under external storage in qumi.
		 */
		private boolean fileexist(String appName) {
			File file;
			file = new File(Environment.getExternalStorageDirectory(),
					"/qumi/" + appName + ".apk");
			if (file.exists()) {
				return true;
			}
			return false;
		}

		/**
		 * Starts the app's launcher activity; NEW_TASK puts it in its own task instead of this
		 * one.
		 */
		private void runApp(String apppath) {
			Intent LaunchIntent = QuMiActivity.this.getPackageManager()
					.getLaunchIntentForPackage(apppath);
			LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			QuMiActivity.this.startActivity(LaunchIntent);
		}

		/**
		 * 显示准备下载的通知并启动下载线程
		 */
		private void downFile(String urld, String mAppId, String appnamed,
				int mPoint, String mPackage_name2, int installPoint2,
				int activePoint2, String mtrack_id2) {
			// The ad id must parse as an int because it becomes the notification id. Any earlier
			// notification with that id is cancelled and a "preparing" notification is built.
			// DownLoadThread receives the same Notification and PendingIntent and updates them
			// under that id.
			final String mUrld = urld;
			final String mAppIdd = mAppId;
			final String mappNamed, mPackagenamed;
			mappNamed = appnamed;
			final int minstallpoint = installPoint2;
			mPackagenamed = mPackage_name2;
			Timer timer = new Timer();

			Notification nf = new Notification();
			nf.icon = android.R.drawable.stat_sys_download_done;// 下载图标
			nf.tickerText = "下载";
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			PendingIntent pI = PendingIntent.getActivity(QuMiActivity.this, 0,intent, 0);
			nf.setLatestEventInfo(QuMiActivity.this, "准备下载","接收数据中,即将下载" + mappNamed, pI);
			notificationManager.cancel(Integer.valueOf(mAppIdd));
			notificationManager.notify(Integer.valueOf(mAppIdd), nf);
			notificationManager.cancel(Integer.valueOf(mAppIdd));
			new DownLoadThread(mUrld, Integer.valueOf(mAppIdd), mappNamed,
					mPackagenamed, minstallpoint, mtrack_id2, nf, pI).start();
		}

		/*
		 * 安装成功后通知服务器
		 */
		private void announceInstalledT(final int minstallpointa,
				final String mtrack_id3) {
			// Runs synchronously on the bridge thread, so dispatch returns only after the server
			// replies. Success stores "1" under <mAppId>anins and may grant point through
			// qumiNotifier; any exception is only logged.
			try {
				String connectURLParams = oconnectURLParams;
				connectURLParams += "&" + "ad_id=" + mAppId + "&"
						+ "&track_id=" + mtrack_id3 + "&";
				String result = Bsce.connectToURL(
						"http://exp.offerwall.example/api/sdk/wallboard/stat/installed?",
						connectURLParams);
				if (result != null) {
					JSONObject objAnnounceInstalled = new JSONObject(result);
					String status = objAnnounceInstalled.getString("state");
					JSONObject jdata = new JSONObject(objAnnounceInstalled
							.getString("data"));
					String whethergiveins = jdata.getString("return_point");
					int givepoint = jdata.getInt("point");

					if ((status.equalsIgnoreCase("success"))) {
						// 存储安装信息
						SA appinsd = new SA(QuMiActivity.this,"qumiinsan");
						appinsd.putValue(mAppId + "anins", "1");
						SA appins = new SA(QuMiActivity.this,"qumiinsan");
						appins.putValue(mAppId + "anins", "1");

						// 添加积分数
						if (whethergiveins.equalsIgnoreCase("true")) {
							if(qumiNotifier!=null){
								qumiNotifier.getUpdatePoints(givepoint);
							}
						} else {
							Log.i("安装积分奖励", "无需奖励 ");
						}
					} else if ((status.equalsIgnoreCase("error"))) {
						// 请求失败
					}
				}
			} catch (Exception e) {
				Log.i("qumi", "通知安装时出现错误");
			}
		}
	}

}
