/*
 * Drives a native-side text input from an Android EditText and its OK and Cancel buttons. Callers
 * use setVisible from any thread; it packs its arguments into an IMEShowObject and posts them to
 * the handler from createHandler. The handler then runs handleSetVisible, which fills the EditText
 * through setIMEText and posts a second message to show or hide the soft keyboard. Typed text goes
 * to native code through insertText and deleteBackward and through the TextInputWraper.
 * onPostCreate must create that wraper before any show request is handled or any button is
 * clicked.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ImeWindow extends WindowKernel
{
	protected Button mOkButton;
	protected Button mCancelButton;
	protected EditText mIMEText;
	protected TextInputWraper mTextInputWraper;
	public ImeWindow(Context context)
	{
		super(context);
	}

	public ImeWindow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Runs after the layout is loaded. A button missing from the layout is skipped rather than
	 * wired.
	 */
	public void postLoad()
	{
		ResourceIDs ids=getActivity().getResourceIDs();
		mIMEText=(EditText)findViewById(ids.getImeText());
		mIMEText.clearFocus();
		mOkButton=(Button)findViewById(ids.getImeOKButton());
		if(mOkButton!=null)
		{
			mOkButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// OK reports the same done action that the keyboard's own done key would send
					// to the wraper.
					mTextInputWraper.onEditorAction(mIMEText, EditorInfo.IME_ACTION_DONE, null);
				}
			});
		}
		mCancelButton=(Button)findViewById(ids.getImeCancelButton());
		if(mCancelButton!=null)
		{
			mCancelButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// Cancel hides through the usual message path with empty text and show-input
					// set, so the EditText is cleared and the wraper is detached.
					setVisible(false,"",0,0,0,false,false,false,true);
				}
			});
		}
	}
	

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	/**
	 * Safe to call off the UI thread, because the view is touched only later, when the handler
	 * handles the message.
	 */
	public void setVisible(boolean isVisible,String strText,int maxCount,int startIndex,int endIndex,boolean isMultiLine,boolean isAlphaNumeric,boolean isPassword,boolean isShowInput)
	{
		IMEShowObject obj=new IMEShowObject();
		obj.mIsVisible=isVisible;
		obj.mText=strText;
		obj.mMaxLength=maxCount;
		obj.mStartIndex=startIndex;
		obj.mEndIndex=endIndex;
		obj.mIsMultiLine=isMultiLine;
		obj.mIsAlphaNumeric=isAlphaNumeric;
		obj.mIsPassword=isPassword;
		obj.mIsShowTextInput=isShowInput;
		
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_IME_VISIBLE.ordinal();
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}

	public void insertText(String text)
	{
		nativeReceiveIMEText(text);
	}



	public void deleteBackward()
	{
		nativeDeleteBackward();
	}
	
	/**
	 * True in show-text-input mode, where setIMEText clears IME_FLAG_NO_FULLSCREEN. In the other
	 * mode the options are set to exactly that flag.
	 */
	public boolean isFullScreenEdit()
	{
		if((mIMEText.getImeOptions()&EditorInfo.IME_FLAG_NO_FULLSCREEN)==0)
			return true;
		return false;
	}
	
	public boolean isIMETextView(TextView view)
	{
		return view==mIMEText;
	}
	

    /**
     * Show: fill the text first, then request focus, and post the keyboard only if focus was
     * gained. Hide: post the keyboard hide first, then detach the watcher, then call the boolean
     * overload.
     */
    protected void handleSetVisible(IMEShowObject obj)
    {
        if( mIMEText != null )
        {	
        	if(obj.mIsVisible)
        	{
        		if (obj.mIsShowTextInput)
	        	{
	        		handleSetVisible(true);
	        	}
	        	setIMEText(obj);
	        	if (mIMEText.requestFocus())
					setKeyboardVisible(true);
        	}
			else
			{
				setKeyboardVisible(false);
				setIMEText(obj);
				handleSetVisible(false);
			}	
				
        }
    }

	protected void setIMEText(IMEShowObject obj)
	{
		if(obj.mIsVisible)
		{	
			mIMEText.setFocusable(true);
			mIMEText.setFocusableInTouchMode(true);
			// Detached before setText so that loading the start text does not look like typing to
			// the wraper.
			mIMEText.removeTextChangedListener(mTextInputWraper);
			// Set before the text, which the filters cut; a max of 0 or less sets no limit.
			if(obj.mMaxLength>0)
				mIMEText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(obj.mMaxLength)});
			else
				mIMEText.setFilters(new InputFilter[0]);
			mIMEText.setText(obj.mText);
			mIMEText.setSingleLine(!obj.mIsMultiLine);
			if(obj.mIsPassword)
				mIMEText.setInputType(mIMEText.getInputType()|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else
				mIMEText.setInputType(mIMEText.getInputType()&~InputType.TYPE_TEXT_VARIATION_PASSWORD);
        	mTextInputWraper.setOriginText(obj.mText);
        	// The length of the native selection, for example start 2 and end 5 gives 3.
        	mTextInputWraper.setSelectCount(obj.mEndIndex-obj.mStartIndex);
        	// Show-input mode selects all the text and listens for editor actions. Otherwise the
        	// native selection is mirrored and each text change goes to the wraper, which is added
        	// last so that the set-up calls above do not reach it.
        	if (obj.mIsShowTextInput)
        	{
				mIMEText.selectAll();
				mIMEText.setImeOptions(mIMEText.getImeOptions()&~EditorInfo.IME_FLAG_NO_FULLSCREEN);
				mIMEText.setOnEditorActionListener(mTextInputWraper);
        	}
			else
			{
				mIMEText.setSelection(obj.mStartIndex,obj.mEndIndex);
				mIMEText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
				mIMEText.addTextChangedListener(mTextInputWraper);
			}
		}
		else
			mIMEText.removeTextChangedListener(mTextInputWraper);
	}

	protected void setKeyboardVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_KEYBOARD_VISIBLE.ordinal();
		msg.obj = isVisible;
		mHandler.sendMessage(msg);
	}

	/**
	 * Unboxes the Boolean that setKeyboardVisible autoboxed into msg.obj.
	 */
	protected void handleSetKeyboardVisible(Message msg)
	{
		Boolean isVisibleObject=(Boolean)msg.obj;
		boolean isVisible=isVisibleObject.booleanValue();
		handleSetKeyboardVisible(isVisible);
	}

	protected void handleSetKeyboardVisible(boolean isVisible)
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			if (isVisible)
			{
				if (mIMEText != null)
					imm.showSoftInput(mIMEText, 0);
			}
			else
			{
				imm.hideSoftInputFromWindow(mIMEText.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onPostCreate()
	{
		mTextInputWraper=new TextInputWraper(this);
		nativePostCreate();
	}
	

	/**
	 * The ordinals are used as Message.what codes, so reordering these constants changes the
	 * codes.
	 */
	protected enum HandlerEvent
	{
		HE_SET_VISIBLE, 
		HE_SET_IME_VISIBLE,
		HE_SET_KEYBOARD_VISIBLE
	}

	protected class ImeWindowHandler extends WindowKernelHandler
	{
		protected ImeWindowHandler()
		{
		}
		

		@Override
		public void handleMessage(Message msg)
		{
			// Every message goes to the base handler first, then the two IME codes are handled
			// here.
			super.handleMessage(msg);
			if (msg.what == HandlerEvent.HE_SET_IME_VISIBLE.ordinal())
				handleSetVisible((IMEShowObject)msg.obj);
			else if (msg.what == HandlerEvent.HE_SET_KEYBOARD_VISIBLE.ordinal())
				handleSetKeyboardVisible(msg);
		}
	}
	
	
	@Override
	protected Handler createHandler()
	{
		return new ImeWindowHandler();
	}

	/**
	 * Carries one setVisible request across the handler. Its fields are filled in setVisible
	 * before the message is posted.
	 */
	protected class IMEShowObject
	{
		public boolean mIsVisible=false;
		public String mText="";
		public int mMaxLength=0;
		public int mStartIndex=0;
		public int mEndIndex=0;
		public boolean mIsMultiLine=false;
		public boolean mIsAlphaNumeric=false;
		public boolean mIsPassword=false;
		public boolean mIsShowTextInput=false;
	}

    
    private native void nativePostCreate();
    private native void nativeReceiveIMEText(String characters);
    private native void nativeDeleteBackward();
	 	
}
