/*
 * Forwards each frame and each surface size change to native code. On the first frame only, it
 * wraps the native render in the GLView's beginCacheCommands and endCacheCommands, so GLView calls
 * made during that render are queued and replayed later on the view's handler.
 */
package com.norvera.kworld.androiddrv;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLViewRenderer implements GLSurfaceView.Renderer{

	GLViewRenderer(GLView glSurfaceView)
	{
		mGLView = glSurfaceView;
		mIsFirstRender = true;
	}
	

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		if(mIsFirstRender && mGLView!=null)
		{
			mGLView.beginCacheCommands();
		}
		nativeRender();
		if(mIsFirstRender){
			mIsFirstRender = false;

			if(mGLView!=null)
				mGLView.endCacheCommands();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			
	}
	
	
	protected GLView mGLView;
	protected boolean mIsFirstRender;
	private native void nativeRender();
	private native void nativeResize(int w, int h);
}
