/*
 * Shows a horizontal row of page dots, one ImageView for each unit of the count set in the nested
 * Builder. The dot at the current index uses the selected drawable and all the others use the
 * normal one. Both constructors store a Builder and then call initViews, which builds the dots and
 * selects index 0. After that, setCurrentPosition, next and previous move the selection, and next
 * and previous wrap around at the ends.
 */
package com.ixvarex.window;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名 ：CustomIndicator
 * 类描述 :Dot resource
 * 所在包 ：com.ixvarex.window 
 */
class CustomIndicator extends LinearLayout {
	
	private Builder mBuilder;
	/**
	 * Starts at -1 so that the setCurrentPosition(0) call at the end of initViews passes the
	 * change test and paints the first dot.
	 */
	private int currentCount = -1;
	private List<ImageView> views = new ArrayList<ImageView>();
	
	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBuilder = new Builder(context);
		initViews();
	}
	/**
	 * The mBuilder field must be set before initViews, which reads it; the AttributeSet
	 * constructor sets a Builder with no dots.
	 */
	public CustomIndicator(Builder builder) {
		super(builder.mContext);
		this.mBuilder = builder;
		initViews();
	}
	/**
	 * Out-of-range positions are clamped into 0..count-1; with a count of 0 there is no dot to
	 * mark.
	 */
	public void setCurrentPosition(int currentPosition){
		// A call with the index already selected does nothing. Every dot is reset to normal before
		// the chosen one gets the selected drawable, so exactly one dot is highlighted.
		if(currentCount != currentPosition && mBuilder.count > 0){
			currentCount = currentPosition;
			if(currentCount < 0)
				currentCount = 0;
			if(currentCount > mBuilder.count - 1)
				currentCount = mBuilder.count -1;
			for(int i = 0;i < mBuilder.count;i++) {
				if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
					views.get(i).setBackgroundDrawable(mBuilder.normalDrawable);
				} else {
					views.get(i).setBackground(mBuilder.normalDrawable);
				}
			}
			if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
				views.get(currentCount).setBackgroundDrawable(mBuilder.selectedDrawable);
			} else {
				views.get(currentCount).setBackground(mBuilder.selectedDrawable);
			}
		}
	}
	
	/**
	 * With 3 dots and the index at 2, the next index is 0.
	 */
	public void next(){
		if(currentCount + 1 == mBuilder.count)
			setCurrentPosition(0);
		else
			setCurrentPosition(currentCount +1);
	}
	
	/**
	 * From index 0 the selection moves to the last dot, count - 1.
	 */
	public void previous(){
		if(currentCount -1 < 0)
			setCurrentPosition(mBuilder.count - 1);
		else
			setCurrentPosition(currentCount -1);
	}
	
	private void initViews(){
		views.clear();
		for(int i = 0;i < mBuilder.count; i++){
			ImageView imgView = new ImageView(mBuilder.mContext);
			views.add(imgView);
			// A width or height of 0 means the Builder was given no size, so the dot wraps its
			// drawable instead.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mBuilder.width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT:mBuilder.width, 
					mBuilder.height ==0 ?ViewGroup.LayoutParams.WRAP_CONTENT:mBuilder.height);
			// The margin goes only between dots, never after the last one.
			if(i != mBuilder.count -1)
				params.rightMargin = mBuilder.margin;
			imgView.setLayoutParams(params);
			
			if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN) {
				imgView.setBackgroundDrawable(mBuilder.normalDrawable);
			} else {
				imgView.setBackground(mBuilder.normalDrawable);
			}
			addView(imgView);
		}
		setCurrentPosition(0);
	}
	
	public static class Builder{
		protected Drawable selectedDrawable;
		protected Drawable normalDrawable;
		/**
		 * With the default count of 0, initViews makes no dots and setCurrentPosition ignores
		 * every call.
		 */
		protected int count = 0;
		protected int width;
		protected int height;
		protected int margin;
		protected Context mContext;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		public Builder setImageWidth(int mWidth,int mHieght) {
			this.width = mWidth;
			this.height = mHieght;
			return this;
		}
		
		public Builder setImageSrc(Drawable normal,Drawable selected) {
			this.normalDrawable = normal;
			this.selectedDrawable = selected;
			return this;
		}
		
		public Builder setCount(int num) {
			count = num;
			return this;
		}
		
		public Builder setMargin(int mMargin) {
			margin = mMargin;
			return this;
		}
		
		public CustomIndicator create() {
			return new CustomIndicator(this);
		}
		
	}
}
