/*
 * A full-screen dialog in which each press of the bottom button uses one of a fixed number of
 * keys. After a short animation it shows either a coin award, a single promotion ad or a list of
 * ads, picked by random rates from the GGConfig. sTotalDrawCount counts used keys. A one-second
 * countdown on a main-thread Handler gives one key back each time it runs out, and it keeps
 * running while any key is used. onStop saves the time, the countdown and the used count to
 * default shared preferences, and onStart restores them through setCountDownTime, crediting the
 * time spent away. Views, layouts and sounds are looked up by resource name in onCreate, which
 * must run before onStart.
 */
package com.norvitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobgi.android.MobgiAd;
import com.mobgi.android.MobgiAdInfo;
import com.norvitro.config.ConfigTool;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class MagicBoxDialog extends Dialog {
	/**
	 * Ads for the list view; hasListAD treats null and empty alike and falls back to the coin
	 * award.
	 */
	List<MobgiAdInfo> mAdList;
    private static final String TAG = "ADDialog";
    private static final String LAST_TIME_KEY = "last_time";
    private static final String LAST_COUNTDOWN_KEY = "last_countdown";
    private static final String LAST_DRAW_COUNT_KEY = "last_draw_count";
    
	/**
	 * View ids resolved by name in onCreate; getIdentifier gives 0 for a name it cannot find.
	 */
	int mIDHome, mIDRule, mIDTitle, mIDContent, 
		mIDCountdown, mIDCountdownBg, mIDBottomButton, mIDBottomText, mIDKeyLayout;
	
	/**
	 * Sample ids returned by SoundPool.load, used as keys into mSoundMap and passed to playSound.
	 */
	int mIDSoundClick, mIDSoundBox, mIDSoundCoin, mIDSoundWing;
	
	ImageView ivHome, ivRule, ivTitle, ivBottomButton, ivBottomText;
	TextView mTvCountdown, mTvCountdownBg;
	LinearLayout contentLayout;
	LinearLayout mKeysLayout;
	
	private Activity mActivity;
	Resources mResources;
	GGConfig mMagicBox;
	MobgiAdInfo mMobgiAdInfo;
	
	/**
	 * Seconds left until the next key comes back; the constructor overwrites this start value with
	 * min_time * 60.
	 */
	int mCountDown = 60;
	
	String mAppId;
	String mGameId;
	float mDensity;
	private SoundPool mSound;
	/**
	 * Sample id to loaded flag; SparseBooleanArray.get returns false for absent ids, so playSound
	 * skips sounds still loading.
	 */
	private SparseBooleanArray mSoundMap = new SparseBooleanArray();
	/**
	 * Number of keys in use; being static, it is shared by every instance in the process and
	 * outlives the dialog.
	 */
	static int sTotalDrawCount = 0;
	
	public MagicBoxDialog(Activity context, MobgiAdInfo adInfo, List<MobgiAdInfo> adList, GGConfig mb) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity = context;
		mMobgiAdInfo = adInfo;
		mMagicBox = mb;
		mAdList = adList;
		
		// Must follow the mMagicBox assignment, since resetCountdown reads min_time from it.
		resetCountdown();
		
		mResources = context.getResources();
		Log.d("test", "dialog init");
	}
	
	private void showToastMsg(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}
	
	private final int MSG_START = 0x111;
	private final int MSG_UPDATE = 0x112;
	/**
	 * MSG_START restarts a full period and MSG_UPDATE ticks one second; each tick schedules the
	 * next, so one chain of delayed messages drives the whole countdown.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
				case MSG_START:
					// Dropping queued messages first keeps two tick chains from running at once
					// and counting down twice as fast.
					mHandler.removeMessages(MSG_UPDATE);
					mHandler.removeMessages(MSG_START);
					updateCountdownView(true);
					break;
				case MSG_UPDATE:
					updateCountdownView(false);
					break;
			}
		}
	};
	
	/**
	 * Rebuilds countdown and used count from the saved values. If the saved countdown has not yet
	 * run out, the time away is subtracted: saved 50 s and 20 s away leaves 30 s. With nothing
	 * saved, lastTime is 0, delta is very large and the else branch ends with zero keys used.
	 */
	private void setCountDownTime() {
		long curTime = System.currentTimeMillis();

		long lastTime = PreferenceManager.getDefaultSharedPreferences(mActivity).getLong(LAST_TIME_KEY, 0);
		int lastCountDown = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(LAST_COUNTDOWN_KEY, 0);
		int lastDrawCount = PreferenceManager.getDefaultSharedPreferences(mActivity).getInt(LAST_DRAW_COUNT_KEY, 0);
		int delta = (int) ((curTime - lastTime) / 1000);
		if ((lastCountDown - delta) >= 0) {
			// 还未领完
			mCountDown = lastCountDown - delta;
			sTotalDrawCount = lastDrawCount;
			// Ticking only resumes when keys are in use; otherwise no clock is shown.
			if (sTotalDrawCount > 0)
				mHandler.sendEmptyMessage(MSG_UPDATE);
		} else {
			// The saved countdown's end gives back one key, then every full mCountDown seconds one
			// more. Example: mCountDown 60, saved countdown 20, saved draw count 3, 100 s away: delta
			// becomes 80, 1 + 80 / 60 = 2 keys back, so 1 stays used, and 80 % 60 = 20 leaves 40 s
			// on the clock.
			delta = delta - lastCountDown;
			// True only while fewer keys came back than were saved as used.
			if (1 + (delta / mCountDown) < lastDrawCount) {
				// 还剩多少没有领取
				sTotalDrawCount = lastDrawCount - 1 - (delta / mCountDown);
				// A remainder means part of a period has passed, so ticking resumes from the
				// shortened value; MSG_UPDATE takes one more second off at once. With no remainder
				// a fresh full period starts.
				if ((delta % mCountDown) > 0) {
					mCountDown -= (delta % mCountDown);
					mHandler.sendEmptyMessage(MSG_UPDATE);
				} else {
					mHandler.sendEmptyMessage(MSG_START);
				}
			} else {
				// 都领完了
				sTotalDrawCount = 0;
			}
		}
	}
	
	/**
	 * Adds max_count empty key images, each after the first spaced 30 dp from the one before;
	 * updateKeys later sets their pictures by child index.
	 */
	private void setKeys() {
		if (mKeysLayout != null) {
			float density = 0.0f;
			for (int i = 0; i < mMagicBox.max_count; i++) {
				ImageView ivKey = new ImageView(mActivity);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				density = ConfigTool.getDensity(mActivity);
				if (i > 0) {
					layoutParams.leftMargin = (int) (30f * density);
				}
				mKeysLayout.addView(ivKey, layoutParams);
			}
		}
	}
	
	/**
	 * First marks every key empty, then fills the first max_count - sTotalDrawCount of them. For
	 * example, max_count 5 and 2 used gives 3 full keys and 2 empty ones. If the count exceeds
	 * max_count the second loop does not run; any exception, such as a missing child, is
	 * swallowed.
	 */
	private void updateKeys() {
		try {
			if (mKeysLayout != null) {
				for (int i = 0; i < mMagicBox.max_count; i++) {
					ImageView iv = (ImageView) mKeysLayout.getChildAt(i);
					iv.setImageResource(mResources.getIdentifier("key_null", "drawable", mActivity.getPackageName()));
				}
				int keys = mMagicBox.max_count - sTotalDrawCount;
				for (int i = 0; i < keys; i++) {
					ImageView iv = (ImageView) mKeysLayout.getChildAt(i);
					iv.setImageResource(mResources.getIdentifier("key_full", "drawable", mActivity.getPackageName()));
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Swaps the content for a coin picture and an amount drawn by weight, then plays the coin
	 * sound.
	 */
	private void showAwardView() {
		if (ivTitle != null) {
			ivTitle.setBackgroundResource(mResources.getIdentifier("title03", "drawable", mActivity.getPackageName()));
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			
			ImageView ivAward = new ImageView(mActivity);
			ivAward.setBackgroundResource(mResources.getIdentifier("bg_coin02", "drawable", mActivity.getPackageName()));
			contentLayout.addView(ivAward, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			float rFloat = (float) Math.random();
			float num = 0;
			float coin = 0;
			// Each golds row holds {coin, rate}, and rates add up until they reach the random
			// value. With {{10,0.5},{50,0.3},{100,0.2}} and r = 0.65, the sum is 0.5 (too small),
			// then 0.8, so the award is 50. If the rates never reach r, the last row's coin is
			// used; with no rows it is 0.
			for (int i = 0; i < mMagicBox.golds.length; i++) {
				num += mMagicBox.golds[i][1];
				coin = mMagicBox.golds[i][0];
				if (rFloat <= num) {
					break;
				}
			}
			TextView tvCoin = new TextView(mActivity);
			tvCoin.setText(((int)coin) + "金币");
			tvCoin.setTextSize(24);
			tvCoin.setGravity(Gravity.CENTER);
			tvCoin.setTextColor(0xFFFDD41F);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A negative margin in raw pixels pulls the text up over the coin picture.
			layoutParams.topMargin = -25;
			contentLayout.addView(tvCoin, layoutParams);
			try {
				// Passes the awarded amount as a string to the Unity object "SkyNetManager",
				// method "aw"; failures are ignored.
				UnityPlayer.UnitySendMessage("SkyNetManager", "aw", String.valueOf((int) coin));
			} catch (Exception e) {
			}
		}
		
		playSound(mIDSoundCoin);
	}
	
	/**
	 * With no ad loaded, starts a load for later draws and reports false, so the click handler
	 * falls back to the award.
	 */
	private boolean hasAD() {
	    boolean result = true;
		
		if (mMobgiAdInfo == null) {
			refreshPromotionAd(1);
			result = false;
		} 
		
		return result;
	}
	
	
	/**
	 * Shows the loaded ad's icon framed by a background image and reports an impression. A click
	 * is tracked and forwarded to that ad.
	 */
	private void showADView() {
		if (mMobgiAdInfo != null) {
			if (ivTitle != null) {
				ivTitle.setBackgroundResource(mResources.getIdentifier("title08", "drawable", mActivity.getPackageName()));
			}
			if (contentLayout != null) {
				contentLayout.removeAllViews();
				
				RelativeLayout rLayout = new RelativeLayout(mActivity);
				contentLayout.addView(rLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				ImageView ivAd = new ImageView(mActivity);
				ivAd.setBackgroundResource(mResources.getIdentifier("bg_images01", "drawable", mActivity.getPackageName()));
				ivAd.setScaleType(ImageView.ScaleType.FIT_XY);
				
				float density = ConfigTool.getDensity(mActivity);

				ivAd.setPadding((int) (20f * density), (int) (15f * density), (int) (20f * density), (int) (15f * density));
				
				if(mMobgiAdInfo != null) {
					// Captured so a click still reaches the ad on screen after refreshPromotionAd
					// at 252 replaces mMobgiAdInfo.
					final MobgiAdInfo shownAdInfo = mMobgiAdInfo;
					ivAd.setImageDrawable(new BitmapDrawable(mMobgiAdInfo.getIconBitmap()));
					ivAd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a10.toString());
							shownAdInfo.onClick();
						}
					});
					// Preloads the next ad while this one is shown.
					refreshPromotionAd(1);
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				rLayout.addView(ivAd, layoutParams);
				
				ImageView ivBg = new ImageView(mActivity);
				ivBg.setBackgroundResource(mResources.getIdentifier("bg_images01", "drawable", mActivity.getPackageName()));
				// The same layout params centre a second background image above the icon in the
				// RelativeLayout.
				rLayout.addView(ivBg, layoutParams);

				MobgiAd.analysisAdImpression(mMobgiAdInfo.id);
			}
			
			playSound(mIDSoundWing);
		}
	}
	
	/**
	 * The load is started from the main Handler, and only a type 1 result replaces mMobgiAdInfo.
	 * onStop's removeCallbacksAndMessages drops any post still queued.
	 */
	public void refreshPromotionAd(final int type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {				
				MobgiAd.refreshPromotionAd(mActivity, type, "1", new MobgiAd.LoadAdCallback() {
					@Override
                    public void onAdLoadSuccess(MobgiAdInfo info) {
						if (1 == type) {
							mMobgiAdInfo = info;
						}
					}

					@Override
					public void onAdLoadFailed() { 
					    Log.d("test", "preload fail");
					}
				});
			}			
		});
	}
	
	private boolean hasListAD() {
	    return mAdList != null && mAdList.size() > 0;
	}
	
	/**
	 * Replaces the content with a ListView over mAdList; the impression is reported only when the
	 * list has entries.
	 */
	private void showListAdView() {

		if (mAdList != null) {
			if (ivTitle != null) {
				ivTitle.setBackgroundResource(mResources.getIdentifier("title07", "drawable", mActivity.getPackageName()));
			}
			if (contentLayout != null) {
				contentLayout.removeAllViews();

				ListView listView = new ListView(mActivity);
				AdAdapter adapter = new AdAdapter(mAdList);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(mOnListItemClickListener);
				contentLayout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				if (mAdList.size() > 0) {
					MobgiAd.analysisListAdImpression();
				}
			}

			playSound(mIDSoundWing);
		}
    }
	
	/**
	 * Caches a row's views so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		ImageView icon;
		TextView title;
		TextView desc;
	}
	
	/**
	 * Adapts the ad list for the ListView; a row's id is its position.
	 */
	private final class AdAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			
			MobgiAdInfo adInfo = (MobgiAdInfo) getItem(position);
			// A new row is inflated and filled, and its holder is stored as the tag; a recycled
			// row reuses that holder and is refilled with this position's ad.
			if (contentView == null) {
				LayoutInflater inflater = mActivity.getLayoutInflater();
				// Inflating with a null parent means the layout params of the row's root in the
				// XML are not applied.
				contentView = inflater.inflate(mResources.getIdentifier("list_item", "layout", mActivity.getPackageName()), null);
				
				ImageView ivImage = (ImageView) contentView.findViewById(mResources.getIdentifier("item_icon", "id", mActivity.getPackageName()));
				TextView tvTitle = (TextView) contentView.findViewById(mResources.getIdentifier("item_title", "id", mActivity.getPackageName()));
				TextView tvDesc = (TextView) contentView.findViewById(mResources.getIdentifier("item_desc", "id", mActivity.getPackageName()));
				ivImage.setImageDrawable(new BitmapDrawable(adInfo.getIconBitmap()));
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
	
	/**
	 * Tracks the click and forwards it to the ad at the tapped position.
	 */
	private AdapterView.OnItemClickListener mOnListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MobgiAdInfo ad = (MobgiAdInfo) parent.getItemAtPosition(position);
			DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a11.toString());            
			ad.onClick();
		}
		
	};
	
	/**
	 * Shows the rules in a separate full-screen dialog; the close and confirm buttons both just
	 * dismiss it.
	 */
	private void showGameRuleDialog() {
		final Dialog ruleDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		int layoutId = mResources.getIdentifier("game_rule_layout", "layout", mActivity.getPackageName());
		View contentView = mActivity.getLayoutInflater().inflate(layoutId, null);
		ruleDialog.setContentView(contentView);
		
		ImageView ivClose = (ImageView) contentView.findViewById(mResources.getIdentifier("game_rule_close", "id", mActivity.getPackageName()));
		ImageView ivConfirm = (ImageView) contentView.findViewById(mResources.getIdentifier("game_rule_confirm", "id", mActivity.getPackageName()));
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ruleDialog.dismiss();
			}
		};
		ivClose.setOnClickListener(listener);
		ivConfirm.setOnClickListener(listener);
		ruleDialog.show();
	}
	
	/**
	 * The case labels in showAnimationDialog. Any other value shows nothing once the animation
	 * ends.
	 */
	private final int TYPE_AD = 85;
	private final int TYPE_AWARD = 102;
	private final int TYPE_ADLIST = 119;
	
	/**
	 * min_time is in minutes, so 2 gives 120 seconds.
	 */
	private void resetCountdown() {
		mCountDown = mMagicBox.min_time * 60;
	}
	/**
	 * When the count reaches zero, one key comes back. If keys are still in use, a new period
	 * starts a second later; otherwise the clock text is cleared. Without the countdown view
	 * nothing is scheduled, so the chain stops.
	 */
	private void updateCountdownView(Boolean isStart) {
		if (isStart) {
			resetCountdown();
		} else {
			mCountDown--;
		}
		if (mTvCountdown != null) {
			mTvCountdown.setText(parSecond2Min(mCountDown));
			// The background copy is drawn with the stroke paint from onCreate, outlining the same
			// text.
			mTvCountdownBg.setText(parSecond2Min(mCountDown));
			if (mCountDown > 0) {
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
			} else {
				sTotalDrawCount--;
				updateKeys();
				
				if (sTotalDrawCount > 0) {
					mHandler.sendEmptyMessageDelayed(MSG_START, 1000);
				} else {
					mTvCountdown.setText("");
					mTvCountdownBg.setText("");
				}
			}
		}
	}
	
	/**
	 * Formats seconds as mm:ss, for example 125 as "02:05"; minutes are not capped, so 6000
	 * becomes "100:00".
	 */
	private String parSecond2Min(int seconds) {
		int min = seconds / 60;
		int second = seconds % 60;
		StringBuilder builder = new StringBuilder(String.format("%02d", min));
		builder.append(":").append(String.format("%02d", second));
		
		return builder.toString();
	}
	
	/**
	 * Status 0 means the sample loaded; only the four sample ids loaded in onCreate are marked
	 * ready.
	 */
	private SoundPool.OnLoadCompleteListener mOnLoadSoundListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// status = 0,则表示音频加载好了
			if (status == 0) {
				if (sampleId == mIDSoundBox) {
					mSoundMap.put(mIDSoundBox, true);
				} else if (sampleId == mIDSoundClick) {
					mSoundMap.put(mIDSoundClick, true);
				} else if (sampleId == mIDSoundCoin) {
					mSoundMap.put(mIDSoundCoin, true);
				} else if (sampleId == mIDSoundWing) {
					mSoundMap.put(mIDSoundWing, true);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = mResources.getIdentifier("magic_box_layout", "layout", mActivity.getPackageName());
		setContentView(layoutId);
		
		mIDHome = mResources.getIdentifier("magic_box_btn_home", "id", mActivity.getPackageName());
		mIDRule = mResources.getIdentifier("magic_box_btn_rule", "id", mActivity.getPackageName());
		mIDTitle = mResources.getIdentifier("magic_box_title", "id", mActivity.getPackageName());
		mIDContent = mResources.getIdentifier("magic_box_content", "id", mActivity.getPackageName());
		mIDBottomButton = mResources.getIdentifier("magic_box_btn_bottom", "id", mActivity.getPackageName());
		mIDBottomText = mResources.getIdentifier("magic_box_bottom_text", "id", mActivity.getPackageName());
		mIDCountdown = mResources.getIdentifier("magic_box_countdown", "id", mActivity.getPackageName());
		mIDKeyLayout = mResources.getIdentifier("magic_box_keys", "id", mActivity.getPackageName());
		mIDCountdownBg = mResources.getIdentifier("magic_box_countdown_bg", "id", mActivity.getPackageName());
		
		ivHome = (ImageView)findViewById(mIDHome);
		ivRule = (ImageView)findViewById(mIDRule);
		ivTitle = (ImageView)findViewById(mIDTitle);
		contentLayout = (LinearLayout)findViewById(mIDContent);
		ivBottomText = (ImageView)findViewById(mIDBottomText);
		ivBottomButton = (ImageView)findViewById(mIDBottomButton);
		mTvCountdown = (TextView)findViewById(mIDCountdown);
		mTvCountdownBg = (TextView)findViewById(mIDCountdownBg);
		// The background countdown text is outlined with a 5 px stroke and fake bold, so it shows
		// as a border behind the plain copy.
		TextPaint countdownPaint = mTvCountdownBg.getPaint();
		countdownPaint.setStrokeWidth(5);
		countdownPaint.setStyle(Paint.Style.STROKE);
		countdownPaint.setFakeBoldText(true);
		
		mKeysLayout = (LinearLayout)findViewById(mIDKeyLayout);
				
		if (ivHome != null) {
			ivHome.setOnClickListener(mOnClickListener);
		}
		if (ivRule != null) {
			ivRule.setOnClickListener(mOnClickListener);
		}
		if (ivTitle != null) {
			ivTitle.setOnClickListener(mOnClickListener);
		}
		if (ivBottomButton != null) {
			ivBottomButton.setOnClickListener(mOnClickListener);
		}
		if (ivBottomText != null) {
			ivBottomText.setOnClickListener(mOnClickListener);
		}
		
		// 最多播放4个音频
		mSound = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		mSound.setOnLoadCompleteListener(mOnLoadSoundListener);
		mIDSoundClick = mSound.load(mActivity, mResources.getIdentifier("button_click", "raw", mActivity.getPackageName()), 1);
		mIDSoundBox = mSound.load(mActivity, mResources.getIdentifier("magicbox", "raw", mActivity.getPackageName()), 1);
		mIDSoundCoin = mSound.load(mActivity, mResources.getIdentifier("cashregister", "raw", mActivity.getPackageName()), 1);
		mIDSoundWing = mSound.load(mActivity, mResources.getIdentifier("wing", "raw", mActivity.getPackageName()), 1);
	}
	
	/**
	 * setKeys must create the key views before updateKeys draws them, and setCountDownTime must
	 * restore sTotalDrawCount before that drawing.
	 */
	@Override
	protected void onStart() {
		setKeys();
		setCountDownTime();
		updateKeys();
	}
	
	/**
	 * Plays at half volume, without looping, only once the sample has loaded; errors from the pool
	 * are ignored.
	 */
	private void playSound(int soundId) {

		boolean ready = mSoundMap.get(soundId);
		if (ready) {
            try {
            	mSound.play(soundId, 0.5f, 0.5f, 0, 0, 1.0f);
            } catch(Exception ex) {
            }
		}
	}
	
	/**
	 * Stops all ticks and pending posts, then saves the time, the remaining seconds and the used
	 * count that setCountDownTime reads back.
	 */
	@Override
	protected void onStop() {
		mHandler.removeCallbacksAndMessages(null);
		long curTime = System.currentTimeMillis();
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putLong(LAST_TIME_KEY, curTime).commit();
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(LAST_COUNTDOWN_KEY, mCountDown).commit();
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putInt(LAST_DRAW_COUNT_KEY, sTotalDrawCount).commit();
		
		if(mSound != null) {
			mSound.release();
			mSound = null;
		}	
		// Clearing the flags makes playSound skip every id, so the released or null pool is never
		// played.
		if(mSoundMap != null) {
			mSoundMap.clear();
		}
	}

	
	/**
	 * An id of 0 is ignored first, so a view without an id cannot match a button whose name was
	 * not found. The home button closes the dialog and the rule button opens the rules. The bottom
	 * button refuses once all keys are used; otherwise it uses a key and picks a result.
	 */
	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Log.d(TAG, "id:" + id);
			if (id == 0) {

			} else if (id == mIDHome) {
				playSound(mIDSoundClick);
                DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a03.toString());
				dismiss();
			} else if (id == mIDRule) {
				playSound(mIDSoundClick);
                DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a04.toString());
				showGameRuleDialog();
			} else if (id == mIDBottomButton) {
				Log.d("test", "max_count:" + mMagicBox.max_count + " total:" + sTotalDrawCount);
				if (mMagicBox.max_count <= sTotalDrawCount) {
					Toast.makeText(mActivity, "钥匙已用完, 请稍后再试哦!", Toast.LENGTH_LONG).show();
					DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a06.toString());
				} else {
					playSound(mIDSoundClick);
                    DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a05.toString());
					sTotalDrawCount++;
					updateKeys();
					// The countdown runs only while keys are in use, so it starts when the first
					// key is taken; with more in use, a chain is already running.
					if (sTotalDrawCount == 1) {
						mHandler.sendEmptyMessage(MSG_START);
					}
					// First the successful rate decides on the award; failing that, ad_type[0]
					// chooses the single ad over the list. Either ad falls back to the award when
					// none is available.
					if (SkyNetBaseUnityActivty.isLuck(mMagicBox.successful)) {
						DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a07.toString());
						showAnimationDialog(TYPE_AWARD);
					} else {
						float full = mMagicBox.ad_type[0];
						if (SkyNetBaseUnityActivty.isLuck(full)) {
							if (hasAD() == true) {
								DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a09.toString());
								showAnimationDialog(TYPE_AD);
							} else {
								DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a07.toString());
								showAnimationDialog(TYPE_AWARD);
							}								
						} else {
							if (hasListAD() == true) {
								DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a08.toString());
								showAnimationDialog(TYPE_ADLIST);
							} else {
								DSTrackAPI.trackEvent(SkyNetBaseUnityActivty.TrackEnent.a07.toString());
								showAnimationDialog(TYPE_AWARD);
							}
						}
					} 
				}
			}
		}
	};
	/**
	 * Shows the animation and plays the box sound 200 ms later on the main Handler. When the
	 * animation ends, type picks the view that replaces the content.
	 */
	private void showAnimationDialog(final int type) {
		AnimationDialog animationDialog = new AnimationDialog(mActivity, new AnimationDialog.AnimationEedCallback() {

			@Override
			public void OnAnimationEnd() {
				switch (type) {
				case TYPE_AWARD:
					showAwardView();
					break;
				case TYPE_AD:
					showADView();
					break;
				case TYPE_ADLIST: {
					showListAdView();
					break;
				}
				}		
			}
		}); 
		animationDialog.show();	
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playSound(mIDSoundBox);
			}				
		}, 200);
		
		animationDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
			
		});
	}
}
