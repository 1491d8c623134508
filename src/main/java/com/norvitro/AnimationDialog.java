/*
 * Shows a fullscreen translucent dialog that steps through the frames of an AnimationDrawable by
 * hand on one ImageView, then plays a "flash" view animation on a second ImageView and dismisses
 * itself when it ends. Views and frames are looked up by resource name in onCreate. show() relies
 * on super.show() having run onCreate first, because it reads those fields straight after. The
 * frame index, current duration and current drawable are shared between show() and the Handler
 * runnable it posts.
 */
package com.norvitro;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class AnimationDialog extends Dialog {

	/**
	 * Called once when the flash animation finishes, just before the dialog dismisses.
	 */
	public interface AnimationEedCallback {
		public void OnAnimationEnd();
	}

	private Activity mActivity;
	private Resources mResources;
	AnimationEedCallback mCallback;
	ImageView mIvLuckyDraw;
	ImageView mIvFlash;
	Handler mHandler = new Handler();

	AnimationDrawable mBoxFrames ;
	int mCurFrame = 0;
	int mDuration = 0;
	Drawable mCurDrawable;
	
	
	public AnimationDialog(Activity context,AnimationEedCallback callback) {
		// The fullscreen translucent theme lets the animation cover the whole screen over the
		// activity.
		super(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mActivity =context;
		mResources =mActivity.getResources();
		mCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resources are resolved by name at runtime, and getIdentifier returns 0 when the name is
		// absent.
		int layoutID = mResources.getIdentifier("lucky_draw_layout", "layout", mActivity.getPackageName());
	    View contentView = mActivity.getLayoutInflater().inflate(layoutID, null);
	    
	    setContentView(contentView);
	    
		mIvLuckyDraw =(ImageView) contentView.findViewById(mResources.getIdentifier("lucky_draw_image", "id", mActivity.getPackageName()));
		mIvFlash = (ImageView) contentView.findViewById(mResources.getIdentifier("lucky_draw_flash", "id", mActivity.getPackageName()));
		// The cast only succeeds if the "draws" drawable is an animation list.
		mBoxFrames =  (AnimationDrawable) mResources.getDrawable(mResources.getIdentifier("draws", "drawable", mActivity.getPackageName()));
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	
	@Override
	public void show() {
		super.show();
		// Resets to frame 0 so every show starts from the first frame.
		mCurFrame = 0;
		final int frames = mBoxFrames.getNumberOfFrames();
		mDuration = mBoxFrames.getDuration(mCurFrame);
		mCurDrawable =mBoxFrames.getFrame(mCurFrame);
		// Frame 0 appears at once, and the runnable fires after frame 0's own duration.
		mIvLuckyDraw.setBackgroundDrawable(mCurDrawable);
		// Steps through the frames by hand, then plays the flash animation after the last one
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Example with three frames of 100, 200 and 300 ms: frame 1 shows at 100 ms, frame
				// 2 at 300 ms, and at 600 ms the index reaches 3 and the flash starts.
				mCurFrame++;
				if (mCurFrame < frames) {
					Log.d("test", "cur frame:"+mCurFrame);
					mDuration = mBoxFrames.getDuration(mCurFrame);
					mCurDrawable =mBoxFrames.getFrame(mCurFrame);
					mIvLuckyDraw.setBackgroundDrawable(mCurDrawable);
					
					// Reposts this same runnable, delayed by the duration of the frame just shown.
					mHandler.postDelayed(this, mDuration);
				}else {
					startScaleAnimation();
				}
			}
		}, mDuration);
	}
	
	private void startScaleAnimation() {
		
		Animation sa = AnimationUtils.loadAnimation(mActivity, mResources.getIdentifier("flash", "anim", mActivity.getPackageName()));
		// Set in code, so this accelerate curve replaces whatever interpolator the anim resource
		// declares.
		sa.setInterpolator(new AccelerateInterpolator());
		sa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("test", "onAnimationStart");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d("test", "onAnimationRepeat");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("test", "onAnimationEnd");
				if (mCallback != null) {
					mCallback.OnAnimationEnd();
				}
				// Dismisses only after the callback has run.
				dismiss();
			}
		});
		// The flash view is made visible before its animation starts.
		mIvFlash.setVisibility(View.VISIBLE);
		mIvFlash.startAnimation(sa);
	}
}
