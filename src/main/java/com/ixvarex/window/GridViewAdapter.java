/*
 * Feeds one page of a nine-cell grid from the shared DataFloatCache: the adapter for page mId
 * shows the entries at key-list indices mId*9 through mId*9+8. Each cell is an ItemWindow that
 * gets the entry's name and then its icon URL. A ViewHolder kept in the view's tag records the
 * page-relative position, so recycled cells and clicks resolve to the entry now shown. A click
 * hands that entry's fields to down.downFrUrl and then reports the click through QumiAppClick.
 */
package com.ixvarex.window;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneno.sdkoffer.down;
import com.ixvarex.android.data.DataFloatCache;
import com.ixvarex.android.image.SmartImageView;
import com.ixvarex.open.QumiAppClick;

import java.util.ArrayList;

class GridViewAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Zero-based page index; every cache lookup adds mId * 9 to the cell position.
	 */
	private int mId;

	private int mWidth;

	private int mHigh;

	private ArrayList<String> adIdList;

	public GridViewAdapter(Context context, int mId, int mWidth, int mHigh) {
		this.mContext = context;
		this.mId = mId;
		this.mWidth = mWidth;
		this.mHigh = mHigh;
	}

	@Override
	public int getCount() {
		// Full pages hold nine cells and the last page holds the remainder. With 20 entries, pages
		// 0 and 1 get 9 (20 / 9 = 2 > mId) and page 2 gets 20 % 9 = 2. When the count is a
		// multiple of nine, the page at count / 9 gets 0.
		return DataFloatCache.getInstance().getCount() / 9 > mId ? 9
				: DataFloatCache.getInstance().getCount() % 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The name, placeholder image and click target are set here from the position the
			// view is first created for. The placeholder comes from Unit, so a Unit must already
			// have been constructed.
			convertView = new ItemWindow.Builder(mContext)
					.setImageWidth(mWidth, mHigh)
					.setTextSize(0, 0)
					.setmTextString(
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(position + mId * 9))
									.getAppName())
					.setImageSrc(
							new BitmapDrawable(mContext.getResources(), Unit
									.getImageFromAssetsFile(Unit.QIUZHENXIANG)))
					.setLabel(position).create();
			// The holder keeps direct references to the image and text views, so a recycled cell
			// can be updated without searching its children.
			viewHolder.image_item = ((ItemWindow) convertView).getmItem();
			viewHolder.image_item.setBackgroundColor(Color.WHITE);
			viewHolder.name = ((ItemWindow) convertView).getmTextView();
			viewHolder.label = position;

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the label from the clicked view's tag rather than a captured position.
					// For example, label 3 on page 1 looks up key index 12.
					down d = new down(mContext);
					d.downFrUrl(
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9))
									.getDownloadUrl(),
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9)).getAppName(),
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9)).getAdID(),
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9)).getTrackId(),
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9))
									.getAppPackageName());

					// After the hand-off, the same ad id and track id are reported through
					// appClickQuest.
					QumiAppClick mQumiAppClick = new QumiAppClick();
					mQumiAppClick.appClickQuest(DataFloatCache
							.getInstance()
							.get(DataFloatCache.getInstance().getKeyList()
									.get(((ViewHolder) v.getTag()).label + mId * 9))
							.getAdID(),
							DataFloatCache
									.getInstance()
									.get(DataFloatCache.getInstance()
											.getKeyList()
											.get(((ViewHolder) v.getTag()).label
													+ mId * 9)).getTrackId(),
							true, null);
				}
			});

			// The click handler and the recycled branch both read the holder back from this tag.
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view takes this position's name and click target.
			viewHolder.label = position;
			viewHolder.name.setText(DataFloatCache.getInstance()
					.get(DataFloatCache.getInstance().getKeyList().get(position + mId * 9))
					.getAppName());
		}

		// The icon is refreshed on every call, including when a recycled view is reused.
		viewHolder.image_item.setImageUrl(DataFloatCache
				.getInstance()
				.get(DataFloatCache.getInstance().getKeyList().get(position+mId * 9))
				.getIconUrl());

		return convertView;
	}

	/**
	 * Per-view state stored in the tag; label is the position within the page, not the key-list
	 * index.
	 */
	private static class ViewHolder {

		public TextView name;
		public SmartImageView image_item;
		public int label;
	}
}
