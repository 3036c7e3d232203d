/*
 * ImageView whose recycle clears its drawing cache, detaches its drawable and, when that drawable
 * is a BitmapDrawable, recycles the bitmap behind it.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StaticImageView extends ImageView
{
	public StaticImageView(Context context)
	{
		super(context, null);
	}
	public StaticImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void recycle() {
		destroyDrawingCache();
		Drawable dw = getDrawable();
		// The image is cleared before the bitmap is recycled, so the view no longer holds a
		// recycled bitmap.
		setImageDrawable(null);
		
		if (dw instanceof BitmapDrawable) {
			BitmapDrawable bdw = (BitmapDrawable)dw;
			if (bdw != null) {
				bdw.setCallback(null);
				Bitmap bm = bdw.getBitmap();
				if (bm != null) {
					bm.recycle();
				}
			}
			
		}
	}
}
