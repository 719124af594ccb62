/*
 * Shows an advertising dialog built around a cached ad picture, and handles what happens when that
 * picture is tapped. The two main constructors start from a JSON array of ads stored under
 * "previousarr" in the SA store "qupoptuarray". They pick an ad using the rotating "previous"
 * counter from "qupoptu" and Qmmt.getptoshownum, and pass the next two pictures to Qmmt.downimg on
 * timers. They then load the chosen picture from local storage. Only when that bitmap decodes do
 * they build the layout, report the display, advance the counter and set QuMiConnect.popReady to
 * true; otherwise popReady ends up false. A tap opens a page in QuMiActivity, launches the
 * installed app, or downloads or installs its APK, and click, display and activation requests go
 * out on background threads using the shared static popUpAdURLParams.
 */
package com.valneno.sdkoffer;

import android.util.Log;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructors build different dialogs. The Context-only form shows a picture from getbitmap with
 * a star badge. The theme-plus-listener form builds the full exit dialog with buttons placed by
 * orientation. The theme-only form shows the ad picture and a close icon. The cancelable form only
 * calls super and sets no fields.
 */
public class ODPU extends Dialog {

	/**
	 * Static, so every instance shares it, and both ad constructors overwrite it from
	 * QuMiConnectCore.getURLParams. Each stat request appends
	 * "&ad_id=...&track_id=...&from=intercut&" to it.
	 */
	public static String popUpAdURLParams;
	private static String TEMP_STORGE_PATH_DIR = "/qumi/";
	private String TEMP_STORGE_PATH_FILE = null;

	/**
	 * Set only in the two ad constructors. downFile reads it, so downloads are reachable only from
	 * dialogs built by those constructors.
	 */
	private NotificationManager notificationManager;
	private Context mcontext;
	private ImageView mimage3;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	/**
	 * Set only by the constructor that takes a listener. The confirm buttons call onExit on it, so
	 * it must be non-null there.
	 */
	private QMExitListener exitListener;

	/**
	 * Root folder for APK files: the external storage root when media is mounted, otherwise the
	 * app's files directory. openit looks for filesavepath/appName.apk, and in constructors that
	 * never set it, this field stays an empty string.
	 */
	private String filesavepath = "";

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the dialog. It handles no messages of its own; the Timer thread uses it only to
	 * post mMakeNotice so the view change runs on that looper.
	 */
	private Handler mPopHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * image_url stays null here and is handed straight to getbitmap, which returns null whenever
	 * its body throws.
	 */
	public ODPU(Context context) {
		super(context);
		mcontext = context;
		String image_url = null;

		ImageView mimage1 = new ImageView(getContext());
		Bitmap bitmapImage = getbitmap(image_url);
		mimage1.setImageBitmap(bitmapImage);
		// The id must be set before the rules below read mimage1.getId(); otherwise the badge
		// would align to an unset id.
		mimage1.setId(1789535533);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// lp2 and lp5 are separate copies of lp1, so each can carry its own rules: lp5 centres the
		// picture and lp2 pins the badge to the picture's top-right corner.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(lp1);
		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(lp1);
		lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_TOP, mimage1.getId());
		lp2.addRule(RelativeLayout.ALIGN_RIGHT, mimage1.getId());

		ImageView mimage2 = new ImageView(getContext());
		mimage2.setImageResource(android.R.drawable.btn_star_big_on);

		RelativeLayout container = new RelativeLayout(getContext());
		container.addView(mimage1, lp5);
		container.addView(mimage2, lp2);

		setContentView(container);
		// Wrap-content window size lets the dialog follow the size of its views rather than the
		// theme default.
		getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Callers reach this only after Qmmt.checkWhetherExists reports the package as installed.
	 * FLAG_ACTIVITY_NEW_TASK is needed because mcontext may be a non-Activity context.
	 */
	protected void runmApp(String mPackageNamet) {
		Intent LaunchIntent = (mcontext.getPackageManager().getLaunchIntentForPackage(mPackageNamet));
		LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(LaunchIntent);
	}

	/**
	 * Opens the package installer on filesavepath/appName.apk. If the package already exists, it
	 * reports the install at once through Qmmt.announceInstalledpop. Otherwise it schedules a Pai
	 * task on a new Timer with a first run after 10 s and repeats every 20 s, passing that Timer
	 * to the task along with the ad details.
	 */
	protected void openit(String appNamet, String advertiseIdtous, String mPackageNamet, String trackIdt) {
		File fh3 = new File(filesavepath + File.separator + appNamet + ".apk");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";
		// NO_HISTORY keeps the installer screen out of the back stack once the user leaves it.
		intent.setDataAndType(Uri.fromFile(new File(filesavepath + File.separator + appNamet + ".apk")), type);
		mcontext.startActivity(intent);

		if (Qmmt.checkWhetherExists(mcontext, mPackageNamet)) {
			Qmmt.announceInstalledpop(advertiseIdtous, trackIdt);
		} else {
			Timer installCheckTimer = new Timer();
			installCheckTimer.schedule(new Pai(mcontext, appNamet, advertiseIdtous, trackIdt, installCheckTimer, mPackageNamet), 10000, 20000);
		}
	}

