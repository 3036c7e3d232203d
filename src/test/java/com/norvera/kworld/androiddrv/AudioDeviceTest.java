/*
 * Robolectric tests of AudioDevice, which plays music through mMediaPlayer and effects through
 * mSoundPool. The engine names each sound by an id and a path, and the last boolean of each call
 * picks music (true) or an effect (false). Each check idles the main looper first so that posted
 * work has run.
 */
package com.norvera.kworld.androiddrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.zalvarex.yxzy.GameActivity;
import com.zalvarex.yxzy.GameRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest {

	private static final String MUSIC = "client/resource/language/dlgbk.png";

	/**
	 * Writes a 64-byte file under the app data's sound folder and returns its path, giving a sound
	 * that lives on the file system; the player never decodes its contents.
	 */
	private static String file(GameActivity activity, String name) throws IOException {
		File file = new File(activity.getAppDataPath(), "sound/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		return file.getPath();
	}

	/**
	 * Idles before reading, and reads mMediaPlayer afresh each time because playing a file can
	 * replace the player.
	 */
	private static State state(AudioDevice audio) {
		ShadowLooper.idleMainLooper();
		return shadowOf(audio.mMediaPlayer).getState();
	}

	@Test
	public void musicPlaysAndFollowsTheEngineAndTheActivity() throws Exception {
		// The shadow player decodes nothing: every data source is a one-minute track, so any asset
		// stored uncompressed (openFd needs one) stands for a music asset.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		AudioDevice audio = controller.get().mAudioDevice;

		audio.playAudio(7, MUSIC, true, true);
		assertEquals(State.STARTED, state(audio));
		assertTrue(audio.mMediaPlayer.isLooping());
		audio.pauseAudio(7, true);
		assertEquals(State.PAUSED, state(audio));
		audio.resumeAudio(7, true);
		assertEquals(State.STARTED, state(audio));
		// A negative volume is clamped to 0.
		audio.setAudioVolume(7, -0.5f, true);
		ShadowLooper.idleMainLooper();
		assertEquals(0.0f, shadowOf(audio.mMediaPlayer).getLeftVolume(), 0.0f);
		// The activity's pause and resume also pause and restart the playing music.
		controller.pause();
		assertEquals(State.PAUSED, state(audio));
		controller.resume();
		assertEquals(State.STARTED, state(audio));
		audio.stopAudio(7, MUSIC, true);
		assertEquals(State.STOPPED, state(audio));
		// A stopped track stays stopped across a pause and resume of the activity.
		controller.pause().resume();
		assertEquals(State.STOPPED, state(audio));

		MediaPlayer assetPlayer = audio.mMediaPlayer;
		// Playing a file path, unlike an asset, gets a new MediaPlayer.
		audio.playAudio(8, file(controller.get(), "bgm.ogg"), false, true);
		assertEquals(State.STARTED, state(audio));
		assertNotSame(assetPlayer, audio.mMediaPlayer);
	}

	@Test
	public void effectsPlayOnceLoadedAndFollowTheEngine() throws Exception {
		GameActivity activity = GameRun.start();
		AudioDevice audio = activity.mAudioDevice;
		ShadowSoundPool pool = shadowOf(audio.mSoundPool);
		String hit = file(activity, "hit.ogg");
		String boom = file(activity, "boom.ogg");

		// notifyPathLoaded fires the pool's load-complete callback for that path, as a real pool
		// does when a load finishes.
		audio.preloadAudio(hit, false);
		ShadowLooper.idleMainLooper();
		pool.notifyPathLoaded(hit, true);
		audio.playAudio(1, hit, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals("preloaded: plays at once", 1, pool.getPathPlaybacks(hit).size());

		// A play made before the load finishes is held and carried out once the path is loaded;
		// looping is passed to SoundPool as loop -1.
		audio.playAudio(2, boom, true, false);
		ShadowLooper.idleMainLooper();
		assertFalse("queued until loaded", pool.wasPathPlayed(boom));
		pool.notifyPathLoaded(boom, true);
		ShadowLooper.idleMainLooper();
		assertEquals(-1, pool.getPathPlaybacks(boom).get(0).loop);

		// Pause, volume and resume go to the pool stream; a play of the same stream resumes it.
		audio.pauseAudio(2, false);
		audio.setAudioVolume(2, 0.5f, false);
		audio.resumeAudio(2, false);
		audio.playAudio(2, boom, true, false);
		ShadowLooper.idleMainLooper();
		assertEquals(1, pool.getPathPlaybacks(boom).size());
		audio.stopAudio(2, boom, false);
		audio.playAudio(2, boom, true, false);
		ShadowLooper.idleMainLooper();
		assertEquals("stopped: a new stream", 2, pool.getPathPlaybacks(boom).size());

		// After an unload, the next play loads the path again first; no load callback is fired
		// here, so the count stays at the one earlier playback.
		audio.unloadAudio(hit, false);
		audio.playAudio(3, hit, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals("unloaded: loads again first", 1, pool.getPathPlaybacks(hit).size());
	}
}
