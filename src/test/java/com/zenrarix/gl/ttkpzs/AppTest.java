package com.zenrarix.gl.ttkpzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valneno.sdkoffer.Device;
import com.valneno.sdkoffer.QuMiActivity;
import com.valneno.sdkoffer.StandIn;
import com.zenrarix.cj910806.jw31.R;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The app's screens driven as a user would: the main screen, the browser and the tools. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static Intent next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainScreenOpensGuideForumAndTools() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.gonglv).performClick();
		Intent guide = next(main);
		assertEquals(BbsActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(shuju.GONGLV_URL, guide.getStringExtra("url"));
		main.findViewById(R.id.bbs).performClick();
		assertEquals(shuju.BBS_URL, next(main).getStringExtra("url"));
		main.findViewById(R.id.gongju).performClick();
		assertEquals(GongjuActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void browserLoadsThePageAndItsButtonsWork() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BbsActivity.class).putExtra("url", shuju.BBS_URL);
		ActivityController<BbsActivity> controller = Robolectric.buildActivity(BbsActivity.class, intent).setup();
		BbsActivity bbs = controller.get();
		WebView webView = bbs.findViewById(R.id.webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		assertEquals(shuju.BBS_URL, shadowWebView.getLastLoadedUrl());

		touch(bbs.findViewById(R.id.houtui));
		assertEquals("最后一页，无法继续后退！", ShadowToast.getTextOfLatestToast());
		touch(bbs.findViewById(R.id.qianjin));
		assertEquals("最前一页，无法继续前进！", ShadowToast.getTextOfLatestToast());
		touch(bbs.findViewById(R.id.shuaxin));
		assertEquals(1, shadowWebView.getReloadInvocations());
		touch(bbs.findViewById(R.id.fanhui));
		assertEquals(MainActivity.class.getName(), next(bbs).getComponent().getClassName());

		View ring = bbs.findViewById(R.id.progress);
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 60);
		assertEquals(View.VISIBLE, ring.getVisibility());
		shadowWebView.getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, ring.getVisibility());

		shadowWebView.getWebViewClient().onReceivedError(webView, -2, "offline", shuju.BBS_URL);
		assertTrue(shadowWebView.getLastLoadedUrl().contains("网络未连接，请重新加载！"));

		bbs.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(next(bbs));
		bbs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), next(bbs).getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void toolsUnlockWithPointsAndLaunchTheGame() throws Exception {
		ActivityController<GongjuActivity> controller = Robolectric.buildActivity(GongjuActivity.class).setup();
		final GongjuActivity tools = controller.get();
		final TextView jifen = tools.findViewById(R.id.jifen);
		StandIn.waitFor("balance", 20, () -> "60".equals(jifen.getText().toString()));

		// 20 points unlock chongci once; the balance comes back as 40.
		tools.findViewById(R.id.chongci).performClick();
		StandIn.waitFor("balance after spending", 20, () -> "40".equals(jifen.getText().toString()));
		tools.findViewById(R.id.chongci).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// 50 points are not covered: the dialog leads to the offer wall.
		tools.findViewById(R.id.chaoji).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前的金币不足，是否做任务赚取金币？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(QuMiActivity.class.getName(), next(tools).getComponent().getClassName());

		tools.findViewById(R.id.jineng).performClick();
		assertEquals(QuMiActivity.class.getName(), next(tools).getComponent().getClassName());
		tools.findViewById(R.id.gongjubtn).performClick();
		assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// No game installed yet.
		touch(tools.findViewById(R.id.qidong));
		assertEquals("游戏未下载，请下载游戏！", ShadowToast.getTextOfLatestToast());

		Device.install(tools, "com.example.junwang3", shuju.START);

		touch(tools.findViewById(R.id.qidong));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.junwang3", started.getComponent().getPackageName());
		FloatView icon = null;
		ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
		for (View view : windows.getViews()) {
			if (view instanceof FloatView) {
				icon = (FloatView) view;
			}
		}
		assertNotNull("the floating icon is over the game", icon);
		icon.performClick();
		assertEquals(GongjuActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// The unlocked option stays unlocked across restarts.
		GongjuActivity again = Robolectric.setupActivity(GongjuActivity.class);
		assertEquals(R.drawable.dagou1, shadowOf(again.findViewById(R.id.chongci1).getBackground()).getCreatedFromResId());
	}

	@Test
	public void withoutTheOverlayPermissionTheGameStillStarts() throws Exception {
		// The window manager refuses the floating icon, as without the overlay permission.
		final WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		Object refusing = Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] { WindowManager.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addView")) {
						throw new WindowManager.BadTokenException("permission denied for window type 2002");
					}
					return method.invoke(windows, args);
				});
		GongjuActivity tools = Robolectric.setupActivity(GongjuActivity.class);
		ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
		context.setSystemService(Context.WINDOW_SERVICE, refusing);
		Device.install(tools, "com.example.junwang3", shuju.START);
		for (int tap = 0; tap < 2; tap++) {
			touch(tools.findViewById(R.id.qidong));
			assertEquals("com.example.junwang3", next(tools).getComponent().getPackageName());
			assertFalse(ShadowToast.showedToast("游戏未下载，请下载游戏！"));
		}
	}
}
