/*
 * Loads a Typeface for a TTF path on first use, trying the app data directory and then the APK
 * assets, and keeps the first non-null result for every later call.
 */
package com.norvera.kworld.androiddrv;

import android.graphics.Typeface;

public class Font{

	public Font(ActivityKernel activity, String ttfPath){
		mActivity = activity;
		mTTFPath = ttfPath;
	}
	
	public Typeface getTypeface(){
		if(mTypeface != null) return mTypeface;
		
		try {
			mTypeface = Typeface.createFromFile(mActivity.getAppDataPath()+"/" + mTTFPath);
		}
		catch(Exception e){
		}
		if(mTypeface == null) {
			try {
				mTypeface = Typeface.createFromAsset(mActivity.getAssets(), mTTFPath);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mTypeface;
	}
	
	protected Typeface mTypeface;
	protected ActivityKernel mActivity;
	protected String mTTFPath;

}