	/**
	 * Reads the picture from local storage only and makes no network call. The URL's last segment
	 * selects a file under /qumi/ on external storage, or under the files directory when media is
	 * not mounted. A missing file yields null, as does any exception such as a null or malformed
	 * URL, and the constructors treat null as "picture not cached yet".
	 */
	private Bitmap getbitmapformlo(String image_url) {
		Bitmap bitmap = null;

		try {
			URL downloadURL = new URL(image_url);

			String[] urlArr = downloadURL.toString().split("/");
			TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length - 1];

			boolean canBeSavedInSDC = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			String mfilepath;
			if (canBeSavedInSDC) {
				mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_FILE;
			} else {
				String path = mcontext.getFilesDir().getPath();
				mfilepath = path + TEMP_STORGE_PATH_FILE;
			}

			File tmpFile = new File(mfilepath);

			if (tmpFile.exists()) {
				FileInputStream fips = new FileInputStream(tmpFile);
				long l = fips.available();
				fips.close();
			} else {
				// When the file is absent, only the /qumi directory is created; mkdirs does
				// nothing if it already exists.
				File filetocr;
				if (canBeSavedInSDC) {
					filetocr = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_DIR);
				} else {
					filetocr = new File(mcontext.getFilesDir().getPath(), "/qumi");
				}

				filetocr.mkdirs();

			}

