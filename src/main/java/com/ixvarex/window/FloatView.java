/*
 * Shows a draggable floating icon in a pWindow that is one ninth of the shorter screen side. A
 * touch that moves less than 15 px counts as a tap. Once the appQuest request has completed, a tap
 * opens a NineWindow holding a new ContentWindow; before that it only shows a toast. A task on
 * Unit's thread pool cycles through the FloatIconCache icons every 10 seconds and posts each
 * bitmap to the UI thread. bgBitmap redraws a number badge at the top right. Releasing a drag
 * snaps the window to the left or right edge. hide stops the icon loop, dismisses any open
 * NineWindow and closes the window.
 */
package com.ixvarex.window;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvarex.android.data.DataFloatCache;
import com.ixvarex.android.data.FloatIconCache;
import com.ixvarex.android.image.WebImage;
import com.ixvarex.net.NetStateManager;
import com.ixvarex.net.RequestListener;
import com.ixvarex.open.QumiAppOpen;

import java.io.IOException;

/**
 * 类名 ：FloatView
 * 类描述 :图标
 * 所在包 ：com.ixvarex.window 
 */
class FloatView extends RelativeLayout{
	private WindowManager windowManager;
	
	private pWindow pop;
	private Activity context;
	private Context mfcontext;
	private OnClickListener mClickListener;
	private int Width;
	private int High;
	private float  x, y;
	private float mTouchX,mTouchY;
	private int startX,startY;
	/**
	 * Movement threshold in pixels that separates a drag from a tap.
	 */
	private int controlledSpace = 15;
	private boolean isShow = false;
	/**
	 * Becomes true when the appQuest request started in initView completes; until then a tap only
	 * shows a toast.
	 */
	private boolean mContentWindowShow = false;
	private NineWindow dNineWindow = null;
	
