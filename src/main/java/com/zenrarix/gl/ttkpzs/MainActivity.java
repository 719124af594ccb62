/*
 * Shows the main layout and sends each of its three entries to another screen. The tools entry
 * opens GongjuActivity. The other two open BbsActivity with the guide or forum URL from shuju in
 * the "url" extra.
 */
package com.zenrarix.gl.ttkpzs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenrarix.cj910806.jw31.R;

/**
 * Main screen: entries to the guide, the forum and the tools.
 */
public class MainActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.gonglv).setOnClickListener(this);
		findViewById(R.id.bbs).setOnClickListener(this);
		findViewById(R.id.gongju).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only gongju starts GongjuActivity. Every other registered view goes to BbsActivity.
		if (v.getId() == R.id.gongju) {
			intent = new Intent(this, GongjuActivity.class);
		} else {
			intent = new Intent(this, BbsActivity.class);
			// gonglv gets GONGLV_URL. bbs, and any other id that lands here, gets BBS_URL.
			intent.putExtra("url", v.getId() == R.id.gonglv ? shuju.GONGLV_URL : shuju.BBS_URL);
		}
		startActivity(intent);
	}
}
