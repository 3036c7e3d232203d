package com.zalvarex.yxzy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs GameActivity under Robolectric with the engine stand-in, prints what reached
 * the engine and writes the window to target/start.png. Run it with
 * mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		GameActivity activity = GameRun.start();
		// Waits for queued GL work so the printed list also holds calls made from the GL thread.
		GameRun.drainGL(activity);
		System.out.println("GameActivity resumed: " + activity.isResumed());
		System.out.println("Calls that reached the engine:");
		System.out.print(GameRun.calls());

		View root = activity.getWindow().getDecorView();
		// The decor view is sized by setup; a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the picture lands under target/ of the working directory, as Maven
		// runs it.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window picture: " + png.getAbsolutePath());
	}
}
