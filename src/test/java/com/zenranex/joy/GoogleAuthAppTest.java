/*
 * Tests Google account login and bind (type 4), Google Plus sign-in (type 7) and Google Plus
 * shares. Login depends on Play services being available and on a Google account with a cached
 * auth token on the device, which addGoogleAccount puts into the shadow AccountManager. A guest
 * login first creates the account that the bind attaches the Google identity to, and a later
 * Google login must return that same user id. The ThirdVerify reports are read back to check type,
 * account and action.
 */
package com.zenranex.joy;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.plus.PlusShare;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthAppTest {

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

	private void addGoogleAccount() {
		Account account = new Account("ann@gmail.com", "com.google");
		AccountManager am = AccountManager.get(run.activity);
		shadowOf(am).addAccount(account);
		// Caching a token for the email scope lets the SDK's token request succeed without any UI.
		am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/userinfo.email", "gtok");
	}

	private String guestLogin() throws Exception {
		sdk.login(run.activity, 1);
		return new JSONObject(run.take("login1")).getString("userid");
	}

	/**
	 * Formats the newest ThirdVerify report as type/account/action, e.g. 4, then the account name,
	 * then 2 for a Google bind.
	 */
	private String lastVerify() {
		List<Map<String, String>> r = run.server.reports("/api/v1/ThirdVerify.ashx");
		Map<String, String> m = r.get(r.size() - 1);
		return m.get("type") + "/" + m.get("other") + "/" + m.get("action");
	}

	@Test
	public void googleLoginAndBindGoThroughTheDevicesAccount() throws Exception {
		// With services missing, and then with services present but no account on the device,
		// login type 4 reports joyCode 5.
		GoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_MISSING);
		sdk.login(run.activity, 4);
		assertEquals(5, new JSONObject(run.take("login4")).getInt("joyCode"));
		GoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
		sdk.login(run.activity, 4);
		assertEquals(5, new JSONObject(run.take("login4")).getInt("joyCode"));

		addGoogleAccount();
		String guest = guestLogin();
		sdk.bind(run.activity, 4);
		assertEquals(1, new JSONObject(run.take("bind4")).getInt("joyCode"));
		assertEquals("4/ann@gmail.com/2", lastVerify());
		sdk.login(run.activity, 4);
		JSONObject login = new JSONObject(run.take("login4"));
		assertEquals(1, login.getInt("joyCode"));
		assertEquals(guest, login.getString("userid"));
		assertEquals("4/ann@gmail.com/1", lastVerify());
	}

	@Test
	public void googlePlusSignsInThroughTheResolutionScreen() throws Exception {
		// With no account yet, sign-in fails with joyCode 4 and hasResolution false.
		sdk.login(run.activity, 7);
		JSONObject failed = new JSONObject(run.take("login7"));
		assertEquals(4, failed.getInt("joyCode"));
		assertFalse(failed.getBoolean("hasResolution"));

		addGoogleAccount();
		String guest = guestLogin();
		// With an account present, bind opens SignInActivity as the resolution screen, and
		// answering OK completes the bind.
		sdk.bind(run.activity, 7);
		Intent screen = run.answer(RESULT_OK, new Intent());
		assertEquals(SignInActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(1, new JSONObject(run.take("bind7")).getInt("joyCode"));
		assertEquals("4/ann@gmail.com/2", lastVerify());

		sdk.login(run.activity, 7);
		run.answer(RESULT_OK, new Intent());
		JSONObject login = new JSONObject(run.take("login7"));
		assertEquals(1, login.getInt("joyCode"));
		assertEquals(guest, login.getString("userid"));

		// Cancelling the resolution screen reports joyCode 4.
		sdk.login(run.activity, 7);
		run.answer(RESULT_CANCELED, new Intent());
		assertEquals(4, new JSONObject(run.take("login7")).getInt("joyCode"));
	}

	@Test
	public void googlePlusSharesReportTheShareScreensAnswer() {
		// A link share puts the URL into the Plus content extra and reports under 225; a photo
		// share passes the path as a file Uri stream and reports under 226.
		sdk.sharedGooglePlusLink("http://game.example", "Come", null);
		Intent screen = run.answer(RESULT_OK, new Intent());
		assertEquals("http://game.example", screen.getStringExtra(PlusShare.EXTRA_CONTENT_URL));
		assertEquals("Success", run.take("share225"));

		sdk.sharedGooglePlusPhoto("/sdcard/pic.png", "Come");
		screen = run.answer(RESULT_CANCELED, new Intent());
		assertEquals(Uri.fromFile(new File("/sdcard/pic.png")), screen.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Fail", run.take("share226"));
	}
}
