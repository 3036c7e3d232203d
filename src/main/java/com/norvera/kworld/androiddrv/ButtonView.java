/*
 * A button that takes the activity's default font and fits its text size to its height. Each
 * change of text or size reruns refitText, which uses a binary search on a copy of the button's
 * paint.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class ButtonView extends Button 
{
    protected Paint         mTestPaint;

    public ButtonView(Context context) 
    {
        super(context, null);

        this.onCreate();
    }

    public ButtonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.onCreate();
    }

    protected void onCreate()
    {
        if (!isInEditMode()) {
            // The context must be an ActivityKernel. The cast is skipped in the layout editor.
            ActivityKernel activity = (ActivityKernel) getContext();
            setTypeface(activity.getDefaultFont().getTypeface());
        }

        this.mTestPaint = new Paint();
        // A separate copy, so that trial sizes during the search never change the paint used for
        // drawing.
        this.mTestPaint.set(this.getPaint());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) 
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        this.refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size change triggers a refit.
        if (w != oldw || h != oldh) {
            this.refitText();
        }
    }

    // Binary search for the text size that fits the available height
    protected void refitText()
    {
        int viewHeight = this.getHeight();
        // Before layout the height is 0, and the refit waits until onSizeChanged.
        if (viewHeight <= 0) {
            return;
        }

        CharSequence charText = this.getText();
        if (charText == null) {
            return;
        }

        String text = charText.toString();
        int targetHeight = viewHeight - this.getPaddingTop() - this.getPaddingBottom();
        // The search range runs from 2 px up to the inner height, capped at 100 px.
        float hi = Math.min(targetHeight, 100);
        float lo = 2;

        Rect bounds = new Rect();
        // Stops once the range is narrower than half a pixel; lo is then the largest size found to
        // fit.
        while (hi - lo > 0.5f) {
            float size = (hi + lo) / 2f;
            this.mTestPaint.setTextSize(size);
            this.mTestPaint.getTextBounds(text, 0, text.length(), bounds);
            if (1 + (bounds.top + size) * 2 - bounds.bottom >= targetHeight) {
                hi = size; 
            } else {
                lo = size;
            }
        }
        // The final size is 40 percent of the fit, in pixels, e.g. a fit of 50 gives 20
        // pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.40f * lo);
    }
}
