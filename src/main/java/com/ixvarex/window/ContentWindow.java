/*
 * Builds the recommended-apps panel as a vertical stack: a title strip with a close icon, a
 * divider line, a ScrollLayout of three-column grid pages holding nine items each, and a row of
 * page dots. Every size derives from the shorter screen side. The item width is 80% of that side
 * divided by four, and the gap is a quarter of the item width. The background is a generated
 * bitmap with rounded corners and a colored band as tall as the title strip. A display request
 * goes out for page 0 at build time and for later pages as the page listener reports them, and
 * that listener also moves the dot indicator. getClose hands the close icon to whoever shows the
 * panel.
 */
package com.ixvarex.window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.android.data.DataFloat;
import com.ixvarex.android.data.DataFloatCache;
import com.ixvarex.open.QumiAppDisplayed;

/**
 * 类名 ：ContentWindow
 * 类描述 :广告弹窗
 * 所在包 ：com.ixvarex.window 
 */
class ContentWindow extends LinearLayout {
	private LinearLayout mContentView;
	private CustomIndicator mDotView;
	private RelativeLayout mDotViewGroupLayout;
	private GridView mGridView;
	private ScrollLayout curPage;
	private BaseAdapter mAdapter;
	private TextView mTextView;
	private Bitmap mBitmap;
	private View mLineView;
	private ImageView mViewClose;
	private RelativeLayout panleView;

	private Context mContext;
	private int mDisplayWidth,mDisplayHeight;

	private double mItemWidth,mPaddingGap;

	public ContentWindow(Context mContext) {
		super(mContext);
		this.mContext = mContext;
		WindowManager windowManager = (WindowManager) mContext
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int Width = windowManager.getDefaultDisplay().getWidth();
		int High = windowManager.getDefaultDisplay().getHeight();
		// The shorter screen side is taken as the width and the longer as the height, so every
		// size below comes out the same in portrait and landscape.
		mDisplayWidth = Width<=High?Width:High;
		mDisplayHeight = Width<High?High:Width;
		// All sizes come from the item width: on a 720 x 1280 screen it is 720 * 0.8 / 4 = 144 px,
		// and the gap is 144 / 4 = 36 px.
		mItemWidth = mDisplayWidth * 0.8 / 4;
		mPaddingGap = mItemWidth / 4;
		build();
	}
	