			// Checked again because the branch above only creates the directory, never the file,
			// so a first-time URL always returns null.
			if (tmpFile.exists()) {
				FileInputStream fis = new FileInputStream(tmpFile);
				bitmap = BitmapFactory.decodeStream(fis);
			} else {
				bitmap = null;
			}
		} catch (Exception e) {

		}

		return bitmap;

	}

	/**
	 * Runs on its own thread so the network call stays off the constructing thread. An empty or
	 * null response is ignored, JSON errors are swallowed, and the parsed "state" does not affect
	 * the dialog.
	 */
	private void reportDisplayed(final String advertiseId, final String trackId) {
		new Thread(new Runnable() {
			public void run() {

				String response = Bsce.connectToURL("http://cut.adnetwork.example/api/sdk/intercut/stat/displayed?", popUpAdURLParams + "&ad_id=" + advertiseId + "&track_id=" + trackId + "&from=intercut" + "&");

				if (response != null && response.length() != 0) {
					try {
						JSONObject respObj = new JSONObject(response);

						respObj.getString("state").equalsIgnoreCase("success");
					} catch (JSONException e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Full exit-confirmation dialog. The picture sits in the middle, with confirm, cancel and
	 * recommendations buttons placed by orientation and a close icon at the picture's corner.
	 */
	public ODPU(Context context, int theme, final QMExitListener exitListener) {
		super(context, theme);

		this.exitListener = exitListener;
		mcontext = context;
		DisplayMetrics dma = new DisplayMetrics();
		dma = mcontext.getResources().getDisplayMetrics();
		int screenWidth1 = dma.widthPixels;
		int screenHeight1 = dma.heightPixels;
		boolean rotatenow;
		// rotatenow is true for portrait or square screens (width <= height) and false for
		// landscape. For example, 1080x1920 gives true and 1920x1080 gives false.
		if (screenWidth1 > screenHeight1) {
			rotatenow = false;
		} else {
			rotatenow = true;
		}

		notificationManager = (NotificationManager) mcontext.getSystemService(mcontext.NOTIFICATION_SERVICE);
		popUpAdURLParams = QuMiConnectCore.getURLParams();

		SA banAdCache3;
		int lastsh2;
		String image_url = null;

		// The ad list is a JSON array string, and "previous" is the index one past the ad shown
		// last time.
		banAdCache3 = new SA(mcontext, "qupoptuarray");
		String tempStr = banAdCache3.getValue("previousarr");
		JSONArray mobj3;
		SA adcache3 = new SA(mcontext, "qupoptu");
		lastsh2 = adcache3.getInt("previous");

		int toshownum = 0;
		JSONObject objtoshow = new JSONObject(); // stays empty when no ad can be read, so reading its fields fails as a JSON error
		boolean canBeSavedInSDC = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sdcard是否存在
		if (canBeSavedInSDC) {
			filesavepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			String path = mcontext.getFilesDir().getPath();// file
			filesavepath = path;
		}
		// With no stored list, no content view is set and popReady becomes false.
		if (tempStr != null) {
			try {
				mobj3 = new JSONArray(tempStr);

				// The counter wraps by a single subtraction. With 3 ads, a counter of 3 becomes 0
				// and 4 becomes 1.
				if (lastsh2 >= mobj3.length()) {
					lastsh2 = lastsh2 - mobj3.length();
				}

				// Each search starts one past the previous result. If any index or field lookup
				// fails, the JSONException skips the rest of this block, leaving image_url null
				// and objtoshow empty.
				toshownum = Qmmt.getptoshownum(mcontext, mobj3, lastsh2);
				int nexttoshownum = Qmmt.getptoshownum(mcontext, mobj3, toshownum + 1);
				int thirdtoshownum = Qmmt.getptoshownum(mcontext, mobj3, nexttoshownum + 1);
				JSONObject obj7 = (JSONObject) mobj3.get(nexttoshownum);
				final String image_url2 = obj7.getString("picture_url");

				JSONObject obj8 = (JSONObject) mobj3.get(thirdtoshownum);
				final String image_url3 = obj8.getString("picture_url");

				// The next two picture URLs go to Qmmt.downimg 1 s and 2 s later on separate Timer
				// threads, so the constructor does not wait on them.
				Timer timercd = new Timer();
				timercd.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, image_url2);
					}
				}, 1000);

				Timer timercde = new Timer();
				timercde.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, image_url3);
					}
				}, 2000);

				// A -1 from getptoshownum for the current ad falls back to the wrapped counter.
				if (toshownum == -1) {
					toshownum = lastsh2;
				}

				JSONObject obj4 = (JSONObject) mobj3.get(toshownum);
				for (int m = 0; m < mobj3.length(); m++) {
				}
				objtoshow = obj4;
				image_url = obj4.getString("picture_url");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This view is only shown if the bitmap below decodes; the final background is black
			// with alpha 0, so it is transparent.
			TextView mTextview1 = new TextView(getContext());
			mTextview1.setText("确定退出吗?");
			mTextview1.setId(1789535543);
			if (!rotatenow) {
				// one character per line when shown beside the picture
				mTextview1.setText("确\n定\n退\n出\n吗\n?");
			}
			mTextview1.setBackgroundColor(Color.WHITE);
			mTextview1.setTextColor(Color.WHITE);
			mTextview1.getTextSize();
			mTextview1.setTextSize(19.0F);
			mTextview1.setBackgroundColor(Color.BLACK);
			mTextview1.getBackground().setAlpha(0);

			ImageView mimage1 = new ImageView(getContext());
			// A missing local picture clears popReady and asks Qmmt.downimg for it 1 s later, so
			// the file may be on disk the next time this dialog is built.
			Bitmap bitmapImage = getbitmapformlo(image_url);
			final String mur = image_url;
			if (bitmapImage == null) {
				QuMiConnect.popReady = false;
				Timer timercdes = new Timer();
				timercdes.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, mur);
					}
				}, 1000);
			}
			mimage1.setImageBitmap(bitmapImage);
			mimage1.setId(1789535533);

			// These defaults stay when objtoshow is empty. With adType 0, a tap only logs.
			String adClickURL = "";
			String appName = "";
			String advertiseId = "";
			int adType = 0;
			String trackId = "";
			String mPackageName = "";

			try {
				adClickURL = objtoshow.getString("target_url");
				appName = objtoshow.getString("app_name");
				advertiseId = objtoshow.getString("ad_id");
				// The value is discarded, but a missing "layout_format" key still aborts the
				// remaining reads, leaving click_event, track_id and package_name at their
				// defaults.
				objtoshow.getInt("layout_format");
				adType = objtoshow.getInt("click_event");
				trackId = objtoshow.getString("track_id");
				mPackageName = objtoshow.getString("package_name");
				// Records this ad's id and track id under "pop"+package and "popt"+package, keyed
				// by the package the ad promotes.
				SA banAdCache = new SA(mcontext, "qmppid");
				banAdCache.putValue("pop" + mPackageName, advertiseId);
				banAdCache.putValue("popt" + mPackageName, trackId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String advertiseIdtous = advertiseId;
			final String trackIdt = trackId;
			final String adClickURLt = adClickURL;
			final String appNamet = appName;
			final int adTypet = adType;
			final String mPackageNamet = mPackageName;

			// click_event 2 means an app ad (launch, install or download), 1 means a web page, and
			// any other value only logs.
			mimage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adTypet == 2) {

						onAdClicked(advertiseIdtous, trackIdt);
						// 如果存在这个应用
						if (Qmmt.checkWhetherExists(mcontext, mPackageNamet)) {
							runmApp(mPackageNamet);
							// The activation report runs on its own thread. The time under
							// "acts"+package+"acttime" is stored only when a response arrives, and
							// the dialog closes without waiting for the thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									String result = null;
									result = Bsce.connectToURL("http://cut.adnetwork.example/api/sdk/intercut/stat/actived?", popUpAdURLParams + "&ad_id=" + advertiseIdtous + "&track_id=" + trackIdt + "&from=intercut" + "&");
									if (result != null) {

										SA appactc = new SA(mcontext, "qumibanneractan");
										appactc.putLong("acts" + mPackageNamet + "acttime", System.currentTimeMillis());
									}
								}
							}).start();
							QuMiConnect.canceldialog();

						} else {
							// A download is skipped in favour of installing the existing file only
							// when Qmmt.fileexist finds appName and "qumipopid" holds a
							// "pop"+package entry.
							SA apptime = new SA(mcontext, "qumipAppStats");
							long lastdsTime = apptime.getLong(mPackageNamet + "pdStart");
							boolean needdownflg = true;
							if (Qmmt.fileexist(mcontext, appNamet)) {
								SA banAdCache = new SA(mcontext, "qumipopid");
								String xxxa = banAdCache.getValue("pop" + mPackageNamet);
								if (xxxa != null) {
									needdownflg = false;
								}
							}
							if (needdownflg) {
								// downFile stores "pdStart", so a second tap within 60 s only
								// shows a message. For example, a start at t and a tap at t+30 s
								// gives 30000, which is not above 60000, so nothing downloads.
								if (System.currentTimeMillis() - lastdsTime > 60000) {
									String msx = ("应用开始下载");
									Qmmt.mt(mcontext, msx);
									downFrUrl(adClickURLt, appNamet, advertiseIdtous, trackIdt, mPackageNamet);
									QuMiConnect.canceldialog();
								} else {
									String msx = ("不需要重复下载");
									Qmmt.mt(mcontext, msx);
								}
							} else {
								openit(appNamet, advertiseIdtous, mPackageNamet, trackIdt);
							}
						}

					} else if (adTypet == 1) {

						onAdClicked(advertiseIdtous, trackIdt);
						jumpToUrl(adClickURLt, appNamet, advertiseIdtous, trackIdt);

					} else {
						Log.i("广告类型", "非跳转非打开网页");
					}

				}

				// Fire-and-forget click report; the response is ignored.
				private void onAdClicked(final String advertiseId, final String trackId) {

					new Thread(new Runnable() {
						public void run() {
							Bsce.connectToURL("http://cut.adnetwork.example/api/sdk/intercut/stat/clicked?", popUpAdURLParams + "&ad_id=" + advertiseId + "&track_id=" + trackId + "&from=intercut" + "&");
						}
					}).start();
				}

				// A null URL does nothing; otherwise QuMiActivity opens with the URL under
				// "includeUrl". FLAG_ACTIVITY_NEW_TASK is needed because getContext may not be an
				// Activity.
				private void jumpToUrl(String adClickURL, String appName, String advertiseId, String trackId) {

					if (adClickURL != null) {
						Intent intent = new Intent(getContext(), QuMiActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("includeUrl", adClickURL);
						getContext().startActivity(intent);
					}

				}

			});

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			DisplayMetrics dm = new DisplayMetrics();
			dm = mcontext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// screenWidth becomes the shorter side, so sizes match in both orientations; 1920x1080
			// gives 1080.
			if (screenWidth > screenHeight) {
				screenWidth = screenHeight;
			}

			// lp10 stays null only when there is no bitmap, and that path never reaches the layout
			// code.
			RelativeLayout.LayoutParams lp10 = null;
			if (bitmapImage == null) {
				QuMiConnect.popReady = false;
			} else {
				// Both branches compute the same sizes. The picture takes 4/5 of the short side,
				// or 7/10 above 690 px, and its height keeps the bitmap's aspect ratio. For
				// example, a short side of 720 with a 600x400 bitmap gives 504 wide and
				// 400*720/600*7/10 = 336 high, and the button bar is 720*25/100 = 180 high.
				if (bitmapImage.getHeight() >= bitmapImage.getWidth()) {
					lp1 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 4 / 5);
					lp10 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, screenWidth * 25 / 100);
					if (screenWidth > 690) {
						lp1 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 7 / 10);
						lp10 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, screenWidth * 25 / 100);
					}
				} else {
					lp1 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 4 / 5);
					lp10 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, screenWidth * 25 / 100);
					if (screenWidth > 690) {
						lp1 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 7 / 10);
						lp10 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, screenWidth * 25 / 100);
					}
				}

				RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(lp1);

				lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				RelativeLayout.LayoutParams lp2;
				// The close icon is 30 px below a 350 px short side and 45 px below 500; otherwise
				// it is 1/12 of the short side, so 720 gives 60.
				if (screenWidth < 350) {
					lp2 = new RelativeLayout.LayoutParams(30, 30);
				} else if (screenWidth < 500) {
					lp2 = new RelativeLayout.LayoutParams(45, 45);
				} else {
					int tttemp = screenWidth * 1 / 12;
					lp2 = new RelativeLayout.LayoutParams(tttemp, tttemp);
				}

				lp2.addRule(RelativeLayout.ALIGN_TOP, mimage1.getId());
				lp2.addRule(RelativeLayout.ALIGN_RIGHT, mimage1.getId());

				// Assigns the field, not a local, so mMakeNotice can later reveal this same view.
				mimage2 = new ImageView(getContext());
				mimage2.setImageResource(android.R.drawable.presence_offline);

				// The system icon is replaced only if the file named by cookie "cpqmnamecook"
				// under /qumi/ decodes.
				String mypicname = QuMiConnect.getcookie("qumicook", "cpqmnamecook");
				String mfilepath;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qumi/" + mypicname;

				} else {
					String path = context.getFilesDir().getPath();// file
					mfilepath = path + "/qumi/" + mypicname;
				}
				Bitmap mybitmap = getlocalbitmap(mfilepath);
				if (mybitmap != null) {
					mimage2.setImageBitmap(mybitmap);
				}

				// The close icon only dismisses the dialog; unlike confirm, it never calls
				// exitListener.
				mimage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						QuMiConnect.canceldialog();
					}
				});

				RelativeLayout container = new RelativeLayout(getContext());

				// lp7 matches the picture width and sits above it, which places the text in
				// portrait.
				RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(lp5.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp7.addRule(RelativeLayout.ABOVE, mimage1.getId());

				// In landscape, the text column is as tall as the picture is wide, and the picture
				// is a square of that side to its right. The white button column is to the
				// picture's right: confirm is 1/4 of the short side tall, cancel below it is 1/5,
				// and recommendations sits at the bottom.
				if (!rotatenow) {
					// landscape: text on the left, picture in the middle, buttons on the right
					RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lp5.width);
					RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(lp5.width, lp5.width);
					lp9.addRule(RelativeLayout.RIGHT_OF, mTextview1.getId());

					RelativeLayout mrl = new RelativeLayout(getContext());
					mrl.setId(1789535541);
					mrl.setBackgroundColor(Color.WHITE);

					lp10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, lp5.width);
					lp10.addRule(RelativeLayout.RIGHT_OF, mimage1.getId());
					container.addView(mrl, lp10);

					Button mtv2 = new Button(getContext());
					mtv2.setId(1789535537);
					mtv2.setText("确定");
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth * 1 / 4);
					mrl.addView(mtv2, lp3);
					mtv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before onExit is called, so the listener
							// runs with the dialog already closed.
							QuMiConnect.canceldialog();
							exitListener.onExit();
						}
					});

					RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth * 1 / 5);
					lp11.addRule(RelativeLayout.BELOW, mtv2.getId());
					Button mtv3 = new Button(getContext());
					mtv3.setId(1789535538);
					mtv3.setText("取消");
					mrl.addView(mtv3, lp11);
					mtv3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuMiConnect.canceldialog();
						}
					});

					RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, screenWidth * 1 / 4);
					lp12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					Button mtv4 = new Button(getContext());
					mtv4.setText("应用推荐");
					mtv4.setGravity(Gravity.CENTER);
					mrl.addView(mtv4, lp12);
					mtv4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showoff();
						}
					});

					container.addView(mTextview1, lp8);
					container.addView(mimage1, lp9);
				} else {
					// portrait: text above the picture, buttons in a row below it
					RelativeLayout mrl = new RelativeLayout(getContext());
					mrl.setId(1789535541);
					mrl.setBackgroundColor(Color.BLACK);
					mrl.getBackground().setAlpha(250);

					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(screenWidth * 1 / 4, screenWidth * 15 / 100);
					lp10.addRule(RelativeLayout.BELOW, mimage1.getId());
					container.addView(mrl, lp10);

					Button mtv2 = new Button(getContext());
					mtv2.setId(1789535537);
					mtv2.setText("确定");
					mtv2.setGravity(Gravity.CENTER);
					mrl.addView(mtv2, lp3);
					mtv2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuMiConnect.canceldialog();
							exitListener.onExit();
						}
					});

					RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(screenWidth * 1 / 5, screenWidth * 15 / 100);
					lp11.addRule(RelativeLayout.RIGHT_OF, mtv2.getId());
					Button mtv3 = new Button(getContext());
					mtv3.setId(1789535538);
					mtv3.setText("取消");
					mrl.addView(mtv3, lp11);
					mtv3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuMiConnect.canceldialog();
						}
					});

					RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(screenWidth * 1 / 4, screenWidth * 15 / 100);
					lp12.addRule(RelativeLayout.RIGHT_OF, mtv3.getId());
					lp12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp12.rightMargin = 0;
					Button mtv4 = new Button(getContext());
					mtv4.setText("应用推荐");
					mtv4.setGravity(Gravity.CENTER);
					mrl.addView(mtv4, lp12);
					mtv4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showoff();
						}
					});

					container.addView(mTextview1, lp7);
					container.addView(mimage1, lp5);
				}

				// Added last so the icon draws over the picture's corner. It starts hidden, and 1
				// s later the Timer posts mMakeNotice through mPopHandler to show it.
				container.addView(mimage2, lp2);

				mimage2.setVisibility(View.GONE);

				Timer timerasd = new Timer();
				TimerTask timerTaskshow = new TimerTask() {
					@Override
					public void run() {
						mPopHandler.post(mMakeNotice);
					}
				};

				timerasd.schedule(timerTaskshow, 1000);

				// Content is set and the display reported before the counter moves to toshownum+1.
				// For example, showing ad 2 of 3 stores 3, which wraps to 0 next time.
				setContentView(container);
				reportDisplayed(advertiseId, trackId);
				adcache3.putInt("previous", toshownum + 1);
				getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				QuMiConnect.popReady = true;
			}
		} else {
			QuMiConnect.popReady = false;
		}

	}

	public ODPU(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Same ad selection, prefetch, click handling and close icon as the exit dialog, but without
	 * the text, buttons or listener.
	 */
	public ODPU(Context context, int theme) {
		super(context, theme);
		mcontext = context;

		notificationManager = (NotificationManager) mcontext.getSystemService(mcontext.NOTIFICATION_SERVICE);
		popUpAdURLParams = QuMiConnectCore.getURLParams();

		SA banAdCache3;
		int lastsh2;
		String image_url = null;

		banAdCache3 = new SA(mcontext, "qupoptuarray");
		String tempStr = banAdCache3.getValue("previousarr");
		JSONArray mobj3;
		SA adcache3 = new SA(mcontext, "qupoptu");
		lastsh2 = adcache3.getInt("previous");

		int toshownum = 0;
		JSONObject objtoshow = new JSONObject(); // stays empty when no ad can be read, so reading its fields fails as a JSON error
		boolean canBeSavedInSDC = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sdcard是否存在
		if (canBeSavedInSDC) {
			filesavepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			String path = mcontext.getFilesDir().getPath();// file
			filesavepath = path;
		}
		if (tempStr != null) {
			try {
				mobj3 = new JSONArray(tempStr);

				if (lastsh2 >= mobj3.length()) {
					lastsh2 = lastsh2 - mobj3.length();
				}

				toshownum = Qmmt.getptoshownum(mcontext, mobj3, lastsh2);
				int nexttoshownum = Qmmt.getptoshownum(mcontext, mobj3, toshownum + 1);
				int thirdtoshownum = Qmmt.getptoshownum(mcontext, mobj3, nexttoshownum + 1);
				JSONObject obj7 = (JSONObject) mobj3.get(nexttoshownum);
				final String image_url2 = obj7.getString("picture_url");

				JSONObject obj8 = (JSONObject) mobj3.get(thirdtoshownum);
				final String image_url3 = obj8.getString("picture_url");

				Timer timercd = new Timer();
				timercd.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, image_url2);
					}
				}, 1000);

				Timer timercde = new Timer();
				timercde.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, image_url3);
					}
				}, 2000);

				if (toshownum == -1) {
					toshownum = lastsh2;
				}

				JSONObject obj4 = (JSONObject) mobj3.get(toshownum);
				for (int m = 0; m < mobj3.length(); m++) {
				}
				objtoshow = obj4;
				image_url = obj4.getString("picture_url");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			ImageView mimage1 = new ImageView(getContext());
			Bitmap bitmapImage = getbitmapformlo(image_url);
			final String mur = image_url;
			if (bitmapImage == null) {
				QuMiConnect.popReady = false;
				Timer timercdes = new Timer();
				timercdes.schedule(new TimerTask() {
					@Override
					public void run() {
						Qmmt.downimg(mcontext, mur);
					}
				}, 1000);
			}
			mimage1.setImageBitmap(bitmapImage);
			mimage1.setId(1789535533);

			String adClickURL = "";
			String appName = "";
			String advertiseId = "";
			int adType = 0;
			String trackId = "";
			String mPackageName = "";

			try {
				adClickURL = objtoshow.getString("target_url");
				appName = objtoshow.getString("app_name");
				advertiseId = objtoshow.getString("ad_id");
				objtoshow.getInt("layout_format");
				adType = objtoshow.getInt("click_event");
				trackId = objtoshow.getString("track_id");
				mPackageName = objtoshow.getString("package_name");
				SA banAdCache = new SA(mcontext, "qmppid");
				banAdCache.putValue("pop" + mPackageName, advertiseId);
				banAdCache.putValue("popt" + mPackageName, trackId);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			final String advertiseIdtous = advertiseId;
			final String trackIdt = trackId;
			final String adClickURLt = adClickURL;
			final String appNamet = appName;
			final int adTypet = adType;
			final String mPackageNamet = mPackageName;

			mimage1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adTypet == 2) {

						onAdClicked(advertiseIdtous, trackIdt);
						// 如果存在这个应用
						if (Qmmt.checkWhetherExists(mcontext, mPackageNamet)) {
							runmApp(mPackageNamet);
							new Thread(new Runnable() {
								@Override
								public void run() {
									String result = null;
									result = Bsce.connectToURL("http://cut.adnetwork.example/api/sdk/intercut/stat/actived?", popUpAdURLParams + "&ad_id=" + advertiseIdtous + "&track_id=" + trackIdt + "&from=intercut" + "&");
									if (result != null) {

										SA appactc = new SA(mcontext, "qumibanneractan");
										appactc.putLong("acts" + mPackageNamet + "acttime", System.currentTimeMillis());
									}
								}
							}).start();
							QuMiConnect.canceldialog();

						} else {
							SA apptime = new SA(mcontext, "qumipAppStats");
							long lastdsTime = apptime.getLong(mPackageNamet + "pdStart");
							boolean needdownflg = true;
							if (Qmmt.fileexist(mcontext, appNamet)) {
								SA banAdCache = new SA(mcontext, "qumipopid");
								String xxxa = banAdCache.getValue("pop" + mPackageNamet);
								if (xxxa != null) {
									needdownflg = false;
								}
							}
							if (needdownflg) {
								if (System.currentTimeMillis() - lastdsTime > 60000) {
									String msx = ("应用开始下载");
									Qmmt.mt(mcontext, msx);
									downFrUrl(adClickURLt, appNamet, advertiseIdtous, trackIdt, mPackageNamet);
									QuMiConnect.canceldialog();
								} else {
									String msx = ("不需要重复下载");
									Qmmt.mt(mcontext, msx);
								}
							} else {
								openit(appNamet, advertiseIdtous, mPackageNamet, trackIdt);
							}
						}

					} else if (adTypet == 1) {

						onAdClicked(advertiseIdtous, trackIdt);
						jumpToUrl(adClickURLt, appNamet, advertiseIdtous, trackIdt);

					} else {
						Log.i("广告类型", "非跳转非打开网页");
					}

				}

				private void onAdClicked(final String advertiseId, final String trackId) {

					new Thread(new Runnable() {
						public void run() {
							Bsce.connectToURL("http://cut.adnetwork.example/api/sdk/intercut/stat/clicked?", popUpAdURLParams + "&ad_id=" + advertiseId + "&track_id=" + trackId + "&from=intercut" + "&");
						}
					}).start();
				}

				private void jumpToUrl(String adClickURL, String appName, String advertiseId, String trackId) {

					if (adClickURL != null) {
						Intent intent = new Intent(getContext(), QuMiActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("includeUrl", adClickURL);
						getContext().startActivity(intent);
					}

				}

			});

			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			DisplayMetrics dm = new DisplayMetrics();
			dm = mcontext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			if (screenWidth > screenHeight) {
				screenWidth = screenHeight;
			}

			// No picture means no content view, and popReady stays false.
			if (bitmapImage == null) {
				QuMiConnect.popReady = false;
			} else {
				if (bitmapImage.getHeight() >= bitmapImage.getWidth()) {
					lp1 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 4 / 5);
					if (screenWidth > 690) {
						lp1 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 7 / 10);
					}
				} else {
					lp1 = new RelativeLayout.LayoutParams(screenWidth * 4 / 5, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 4 / 5);
					if (screenWidth > 690) {
						lp1 = new RelativeLayout.LayoutParams(screenWidth * 7 / 10, bitmapImage.getHeight() * screenWidth / bitmapImage.getWidth() * 7 / 10);
					}
				}

				RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(lp1);

				lp5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(50, 50);
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(lp3);
				if (screenWidth < 350) {
					lp2 = new RelativeLayout.LayoutParams(30, 30);
				} else if (screenWidth < 500) {
					lp2 = new RelativeLayout.LayoutParams(45, 45);
				} else {
					int tttemp = screenWidth * 1 / 12;
					lp2 = new RelativeLayout.LayoutParams(tttemp, tttemp);
				}

				lp2.addRule(RelativeLayout.ALIGN_TOP, mimage1.getId());
				lp2.addRule(RelativeLayout.ALIGN_RIGHT, mimage1.getId());

				mimage2 = new ImageView(getContext());
				mimage2.setImageResource(android.R.drawable.presence_offline);

				String mypicname = QuMiConnect.getcookie("qumicook", "cpqmnamecook");
				String mfilepath;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qumi/" + mypicname;

				} else {
					String path = context.getFilesDir().getPath();// file
					mfilepath = path + "/qumi/" + mypicname;
				}
				Bitmap mybitmap = getlocalbitmap(mfilepath);
				if (mybitmap != null) {
					mimage2.setImageBitmap(mybitmap);
				}

				mimage2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						QuMiConnect.canceldialog();
					}
				});

				// Only the centred picture and the corner close icon go into this layout.
				RelativeLayout container = new RelativeLayout(getContext());
				container.addView(mimage1, lp5);

				container.addView(mimage2, lp2);

				mimage2.setVisibility(View.GONE);

				Timer timerasd = new Timer();
				TimerTask timerTaskshow = new TimerTask() {
					@Override
					public void run() {
						mPopHandler.post(mMakeNotice);
					}
				};

				timerasd.schedule(timerTaskshow, 1000);

				// Same order as the exit dialog: show, report, advance the counter, then mark
				// ready.
				setContentView(container);
				reportDisplayed(advertiseId, trackId);
				adcache3.putInt("previous", toshownum + 1);
				getWindow().setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				QuMiConnect.popReady = true;
			}
		} else {
			QuMiConnect.popReady = false;
		}

	}

	/**
	 * Reads mimage2 only when it runs, so declaring the field below is fine. The null check covers
	 * dialogs whose picture never decoded.
	 */
	final Runnable mMakeNotice = new Runnable() {
		@Override
		public void run() {
			if (mimage2 != null) {
				mimage2.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Null until a picture constructor reaches its layout code.
	 */
	private ImageView mimage2;

	/**
	 * Stores the "pdStart" time read by the 60 s click throttle, then posts a notification whose
	 * id is the ad id parsed as an integer; a non-numeric id throws NumberFormatException here.
	 * The same id, Notification and PendingIntent go to Qdap, which is then started.
	 */
	private void downFile(final String url, final String mPackageName2, final String madvertiseId, final String appNamedd, final String mtrackId) {

		Handler handlerdow = new Handler();

		SA apptime = new SA(mcontext, "qumipAppStats");
		apptime.putLong(mPackageName2 + "pdStart", System.currentTimeMillis());

		final Notification nf = new Notification();
		nf.icon = android.R.drawable.stat_sys_download_done;
		nf.tickerText = "下载";
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The PendingIntent wraps an empty intent flagged REORDER_TO_FRONT.
		PendingIntent pI = PendingIntent.getActivity(mcontext, 0, intent, 0);
		nf.setLatestEventInfo(mcontext, "准备下载", "接收数据中,即将下载" + appNamedd, pI);
		notificationManager.notify(Integer.valueOf(madvertiseId), nf);
		Qdap mApkDownloadThread = new Qdap(mcontext, url, Integer.valueOf(madvertiseId), appNamedd, mPackageName2, mtrackId, nf, pI);
		mApkDownloadThread.start();
	}

	/**
	 * A null click URL starts nothing.
	 */
	protected void downFrUrl(String adClickURLt, String appNamet, String advertiseIdtous, String trackIdt, String mPackageNamet) {

		if (adClickURLt != null) {
			downFile(adClickURLt, mPackageNamet, advertiseIdtous, appNamet, trackIdt);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads fresh parameters from QuMiConnectCore rather than the static popUpAdURLParams.
	 */
	protected void showoff() {
		Intent offersIntent = new Intent(mcontext, QuMiActivity.class);
		offersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		offersIntent.putExtra("URL_PARAMS", QuMiConnectCore.getURLParams());
		mcontext.startActivity(offersIntent);
	}

	/**
	 * A missing file gives null; BitmapFactory also returns null when the data is not a decodable
	 * image.
	 */
	private Bitmap getlocalbitmap(String mfilepath) {
		Bitmap bitmap = null;

		try {
			FileInputStream fis = new FileInputStream(mfilepath);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
		}
		return bitmap;
	}

	/**
	 * Downloads a picture with a 6 s connect timeout and caches it under /qumi/ by the URL's last
	 * segment. An existing file is reused whatever its size compared with the Content-Length.
	 * Otherwise the stream is decoded, re-encoded as PNG at quality 100, written out, and read
	 * back. Any exception yields null.
	 */
	private Bitmap getbitmap(String image_url) {
		Bitmap bitmap = null;

		try {
			URL downloadURL = new URL(image_url);
			HttpURLConnection conn = (HttpURLConnection) downloadURL.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.connect();

			InputStream is = conn.getInputStream();

			String[] urlArr = downloadURL.toString().split("/");
			TEMP_STORGE_PATH_FILE = TEMP_STORGE_PATH_DIR + urlArr[urlArr.length - 1];

			long size = conn.getContentLength();
			boolean canBeSavedInSDC = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			boolean needDownload = true;// 是否需要下載的狀態值
			String mfilepath;
			if (canBeSavedInSDC) {
				mfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_FILE;
			} else {
				String path = mcontext.getFilesDir().getPath();// file
				mfilepath = path + TEMP_STORGE_PATH_FILE;
			}

			File tmpFile = new File(mfilepath);

			if (tmpFile.exists()) {
				FileInputStream fips = new FileInputStream(tmpFile);
				long tmpSize = fips.available();// 取得可供下一次 read 方法在不被組塞的情況下讀取的位元數。
				fips.close();
				if (tmpSize == size) {
					needDownload = false;
				} else {
					needDownload = false;
				}

			} else {
				File filetocr;
				if (canBeSavedInSDC) {
					filetocr = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + TEMP_STORGE_PATH_DIR);
				} else {
					filetocr = new File(mcontext.getFilesDir().getPath(), "/qumi");
				}

				filetocr.mkdirs();

			}

			if (needDownload) {
				bitmap = BitmapFactory.decodeStream(is);

				tmpFile.createNewFile();

				FileOutputStream fops = new FileOutputStream(tmpFile);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bitmapByte = baos.toByteArray();
				ByteArrayInputStream bis = new ByteArrayInputStream(bitmapByte);

				// The buffer is sized to the whole PNG, because ByteArrayInputStream.available
				// returns the remaining count, so one read copies everything before -1 ends the
				// loop.
				byte[] b = new byte[bis.available()];

				int len;
				while ((len = bis.read(b)) != -1) {
					fops.write(b, 0, len);
				}

				if (bis != null) {
					bis.close();
				}

				if (fops != null) {
					fops.close();
				}
			}

			// Whenever the file exists, the returned bitmap comes from the file, even if it was
			// just decoded from the network.
			if (tmpFile.exists()) {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(tmpFile));
			} else {
				bitmap = BitmapFactory.decodeStream(is);
			}

			conn.disconnect();
			is.close();
		} catch (Exception e) {

		}

		return bitmap;

	}

}
