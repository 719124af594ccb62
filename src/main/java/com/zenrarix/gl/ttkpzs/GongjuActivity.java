/*
 * Shows a helper screen where four feature rows are unlocked by spending points from an offer-wall
 * SDK and then toggled, and where a button launches the game named by shuju.START with a floating
 * icon over it. Unlock state lives in SharedPreferences keyed by each row's checkbox view id;
 * isSelect reads it, and change writes it through addValue. The SDK reports balances through
 * getUpdatePoints, which caches the total in pointTotal1 and pushes the text to jifen via
 * mHandler. createView adds the floating icon, tapping the icon brings this activity back, and
 * onDestroy removes the icon.
 */
package com.zenrarix.gl.ttkpzs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarix.cj910806.jw31.R;
import com.valneno.sdkoffer.QuMiConnect;
import com.valneno.sdkoffer.QuMiNotifier;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;

public class GongjuActivity extends Activity implements QuMiNotifier,OnClickListener{
	/**
	 * Latest balance as text, written by the points callbacks and read by mUpdateResults on the
	 * main thread.
	 */
	String qumiPointsText;
	private TextView gongjubtn;
	private LinearLayout chongci,biaoxian,juren,chaoji,qidong;
	private TextView chongci1,biaoxian1,juren1,chaoji1,jifen;
	private ImageView jineng;
	/**
	 * One flag shared by all four rows: each tap on an unlocked row flips it, so which image a row
	 * shows next depends on the last tap on any row.
	 */
	private boolean showCheck=true;
	SharedPreferences sp;
	private WindowManager windowManager = null;
	private LayoutParams windowManagerParams = null;
    /**
     * Non-null only while the floating icon is attached to windowManager; onDestroy uses it to
     * decide whether there is a view to remove.
     */
    private FloatView floatView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongju_layout);
		MyApplication.getInstance().addActivity(this);
		// The preferences file "gongju" holds one boolean per feature, keyed by the checkbox
		// TextView id turned into a string.
		sp=getSharedPreferences("gongju", Context.MODE_APPEND);
		// The SDK is connected before showpoints is called with this activity, which implements
		// QuMiNotifier to receive balance callbacks.
		QuMiConnect.ConnectQuMi(this, shuju.APP_ID, shuju.APP_SEC);
		QuMiConnect.getQumiConnectInstance().showpoints(this);
		gongjubtn=(TextView) findViewById(R.id.gongjubtn);
		biaoxian=(LinearLayout) findViewById(R.id.biaoxian);
		chongci=(LinearLayout) findViewById(R.id.chongci);
		juren=(LinearLayout) findViewById(R.id.juren);
		chaoji=(LinearLayout) findViewById(R.id.chaoji);
		qidong=(LinearLayout) findViewById(R.id.qidong);
		jineng=(ImageView) findViewById(R.id.jineng);
		jifen=(TextView) findViewById(R.id.jifen);
		biaoxian1=(TextView) findViewById(R.id.biaoxian1);
		chongci1=(TextView) findViewById(R.id.chongci1);
		juren1=(TextView) findViewById(R.id.juren1);
		chaoji1=(TextView) findViewById(R.id.chaoji1);
		// Only rows already recorded as unlocked start with the dagou1 image; locked rows keep
		// their layout background.
		setBackground(biaoxian1, R.drawable.dagou1);
		setBackground(chongci1, R.drawable.dagou1);
		setBackground(juren1, R.drawable.dagou1);
		setBackground(chaoji1, R.drawable.dagou1);
		jineng.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuMiConnect.getQumiConnectInstance().showOffers(GongjuActivity.this);
			}
		});
		gongjubtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GongjuActivity.this);
				 builder.setMessage("【1】如何使用超级助手功能？答：勾选功能后从辅助器启动游戏，自动开启勾选功能\n【2】为什么使用了超级助手并没有效果？答：1确保你的手机已root，并且解锁了对应的辅助功能！\n【3】怎样使用超级助手？答：1 使用解锁点数来解锁需要的辅助功能！2 选择辅助功能用点击【启动游戏】3 跳转至游戏后开始即可直接开启");
				 builder.setTitle("提示");
				 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							 
					 public void onClick(DialogInterface dialog, int id) {
						 dialog.dismiss();
				 }
				 });
	
				 builder.create().show();
			}
		});
		// A touch listener is used so the button image can change on press and on release;
		// returning true consumes every event on qidong.
		qidong.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qidong.setBackgroundResource(R.drawable.btn_up);
					break;
               case MotionEvent.ACTION_UP:
            	   // Any icon left from an earlier launch is removed first, so a new launch does
            	   // not stack a second icon over it.
            	   if(floatView!=null){
            		   onDestroy();
            	   }
            	   try {
            		   // The game is looked up by its visible label; when nothing matches, intent
            		   // is null and no icon is created, and any exception from startActivity ends
            		   // in the not-downloaded toast.
            		   Intent intent=getIntentByName(shuju.START);
            		   if(intent!=null){
            		   
	                	   createView();
            		   }
	                   startActivity(intent);
	               } catch (Exception e) {
	                   Toast.makeText(getApplicationContext(), "游戏未下载，请下载游戏！", Toast.LENGTH_LONG).show();
	               }
				   qidong.setBackgroundResource(R.drawable.btn_down);
				   
               break;
				default:
					break;
				}
				return true;
			}
		});
		biaoxian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row costs 0, so with the cached total at 0 or more the first tap unlocks it
				// through change, spending 0 points.
				if(pointTotal1>=0&&!isSelect(biaoxian1.getId())){
					biaoxian1.setBackgroundResource(R.drawable.dagou1);
					change(biaoxian1,0);
				}
				// This check also runs right after an unlock, so the tap that unlocks a row also
				// flips its image to dagou2 when showCheck is true.
				if(isSelect(biaoxian1.getId())){
					if(showCheck){
					biaoxian1.setBackgroundResource(R.drawable.dagou2);
					showCheck=false;
					}else{
						biaoxian1.setBackgroundResource(R.drawable.dagou1);
						showCheck=true;	
					}
				}
			}
		});
		chongci.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with pointTotal1 at 25, a tap spends 20 and marks this row unlocked;
				// pointTotal1 stays 25 until the SDK calls getUpdatePoints again, so a tap on the
				// 30-point row still fails.
				if(pointTotal1>=20&&!isSelect(chongci1.getId())){
					chongci1.setBackgroundResource(R.drawable.dagou1);
					change(chongci1,20);
				}
				if(isSelect(chongci1.getId())){
					if(showCheck){
						chongci1.setBackgroundResource(R.drawable.dagou2);
						showCheck=false;
					}else{
						chongci1.setBackgroundResource(R.drawable.dagou1);
						showCheck=true;	
					}
				}
				// If the row is still locked after the checks above, the cached total was below
				// 20, and the dialog offers the offer wall for earning more.
				if(!isSelect(chongci1.getId())){
					AlertDialog.Builder builder = new AlertDialog.Builder(GongjuActivity.this);
					 builder.setMessage("您当前的金币不足，是否做任务赚取金币？");
					 builder.setTitle("积分不足提示：");
					 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							QuMiConnect.getQumiConnectInstance().showOffers(GongjuActivity.this);
						 }
					 });
					 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						 }
					 });
					 builder.create().show();
				}
			}
		});
		juren.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pointTotal1>=30&&!isSelect(juren1.getId())){
					juren1.setBackgroundResource(R.drawable.dagou1);
					change(juren1,30);
				}
				if(isSelect(juren1.getId())){
					if(showCheck){
					juren1.setBackgroundResource(R.drawable.dagou2);
					showCheck=false;
					}else{
						juren1.setBackgroundResource(R.drawable.dagou1);
						showCheck=true;	
					}
				}
				// Reached only when the cached total was below 30 and the row was never unlocked.
				if(!isSelect(juren1.getId())){
					AlertDialog.Builder builder = new AlertDialog.Builder(GongjuActivity.this);
					 builder.setMessage("您当前的金币不足，是否做任务赚取金币？");
					 builder.setTitle("积分不足提示：");
					 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							QuMiConnect.getQumiConnectInstance().showOffers(GongjuActivity.this);
						 }
					 });
					 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						 }
					 });
	
					 builder.create().show();
				}
			}
		});
		chaoji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(pointTotal1>=50&&!isSelect(chaoji1.getId())){
					chaoji1.setBackgroundResource(R.drawable.dagou1);
					change(chaoji1,50);
				}
				if(isSelect(chaoji1.getId())){
					if(showCheck){
					chaoji1.setBackgroundResource(R.drawable.dagou2);
					showCheck=false;
					}else{
						chaoji1.setBackgroundResource(R.drawable.dagou1);
						showCheck=true;	
					}
				}
				// Same insufficient-points prompt, reached when the cached total is below 50 and
				// the row is still locked.
				if(!isSelect(chaoji1.getId())){
					AlertDialog.Builder builder = new AlertDialog.Builder(GongjuActivity.this);
					 builder.setMessage("您当前的金币不足，是否做任务赚取金币？");
					 builder.setTitle("积分不足提示：");
					 builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							QuMiConnect.getQumiConnectInstance().showOffers(GongjuActivity.this);
						 }
					 });
					 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								 
						 public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						 }
					 });
	
					 builder.create().show();
				}
			}
		});
	}
	/**
	 * Sets the image only when the row's id is recorded as unlocked.
	 */
	private void setBackground(TextView btn,int id){
		if(isSelect(btn.getId())){
			btn.setBackgroundResource(id);
		}
	}
	/**
	 * Cached balance used by the row click handlers; it starts at 0 and changes only in the
	 * single-argument getUpdatePoints.
	 */
	private int pointTotal1;
	@Override
	public void getUpdatePoints(int pointTotal) {
		qumiPointsText = "" + pointTotal;
		// The handler was created along with the activity on the main thread, so the TextView
		// update runs there.
		mHandler.post(mUpdateResults);
		pointTotal1=pointTotal;
	}
	@Override
	public void getUpdatePoints(int pointSum, int vcType) {
		// This overload updates the shown text but leaves pointTotal1 unchanged.
		qumiPointsText = "" + pointSum;
		mHandler.post(mUpdateResults);
	}

	@Override
	public void getUpdatePointsFailed(String error) {}
	final Handler mHandler = new Handler();
	// Create runnable for posting
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if (jifen != null) {
				jifen.setText(qumiPointsText);
			}
		}
	};
	/**
	 * Calls spendPoints with the cost and then records the row as unlocked; the isSelect guard
	 * means a row is charged at most once.
	 */
	private void change(TextView v,int cost){
		if(!isSelect(v.getId())){
			QuMiConnect.getQumiConnectInstance().spendPoints(this, cost);
			addValue(v.getId(),true);
		}
	}
	private boolean isSelect(int key){
		// Unknown keys read as false, so a row stays locked until addValue stores true.
		return sp.getBoolean(String.valueOf(key), false);
	}
	public void addValue(int key,boolean value){
		 // commit writes synchronously, so the next isSelect in the same click already sees the
		 // new value.
		 sp.edit().putBoolean(String.valueOf(key), value).commit();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The launch button and the icon click also call this directly to drop the icon; setting
        // floatView to null makes later calls skip removeView.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
       
    }

    private void createView() {
        // The icon is built on the application context, so it is not tied to this activity's
        // window.
        floatView = new FloatView(getApplicationContext());
        floatView.setOnClickListener(this);
 
        floatView.setImageResource(R.drawable.tubiao);
        windowManager = (WindowManager) getApplicationContext()
        .getSystemService(Context.WINDOW_SERVICE);
        // The params object comes from the application, so these settings are written onto that
        // shared instance.
        windowManagerParams = ((FloatApplication)getApplication()).getWindowParams();
        // TYPE_PHONE windows need the system overlay permission, or addView fails (caught below).
        windowManagerParams.type = LayoutParams.TYPE_PHONE; // 设置window type
        windowManagerParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明

       
        // Not touch-modal and not focusable: touches outside the icon and key input go to the
        // window beneath, such as the game.
        windowManagerParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL| LayoutParams.FLAG_NOT_FOCUSABLE;
        
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值
        windowManagerParams.x = 0;
        windowManagerParams.y = 0;
        
        windowManagerParams.width = LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = LayoutParams.WRAP_CONTENT; 

        try {
            windowManager.addView(floatView, windowManagerParams); 
        } catch (RuntimeException e) {
            // No overlay permission: the game starts without the floating icon.
            floatView = null;
        }

    }
    @Override
    public void onClick(View v) {
    	// Runs when the floating icon is tapped.
    	Intent intent = new Intent();
    	intent.setClass(getApplicationContext(), GongjuActivity.class);  
    	// REORDER_TO_FRONT reuses an existing instance of this activity; NEW_TASK is required
    	// because the start comes from the application context.
    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	getApplicationContext().startActivity(intent);
    	// Removes the icon once the helper screen has been asked to come back to the front.
    	onDestroy();
        
    }
	/**
	 * Matches the visible app label exactly against name and returns the launch intent of
	 * the first match. The result is null if nothing matches, if name is null, or if the
	 * matching app has no launcher activity.
	 */
	public Intent getIntentByName(String name) {
		PackageManager pm = getApplicationContext().getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		Intent intent = null;
		if (packages != null && name != null) {
			Iterator<PackageInfo> iterator=packages.iterator();
			// Linear scan over every installed package, loading each label, so the cost grows with
			// the number of installed apps.
			while (true) {
				if (!iterator.hasNext())
					return intent;
				PackageInfo pi = iterator.next();
				if (name.equals(pi.applicationInfo.loadLabel(pm))) {
					intent = pm.getLaunchIntentForPackage(pi.packageName);
					return intent;
				}
			}
		}
		return intent;
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Matched with MobclickAgent.onPause below to mark the start and end of each visit to this
	    // screen for analytics.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
