/*
 * Shows a caller-supplied view as an untitled dialog with a transparent window background, sized
 * from the screen's shorter side. Builder gathers the settings. The dialog reads from it its
 * context, content view, close view with listener, and the two cancel flags, in the order build
 * runs. A close view, when given, forwards clicks to the listener as a positive-button click.
 * create() returns the dialog unshown, show() shows it at once, and show(Handler) builds and shows
 * it on the handler's thread.
 */
package com.ixvarex.window;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

class NineWindow extends Dialog {
	private Builder mBuilder;

	public NineWindow(Builder builder) {
		super(builder.mContext);
		// The title feature must be requested before build sets the content view, which is why
		// this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window background, only what the content view draws is visible.
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		build(builder);
	}

	private void build(Builder builder) {
		mBuilder = builder;
		setupContentWindow();
		setupWindowParams();
		setButtonView();
		setCancelable(builder.mCancelable);
		setCanceledOnTouchOutside(builder.mCancelableOutsideTouch);
	}

	private void setupContentWindow() {
		if (mBuilder.mContentView != null)
			this.setContentView(mBuilder.mContentView);
	}

	private void setLayout(double width, double height) {
		// The casts truncate, so a computed height of 990.9 becomes 990 pixels.
		this.getWindow().setLayout((int) width, (int) height);
	}

	private void setupWindowParams() {

		WindowManager wManager = this.getWindow().getWindowManager();
		int W = wManager.getDefaultDisplay().getWidth();
		int H = wManager.getDefaultDisplay().getHeight();
		// Taking the shorter side gives the same size in portrait and landscape.
		double width = (W <= H) ? W : H;
		double d = (W >= H) ? W : H;
		// The dialog is 80% of that side wide, e.g. 864 pixels on a 1080 by 1920 screen.
		width = width * 0.8;
		// In units of a quarter width q, the terms sum to 4 + 1 - 0.25 + 0.5 - 0.1 - 0.25 - 0.25 +
		// 0.0625 - 0.125 = 4.5875 q, about 1.147 times the width. For width 864, q is 216 and the
		// height is 990.9. All terms use double arithmetic, so nothing is rounded before
		// setLayout.
		double hight = (width / 4 + width) - (width / 4 / 4)
				+ (width / 4 / 2) - (width / 4 / 10) - (width / 4 / 4) - (width / 4 / 4)
				+ (width / 4 / 16) - (width/4/4/2);
		setLayout(width, hight);
	}

	private void setButtonView() {
		// Without a close view, no click handling is attached.
		if (this.mBuilder.mCloseView != null) {
			this.setPositiveButton(this.mBuilder.mCloseListenter);
		}
	}