	private void buildPanle() {
		panleView = new RelativeLayout(mContext);
		// The title strip is 60% of an item width tall, 86 px for a 144 item width;
		// getRoundedCornerBitmap paints its color band to this same height.
		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				(int) (mItemWidth * 6.0 / 10.0));
		panleView.setId(0x00aa7014);
		mRelativeParams.setMargins((int)mPaddingGap, 0, (int)mPaddingGap, 0);
		panleView.setLayoutParams(mRelativeParams);
		// Half a gap of right padding keeps the close icon, which is aligned to the parent's
		// right, 18 px in from the edge in the 144 example.
		panleView.setPadding(0, 0, (int)mPaddingGap/2, 0);
		buildTitle();
		buildClose();
		// The text is added before the close icon, so the icon is drawn on top where the two
		// overlap.
		panleView.addView(mTextView);
		panleView.addView(mViewClose);
	}

	private void buildTitle() {
		mTextView = new TextView(mContext);
		// The title is two item widths wide, 288 px in the 144 example.
		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
				(int) (mItemWidth + mItemWidth), LayoutParams.FILL_PARENT);
		mTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTextView.setLayoutParams(mRelativeParams);
		mTextView.setPadding((int)mPaddingGap/2, 0, (int)mPaddingGap/2, 0);
		mTextView.setText("精品应用推荐");
		mTextView.setTextColor(0xff671515);
		// Text size is in raw pixels, one sixth of the title width minus a gap; with a
		// 144 item width and a gap of 36 that is 42 px.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(2*mItemWidth-mPaddingGap) / 6);
	}

	private void buildClose() {
		mViewClose =new ImageView(mContext);
		// The close icon is a square half an item wide, 72 px for a 144 item width, centered
		// vertically at the strip's right.
		RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(
				(int) (mItemWidth ) / 2, (int) mItemWidth / 2);
		mRelativeParams.alignWithParent = true;
		mRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mViewClose.setLayoutParams(mRelativeParams);
		Drawable mDrawable = new BitmapDrawable(getResources(),
				Unit.getImageFromAssetsFile(Unit.CLOSEBUTTON));
		if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
			mViewClose.setBackgroundDrawable(mDrawable);
		} else {
			mViewClose.setBackground(mDrawable);
		}
		// Made clickable so a listener that the caller sets through getClose receives taps; this
		// class attaches none.
		mViewClose.setClickable(true);
	}
	
	/**
	 * Returns the close icon so the code that shows this panel can attach its own dismiss action.
	 */
	public	View getClose() {
		return mViewClose;
	}

	private void buildLine() {
		mLineView = new View(mContext);
		// A 2 px divider between the title strip and the grid pages.
		LinearLayout.LayoutParams mRelativeParams = new LayoutParams(
				LayoutParams.FILL_PARENT, 2);
		mLineView.setLayoutParams(mRelativeParams);
		mLineView.setBackgroundColor(0xfff56861);
	}

	private void buildGrid() {
		mContentView = new LinearLayout(mContext);
		// Zero height with weight 1 gives this area whatever height the title strip, line and dot
		// row leave over.
		LinearLayout.LayoutParams mRelativeParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0, 1);
		mContentView.setLayoutParams(mRelativeParams);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		curPage = new ScrollLayout(mContext);
		LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mRowParams.setMargins(0, (int)mPaddingGap/4, 0, 0);
		mContentView.addView(curPage,mRowParams);
		// Nine items per page; a count of 0 still makes one empty page.
		for (int i = 0; i < Math.max(1, (DataFloatCache.getInstance().getCount() + 8) / 9); i++) {
			// Each page gets its own GridView, and the ScrollLayout holds them all; the field
			// keeps only the last one built. For a count of 10, (10 + 8) / 9 = 2 pages are built.
			mGridView = new GridView(mContext);
			LinearLayout.LayoutParams mRowParams1 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mGridView.setLayoutParams(mRowParams1);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setHorizontalSpacing((int)mPaddingGap);
			mGridView.setVerticalSpacing((int)mPaddingGap);
			mGridView.setNumColumns(3);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			mGridView.setColumnWidth((int)mItemWidth);
			mGridView.setVerticalScrollBarEnabled(false);
			// The adapter receives the page index and an icon size of four fifths of an item. The
			// cast binds before the multiply, so 144 * 4 / 5 gives 115 px in integer math.
			mAdapter = new GridViewAdapter(mContext, i, (int) mItemWidth * 4 / 5,
					(int) mItemWidth * 4 / 5);
			mGridView.setAdapter(mAdapter);
			curPage.addView(mGridView);
		}
		curPage.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				// A page's display request is sent only while the cache reports that page as
				// noDisplay, so returning to a page already marked sends nothing.
				if (DataFloatCache.getInstance().isListDisplayed(page) == DataFloat.Displayed.noDisplay) {
					QumiAppDisplayed.getInstance().appDisplayQuest(page, true,null);
				}
				// mDotView is created by buildDot, which runs after buildGrid, so a page callback
				// that arrives before then finds it null.
				if(mDotView!=null) mDotView.setCurrentPosition(page);
			}
		});

	}

	private void build() {
		LinearLayout.LayoutParams mRelativeParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(mRelativeParams);
		double mWindonWidth = (mDisplayWidth) * 0.8;
		// The window height is a sum of fractions of the window width. For a 576 px window (720 *
		// 0.8) it comes to 660.6, giving a 576 x 660 bitmap.
		double  mWinowHight= (mWindonWidth/4+mWindonWidth-mWindonWidth/4/4+mWindonWidth/4/2-mWindonWidth/4/10-mWindonWidth/4/4-mWindonWidth/4/4+mWindonWidth/4/16-mWindonWidth/4/4/2);
		// This blank bitmap is used only for its size; getRoundedCornerBitmap paints a new one.
		Bitmap output = Bitmap
				.createBitmap((int) mWindonWidth, (int) mWinowHight,
						Config.ARGB_8888);
		mBitmap = getRoundedCornerBitmap(output);
		Drawable mDrawable = new BitmapDrawable(getResources(), mBitmap);
		if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(mDrawable);
		} else {
			setBackground(mDrawable);
		}
		// Children stack vertically in the order they are added below: title strip, line, grid
		// pages, dots.
		setOrientation(LinearLayout.VERTICAL);
		buildPanle();
		buildLine();
		buildGrid();
		buildDot();
		addView(panleView);
		addView(mLineView);
		addView(mContentView);
		addView(mDotViewGroupLayout);
		// Page 0 is requested here at build time, and only when the cache holds items and page 0
		// is still noDisplay; later pages go through the page listener.
		if( DataFloatCache.getInstance().getCount() != 0 &&
				DataFloatCache.getInstance().isListDisplayed(0) == DataFloat.Displayed.noDisplay) {
			QumiAppDisplayed.getInstance().appDisplayQuest(0, true,null);
		}
		
	}
	
	private void buildDot() {
		mDotViewGroupLayout = new RelativeLayout(mContext);
		LinearLayout.LayoutParams mRelativeParams = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,(int)mPaddingGap);
		mDotViewGroupLayout.setLayoutParams(mRelativeParams);
		
				// The dot count uses the same formula as the page count in buildGrid, so there is
				// one dot per grid page.
				mDotView = new CustomIndicator.Builder(mContext)
				.setCount(Math.max(1, (DataFloatCache.getInstance().getCount() + 8) / 9))
				.setMargin(4)
				.setImageSrc(
						new BitmapDrawable(getResources(), Unit
								.getImageFromAssetsFile(Unit.NORMALDRAWABLE)),
						new BitmapDrawable(getResources(), Unit
								.getImageFromAssetsFile(Unit.SELECTEDDRAWABLE)))
				.setImageWidth((int)mPaddingGap/2, (int)mPaddingGap/2).create();
		
		RelativeLayout.LayoutParams mRelativeParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,(int)mPaddingGap/2);
		mRelativeParams1.alignWithParent = true;
		mRelativeParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
		mDotView.setLayoutParams(mRelativeParams1);
		mDotView.setOrientation(LinearLayout.HORIZONTAL);
		mDotViewGroupLayout.addView(mDotView);
	}
	

	/**
	 * Paints a white rectangle with 10 px rounded corners, then fills a top band as tall as the
	 * title strip in yellow. SRC_IN colors only pixels that are already painted, so the band keeps
	 * the rounded top corners. Only the size of the passed bitmap is read.
	 */
	private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 10;
		paint.setAntiAlias(true);
		// Starts from fully transparent pixels so the corners outside the rounded rectangle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		Paint mPainttemp  = new Paint();
		mPainttemp.setColor(0xffffd65a);
		mPainttemp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(new Rect(0,0,bitmap.getWidth(),(int)(mItemWidth * 6.0 / 10.0)), mPainttemp);
		return output;
	}
	
}
