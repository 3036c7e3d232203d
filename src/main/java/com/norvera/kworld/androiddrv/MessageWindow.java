/*
 * Shows a modal message box with content text and a single OK button. postLoad binds the views and
 * makes this window the button's click listener. setContentText and setButtonText post the text
 * through the handler. showModal resets a volatile clicked flag, shows the window and polls until
 * onClick hides the window and sets the flag, so the calling thread waits for the user.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageWindow extends WindowKernel implements View.OnClickListener
{
	enum HandlerEvent
	{
		HE_SET_VISIBLE, 
		HE_SET_CONTENT_TEXT, 
		HE_SET_BUTTON_TEXT
	}
	
	public MessageWindow(Context context)
	{
		super(context);
	}

	public MessageWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
    @Override
    public void postLoad()
    {
    	ActivityKernel activity = getActivity();
    	ResourceIDs resourceIDs = activity.getResourceIDs();
		mContentText = (TextView) findViewById(resourceIDs.getMessageWindowContentText());
		mOKButton = (Button) findViewById(resourceIDs.getMessageWindowButtonOk());
		mBackImageView = (StaticImageView) findViewById(resourceIDs.getMessageWindowBackImage());
		mOKButton.setOnClickListener(this);
    }
    
    @Override
    public void recycle()
    {
    	// Only the back image is recycled. The content text and the button stay attached.
    	removeView(mBackImageView);
    	mBackImageView.recycle();
    	mBackImageView = null;
    }
    
    /**
     * The flag is reset before showing, so a click from an earlier round can't end this wait at
     * once. It returns 1 after the click. The thread that delivers clicks must not be the one
     * waiting here.
     */
    public int showModal(int type)
    {
    	setButtonClicked(false);
    	setVisible(true);
    	// Blocks until the OK button has been clicked
    	while (!isButtonClicked()) {
			try {
				Thread.sleep(100);
			}
			catch (Exception e)	{
			}
		}
    	return 1;
    }

    public void setContentText(String text)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_CONTENT_TEXT.ordinal();
    	// The text must not be null, because new String(text) is built on the calling thread
    	// before anything is posted.
    	msg.obj = new String(text);
    	mHandler.sendMessage(msg);
    }
    
    public void setButtonText(String text)
    {
    	Message msg = new Message();
    	msg.what = HandlerEvent.HE_SET_BUTTON_TEXT.ordinal();
    	msg.obj = new String(text);
    	mHandler.sendMessage(msg);
    }
    
    @Override
    public void onClick(View view)
    {
    	// Hides before setting the flag, so showModal's caller resumes only after the hide request
    	// has been made.
    	setVisible(false);
    	setButtonClicked(true);
    }
    
    protected void handleSetContentText(Message message)
    {
    	String text = (String)message.obj;
		mContentText.setText(text);
    }
    
    protected void handleSetButtonText(Message message)
    {
    	String text = (String)message.obj;
		mOKButton.setText(text);
    }

    protected void setButtonClicked(boolean isButtonClicked)
    {
    	mIsButtonClicked = isButtonClicked;
    }
    
    protected boolean isButtonClicked()
    {
    	return mIsButtonClicked;
    }
    
    @Override
    protected Handler createHandler()
    {
    	return new MessageWindowHandler();
    }
    
    protected TextView mContentText;
    protected Button mOKButton;
    protected StaticImageView mBackImageView;
    /**
     * Written on the click thread and polled by showModal. It is volatile so that the waiting
     * thread sees the change.
     */
    protected volatile boolean mIsButtonClicked;
    
    protected class MessageWindowHandler extends WindowKernelHandler
	{
		protected MessageWindowHandler()
		{
			super();
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == MessageWindow.HandlerEvent.HE_SET_CONTENT_TEXT.ordinal())
				handleSetContentText(msg);
			else if (msg.what == MessageWindow.HandlerEvent.HE_SET_BUTTON_TEXT.ordinal())
				handleSetButtonText(msg);
		}
	}

}