	private void setPositiveButton(final DialogInterface.OnClickListener listener) {
		// The click only calls the listener with BUTTON_POSITIVE and does not dismiss the dialog,
		// so the listener must do that. With a null listener the click does nothing.
		this.mBuilder.mCloseView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (listener != null)
					listener.onClick(NineWindow.this,
							DialogInterface.BUTTON_POSITIVE);
			}
		});
	}

	/**
	 * Collects settings in protected fields that NineWindow reads during construction; every
	 * setter returns the builder for chaining. Cancelable defaults to true, and cancel on outside
	 * touch defaults to false.
	 */
	public static class Builder {

		protected String mTitleText;
		protected String mDialogMessage;
		protected String mSubtitleText;
		protected String mProgressMessage;
		protected String mHorzProgressMessage;
		protected String mPositiveButtonText;
		protected String mNegativeButtonText;
		protected String mNeutralButtonText;
		protected String mWebViewUrl;

		protected boolean mTitleCheckbox;
		protected boolean mCancelable = true;
		protected boolean mCancelableOutsideTouch = false;
		protected boolean mPositiveButtonEnabledState;
		protected boolean mNegativeButtonEnabledState;
		protected boolean mNeutralButtonEnabledState;
		protected boolean mShowTitlebarProgress;
		protected boolean mShowIndeterminateProgress;
		protected boolean mIndeterminateHorizontalProgress;
		protected boolean mShowHorzProgress;
		protected boolean mSetFastScrollEnabled;
		protected boolean mOverrideLoadingOnWebView;

		protected int mThemeId;
		protected int mHorzMinProgress;
		protected int mHorzMaxProgress;
		protected int mWebViewBackgroundColor;
		protected int mDialogBackgroundResId;

		protected DialogInterface.OnDismissListener mOnDismissListener;
		protected DialogInterface.OnKeyListener mOnKeyListener;
		protected DialogInterface.OnCancelListener mOnCancelListener;
		protected DialogInterface.OnShowListener mOnShowListener;
		protected DialogInterface.OnClickListener mPositiveButtonClickListener;
		protected DialogInterface.OnClickListener mNegativeButtonClickListener;
		protected DialogInterface.OnClickListener mNeutralButtonClickListener;
		protected DialogInterface.OnClickListener mCloseListenter;
		protected CompoundButton.OnCheckedChangeListener mTitleCheckBoxListener;

		protected View mContentView = null;
		
		protected View mCloseView = null;

		protected Drawable mTitleIcon;
		protected Drawable mDialogBackground;
		protected Context mContext;
		protected View mMainDialogView;
		protected View mCustomTitleView;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * The drawable and resource-id forms set separate fields, so calling one does not clear
		 * the other.
		 */
		public Builder setBackground(Drawable background) {
			mDialogBackground = background;
			return this;
		}

		public Builder setBackground(int resid) {
			mDialogBackgroundResId = resid;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancelable) {
			mCancelableOutsideTouch = cancelable;
			return this;
		}

		public Builder setCustomTitle(View customTitleView) {
			mCustomTitleView = customTitleView;
			return this;
		}

		public Builder setView(View customView) {
			mMainDialogView = customView;
			return this;
		}

		public Builder setIcon(Drawable icon) {
			mTitleIcon = icon;
			return this;
		}

		public Builder setIcon(int id) {
			// Resource-id overloads here and below resolve the drawable or string at call time
			// through mContext, so an unknown id fails in the setter rather than when the dialog
			// is built.
			mTitleIcon = mContext.getResources().getDrawable(id);
			return this;
		}

		public Builder setTitle(String title) {
			mTitleText = title;
			return this;
		}

		public Builder setTitle(int id) {
			mTitleText = mContext.getResources().getString(id);
			return this;
		}

		public Builder setTitleCheckBox(boolean showCheckBox,
				CompoundButton.OnCheckedChangeListener listener) {
			mTitleCheckbox = showCheckBox;
			mTitleCheckBoxListener = listener;
			return this;
		}

		public Builder setMessage(String message) {
			mDialogMessage = message;
			return this;
		}

		public Builder setMessage(int id) {
			mDialogMessage = mContext.getString(id);
			return this;
		}

		public Builder setNegativeButton(String text,
				DialogInterface.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int id,
				DialogInterface.OnClickListener listener) {
			mNegativeButtonText = mContext.getString(id);
			mNegativeButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String text,
				DialogInterface.OnClickListener listener) {
			mNeutralButtonText = text;
			mNeutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(int id,
				DialogInterface.OnClickListener listener) {
			mNeutralButtonText = mContext.getString(id);
			mNeutralButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text,
				DialogInterface.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(int id,
				DialogInterface.OnClickListener listener) {
			mPositiveButtonText = mContext.getString(id);
			mPositiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButtonEnabledState(boolean enabled) {
			mNegativeButtonEnabledState = enabled;
			return this;
		}

		public Builder setNeutralButtonEnabledState(boolean enabled) {
			mNeutralButtonEnabledState = enabled;
			return this;
		}

		public Builder setPositiveButtonEnabledState(boolean enabled) {
			mPositiveButtonEnabledState = enabled;
			return this;
		}

		public Builder setOnCancelListener(
				DialogInterface.OnCancelListener listener) {
			mOnCancelListener = listener;
			return this;
		}

		public Builder setOnDismissListener(
				DialogInterface.OnDismissListener listener) {
			mOnDismissListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			mOnKeyListener = listener;
			return this;
		}

		public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
			mOnShowListener = listener;
			return this;
		}

		public Builder setTitleBarProgress(boolean show) {
			mShowTitlebarProgress = show;
			return this;
		}

		public Builder setSubtitle(String subtitle) {
			mSubtitleText = subtitle;
			return this;
		}

		public Builder setSubtitle(int id) {
			mSubtitleText = mContext.getString(id);
			return this;
		}

		public Builder setIndeterminateProgressVisibility(boolean show) {
			mShowIndeterminateProgress = show;
			return this;
		}

		public Builder setIndeterminateProgress(String message) {
			// Also turns the indeterminate progress visibility on, so passing a message alone is
			// enough.
			setIndeterminateProgressVisibility(true);
			mProgressMessage = message;
			return this;
		}

		public Builder setIndeterminateProgress(int id) {
			setIndeterminateProgressVisibility(true);
			mProgressMessage = mContext.getString(id);
			return this;
		}

		public Builder setIndeterminateHorizontalProgress(String message) {
			// Marks horizontal progress as both shown and indeterminate in one call.
			mShowHorzProgress = true;
			mIndeterminateHorizontalProgress = true;
			mHorzProgressMessage = message;
			return this;
		}

		public Builder setHorizontalProgress(int max, int progress,
				String message) {
			// Stores max in mHorzMaxProgress and the current progress in mHorzMinProgress, and
			// marks horizontal progress as shown.
			mShowHorzProgress = true;
			mHorzMaxProgress = max;
			mHorzMinProgress = progress;
			mHorzProgressMessage = message;
			return this;
		}

		public Builder setHorizontalProgress(int max, int progress, int id) {
			mShowHorzProgress = true;
			mHorzMaxProgress = max;
			mHorzMinProgress = progress;
			mHorzProgressMessage = mContext.getString(id);
			return this;
		}

		public Builder setWebViewUrl(String url) {
			mWebViewUrl = url;
			return this;
		}

		/**
		 * The one-argument form leaves mOverrideLoadingOnWebView at whatever it was before.
		 */
		public Builder setWebViewUrl(String url,
				boolean overrideUrlLoadingOnWebView) {
			mWebViewUrl = url;
			mOverrideLoadingOnWebView = overrideUrlLoadingOnWebView;
			return this;
		}

		public Builder setWebViewBackgroundColor(int color) {
			mWebViewBackgroundColor = color;
			return this;
		}

		public Builder setFastScrollEnabled(boolean enabled) {
			mSetFastScrollEnabled = enabled;
			return this;
		}

		/**
		 * This view becomes the dialog's whole content through setContentView; setView stores into
		 * a different field.
		 */
		public Builder setContentWindown(View view) {
			mContentView = view;
			return this;
		}
		
		/**
		 * Building a dialog replaces the view's click listener. If several dialogs are built from
		 * one builder, the last one built receives the view's clicks.
		 */
		public Builder setClose(View view,DialogInterface.OnClickListener listener){
			mCloseView = view;
			mCloseListenter = listener;
			return this;
		}

		/**
		 * Each create or show builds a new dialog from the builder's current values, so one
		 * builder can produce several dialogs.
		 */
		public NineWindow create() {
			return new NineWindow(this);
		}

		public NineWindow show() {
			final NineWindow dialog = new NineWindow(this);
			dialog.show();
			return dialog;
		}

		/**
		 * Creation and show both happen on the handler's thread, so this can be called from a
		 * worker thread. It returns nothing because the dialog does not exist until the posted
		 * task runs.
		 */
		public void show(final Handler handler) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					final NineWindow dialog = new NineWindow(Builder.this);
					dialog.show();
				}
			});

		}
	}
}
