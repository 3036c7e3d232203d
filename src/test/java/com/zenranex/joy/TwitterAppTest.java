/*
 * Tests JoySdk's Twitter login (type 6), bind and link sharing under Robolectric, with a fresh
 * JoyRun per test. Login and bind start a screen that run.answer fills with a user Intent from
 * twitterUser, and the JSON results are taken under keys such as "login6" and "bind6". The
 * server's ThirdVerify reports are then checked. Sharing must start Twitter's ComposerActivity. A
 * local image URI is passed through unchanged, a remote image is first saved to a file, and a
 * failed download gives "Fail".
 */
package com.zenranex.joy;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.zalvarex.yxzy.GameRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterAppTest {

	private JoyRun run;
	/**
	 * The SDK is a singleton, so every test drives the same instance.
	 */
	private final JoySdk sdk = JoySdk.getInstance();

	@Before
	public void setUp() {
		run = new JoyRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * Extras of a signed-in Twitter user; the token and secret follow from the id, for example 42
	 * gives "t42" and "s42".
	 */
	private static Intent twitterUser(long id, String name) {
		return new Intent().putExtra("user_id", id).putExtra("screen_name", name)
				.putExtra("token", "t" + id).putExtra("secret", "s" + id);
	}

	private Intent composer() {
		// Polls until an activity has been started, then takes it off the queue, so the next call
		// sees only the next composer.
		GameRun.waitFor("the composer", () -> shadowOf(run.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(run.activity).getNextStartedActivity();
		assertEquals(ComposerActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginFailureAndBind() throws Exception {
		sdk.login(run.activity, 6);
		// answer returns the Intent of the screen that was started, which must carry the consumer
		// key.
		Intent screen = run.answer(RESULT_OK, twitterUser(42L, "ann"));
		assertEquals("sampleconsumerkey", screen.getStringExtra("consumer_key"));
		assertEquals(1, new JSONObject(run.take("login6")).getInt("joyCode"));
		List<Map<String, String>> verify = run.server.reports("/api/v1/ThirdVerify.ashx");
		// Joined as type/other/action: the login type 6, the Twitter user id 42 and action 1.
		assertEquals("6/42/1", verify.get(0).get("type") + "/" + verify.get(0).get("other") + "/" + verify.get(0).get("action"));

		sdk.login(run.activity, 6);
		run.answer(RESULT_CANCELED, new Intent().putExtra("error", "denied"));
		JSONObject failed = new JSONObject(run.take("login6"));
		// A cancelled screen gives joyCode 4, with the error extra passed through as data.
		assertEquals("4/denied", failed.getInt("joyCode") + "/" + failed.getString("data"));

		sdk.login(run.activity, 1);
		// A guest login (type 1); its userid must come back as the accountid of the bind, so the
		// bind attaches to the current account.
		String guest = new JSONObject(run.take("login1")).getString("userid");
		sdk.bind(run.activity, 6);
		run.answer(RESULT_OK, twitterUser(43L, "bob"));
		JSONObject bound = new JSONObject(run.take("bind6"));
		assertEquals(1, bound.getInt("joyCode"));
		assertEquals(guest, bound.getString("accountid"));
	}

	@Test
	public void shareComposesWithALocalOrAFetchedImage() throws Exception {
		sdk.sharedTwitterLink("http://game.example", "Come", "file:///sdcard/pic.png");
		Intent tweet = composer();
		assertEquals("Come", tweet.getStringExtra("text"));
		assertEquals("http://game.example", tweet.getStringExtra("url"));
		assertEquals(Uri.parse("file:///sdcard/pic.png"), tweet.getParcelableExtra("image"));

		// External storage must be mounted so the downloaded image can be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// An 8x8 PNG served at the remote URL.
		run.server.putResource("http://img.example/pic.png", "image/png", png.toByteArray());
		sdk.sharedTwitterLink("http://game.example", "Come", "http://img.example/pic.png");
		Uri saved = composer().getParcelableExtra("image");
		// The image is saved as twitter_post.png, is not empty, and is handed to the composer as a
		// file URI.
		assertTrue(saved.getPath(), saved.getPath().endsWith("/twitter_post.png") && new File(saved.getPath()).length() > 0);
		assertEquals("file", saved.getScheme());

		sdk.sharedTwitterLink("http://game.example", "Come", "http://img.example/missing.png");
		// A URL the server does not serve ends with "Fail" under share235.
		assertEquals("Fail", run.take("share235"));
	}
}
