/*
 * Drives the SDK's Facebook login, bind, share and Graph query paths through GameActivity under
 * Robolectric. Each SDK call opens a screen for result; run.answer plays the user's reply into
 * onActivityResult, and run.take waits for the listener outcome recorded under a key such as
 * login3 or share238. The server records the report requests the SDK sends, so the tests check
 * both the listener's JSON and what reached the server. Each test gets a fresh JoyRun, which
 * resets sessions, the store and the server, and tearDown stops it.
 */
package com.zenranex.joy;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private JoyRun run;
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
	 * Builds the result intent a signed-in login screen returns; the SDK reads the user id and
	 * token from these LoginManager extras.
	 */
	private static Intent fbUser(String id, String token) {
		return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token);
	}

	/**
	 * Throws on an empty list, so it is only called once a report is expected.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * Joins the name field of each entry in a Graph reply's data array with commas, e.g. two
	 * entries A and B give A,B.
	 */
	private static String names(String graph) throws JSONException {
		JSONArray data = new JSONObject(graph).getJSONArray("data");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			sb.append(i > 0 ? "," : "").append(data.getJSONObject(i).getString("name"));
		}
		return sb.toString();
	}

	@Test
	public void loginCancelBindAndLogOut() throws Exception {
		// Login type 3 is the Facebook flow, and the screen's action extra shows it was opened as
		// a login.
		sdk.login(run.activity, 3);
		assertEquals("login", run.answer(RESULT_OK, fbUser("fb100", "tok100")).getStringExtra("action"));
		JSONObject login = new JSONObject(run.take("login3"));
		assertEquals(1, login.getInt("joyCode"));
		assertFalse(login.getString("session").isEmpty());
		// Each ThirdVerify report carries type, third-party id and action; a login sends action 1
		// and the bind later sends 2.
		Map<String, String> verify = last(run.server.reports("/api/v1/ThirdVerify.ashx"));
		assertEquals("3/fb100/1", verify.get("type") + "/" + verify.get("other") + "/" + verify.get("action"));

		// A cancelled screen and an error extra both give joyCode 4; for the error, its message
		// comes back in data.
		sdk.login(run.activity, 3);
		run.answer(RESULT_CANCELED, new Intent());
		assertEquals(4, new JSONObject(run.take("login3")).getInt("joyCode"));
		sdk.login(run.activity, 3);
		run.answer(RESULT_OK, new Intent().putExtra("error", "no network"));
		JSONObject failed = new JSONObject(run.take("login3"));
		assertEquals("4/no network", failed.getInt("joyCode") + "/" + failed.getString("data"));

		// A guest login creates its own account, so its user id differs from the Facebook
		// account's.
		sdk.login(run.activity, 1);
		String guest = new JSONObject(run.take("login1")).getString("userid");
		assertNotEquals(login.getString("userid"), guest);
		// Binding a Facebook id that is already tied to another account reports code 9 rather than
		// a joyCode.
		sdk.bind(run.activity, 3);
		run.answer(RESULT_OK, fbUser("fb100", "tok100"));
		assertEquals(9, new JSONObject(run.take("bind3")).getInt("code"));
		// A Facebook id not yet used binds to the current guest account and reports action 2 to
		// the server.
		sdk.bind(run.activity, 3);
		run.answer(RESULT_OK, fbUser("fb200", "tok200"));
		JSONObject bound = new JSONObject(run.take("bind3"));
		assertEquals(1, bound.getInt("joyCode"));
		assertEquals(guest, bound.getString("accountid"));
		assertEquals("2", last(run.server.reports("/api/v1/ThirdVerify.ashx")).get("action"));

		// logOut reports through onLogOutFinished and clears the Facebook access token.
		sdk.logOut();
		run.take("logout");
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void photoAndLinkSharesReportTheDialogsOutcome() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// A bitmap photo share reports under 238; a post_id in the reply counts as Success.
		sdk.sharedFbBitmapPhoto(asList(bitmap), asList("mine"), null, null, null);
		Intent screen = run.answer(RESULT_OK, new Intent().putExtra("post_id", "p1"));
		assertEquals("photo", screen.getStringExtra("content_type"));
		assertEquals("Success", run.take("share238"));

		// The URL photo share uses the same code 238, and a cancel reports Fail.
		sdk.sharedFbImageUrlPhoto(asList("http://img.example/a.png"), asList("a"), null, null, null);
		screen = run.answer(RESULT_CANCELED, new Intent());
		assertEquals(asList("http://img.example/a.png"), screen.getStringArrayListExtra("image_urls"));
		assertEquals("Fail", run.take("share238"));

		// Two bitmaps with no captions, and two URLs with one caption, still open the dialog and
		// succeed, so the caption list need not match the image count.
		sdk.sharedFbBitmapPhoto(asList(bitmap, bitmap), null, null, null, null);
		run.answer(RESULT_OK, new Intent().putExtra("post_id", "p2"));
		assertEquals("Success", run.take("share238"));
		sdk.sharedFbImageUrlPhoto(asList("http://img.example/a.png", "http://img.example/b.png"), asList("a"), null, null, null);
		run.answer(RESULT_OK, new Intent().putExtra("post_id", "p3"));
		assertEquals("Success", run.take("share238"));

		// With no images, the share fails at once without opening a screen.
		sdk.sharedFbBitmapPhoto(null, null, null, null, null);
		assertEquals("Fail", run.take("share238"));

		// A link share reports under 236, and its description goes into content_description.
		sdk.sharedFbLink("http://game.example", "Play", "Come", "http://img.example/a.png", null);
		screen = run.answer(RESULT_OK, new Intent());
		assertEquals("Come", screen.getStringExtra("content_description"));
		assertEquals("Success", run.take("share236"));

		// Without an image URL, the link share fails immediately, and the final check confirms no
		// screen was left pending.
		sdk.sharedFbLink("http://game.example", "Play", "Come", null, null);
		assertEquals("Fail", run.take("share236"));
		assertNull(shadowOf(run.activity).peekNextStartedActivityForResult());
	}

	@Test
	public void feedGameRequestAndInviteReportTheDialogsOutcome() {
		// A feed share reports a lower-case success under 254, unlike the Success of the other
		// dialogs.
		sdk.shareFeed("http://game.example", "Play", "cap", "Come", "http://img.example/a.png", null, "fb300");
		Intent screen = run.answer(RESULT_OK, new Intent());
		assertEquals("feed/fb300", screen.getStringExtra("content_type") + "/" + screen.getStringExtra("to"));
		assertEquals("success", run.take("share254"));

		// Game requests report under 253: a recipient goes into the to extra, and an object id
		// instead makes the action type SEND.
		sdk.shareFBGame("Help", "Lives", "fb300", null);
		screen = run.answer(RESULT_OK, new Intent().putExtra("request_id", "r1"));
		assertEquals("fb300", screen.getStringExtra("to"));
		assertEquals("Success", run.take("share253"));
		sdk.shareFBGame("Help", "Lives", null, "obj1");
		screen = run.answer(RESULT_CANCELED, new Intent());
		assertEquals("SEND/obj1", screen.getStringExtra("action_type") + "/" + screen.getStringExtra("object_id"));
		assertEquals("Fail", run.take("share253"));
		sdk.shareFBGame("Help", "Lives", null, null);
		// An error extra counts as failure even with RESULT_OK; with neither a recipient nor an
		// object id, the to extra is absent.
		screen = run.answer(RESULT_OK, new Intent().putExtra("error", "no network"));
		assertNull(screen.getStringExtra("to"));
		assertEquals("Fail", run.take("share253"));

		// Invites open with action app_invite and report success under 239.
		sdk.inviteFriends("http://game.example/app", "http://img.example/a.png");
		screen = run.answer(RESULT_OK, new Intent());
		assertEquals("app_invite", screen.getStringExtra("action"));
		assertEquals("success", run.take("share239"));
	}

	@Test
	public void graphQueriesAnswerForTheSignedInUserAndPage() throws Exception {
		// Before any Facebook login, all three queries report an empty string.
		sdk.getMyMsg();
		sdk.getFriendsMsg();
		sdk.getMyAppLacationFriendsMsg("2");
		assertEquals("", run.take("share250") + run.take("share251") + run.take("share252"));

		// Registers the signed-in user and four friends; the flag splits the friends into the
		// three the app-friends query returns and the one the invitable query returns.
		run.server.addFacebookUser("fb100", "Ann", "tok100", true);
		String[][] friends = {{"fb1", "Bob", "y"}, {"fb2", "Cid", "y"}, {"fb3", "Dan", "y"}, {"fb4", "Eve", ""}};
		for (String[] f : friends) {
			run.server.addFacebookUser(f[0], f[1], null, !f[2].isEmpty());
			run.server.addFacebookFriend("fb100", f[0]);
		}
		sdk.login(run.activity, 3);
		run.answer(RESULT_OK, fbUser("fb100", "tok100"));
		run.take("login3");

		sdk.getMyMsg();
		assertEquals("Ann", new JSONObject(run.take("share250")).getString("name"));
		sdk.getFriendsMsg();
		assertEquals("Bob,Cid,Dan,Eve", names(run.take("share251")));
		sdk.getInvitFriendsMsg("5");
		assertEquals("Eve", names(run.take("share255")));
		// With a page size of 2 over three app friends, the first page holds two, nextInfo gives
		// the remaining one, and previousInfo goes back to the first page.
		sdk.getMyAppLacationFriendsMsg("2");
		assertEquals("Bob,Cid", names(run.take("share252")));
		sdk.nextInfo(run.activity);
		assertEquals("Dan", names(run.take("share252")));
		sdk.previousInfo(run.activity);
		assertEquals("Bob,Cid", names(run.take("share252")));
	}
}
