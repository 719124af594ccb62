/*
 * Shows a web page in a WebView with JavaScript on, taking its address from the "url" intent
 * extra, and wires four image buttons for back, forward, reload and returning to MainActivity.
 * onCreate sets everything up. A WebChromeClient feeds load progress into the TasksCompletedView
 * ring and hides the ring at 100. HelloWebViewClient keeps every link inside the same WebView and
 * replaces the page body with a notice when loading fails. The hardware Back key walks the WebView
 * history before falling back to MainActivity, and resume and pause are reported to MobclickAgent.
 */
package com.zenrarix.gl.ttkpzs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrarix.cj910806.jw31.R;
import com.umeng.analytics.MobclickAgent;

public class BbsActivity extends Activity {

	/**
	 * Set once in onCreate, then shared by every button listener and by onKeyDown.
	 */
	private WebView webview;

	private ImageView fanhui, houtui, qianjin, shuaxin;
	private TasksCompletedView mProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gonglv_layout);

		MyApplication.getInstance().addActivity(this);

		mProgressBar = (TasksCompletedView) findViewById(R.id.progress);

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");

		webview = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webview.loadUrl(url);
		webview.setWebViewClient(new HelloWebViewClient());
		webview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100. The ring is hidden only at exactly 100, and nothing
				// here makes it visible again, so later page loads show no ring.
				if(newProgress==100){
					mProgressBar.setVisibility(View.GONE);
				}
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});

		houtui = (ImageView) findViewById(R.id.houtui);
		houtui.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each button follows the same pattern: ACTION_DOWN swaps in the pressed drawable,
				// and ACTION_UP performs the action and restores the normal one. Returning true
				// consumes ACTION_DOWN, which is what lets ACTION_UP reach this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					houtui.setBackgroundResource(R.drawable.houtui1);
					break;
				case MotionEvent.ACTION_UP:
					// On the first history entry it only shows a toast, so this button never
					// leaves the page.
					if (webview.canGoBack()) {
						webview.goBack();
					} else {
						Toast.makeText(getApplicationContext(), "最后一页，无法继续后退！",
								Toast.LENGTH_SHORT).show();
					}
					houtui.setBackgroundResource(R.drawable.houtui);
					break;
				}
				return true;
			}
		});

		qianjin = (ImageView) findViewById(R.id.qianjin);
		qianjin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qianjin.setBackgroundResource(R.drawable.qianjin1);
					break;
				case MotionEvent.ACTION_UP:
					// 如果可以向前
					if (webview.canGoForward()) {
						// 实现前进
						webview.goForward();
					} else {
						Toast.makeText(getApplicationContext(), "最前一页，无法继续前进！",
								Toast.LENGTH_SHORT).show();
					}
					qianjin.setBackgroundResource(R.drawable.qianjin);
					break;
				}
				return true;
			}
		});

		shuaxin = (ImageView) findViewById(R.id.shuaxin);
		shuaxin.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					shuaxin.setBackgroundResource(R.drawable.shuaxin1);
					break;
				case MotionEvent.ACTION_UP:
					// The toast appears as soon as the reload is requested, not when it finishes.
					webview.reload();
					Toast.makeText(getApplicationContext(), "刷新中.....",
							Toast.LENGTH_SHORT).show();
					shuaxin.setBackgroundResource(R.drawable.shuaxin);
					break;
				}
				return true;
			}
		});

		fanhui = (ImageView) findViewById(R.id.fanhui);
		fanhui.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					fanhui.setBackgroundResource(R.drawable.fanhui1);
					break;
				case MotionEvent.ACTION_UP:
					// This starts a new MainActivity without finishing this one, so this activity
					// stays on the back stack.
					Intent intent = new Intent(BbsActivity.this,
							MainActivity.class);
					startActivity(intent);
					fanhui.setBackgroundResource(R.drawable.fanhui);
					break;
				}
				return true;
			}
		});
	}

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The notice is spliced into a javascript: URL inside double quotes, so it must
			// contain no double quote or backslash.
			String data = "<center>网络未连接，请重新加载！</center>";
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps every link inside this
			// WebView rather than handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Back is consumed only while the WebView has history. Back on the first page starts
	 * MainActivity; it and any other key return false, so the system still handles the key as
	 * well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(BbsActivity.this,
					MainActivity.class);
			startActivity(intent);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onResume report is paired with the onPause report below, and both run after the
		// matching super call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
