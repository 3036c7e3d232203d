/*
 * Extends GLSurfaceView so that its lifecycle and rendering calls can be deferred. While
 * mIsCacheCommand is true, each overridden method records a CacheCommand in mCacheCommands instead
 * of calling the superclass. endCacheCommands posts a message, and GLViewHandler then replays the
 * queue in call order with caching switched off, so each replayed call reaches GLSurfaceView.
 * GLViewRenderer switches caching on before its first native render and asks for the replay
 * afterwards. Touch and key input goes straight to native code as numeric event types, and
 * postLoad must run to attach the renderer.
 */
package com.norvera.kworld.androiddrv;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public class GLView extends GLSurfaceView{

	public GLView(Context context) {
		super(context);
		onCreate();
	}
		
	public GLView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		onCreate();
	}
	

	@Override
	public void setRenderMode(int renderMode) {
		if(!mIsCacheCommand)
			super.setRenderMode(renderMode);
		else{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_setRenderMode);
			cmd.mRenderMode = renderMode;
			mCacheCommands.add(cmd);
		}
	}
	
	@Override
	public int getRenderMode() {
		// While caching, the real mode is not read, so RENDERMODE_CONTINUOUSLY is returned; the
		// queued command only repeats the read on replay and discards its result.
		int ret = RENDERMODE_CONTINUOUSLY;
		if(!mIsCacheCommand)
			ret = super.getRenderMode();
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_getRenderMode);
			mCacheCommands.add(cmd);
		}
		return ret;
	}
	
	@Override
	public void requestRender() 
	{
		if(!mIsCacheCommand)
			super.requestRender();
		else{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_requestRender);
			mCacheCommands.add(cmd);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(!mIsCacheCommand)
			super.surfaceCreated(holder);
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_surfaceCreated);
			cmd.mSurfaceHolder = holder;
			mCacheCommands.add(cmd);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(!mIsCacheCommand)
			super.surfaceDestroyed(holder);
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_surfaceDestroyed);
			cmd.mSurfaceHolder = holder;
			mCacheCommands.add(cmd);
			// The surface is gone once this returns, so GLSurfaceView must hear of it now: the
			// queue is replayed at once instead of on the handler message.
			handleProcessCacheCommands(null);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(!mIsCacheCommand)
			super.surfaceChanged(holder, format, w, h);
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_surfaceChanged);
			cmd.mSurfaceHolder = holder;
			cmd.mFormat = format;
			cmd.mWidth = w;
			cmd.mHeight = h;
			mCacheCommands.add(cmd);
		}
	}

	@Override
	public void onPause() {
		if(!mIsCacheCommand)
			super.onPause();
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_onPause);
			mCacheCommands.add(cmd);
		}
	}

	@Override
	public void onResume() {
		if(!mIsCacheCommand)
			super.onResume();
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_onResume);
			mCacheCommands.add(cmd);
		}
	}
	
	@Override
	public void queueEvent(Runnable r) {
		if(!mIsCacheCommand)
			super.queueEvent(r);
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_queueEvent);
			cmd.mRunnable = r;
			mCacheCommands.add(cmd);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(!mIsCacheCommand)
			super.onDetachedFromWindow();
		else
		{
			CacheCommand cmd = new CacheCommand(CacheCommandType.CCT_onDetachedFromWindow);
			mCacheCommands.add(cmd);
		}
	}
	
	protected enum CacheCommandType
	{
		CCT_setRenderMode,
		CCT_getRenderMode,
		CCT_requestRender,
		CCT_surfaceCreated,
		CCT_surfaceDestroyed,
		CCT_surfaceChanged,
		CCT_onPause,
		CCT_onResume,	
		CCT_queueEvent,
		CCT_onDetachedFromWindow
	}
	
	protected class CacheCommand
	{
		public CacheCommand(CacheCommandType commandType)
		{
			mCommandType = commandType;
		}
		
		/**
		 * Calls the outer view's overrides. handleProcessCacheCommands clears mIsCacheCommand
		 * first, so these reach GLSurfaceView instead of being appended again to the list being
		 * replayed.
		 */
		void execute()
		{
			switch(mCommandType)
			{
			case CCT_setRenderMode:
				setRenderMode(mRenderMode);
				break;
			case CCT_getRenderMode:
				getRenderMode();
				break;
			case CCT_requestRender:
				requestRender();
				break;
			case CCT_surfaceCreated:
				surfaceCreated(mSurfaceHolder);
				break;
			case CCT_surfaceDestroyed:
				surfaceDestroyed(mSurfaceHolder);
				break;
			case CCT_surfaceChanged:
				surfaceChanged(mSurfaceHolder, mFormat, mWidth, mHeight);
				break;
			case CCT_onPause:
				onPause();
				break;
			case CCT_onResume:
				onResume();
				break;
			case CCT_queueEvent:
				queueEvent(mRunnable);
				break;
			case CCT_onDetachedFromWindow:
				onDetachedFromWindow();
				break;
			default:
				break;
			}
		}
		
		public CacheCommandType mCommandType;
		public int mRenderMode;
		public SurfaceHolder mSurfaceHolder;
		public int mFormat;
		public int mWidth;
		public int mHeight;
		public Runnable mRunnable;
	}
	
	/**
	 * Requests an OpenGL ES 2.0 context with RGB 565 colour, no alpha, a 16-bit depth buffer and
	 * an 8-bit stencil buffer, then attaches a new GLViewRenderer. GLSurfaceView needs these
	 * settings before setRenderer and accepts setRenderer only once.
	 */
	public void postLoad(){		
		setEGLContextClientVersion(2);
		setEGLConfigChooser(5, 6, 5, 0, 16, 8);		
		
	    mRenderer = new GLViewRenderer(this);		
	    setRenderer(mRenderer);
	}
	
	public void beginCacheCommands()
	{
		mIsCacheCommand = true;
	}
	
	/**
	 * Leaves mIsCacheCommand set, so calls made between here and the handler running are still
	 * queued; the replay clears the flag.
	 */
	public void endCacheCommands()
	{
		Message msg = new Message();		
		msg.what = HandlerEvent.HE_PROCESS_CACHE_COMMANDS.ordinal();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Reports each pointer to native code with type 0 for down, 1 for move and 3 for up or cancel.
	 * Coordinates are truncated to int, and every event is consumed by returning true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		int eventCode = action & MotionEvent.ACTION_MASK;
		int count = event.getPointerCount();	
		int actionIndex = event.getActionIndex();	
		// This decodes the same index as getActionIndex, and for ACTION_DOWN and ACTION_UP the
		// index bits are 0. Example: action 0x0105 gives eventCode ACTION_POINTER_DOWN (5) and
		// index 1.
		int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;	
		if(eventCode == MotionEvent.ACTION_DOWN )
		{
			int id = event.getPointerId(pointerIndex);
			int x = (int)event.getX(pointerIndex);
			int y = (int)event.getY(pointerIndex);			
			nativeOnTouch(0, x, y, id, event.getEventTime());
		}
		if(eventCode == MotionEvent.ACTION_POINTER_DOWN ) {
			int id = event.getPointerId(actionIndex);
			int x = (int)event.getX(actionIndex);
			int y = (int)event.getY(actionIndex);
			nativeOnTouch(0, x, y, id, event.getEventTime());
		}
		if(eventCode == MotionEvent.ACTION_UP)
		{								
			int id = event.getPointerId(pointerIndex);
			int x = (int)event.getX(pointerIndex);
			int y = (int)event.getY(pointerIndex);
			nativeOnTouch(3, x, y, id, event.getEventTime());
		}
		if(eventCode == MotionEvent.ACTION_POINTER_UP ) {
			int id = event.getPointerId(actionIndex);
			int x = (int)event.getX(actionIndex);
			int y = (int)event.getY(actionIndex);
			nativeOnTouch(3, x, y, id, event.getEventTime());
		}				
		// A cancelled gesture ends every active pointer.
		if(eventCode == MotionEvent.ACTION_CANCEL)
		{
			for (int i = 0; i < count; i++) {
				nativeOnTouch(3, (int) event.getX(i), (int) event.getY(i), event.getPointerId(i), event.getEventTime());
			}
		}
		if(eventCode == MotionEvent.ACTION_MOVE)
		{								
			for (int i = 0; i < count; i++) {
				int id = event.getPointerId(i);
				int x = (int) event.getX(i);
				int y = (int) event.getY(i);								
				nativeOnTouch(1, x, y, id, event.getEventTime());				
			}
			return true;
		}	
				
		return true;

	}
	
	/**
	 * Key down is reported as type 0 and key up as type 1. Both still go to the default handling,
	 * whose result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {		
		nativeOnKey(0, keyCode);
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {		
		nativeOnKey(1, keyCode);
		return super.onKeyUp(keyCode, keyEvent);
	}
	
	/**
	 * Both constructors call this, so the view starts with calls going straight to GLSurfaceView.
	 */
	protected void onCreate()
	{
		mIsCacheCommand = false;
	}
	
	/**
	 * Created in a field initializer with the no-argument Handler constructor, so it runs on the
	 * Looper of the thread that builds the view.
	 */
	protected class GLViewHandler extends Handler
	{	
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HandlerEvent.HE_PROCESS_CACHE_COMMANDS.ordinal())
			{
				handleProcessCacheCommands(msg);
			}
		};
	};
	
	/**
	 * The flag is cleared before the loop so replayed calls execute instead of queueing. msg is
	 * not read, which lets surfaceDestroyed call this with null. Null entries are skipped, and the
	 * list is emptied afterwards.
	 */
	void handleProcessCacheCommands(Message msg)
	{
		mIsCacheCommand = false;
		for(int i = 0; i < mCacheCommands.size(); ++i)
		{
			CacheCommand cmd = mCacheCommands.get(i);
			if(cmd != null)
				cmd.execute();
		}
		mCacheCommands.clear();
	}
	
	enum HandlerEvent
	{
		HE_PROCESS_CACHE_COMMANDS
	}
	

	protected GLViewHandler mHandler = new GLViewHandler();
	protected boolean mIsCacheCommand;
	/**
	 * Pending commands in the order they were made; emptied after each replay.
	 */
	protected ArrayList<CacheCommand> mCacheCommands = new ArrayList<CacheCommand>();
	protected GLViewRenderer mRenderer;

	/**
	 * type follows onTouchEvent's codes. pid is the pointer id, which stays stable across a
	 * gesture while pointer indices can shift.
	 */
	private native void nativeOnTouch(int type, int x, int y, int pid, long timeStamp);
	private native void nativeOnKey(int type, int keyCode);

}
