package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the game's windows. Each window owns a handler on the main looper; public setters post
 * messages to it so the view work runs on the UI thread whatever thread calls them. Subclasses
 * extend WindowKernelHandler, call super.handleMessage first, and keep HE_SET_VISIBLE as the first
 * constant (ordinal 0) of their own HandlerEvent.
 */
public class WindowKernel extends FrameLayout
{
	/**
	 * Ordinals are the message codes, so a subclass's own enum must keep HE_SET_VISIBLE at 0 and
	 * number its other events from 1.
	 */
	enum HandlerEvent
	{
		HE_SET_VISIBLE
	}

	public WindowKernel(Context context)
	{
		super(context);
		// Set before onPostCreate so a subclass can post messages from there.
		mHandler = createHandler();
		onPostCreate();
	}

	public WindowKernel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mHandler = createHandler();
		onPostCreate();
	}

	/**
	 * Called by the parent window once the whole layout is inflated; finds the child views.
	 */
	public void postLoad()
	{
	}

	/**
	 * Releases the child views; the window is not used afterwards.
	 */
	public void recycle()
	{
	}

	/**
	 * The activity that hosts this window, or null when the context is not an ActivityKernel (as in
	 * a layout editor).
	 */
	public ActivityKernel getActivity()
	{
		Context context = getContext();
		// Walks down wrapper layers, such as a theme wrapper, until an ActivityKernel turns up.
		while (context != null) {
			if (context instanceof ActivityKernel)
				return (ActivityKernel)context;
			if (!(context instanceof ContextWrapper))
				break;
			Context base = ((ContextWrapper)context).getBaseContext();
			// A wrapper that returns itself as base would otherwise loop forever.
			if (base == context)
				break;
			context = base;
		}
		return null;
	}

	/**
	 * Callable from any thread; the visibility changes in handleSetVisible on the handler's thread.
	 */
	public void setVisible(boolean isVisible)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SET_VISIBLE.ordinal();
		msg.obj = Boolean.valueOf(isVisible);
		// Always posted, even from the UI thread, so the change happens after the current message
		// rather than at once.
		mHandler.sendMessage(msg);
	}

	/**
	 * A hidden window is INVISIBLE: it keeps its place in the layout but draws nothing and gets no
	 * touches.
	 */
	protected void handleSetVisible(boolean isVisible)
	{
		setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	protected Handler createHandler()
	{
		return new WindowKernelHandler();
	}

	/**
	 * Runs once mHandler exists, still inside the constructor: createHandler and onPostCreate of a
	 * subclass run before that subclass's own field initializers and constructor body.
	 */
	protected void onPostCreate()
	{
	}

	protected Handler mHandler;

	protected class WindowKernelHandler extends Handler
	{
		protected WindowKernelHandler()
		{
			// The main looper, not the creating thread's: views are always touched on the UI
			// thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == HandlerEvent.HE_SET_VISIBLE.ordinal()) {
				Boolean isVisible = (Boolean)msg.obj;
				// A null obj hides the window.
				handleSetVisible(isVisible != null && isVisible.booleanValue());
			}
		}
	}
}
