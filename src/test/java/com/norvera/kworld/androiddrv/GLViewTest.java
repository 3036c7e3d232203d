/*
 * Robolectric tests of GLView. Touch and key events sent to the activity must reach the engine as
 * GLView.nativeOnTouch and nativeOnKey calls, checked in full against the call record. GL commands
 * issued after beginCacheCommands are held until the first frame renders and are then replayed in
 * order.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GLViewTest {

	/**
	 * Builds a MotionEvent with one pointer per x,y pair; pointer ids start at 4 so the record can
	 * tell ids from indexes, and the event time is 70 (down time 50).
	 */
	static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i + 4;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(50, 70, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesAndKeysReachTheEngine() {
		GameActivity a = GameRun.start();
		GLView v = a.getMainWindow().getGLView();
		System.setProperty("kw.calls", "");
		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
		// pointer.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 12, 22));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
		a.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, 13, 23));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		// Each touch record is action, x, y, pointer id and event time: down and pointer-down give
		// 0 for only the pointer going down, a move gives 1 for every pointer, and pointer-up, up
		// and cancel give 3 for the pointer leaving; keys give the action, then the key code (29
		// for A).
		assertEquals("GLView.nativeOnTouch(0,10,20,4,70)\nGLView.nativeOnTouch(0,30,40,5,70)\n"
				+ "GLView.nativeOnTouch(1,11,21,4,70)\nGLView.nativeOnTouch(1,31,41,5,70)\n"
				+ "GLView.nativeOnTouch(3,31,41,5,70)\nGLView.nativeOnTouch(3,12,22,4,70)\n"
				+ "GLView.nativeOnTouch(0,10,20,4,70)\nGLView.nativeOnTouch(3,13,23,4,70)\n"
				+ "GLView.nativeOnKey(0,29)\nGLView.nativeOnKey(1,29)\n", GameRun.calls());
	}

	@Test
	public void commandsOfTheFirstFrameAreReplayedInOrder() {
		GameActivity a = GameRun.start();
		GLView v = a.getMainWindow().getGLView();
		List<String> ran = new ArrayList<String>();
		// From here on, queued events and render-mode changes are held rather than applied.
		v.beginCacheCommands();
		v.queueEvent(() -> ran.add("first"));
		v.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		v.queueEvent(() -> ran.add("second"));
		v.mRenderer.onDrawFrame(null);
		assertTrue(GameRun.calls().contains("GLViewRenderer.nativeRender()"));
		// Drawing the first frame switches to continuous rendering; the held WHEN_DIRTY has not
		// been applied yet.
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, v.getRenderMode());
		ShadowLooper.idleMainLooper();
		GameRun.drainGL(a);
		// The replay needs both the main looper and the GL thread, and it keeps the order in which
		// the events and the mode change were issued.
		assertEquals("[first, second]", ran.toString());
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, v.getRenderMode());

		// A surface destroyed during the first frame reaches GLSurfaceView before the call returns.
		v.beginCacheCommands();
		v.queueEvent(() -> ran.add("before the surface goes"));
		// No frame is drawn here, yet draining the GL thread still runs the held event, so
		// destroying the surface releases what was held.
		v.surfaceDestroyed(v.getHolder());
		GameRun.drainGL(a);
		assertEquals("[first, second, before the surface goes]", ran.toString());
	}
}
