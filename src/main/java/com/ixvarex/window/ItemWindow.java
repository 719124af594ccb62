/*
 * Builds one grid cell as a RelativeLayout: an image view of the builder's size centred at the
 * top, with a single-line caption centred below it. Builder collects the settings, and create()
 * passes the builder to the constructor, which lays the children out at once. Builder values
 * changed after create() therefore do not affect that view.
 */
package com.ixvarex.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.android.image.SmartImageView;

class ItemWindow extends RelativeLayout {
	private SmartImageView mItem;
	private TextView mTextView;
	private Context mContext;
	private Builder mBuilder;

	public ItemWindow(Context context, Builder builder) {
		super(context);
		mBuilder = builder;
		mContext = context;
		// Runs last because the layout reads mBuilder and mContext.
		builder();
	}

	public SmartImageView getmItem() {
		return mItem;
	}

	public TextView getmTextView() {
		return mTextView;
	}

	private void builder() {

		// AbsListView.LayoutParams lets the cell be returned directly as an item of a grid or list
		// view.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);

		mItem = new SmartImageView(mContext);
		LayoutParams mItemParams = new LayoutParams(mBuilder.mImageWidth,
				mBuilder.mImageHieght);
		mItemParams.alignWithParent = true;
		mItemParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The image needs an id so the caption's BELOW rule can refer to it.
		mItem.setId(11169811);
		// setBackground exists only from JELLY_BEAN onward; older releases use
		// setBackgroundDrawable. Either way the builder's drawable becomes the view's background.
		if (Unit.THIS_SDK < Build.VERSION_CODES.JELLY_BEAN)
			mItem.setBackgroundDrawable(mBuilder.mIdSrc);
		else
			mItem.setBackground(mBuilder.mIdSrc);
		this.addView(mItem, mItemParams);

		mTextView = new TextView(mContext);
		LayoutParams paramsTextView;
		// A size of 0 by 0, which the grid adapter passes, means the caption wraps its content.
		if (mBuilder.mTextSizeWidth == 0 && mBuilder.mTextSizeHeight == 0) {
			paramsTextView = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			paramsTextView = new LayoutParams(mBuilder.mTextSizeWidth,
					mBuilder.mTextSizeHeight);
		}
		paramsTextView.alignWithParent = true;
		paramsTextView.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTextView.addRule(RelativeLayout.BELOW, mItem.getId());
		String str = mBuilder.mTextString;
		// Captions longer than six characters keep their first six, e.g. "Calculator" becomes
		// "Calcul". The END ellipsis below only shows if even that does not fit.
		if (mBuilder.mTextString != null
				&& mBuilder.mTextString.length() > 6) {
			str = str.substring(0, 6);
		}
		SpannableString msp = new SpannableString(str);
		// Both spans cover the whole caption: text at 0.8 times the view's size, in black.
		msp.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, str.length(),
				SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(msp);
		mTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mTextView.setSingleLine();
		mTextView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		this.addView(mTextView, paramsTextView);
	}

	public void setSrc(int resid) {

	}

	public void setSrc(Drawable src) {

	}

	/**
	 * Fields are protected and read directly by ItemWindow during layout. Text size defaults to 0
	 * by 0, which means wrap content.
	 */
	public static class Builder {

		protected int mTextSizeWidth = 0;
		protected int mTextSizeHeight = 0;
		protected int mImageWidth;
		protected int mImageHieght;
		protected Drawable mIdSrc;

		protected String mTextString;
		protected int mLabel;
		protected Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setImageWidth(int width, int hieght) {
			mImageWidth = width;
			mImageHieght = hieght;
			return this;
		}

		public Builder setImageSrc(Drawable resid) {
			mIdSrc = resid;
			return this;
		}

		public Builder setLabel(int mLabel) {
			this.mLabel = mLabel;
			return this;
		}

		public Builder setTextSize(int width, int hieght) {
			mTextSizeWidth = width;
			mTextSizeHeight = hieght;
			return this;
		}

		public Builder setmTextString(String mTextString) {
			this.mTextString = mTextString;
			return this;
		}

		public ItemWindow create() {
			return new ItemWindow(mContext, this);
		}
	}

}