	public FloatView(Activity c) {
		super(c);
		x=0;
		y=0;
		initView(c);

		
	}
	/**
	 * Loop flag for the icon rotation task; hide sets it false, and the loop ends at its next
	 * check after the current sleep.
	 */
	private Boolean mRun = true;
	private void initView(Activity c) {
		context = c;
		windowManager =  c.getWindowManager();
		Width = windowManager.getDefaultDisplay().getWidth();
		High =  windowManager.getDefaultDisplay().getHeight();
		// Constructed with the activity ahead of the asset loads that follow; the object itself is
		// not kept.
		@SuppressWarnings("unused")
		Unit init = new Unit(context);
		Drawable mDrawable = new BitmapDrawable(getResources(), Unit.getImageFromAssetsFile(Unit.LOGO1));
		if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(mDrawable);
		} else {
			setBackground(mDrawable);
		}
		bgBitmap();
    	// The floating window is a square one ninth of the shorter screen side, 80 px on a 720 x
    	// 1280 screen.
    	pop = new pWindow(FloatView.this,(Width<=High?Width:High)/9,
				(Width<=High?Width:High)/9);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mContentWindowShow) {
					// Display flags are cleared before the ContentWindow is built, because its
					// constructor reads page 0's flag to decide whether to send a display request.
					DataFloatCache.getInstance().clearListDisplayed();
					ContentWindow newChildWindow = new ContentWindow(context);
					if(dNineWindow == null) {
						// A dialog is built only when none is held. Its close handler dismisses it
						// and clears the field, so the next tap builds a fresh one.
						dNineWindow = new NineWindow.Builder(context).setContentWindown(newChildWindow).setCancelable(false).setClose(newChildWindow.getClose(),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                	dNineWindow.dismiss();
                                	dNineWindow = null;
                            }
                        }).create();
					}
					if(dNineWindow != null)
                    dNineWindow.show();
				}else{
					Toast.makeText(context,"网络有点慢，请检查等待后，再次点击！" , Toast.LENGTH_LONG).show();
				}
		}
			
		});
		
		new NetStateManager(context);
		QumiAppOpen mAppOpen = new QumiAppOpen();
		// Only a successful completion enables the panel; IOException and other errors are ignored
		// and leave the flag false.
		mAppOpen.appQuest(0L,0, 0, true,new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onComplete(String text) {
				mContentWindowShow = true;
			}

			@Override
			public void onError(Exception e) {
			}
		});
    	// The rotation task is submitted only while the shared pool is not shut down.
    	if(!Unit.getThreadPoolInstance().isShutdown()) {
    		Unit.getThreadPoolInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					mRun = true;
					FloatIconCache.getInstance().getNum();
					int mCunrent = 0;
					// 每10秒轮换一次图标
					while(mRun) {
						// The count is read on every pass, so icons added or removed while the
						// loop runs are picked up on the next cycle.
						int mNum = FloatIconCache.getInstance().getNum();
						if( mNum  != 0) {
							// The index wraps to 0 when the list has shrunk or the end is reached.
							if(mCunrent >= mNum) {
								mCunrent = 0;
							}
							// The image loads on the pool thread, and post hands the bitmap to the
							// UI thread to become the background. A null bitmap skips this turn,
							// but the index still advances.
							Bitmap mBitmap =new WebImage(FloatIconCache.getInstance().getDataFromMemory((String) FloatIconCache.getInstance().getIDArrayList().get(mCunrent)).getmDownUrl()).getBitmap(context);
							if(mBitmap != null)
							post(new PostViewRunnable(mBitmap));
							mCunrent = mCunrent +1;
						}
						try {
							Thread.sleep(10*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
    	}

		
	}
		private class PostViewRunnable implements Runnable{
			Bitmap index = null;
			public PostViewRunnable(Bitmap bitmap){
				index = bitmap;
			}
			
			public  void run(){
				Drawable mDrawable = new BitmapDrawable(getResources(), index );
				if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
					setBackgroundDrawable(mDrawable);
				} else {
					setBackground(mDrawable);
				}
				
				// Adds the badge again on top of the new background, in place of the one before.
				bgBitmap();

			}
		}
	private void bgBitmap() {
		int contacyCount = DataFloatCache.getInstance().getEffectInstallNum();
		// All children are removed first so that repeated calls replace the badge rather than
		// stacking new ones; with a count of 0 no badge is added.
		removeAllViews();
		if(contacyCount != 0 ) {
		ImageView bgView = new ImageView(context);
		Unit.getImageFromAssetsFile(Unit.LOGO1);
		// The badge is a third of the icon size: 80 / 3 = 26 px when the icon is 80 px.
		RelativeLayout.LayoutParams mRelativeParamsTemp = new RelativeLayout.LayoutParams((Width<=High?Width:High)/9/3,(Width<=High?Width:High)/9/3);
		mRelativeParamsTemp.alignWithParent = true;
		mRelativeParamsTemp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeParamsTemp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bgView.setLayoutParams(mRelativeParamsTemp);
		Bitmap bmpyaun =  Unit.getImageFromAssetsFile(Unit.YUAN);
		if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
			bgView.setBackgroundDrawable(new BitmapDrawable(getResources(), yuanBitmap(bmpyaun,contacyCount)));
		} else {
			bgView.setBackground(new BitmapDrawable(getResources(), yuanBitmap(bmpyaun,contacyCount)));
		}
		addView(bgView);
		}
	}
	
	    /**
	     * 图片中添加文字
	     * @param icon
	     * @param contacyCount
	     * @return
	     */
		private Bitmap yuanBitmap(Bitmap icon,int contacyCount){
	        // The canvas is a square whose side is the icon's height, and the icon is scaled to
	        // fill it.
	        Bitmap contactIcon = Bitmap.createBitmap(icon.getHeight(), icon.getHeight(), Config.ARGB_8888);
	        Canvas canvas = new Canvas(contactIcon);  
	          
	        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
	        iconPaint.setDither(true);//防抖动  
	        iconPaint.setFilterBitmap(true);//用于对Bitmap进行滤波处理  
	        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());  
	        Rect dst = new Rect(0, 0, icon.getHeight(), icon.getHeight());  
	        canvas.drawBitmap(icon, src, dst, iconPaint);//将图片画到画布中  
	          
	        Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
	        countPaint.setColor(Color.WHITE);
	        countPaint.setTextSize((5*icon.getHeight())/6);
	        countPaint.setTypeface(Typeface.DEFAULT_BOLD);//字体加粗
	        //得到画布中央坐标，文字显示位置根据中央坐标来确定
			int xPos = (canvas.getWidth() - (int)countPaint.measureText(String.valueOf(contacyCount)) ) / 2;
			int yPos = (int) (canvas.getHeight() / 2 - (countPaint.descent() + countPaint.ascent()) / 2) ;
	        canvas.drawText(String.valueOf(contacyCount), xPos,yPos, countPaint);  
	          
	        return contactIcon;  
		}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, and the window position is set from them.
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            //获取相对View的坐标，即以此View左上角为原点
            mTouchX =  event.getX();
            mTouchY = event.getY();
            startX = (int) event.getRawX();
            startY = (int) event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
    		boolean isMove = true;
    		// While dragging, the window moves only once vertical motion passes 15 px; a purely
    		// horizontal drag moves it only on release.
    		isMove = Math.abs(y - startY) > controlledSpace;
    		if (isMove){
    			updateViewPosition();
    		}
    		break;
        case MotionEvent.ACTION_UP:
        	// On release, motion of 15 px or more on either axis counts as a drag, and x snaps to
        	// 0 or to Width depending on which half of the screen it is in. Anything less is a tap
        	// and calls the stored listener.
        	if (Math.abs(x - startX) >= controlledSpace || Math.abs(y - startY) >= controlledSpace) {
        		if (x <= Width/2) {  //靠边
        			x = 0;
        		}else {
        			x = Width;
                }
                updateViewPosition();
            } else {
            	if (mClickListener != null) {
            		mClickListener.onClick(this);
            	}
            }
            
            break;
        }
        // The click listener is kept locally and called from ACTION_UP, not through the View click
        // mechanism; the view is clickable, so the gesture is taken from ACTION_DOWN on.
        return super.onTouchEvent(event);
    }
    
    /**
     * Stops the icon loop even when not shown; the dialog and window are dismissed only while
     * isShow is true.
     */
    public void hide() {
		mRun = false;
    	if (isShow) {
    		if (dNineWindow != null) {
    			dNineWindow.dismiss();
            	dNineWindow = null;
			}
    		
    		pop.dismiss();
    		isShow =false;
    	}
        
    }
    
    /**
     * Does nothing while already shown; otherwise it passes half the current display height to
     * showLocation.
     */
    public void show() {
    	if (!isShow) {
            pop.showLocation(0,0,windowManager.getDefaultDisplay().getHeight()/2);
            isShow = true;
    	}
    }
    
    @Override
    public void setOnClickListener(OnClickListener l) {
    	mClickListener = l;
    	// Clickable, so the touch gesture from ACTION_DOWN on is delivered here.
    	setClickable(true);
    }
    

    private void updateViewPosition() {
        pop.update((int) x,(int) y,-1,-1);
    }
}
