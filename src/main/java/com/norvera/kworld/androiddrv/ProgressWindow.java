/*
 * Draws a progress bar as a track image cut into a left cap, a stretchable middle and a right cap,
 * placed over a frame image inside the WindowKernel layout. Callers post progress and label
 * changes as messages through setProgress and setLabelText, and the handler applies them in
 * handleSetProgress and handleSetLabelText on the thread that owns mHandler. postLoad must run
 * first to find the label and the two image views. Each size change measures the drawables,
 * rebuilds the three pieces at the new size and re-applies the stored progress, and recycle
 * removes and frees the pieces.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ProgressWindow extends WindowKernel
{
	protected TextView mProgressLabel;
	protected StaticImageView mProgressImageView;
	protected StaticImageView mTrackImageView;
	protected StaticImageView mTrackLeftView;
	protected StaticImageView mTrackView;
	protected StaticImageView mTrackRightView;
	/**
	 * The *Image* sizes are bitmap pixels read in updateTrackView; mTrackX, mTrackY, mTrackWidth,
	 * mTrackHeight and the *ViewWidth fields are view pixels derived from them.
	 */
	protected int mProgressImageWidth;
	protected int mProgressImageHeight;
	protected int mTrackImageWidth;
	protected int mTrackImageHeight;
	protected int mTrackWidth;
	protected int mTrackHeight;
	protected int mTrackViewWidth;
	protected int mTrackLeftViewWidth;
	protected int mTrackRightViewWidth;
	protected int mTrackX;
	protected int mTrackY;
	/**
	 * Cap width in track-image pixels and the track's top in frame-image pixels, both set by
	 * setTrackImageOrigin.
	 */
	protected int mTrackImageX;
	protected int mTrackImageY;
	protected int mTrackImageLeftWidth;
	protected int mTrackImageRightWidth;
	/**
	 * Last progress applied, kept so a size change can redraw the bar at the same fill.
	 */
	protected float mProgress;
	
	public ProgressWindow(Context context) { super(context); }
	public ProgressWindow(Context context, AttributeSet attrs) { super(context, attrs); }
	
	@Override
	public void postLoad() {
		// recycle and handleSetLabelText use the views found here without null checks, so this
		// must run before them.
		ResourceIDs resource_ids = getActivity().getResourceIDs();
		mProgressLabel = (TextView)findViewById(resource_ids.getProgressLabelView());
		mProgressImageView = (StaticImageView)findViewById(resource_ids.getProgressView());
		mTrackImageView = (StaticImageView)findViewById(resource_ids.getTrackView());
	}
	
	@Override
	public void recycle() {
		// The two image views come from postLoad, while the three pieces exist only after
		// updateTrackView has run, hence the null checks below.
		removeView(mProgressImageView);
		mProgressImageView.recycle();
		mProgressImageView = null;
		
		removeView(mTrackImageView);
		mTrackImageView.recycle();
		mTrackImageView = null;
		
		if (mTrackLeftView != null) {
			removeView(mTrackLeftView);
			mTrackLeftView.recycle();
			mTrackLeftView = null;
		}
		
		if (mTrackRightView != null) {
			removeView(mTrackRightView);
			mTrackRightView.recycle();
			mTrackRightView = null;
		}
		
		if (mTrackView != null) {
			mTrackView.recycle();
			removeView(mTrackView);
			mTrackView = null;
		}
	}
	
	public void setProgress(float progress) {
		// The float is boxed into msg.obj because handleSetProgress(Message) unboxes it as a
		// Float.
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_PROGRESS.ordinal();
		msg.obj = new Float(progress);
		mHandler.sendMessage(msg);
	}
	
	public void setLabelText(String text) {
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_LABEL.ordinal();
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Read only by updateTrackView, so new values take effect at the next size change.
	 */
	public void setTrackImageOrigin(int x, int y) {
		mTrackImageX = x;
		mTrackImageY = y;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Skipped in the layout editor preview, where no bitmaps are cut.
		if (false == isInEditMode()) {
			updateTrackView();
			
			// Applies the stored progress to the new pieces; the bar starts empty, so the caps are
			// hidden until progress reaches them.
			handleSetProgress(mProgress);
		}
	}
	
	/**
	 * Example: frame 400x100, track 360x20, origin (10, 40), view 800x200 gives caps 20 wide,
	 * mTrackX 40, mTrackY 80, track 720x40 and a middle 680 wide.
	 */
	protected void updateTrackView() {
		ResourceIDs resource_ids = getActivity().getResourceIDs();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the frame image's size; the frame is used just to scale the
		// track's position and size.
		options.inJustDecodeBounds = true;
		// Do not scale bitmap.
		options.inScaled = false;
		BitmapFactory.decodeResource(getResources(), resource_ids.getProgressDrawable(), options);
		mProgressImageWidth = options.outWidth;
		mProgressImageHeight = options.outHeight;
		
		options.inJustDecodeBounds = false;
		Bitmap src = BitmapFactory.decodeResource(getResources(), resource_ids.getTrackDrawable(), options);
		mTrackImageWidth = options.outWidth;
		mTrackImageHeight = options.outHeight;
		
		int view_width = this.getWidth();
		int view_height = this.getHeight();
		
		// Pieces cut for an earlier size are dropped before new ones are cut.
		for (StaticImageView piece : new StaticImageView[] { mTrackLeftView, mTrackRightView, mTrackView }) {
			if (piece != null) {
				removeView(piece);
				piece.recycle();
			}
		}
		
		// Both caps take the same width, scaled from frame-image pixels to view pixels like the
		// track itself.
		mTrackLeftViewWidth = Math.round((float)mTrackImageX / mProgressImageWidth * view_width);
		mTrackRightViewWidth = Math.round((float)mTrackImageX / mProgressImageWidth * view_width);
		// Centers the track horizontally: half the width the frame has beyond the track, scaled;
		// (400 - 360) / 2 / 400 * 800 = 40.
		mTrackX = Math.round((float)(mProgressImageWidth - mTrackImageWidth) / 2.f / mProgressImageWidth * view_width);
		// The track's height and top are scaled against the frame's height, not the track's own.
		mTrackY = Math.round((float)mTrackImageY / mProgressImageHeight * view_height);
		mTrackWidth = Math.round((float)mTrackImageWidth / mProgressImageWidth * view_width);
		mTrackHeight = Math.round((float)mTrackImageHeight / mProgressImageHeight * view_height);
		
		Bitmap dst;
		// With no cap width both cap widths round to 0, and the whole track bitmap becomes the
		// middle piece.
		if (mTrackImageX > 0) {
			// Split the track image into left cap, right cap and stretchable middle part.
			dst = Bitmap.createBitmap(src, 0, 0, mTrackImageX, mTrackImageHeight);
			mTrackLeftView = new StaticImageView(getContext());
			mTrackLeftView.setImageBitmap(dst);
			mTrackLeftView.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTrackLeftViewWidth, mTrackHeight);
			lp.setMargins(mTrackX, mTrackY, 0, 0);
			addView(mTrackLeftView, 1, lp);
			
			// The right cap is the last mTrackImageX pixels of the track; for a 360-wide track and
			// caps of 10 it starts at x = 350.
			dst = Bitmap.createBitmap(src, mTrackImageWidth - mTrackImageX, 0, mTrackImageX, mTrackImageHeight);
			mTrackRightView = new StaticImageView(getContext());
			mTrackRightView.setImageBitmap(dst);
			mTrackRightView.setScaleType(ImageView.ScaleType.FIT_XY);
			lp = new FrameLayout.LayoutParams(mTrackRightViewWidth, mTrackHeight);
			// Puts the right cap's right edge at the track's right edge: 40 + 720 - 20 = 740.
			lp.setMargins(mTrackX + mTrackWidth - mTrackRightViewWidth, mTrackY, 0, 0);
			addView(mTrackRightView, 1, lp);
			
			// The middle is the source between the caps, 360 - 20 = 340 pixels, stretched by
			// FIT_XY to its view width.
			dst = Bitmap.createBitmap(src, mTrackImageX, 0, mTrackImageWidth - mTrackImageX * 2, mTrackImageHeight);
		} else {
			dst = src;
		}
		
		mTrackViewWidth = mTrackWidth - mTrackLeftViewWidth - mTrackRightViewWidth;
		mTrackView = new StaticImageView(getContext());
		mTrackView.setImageBitmap(dst);
		mTrackView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mTrackViewWidth, mTrackHeight);
		lp.setMargins(mTrackX + mTrackLeftViewWidth, mTrackY, 0, 0);
		// Each piece is inserted at child index 1, so the middle ends up below both caps in
		// drawing order and above child 0.
		addView(mTrackView, 1, lp);
	}
	
	protected void handleSetProgress(Message message) {
		// msg.obj must be a Float, as setProgress posts it.
		Float progress = (Float)message.obj;
		handleSetProgress(progress.floatValue());
	}
	
	/**
	 * progress is a fraction of the whole track. With caps of 20 and a middle of 680, each cap's
	 * share is 20 / 720 ≈ 0.028: the left cap shows from 0.028, the right cap from 0.056, and the
	 * middle only above 0.056.
	 */
	protected void handleSetProgress(float progress) {
		mProgress = progress;
		
		float progress_start = (float)mTrackLeftViewWidth / 
				(mTrackViewWidth + mTrackLeftViewWidth + mTrackRightViewWidth);
		
		if (mTrackLeftView != null) {
			mTrackLeftView.setVisibility(progress < progress_start ? View.INVISIBLE : View.VISIBLE);
		}
		
		// The right cap's share of the track width, which is added to the left cap's share below.
		float right_cap_share = (float)mTrackRightViewWidth / 
				(mTrackViewWidth + mTrackLeftViewWidth + mTrackRightViewWidth);
		
		if (mTrackRightView != null) {
			mTrackRightView.setVisibility(progress < (progress_start + right_cap_share) ? View.INVISIBLE : View.VISIBLE);
		}
		
		int track_view_width = 0;
		if (mTrackView != null) {
			mTrackView.setVisibility(progress <= (progress_start + right_cap_share) ? View.INVISIBLE : View.VISIBLE);
			if (mTrackView.getVisibility() == View.VISIBLE) {
				// Rescales the part of progress past both caps' shares to 0..1 of the middle; 0.5
				// gives (0.5 - 0.056) / 0.944 ≈ 0.47, about 320 of 680 pixels.
				progress = (progress - progress_start - right_cap_share) 
						/ (1.0f - progress_start - right_cap_share);
				if (progress > 1.0f) {
					progress = 1.0f;
				} else if (progress < 0.0f) {
					progress = 0.0f;
				}
				track_view_width = Math.round(mTrackViewWidth * progress);
				android.view.ViewGroup.LayoutParams lp = mTrackView.getLayoutParams();
				// The layout params are changed in place, and requestLayout makes the new width
				// take effect.
				lp.width = track_view_width;
				mTrackView.requestLayout();
			}
		}
		
		// Moves the right cap to the end of the filled middle, 40 + 20 + 320 = 380 in the example;
		// a hidden right cap keeps its old margin.
		if (mTrackRightView != null && mTrackRightView.getVisibility() == View.VISIBLE) {
			android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams)mTrackRightView
					.getLayoutParams();
			lp.setMargins(mTrackX + mTrackLeftViewWidth + track_view_width, mTrackY, 0, 0);
			mTrackRightView.requestLayout();
		}
	}
	
	public void handleSetLabelText(Message message) {
		// msg.obj must be a String, as setLabelText posts it.
		String text = (String)message.obj;
		mProgressLabel.setText(text);
	}
	
	@Override
	protected Handler createHandler() {
		// Supplies the handler subclass that routes the two events sent by setProgress and
		// setLabelText.
		return new ProgressWindowHandler();
	}
	
	protected class ProgressWindowHandler extends WindowKernelHandler {
		@Override
		public void handleMessage(Message msg) {
			// The base handler sees every message first; only the two events below are handled
			// here.
			super.handleMessage(msg);
			if (msg.what == HandlerEvent.HE_SET_PROGRESS.ordinal()) {
				handleSetProgress(msg);
			} else if (msg.what == HandlerEvent.HE_SET_LABEL.ordinal()) {
				handleSetLabelText(msg);
			}
		}
	}
	
	/**
	 * Messages carry these constants by ordinal in msg.what, so sender and handler must both use
	 * this enum and the constants' order sets the numbers.
	 */
	static enum HandlerEvent {
		HE_SET_VISIBLE,
		HE_SET_PROGRESS,
		HE_SET_LABEL,
	}
}
