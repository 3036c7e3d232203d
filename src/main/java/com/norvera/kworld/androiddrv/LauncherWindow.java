/*
 * Runs the launch screen. postLoad finds the logo, text and progress views by the ids in the
 * activity's ResourceIDs and then registers the window with the launch work. The setters can be
 * called from any thread: each puts a HandlerEvent ordinal and a value into a Message for the
 * window's handler, and the matching handle method applies it to the views. The company logo plays
 * a timed fade-in and fade-out; the end callbacks reveal the game logo and clear a volatile flag
 * that showCompanyLogo polls. Hiding the window unlinks it from the launch work and recycles the
 * main window.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;

public class LauncherWindow extends WindowKernel
{
	/**
	 * The ordinals are the Message.what codes. HE_SET_VISIBLE is first and has no case in
	 * LauncherWindowHandler, so that code is left to the base handler, which runs before the cases
	 * there.
	 */
	enum HandlerEvent
	{
		HE_SET_VISIBLE, 
		HE_SET_COMPANY_LOGO_VISIBLE, 
		HE_SET_GAME_LOGO_VISIBLE, 
		HE_SET_MESSAGE, 
		HE_SET_VERSION,
		HE_SET_PROGRESSBAR_VISIBLE, 
		HE_SET_BUSY_PROGRESSBAR_VISIBLE
	}
	
	public LauncherWindow(Context context)
	{
		super(context);
	}

	public LauncherWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
    @Override
    public void postLoad()
    {
    	ActivityKernel activity = getActivity();
    	ResourceIDs resourceIDs = activity.getResourceIDs();
		mChannelImageView = (StaticImageView) findViewById(resourceIDs.getChannelLogoView());
		// The company logo view is optional: an id of zero or less means there is none. Every
		// later use of mCompanyImageView checks it for null.
		int companyLogoViewId = resourceIDs.getCompanyLogoView();
		if (companyLogoViewId > 0)
			mCompanyImageView = (StaticImageView) findViewById(companyLogoViewId);
		else
			mCompanyImageView = null;
		mGameImageView = (StaticImageView) findViewById(resourceIDs.getGameLogoView());
		mGameBackImageView = (StaticImageView) findViewById(resourceIDs.getGameLogoBackView());
		mMessageText = (TextView) findViewById(resourceIDs.getMessageView());
		mVersionText = (TextView) findViewById(resourceIDs.getVersionView());
		mMainProgressBar = (ProgressWindow) findViewById(resourceIDs.getMainProgressBar());
		mMainProgressBar.setTrackImageOrigin(8, 14);
		mMainProgressBar.postLoad();
		mBusyProgressBar = (ProgressBar) findViewById(resourceIDs.getBusyProgressBar());
		
		// A zero-length animation from alpha 0 to 0 with fill-after keeps the company logo
		// transparent until the fade starts, without changing its visibility.
		AlphaAnimation alphaInitializeAnimation = new AlphaAnimation(0.0f, 0.0f);
		alphaInitializeAnimation.setDuration(0);
		alphaInitializeAnimation.setFillAfter(true);
		if (mCompanyImageView != null) {
			mCompanyImageView.startAnimation(alphaInitializeAnimation);
		}
		
		// Registration comes last, after every view field is set. handleSetVisible(false) clears
		// this link again.
		activity.getLaunchWork().setLauncherWindow(this);
    }
    
    @Override
    public void recycle()
    {
    	// Each image view and the main progress bar is removed, recycled and nulled. Only the
    	// company logo is null-checked, so this must follow postLoad. After this, updateProgress
    	// and updateProgressLabel do nothing.
    	removeView(mChannelImageView);
    	mChannelImageView.recycle();
    	mChannelImageView = null;
    	if (mCompanyImageView != null) {
			removeView(mCompanyImageView);
			mCompanyImageView.recycle();
			mCompanyImageView = null;
		}
    	removeView(mGameImageView);
    	mGameImageView.recycle();
    	mGameImageView = null;
    	removeView(mGameBackImageView);
    	mGameBackImageView.recycle();
    	mGameBackImageView = null;
    	removeView(mMainProgressBar);
    	mMainProgressBar.recycle();
    	mMainProgressBar = null;
    }
    
	/**
	 * Runs on the calling thread, not through the handler. It returns false and leaves the old
	 * image when the asset manager is null, when the asset can't be opened or decoded, or when any
	 * exception is thrown.
	 */
	public boolean showChannelLogo(String channelLogoResource)
	{
		boolean result = false;
    	ActivityKernel activity = getActivity();
		AssetManager assetManager = activity.getAssets();
		if (assetManager != null) {
			try {
				InputStream is = assetManager.open(channelLogoResource);
				if (is != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						mChannelImageView.setImageBitmap(bitmap);
						result = true;
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
    /**
     * The flag is set before the show request is posted; otherwise the handler could clear it
     * first and the loop would never end. The flag is cleared only in handleSetCompanyLogoVisible,
     * so the handler must be free to run while this waits.
     */
    public void showCompanyLogo(float logoShowSeconds, float logoFadeSeconds)
    {
    	mIsComapyLogoViewVisible = true;
    	mLogoShowSeconds = logoShowSeconds;
    	mLogoFadeSeconds = logoFadeSeconds;
    	setCompanyLogoVisible(true);
    	// Blocks until the company logo animation has finished
    	while (mIsComapyLogoViewVisible) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e)	{
			}
		}
    }
    
    /**
     * Each setter boxes its value into message.obj. The handle method for a logo treats a null
     * value as false.
     */
    public void setCompanyLogoVisible(boolean isVisible)
    {
    	Message message = new Message();
    	message.what = HandlerEvent.HE_SET_COMPANY_LOGO_VISIBLE.ordinal();
    	message.obj = new Boolean(isVisible);
    	mHandler.sendMessage(message);
    }
    
    public void setGameLogoVisible(boolean isVisible)
    {
    	Message message = new Message();
    	message.what = HandlerEvent.HE_SET_GAME_LOGO_VISIBLE.ordinal();
    	message.obj = new Boolean(isVisible);
    	mHandler.sendMessage(message);
    }
    
    public void setMessage(String message)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_MESSAGE.ordinal();
    	msg.obj = message;
    	mHandler.sendMessage(msg);
    }
    
    public void setVersion(String versionInfo)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_VERSION.ordinal();
    	msg.obj = versionInfo;
    	mHandler.sendMessage(msg);
    }

    public void setProgressBarVisible(boolean isVisible)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_PROGRESSBAR_VISIBLE.ordinal();
    	msg.obj = isVisible;
    	mHandler.sendMessage(msg);
    }
    
    public void setBusyProgressBarVisible(boolean isVisible)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_BUSY_PROGRESSBAR_VISIBLE.ordinal();
    	msg.obj = isVisible;
    	mHandler.sendMessage(msg);
    }

    /**
     * Applied directly on the calling thread. The null check turns this into a no-op after
     * recycle.
     */
    public void updateProgress(float progressValue)
    {
    	if (mMainProgressBar != null) {
    		mMainProgressBar.setProgress(progressValue);
    	}
    }
    
    public void updateProgressLabel(String progressLabel)
    {
    	if (mMainProgressBar != null)
    		mMainProgressBar.setLabelText(progressLabel);
    }
    
	@Override
    protected void handleSetVisible(boolean isVisible)
    {
		// On hide, the window unlinks itself from the launch work and then recycles the main
		// window. MainWindow.recycle in turn recycles this window.
		super.handleSetVisible(isVisible);
		if (!isVisible) {
			ActivityKernel activity = getActivity();
			if (activity != null) {
				activity.getLaunchWork().setLauncherWindow(null);
				activity.getMainWindow().recycle();
			}
		}
    }
    
	protected void handleSetCompanyLogoVisible(Message message)
    {
		Boolean isVisible = (Boolean)message.obj;
		if (isVisible == null)
			isVisible = false;
		// This hide path is also reached from the end callback of the fade-out. Clearing the flag
		// here is what releases showCompanyLogo.
		if (!isVisible) {
			if (mCompanyImageView != null) {
				mCompanyImageView.setVisibility(View.INVISIBLE);
			}
			mIsComapyLogoViewVisible = false;
		}
		else {
			if (mCompanyImageView != null) {
				// Example with a fade of 1 s and a show of 3 s: the fade-in runs from 0 to 1000
				// ms, and the fade-out starts at (3 − 1) × 1000 = 2000 ms and ends at 3000 ms. The
				// show time is therefore the total time on screen, both fades included.
				AnimationSet animationSet = new AnimationSet(true);
				AlphaAnimation alphaFadeInAnimation = new AlphaAnimation(0.004f, 1);
				alphaFadeInAnimation.setDuration((int)(mLogoFadeSeconds * 1000));
				alphaFadeInAnimation.setStartOffset(0);
				alphaFadeInAnimation.setFillBefore(false);
				alphaFadeInAnimation.setFillAfter(true);
				alphaFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// The game logo appears as soon as the fade-in ends, while the company
						// logo is still fully opaque.
						setGameLogoVisible(true);
					}
				});
				animationSet.addAnimation(alphaFadeInAnimation);
				AlphaAnimation alphaFadeOutAnimation = new AlphaAnimation(1, 0);
				alphaFadeOutAnimation.setDuration((int)(mLogoFadeSeconds * 1000));
				alphaFadeOutAnimation.setStartOffset((int)((mLogoShowSeconds - mLogoFadeSeconds) * 1000));
				alphaFadeOutAnimation.setFillBefore(false);
				alphaFadeOutAnimation.setFillAfter(true);
				alphaFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation)
					{
					}
					
					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}
					
					@Override
					public void onAnimationEnd(Animation animation)
					{
						// Posts the hide request instead of hiding directly, so the flag is
						// cleared on the same handler path as an explicit hide.
						setCompanyLogoVisible(false);
					}
				});
				animationSet.addAnimation(alphaFadeOutAnimation);
				animationSet.setFillBefore(false);
				animationSet.setFillAfter(true);
				mCompanyImageView.startAnimation(animationSet);
			}
			else {
				// With no company logo view, the flag clears at once and the game logo shows
				// straight away, so showCompanyLogo returns after its next poll.
				mIsComapyLogoViewVisible = false;
				setGameLogoVisible(true);
			}
		}
    }

	protected void handleSetGameLogoVisible(Message message)
    {
		Boolean isVisible = (Boolean)message.obj;
		if (isVisible == null)
			isVisible = false;
		// The game logo and its back view always switch together.
		mGameImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		mGameBackImageView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    
    protected void handleSetMessage(Message message)
    {
    	String msg = (String)message.obj;
		if (mMessageText != null)
			mMessageText.setText(msg);
    }
    
    protected void handleSetVersion(Message message)
    {
    	String msg = (String)message.obj;
		// A fixed label prefix is put in front of the version text.
		if (mVersionText != null)
			mVersionText.setText("\u7248\u672c\u53f7\uff1a" + msg);
    }
    
    protected void handleSetProgressBarVisible(Message message)
    {
    	Boolean isVisible = (Boolean)message.obj;
		if (mMainProgressBar != null)
			mMainProgressBar.setVisible(isVisible);
    }
    
    protected void handleSetBusyProgressBarVisible(Message message)
    {
    	Boolean isVisible = (Boolean)message.obj;
    	if (mBusyProgressBar != null) {
    		mBusyProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    	}
    }
    
    @Override
    protected Handler createHandler()
    {
    	// Overrides the base factory with LauncherWindowHandler, which adds dispatch for this
    	// window's HandlerEvent codes.
    	return new LauncherWindowHandler();
    }

    /**
     * Cleared on the handler side and polled by showCompanyLogo on another thread. It is volatile
     * so that the polling thread sees the write.
     */
    protected volatile boolean mIsComapyLogoViewVisible;
	protected StaticImageView mChannelImageView;
	protected StaticImageView mCompanyImageView;
	protected StaticImageView mGameImageView;
	protected StaticImageView mGameBackImageView;
	protected TextView mMessageText;
	protected TextView mVersionText;
	protected ProgressWindow mMainProgressBar;
	protected ProgressBar mBusyProgressBar;
    /**
     * Both are set by showCompanyLogo before it posts, and read when the animations are built.
     * They are in seconds and are converted to milliseconds there.
     */
    protected float mLogoShowSeconds;
    protected float mLogoFadeSeconds;
    
    protected class LauncherWindowHandler extends WindowKernelHandler
	{
		protected LauncherWindowHandler()
		{
			super();
		}
		
		/**
		 * The base handling runs first for every message, then the matching case below. Codes with
		 * no case here get only the base handling.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == LauncherWindow.HandlerEvent.HE_SET_COMPANY_LOGO_VISIBLE.ordinal())
				handleSetCompanyLogoVisible(msg);
			else if (msg.what == LauncherWindow.HandlerEvent.HE_SET_GAME_LOGO_VISIBLE.ordinal())
				handleSetGameLogoVisible(msg);
			else if (msg.what == LauncherWindow.HandlerEvent.HE_SET_MESSAGE.ordinal())
				handleSetMessage(msg);
			else if (msg.what == LauncherWindow.HandlerEvent.HE_SET_VERSION.ordinal())
				handleSetVersion(msg);
			else if (msg.what == LauncherWindow.HandlerEvent.HE_SET_PROGRESSBAR_VISIBLE.ordinal())
				handleSetProgressBarVisible(msg);
			else if (msg.what == LauncherWindow.HandlerEvent.HE_SET_BUSY_PROGRESSBAR_VISIBLE.ordinal())
				handleSetBusyProgressBarVisible(msg);
		}
	}
}
