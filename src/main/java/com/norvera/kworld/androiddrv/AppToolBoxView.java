package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Tool box area of the main layout. It has no children of its own yet; the main window finds it
 * and runs postLoad like its other children.
 */
public class AppToolBoxView extends FrameLayout
{
	public AppToolBoxView(Context context)
	{
		super(context);
	}

	public AppToolBoxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Empty, but the main window calls it as on its other children.
	 */
	public void postLoad()
	{
	}
}
