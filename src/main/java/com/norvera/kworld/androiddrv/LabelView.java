/*
 * A TextView that, after each text or size change, picks the largest text size that fits its
 * height and then scales it down. It binary-searches sizes on a private Paint copied from its own
 * paint, which holds the activity's default typeface outside edit mode.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class LabelView extends TextView
{
	protected Paint mTestPaint;
	public LabelView(Context context)
	{
		super(context, null);
		onCreate();
	}
	
	public LabelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onCreate();
	}
	
	protected void onCreate()
	{
		// The cast to ActivityKernel is skipped in the layout editor's edit mode.
		if(isInEditMode()==false)
		{
			ActivityKernel kernel=(ActivityKernel)getContext();
			setTypeface(kernel.getDefaultFont().getTypeface());
		}
		mTestPaint=new Paint();
		mTestPaint.set(this.getPaint());
	}
	
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		super.onTextChanged(text, start, before, after);
		refitText();	
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh)
			refitText();
	}
	
	protected void refitText()
	{
		// The height is 0 until the first layout, so early calls return here and onSizeChanged
		// fits the text later.
		int targetHeight=this.getHeight();
		if(targetHeight<=0)
			return ;
		CharSequence charSeq=getText();
		if(charSeq==null || charSeq.length()==0)
			return ;
		String text=charSeq.toString();
		targetHeight-=(getPaddingTop()+getPaddingBottom());
		
		// The search runs over sizes from 2 to the inner height, capped at 100 px. For example, a
		// height of 60 with 10 px of padding searches 2 to 50, and the first size tried is 26.
		float hi = Math.min(targetHeight, 100);
		float lo = 2;
		final float threshold = 0.5f; // How close we have to be
		Rect r=new Rect();
		while ((hi - lo) > threshold)
		{
			float size = (hi + lo) / 2;
			mTestPaint.setTextSize(size);
			mTestPaint.getTextBounds(text, 0,text.length(), r);
			// r.top is negative above the baseline, so this grows with size. A size whose result
			// plus one reaches the target counts as too tall.
			float textHeight = (r.top + size) * 2 - r.bottom;
			if ((textHeight + 1) >= targetHeight)
				hi = size; // too tall, try smaller
			else
				lo = size; // too small, try larger
		}
		// lo is the last size that fit. It is applied in pixels at 80% as a margin.
		setTextSize(TypedValue.COMPLEX_UNIT_PX,lo*.8f);
	}
}
