/*
 * Hosts the top-level child windows. postLoad finds the launcher, toolbox, input, message and GL
 * views by resource id and runs each one's postLoad, and the getters hand them out. Alert dialogs
 * and brightness changes are requested from any thread by packing the arguments into a Message for
 * the window's handler; handleSetAlertDialogVisible and handleSetBrightness apply them. Brightness
 * is shown by changing the opacity of an overlay view. recycle tears down the launcher and message
 * windows, and LauncherWindow reaches it when it is hidden.
 */
package com.norvera.kworld.androiddrv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MainWindow extends WindowKernel
{
	enum HandlerEvent
	{
		HE_SET_VISIBLE, 
		HE_SET_ALERT_DIALOG_VISIBLE, 
		HE_SET_BRIGHTNESS
	}
	
	public MainWindow(Context context)
	{
		super(context);
	}

	public MainWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    @Override
    public void postLoad()
    {
    	ActivityKernel activity = getActivity();
    	ResourceIDs resourceIDs = activity.getResourceIDs();
    	mLauncherWindow = (LauncherWindow) findViewById(resourceIDs.getLauncherWindow());
    	mLauncherWindow.postLoad();
    	mAppToolBoxView = (AppToolBoxView) findViewById(resourceIDs.getAppToolBoxView());
    	mAppToolBoxView.postLoad();
    	mImeWindow = (ImeWindow) findViewById(resourceIDs.getImeWindow());
    	mImeWindow.postLoad();
    	mMessageWindow = (MessageWindow) findViewById(resourceIDs.getMessageWindow());
    	mMessageWindow.postLoad();
    	mGLView = (GLView) findViewById(resourceIDs.getGLView());
    	mGLView.postLoad();
    	mBrightnessView = findViewById(resourceIDs.getBrightnessView());
    	// Starts at full brightness, so a first setBrightness(1.0) is dropped by the change check
    	// in handleSetBrightness.
    	mBrightness = 1.0f;
    }
    
    @Override
    public void recycle()
    {
    	// Only the launcher and message windows are recycled. The GL, toolbox and input views
    	// stay, while getLauncherWindow and getMessageWindow return null afterwards.
    	mLauncherWindow.recycle();
    	removeView(mLauncherWindow);
    	mLauncherWindow = null;
    	mMessageWindow.recycle();
    	removeView(mMessageWindow);
    	mMessageWindow = null;
    }
    
	public GLView getGLView()
	{
		return mGLView;
	}
	
	public LauncherWindow getLauncherWindow()
	{
		return mLauncherWindow;
	}
	
	public AppToolBoxView getAppToolBoxView()
	{
		return mAppToolBoxView;
	}
	
	public MessageWindow getMessageWindow()
	{
		return mMessageWindow;
	}
	
	/**
	 * Copies every argument into one AlertDialogVisibleObj, so the handler gets them all in a
	 * single message.obj. The listeners are passed by reference.
	 */
	public void setAlertDialogVisible(boolean isVisible, 
			String title, 
			String message, 
			String okButtonTitle, 
			DialogInterface.OnClickListener okListener,
			String cancelButtonTitle,
			DialogInterface.OnClickListener cancelListener,
			boolean isCancelable)
	{
		Message msg = new Message();
		msg.what = MainWindow.HandlerEvent.HE_SET_ALERT_DIALOG_VISIBLE.ordinal();
		AlertDialogVisibleObj obj = new AlertDialogVisibleObj();
		obj.mIsVisible = isVisible;
		obj.mTitle = title;
		obj.mMessage = message;
		obj.mOkButtonTitle = okButtonTitle;
		obj.mCancelButtonTitle = cancelButtonTitle;
		obj.mOkListener = okListener;
		obj.mCancelListener = cancelListener;
		obj.mIsCancelable = isCancelable;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	
	public void setBrightness(float brightness)
	{
		Message msg = new Message();
		msg.what = MainWindow.HandlerEvent.HE_SET_BRIGHTNESS.ordinal();
		msg.obj = new Float(brightness);
		mHandler.sendMessage(msg);
	}
	
	protected void handleSetAlertDialogVisible(Message message)
	{
		AlertDialogVisibleObj obj = (AlertDialogVisibleObj)message.obj;
		boolean isVisible = obj.mIsVisible;
		boolean isCancelable = obj.mIsCancelable;
		String title = obj.mTitle;
		String content = obj.mMessage;
		// Each show request builds a new dialog and replaces mAlertDialog; a hide request hides the
		// one shown last.
		if (isVisible || mAlertDialog == null)
			mAlertDialog = new AlertDialog.Builder(getActivity()).create();
		if (mAlertDialog != null) {
			// Only a false flag is applied. A newly built dialog otherwise keeps the Dialog
			// default of cancelable.
			if (!isCancelable) {
				mAlertDialog.setCancelable(isCancelable);
			}
			if (isVisible) {
				mAlertDialog.setTitle(title);
				mAlertDialog.setMessage(content);
				mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, obj.mOkButtonTitle, obj.mOkListener);
				// The negative button is added only with a non-empty title and a listener. The
				// positive button is set on every show.
				if (obj.mCancelButtonTitle != null && obj.mCancelButtonTitle.length() > 0 && obj.mCancelListener != null) {
					mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, obj.mCancelButtonTitle, obj.mCancelListener);
				}
			}
			if (isVisible) {
				mAlertDialog.show();
			}
			else {
				mAlertDialog.hide();
			}
		}
	}
	
	protected void handleSetBrightness(Message message)
	{
		// Examples: 0.3 makes the overlay visible at alpha 0.7, and 0.9995 hides it. A change of
		// less than 0.001 from the last applied value is dropped. The clamp keeps alpha between 0
		// and 1, so −0.5 gives 1.
		if (mBrightnessView == null)
			return;
		Float fBrightness = (Float)message.obj;
		if (fBrightness == null)
			return;
		float brightness = fBrightness;
		if (Math.abs(brightness - mBrightness) < 0.001f)
			return;
		mBrightness = brightness;
		if (brightness >= 0.999f) {
			mBrightnessView.setVisibility(View.INVISIBLE);	
		}
		else {
			mBrightnessView.setVisibility(View.VISIBLE);
			mBrightnessView.setAlpha(Math.min(Math.max(1 - brightness, 0), 1));
		}
		mBrightnessView.requestLayout();
	}

    @Override
    protected Handler createHandler()
    {
    	return new MainWindowHandler();
    }
    
	protected GLView mGLView;
	protected LauncherWindow mLauncherWindow;
	protected AppToolBoxView mAppToolBoxView;
	protected ImeWindow mImeWindow;
	protected MessageWindow mMessageWindow;
	protected AlertDialog mAlertDialog;
	protected float mBrightness;
	protected View mBrightnessView;
    
	/**
	 * Carries the arguments of setAlertDialogVisible to the handler. mIsCancelable defaults to
	 * true, but setAlertDialogVisible always overwrites it.
	 */
	private class AlertDialogVisibleObj
	{
		public boolean mIsVisible;
		public String mMessage;
		public String mTitle;
		public String mOkButtonTitle;
		public String mCancelButtonTitle;
		public DialogInterface.OnClickListener mOkListener;
		public DialogInterface.OnClickListener mCancelListener;
		public boolean mIsCancelable = true;
	}
    
    protected class MainWindowHandler extends WindowKernelHandler
	{
		protected MainWindowHandler()
		{
			super();
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			// The base handling runs first, then the alert and brightness codes are dispatched
			// here.
			super.handleMessage(msg);
			if (msg.what == MainWindow.HandlerEvent.HE_SET_ALERT_DIALOG_VISIBLE.ordinal())
				handleSetAlertDialogVisible(msg);
			else if (msg.what == MainWindow.HandlerEvent.HE_SET_BRIGHTNESS.ordinal())
				handleSetBrightness(msg);
		}
	}
}
