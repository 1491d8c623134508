/*
 * Shows a fullscreen translucent dialog that lists MobgiAdInfo entries in a ListView placed inside
 * a LinearLayout found by resource name. The layout is set in the constructor, so its views and
 * the list exist before show(). Tapping a row sends a tracking event and then calls that ad's
 * onClick. Tapping the bottom button sends another event and dismisses the dialog. AdAdapter binds
 * rows through a ViewHolder stored in each row's tag.
 */
package com.norvitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobgi.android.MobgiAdInfo;

import java.util.List;

public class ListAdDialog extends Dialog {

	private static final String TAG = "ListAdDialog";

	private Activity mActivity;

	List<MobgiAdInfo> mAdList;
	Resources mResources;
	/**
	 * These ids are resolved by resource name, and each is 0 when the name does not exist.
	 */
	int mIDHome;
	int mIDRule;
	int mIDContent;
	int mIDBottomButton;
	LinearLayout contentLayout;
	ImageView ivBottomButton;
	ImageView ivTitle;
	ImageView ivBottomText;
	int mIDTitle;
	int mIDBottomText;

	public ListAdDialog(Activity context, List<MobgiAdInfo> adList) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		mActivity = context;
		mAdList = adList;
		mResources = context.getResources();
		int layoutID = mResources.getIdentifier("more_game_layout", "layout",
				context.getPackageName());
		// Setting the content here is what lets findViewById work immediately below.
		setContentView(layoutID);
		mIDHome = mResources.getIdentifier("more_game_btn_home", "id",
				context.getPackageName());
		mIDRule = mResources.getIdentifier("more_game_btn_rule", "id",
				context.getPackageName());
		mIDContent = mResources.getIdentifier("more_game_content", "id",
				context.getPackageName());
		mIDBottomButton = mResources.getIdentifier("more_game_btn_bottom",
				"id", context.getPackageName());
		contentLayout = (LinearLayout) findViewById(mIDContent);
		ivBottomButton = (ImageView) findViewById(mIDBottomButton);
		// The listener is attached only if the layout actually contains the bottom button.
		if (ivBottomButton != null)
			ivBottomButton.setOnClickListener(mOnClickListener);

		showListAdView();
	}

	private void showListAdView() {
		if (contentLayout != null) {
			// Clears the container so that only this ListView is shown.
			contentLayout.removeAllViews();
			ListView listView = new ListView(mActivity);
			AdAdapter adapter = new AdAdapter(mAdList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(mOnListItemClickListener);
			// The ListView wraps its content in both directions.
			contentLayout.addView(listView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// getItemAtPosition returns the adapter's item, which is the MobgiAdInfo at that row.
			MobgiAdInfo ad = (MobgiAdInfo) parent.getItemAtPosition(position);
				Log.d(TAG, "ad.onClick()");
			// The tracking event is sent before the ad handles its click.
			DSTrackAPI
					.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a14
							.toString());
			ad.onClick();
		}
	};

	public View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Log.d(TAG, "id:" + id);
			// The checks run in order, so an id of 0, or one equal to mIDHome, never reaches the
			// bottom-button branch even if the ids coincide.
			if (id == 0 || id == mIDHome) {

			} else if (id == mIDRule) {

			} else if (id == mIDBottomButton) {
				DSTrackAPI
						.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a15
								.toString());
				dismiss();
			}
		}
	};

	/**
	 * Caches a row's three child views so a recycled row skips findViewById.
	 */
	private final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
	}

	private final class AdAdapter extends BaseAdapter {

		/**
		 * This is the list passed to the constructor itself, not a copy.
		 */
		private List<MobgiAdInfo> mList;

		public AdAdapter(List<MobgiAdInfo> adInfoList) {
			mList = adInfoList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			MobgiAdInfo adInfo = (MobgiAdInfo) getItem(position);
			// Inflates a row only when no recycled view is offered; otherwise it reuses the holder
			// from the tag.
			if (contentView == null) {
				LayoutInflater mInflater = mActivity.getLayoutInflater();
				contentView = mInflater.inflate(
						mResources.getIdentifier("list_item", "layout",
								mActivity.getPackageName()), null);
				ImageView ivImage = (ImageView) contentView
						.findViewById(mResources.getIdentifier("item_icon",
								"id", mActivity.getPackageName()));
				TextView tvTitle = (TextView) contentView
						.findViewById(mResources.getIdentifier("item_title",
								"id", mActivity.getPackageName()));
				TextView tvDesc = (TextView) contentView
						.findViewById(mResources.getIdentifier("item_desc",
								"id", mActivity.getPackageName()));

				// A new BitmapDrawable is built on every bind, in both branches.
				ivImage.setImageDrawable(new BitmapDrawable(adInfo
						.getIconBitmap()));
				tvTitle.setText(adInfo.name);
				tvDesc.setText(adInfo.description);

				ViewHolder holder = new ViewHolder();
				holder.icon = ivImage;
				holder.title = tvTitle;
				holder.desc = tvDesc;
				contentView.setTag(holder);
			} else {
				ViewHolder vh = (ViewHolder) contentView.getTag();
				vh.icon.setImageDrawable(new BitmapDrawable(adInfo.getIconBitmap()));
				vh.title.setText(adInfo.name);
				vh.desc.setText(adInfo.description);
			}
			return contentView;
		}
	}
}
