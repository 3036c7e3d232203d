/*
 * Wraps Google sign-in, account binding and Google+ sharing for the host activity, reporting each
 * outcome through a one-shot listener. The Google+ path builds one GoogleApiClient in init();
 * loginGooglePlus or bindGooglePlus records the pending Action and connects, and the connection
 * callbacks read the current Person and hand its id to NetHandler. Sign-in resolution and share
 * screens return through onActivityResult, which the host must forward. The older login/bind path
 * skips the client: it takes the device's first Google account from AccountManager, fetches an
 * auth token on an AsyncTask, and sends the account name to NetHandler.
 */
package com.zenranex.joy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.utils.JoySdkLogger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthApp {

	/**
	 * Request codes passed to startActivityForResult or the resolution and error-dialog calls;
	 * onActivityResult tells flows apart by comparing against them.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 30000;
	private static final int REQUEST_CODE_ERROR_DIALOG = 30001;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 30002;

	/**
	 * mPendingAction holds one of these so the shared connection callbacks know whether a connect
	 * was for login, bind or neither; every terminal path sets it back to NONE.
	 */
	private enum Action {
		NONE, LOGIN, BIND, POST_PHOTO, POST_LINK
	}
	public interface OnLogin {
		void onLogin(boolean suc, String date);
	}
	public interface OnBind {
		void onBind(boolean suc, String date);
	}
	public interface OnShare {
		void onShare(boolean suc);
	}

	/** 全局Google对象 **/
	private GoogleApiClient mGoogleApiClient;
	private Activity mActivity = null;

	/**
	 * Each listener is set to null right after it is invoked, so a stored callback fires at most
	 * once per request.
	 */
	private OnLogin mOnLogin;private OnBind mOnBind;private OnShare mOnShare;

	/**
	 * The first Google account found by login() or bind(); sendAccountManagerFuture reads it, so
	 * it must be set before that call.
	 */
	private Account mCurAccount = null;
	private Action mPendingAction = Action.NONE;

	public interface HttpRequestResultListener {
		void onGoogleAuthResult(Object result);
	}

	/************************** Google+分享相关 **************************/

	/** 链接地址 **/
	public void shareGooglePlusLink(Activity activity, String contentUrl,
			String desc, OnShare listener) {
		// Any exception, including from building or launching the share intent, reports false;
		// success or failure otherwise arrives later in onActivityResult under
		// REQUEST_CODE_INTERACTIVE_POST.
		try {
			int isSupport = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity);

			if (isSupport == ConnectionResult.SUCCESS) {
				mActivity = activity;
				mOnShare = listener;
				mPendingAction = Action.POST_LINK;

				PlusShare.Builder share = new PlusShare.Builder(mActivity);
				share.setContentUrl(Uri.parse(contentUrl));
				// The content URL is also used as the deep-link id, with no title, description or
				// thumbnail.
				share.setContentDeepLinkId(contentUrl, null, null, null);
				share.setText(desc);
				share.setType("text/plain");
				mActivity.startActivityForResult(share.getIntent(),
						REQUEST_CODE_INTERACTIVE_POST);

			} else {
				Log.d("JoySdk", "Google服务无法使用");
				listener.onShare(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onShare(false);
		}
	}

	/** 图片地址 **/
	public void shareGooglePlusPhoto(Activity activity, String imagePath,
			String desc, OnShare listener) {
		try {
			int isSupport = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity);
			if (isSupport == ConnectionResult.SUCCESS) {
				mActivity = activity;
				mOnShare = listener;
				mPendingAction = Action.POST_PHOTO;

				// The path is wrapped as a file URI without checking that the file exists; the
				// share screen receives it as a stream.
				File imgFile = new File(imagePath);
				Uri ur = Uri.fromFile(imgFile);

				PlusShare.Builder share = new PlusShare.Builder(activity)
						.setText(desc).addStream(ur).setType("image/*");

				Intent intent = share.getIntent();
				mActivity.startActivityForResult(intent,
						REQUEST_CODE_INTERACTIVE_POST);

			} else {
				Log.d("JoySdk", "Google服务无法使用");
				listener.onShare(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onShare(false);
		}
	}

	/************************** Google+授权相关 **************************/

	private GoogleApiClient.ConnectionCallbacks mConnectionCb = new GoogleApiClient.ConnectionCallbacks() {

		@Override
		public void onConnectionSuspended(int cause) {
			// On suspension it reconnects the same client, so the pending action and listeners
			// stay in place.
			JoySdkLogger.d("连接Google+服务失败，重新进行连接..");
			if (null != mGoogleApiClient) {
				mGoogleApiClient.connect();
			}
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			JoySdkLogger.d("连接Google+服务成功");
			// The Person's id, not the account email, is the value sent to NetHandler as the
			// Google identity.
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);

			if (currentPerson != null) {
				JoySdkLogger.d("获得Google+账号信息: " + currentPerson.getAboutMe() + " "
						+ currentPerson.getDisplayName() + " "
						+ currentPerson.getId() + " "
						+ currentPerson.getName() + " "
						+ currentPerson.getNickname());

				if (mPendingAction == Action.LOGIN) {
					NetHandler.getInstance().loginThird(mActivity,
							JoyAccountType.GOOGLE, currentPerson.getId(),
							new NetHandler.OnLogin() {

								@Override
								public void onLogin(boolean suc, String date) {
									if (mOnLogin != null) {
										mOnLogin.onLogin(suc, date);
									}
									mOnLogin = null;
								}
							});
				} else if (mPendingAction == Action.BIND) {
					NetHandler.getInstance().bind(mActivity,
							JoyAccountType.GOOGLE, currentPerson.getId(),
							new NetHandler.OnBind() {

								@Override
								public void onBind(boolean suc, String date) {
									if (mOnBind != null) {
										mOnBind.onBind(suc, date);
									}
									mOnBind = null;
								}
							});
				}

				// The action is cleared as soon as the server request is sent; the listener stays
				// stored until NetHandler answers, so a later reconnect does not repeat the
				// request.
				if (mPendingAction != Action.NONE) {
					mPendingAction = Action.NONE;
				}
			} else {
				JoySdkLogger.d("获得Google+账号失败");
				if (mPendingAction == Action.LOGIN) {
					if (mOnLogin != null) {
						mOnLogin.onLogin(
								false,
								jsonFromResult(4,
										"对象信息获取是失败"));
					}
					mOnLogin = null;
				} else if (mPendingAction == Action.BIND) {
					if (mOnBind != null) {
						mOnBind.onBind(
								false,
								jsonFromResult(4,
										"对象信息获取是失败"));
					}
					mOnBind = null;
				}
				if (mPendingAction != Action.NONE) {
					mPendingAction = Action.NONE;
				}
			}

		}
	};

	private GoogleApiClient.OnConnectionFailedListener mConnectionFailCb = new GoogleApiClient.OnConnectionFailedListener() {

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			JoySdkLogger.d("连接Google+失败，原因：" + result.toString());
			// With a resolution, the sign-in screen is launched and no listener is called yet; the
			// flow continues in onActivityResult with REQUEST_CODE_SIGN_IN.
			if (result.hasResolution()) {
				try {
					JoySdkLogger.d("启动Google+授权页面进行登录");
					result.startResolutionForResult(mActivity,
							REQUEST_CODE_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Return to the
					// default
					// state and attempt to connect to get an updated
					// ConnectionResult.
					JoySdkLogger
							.e("Error sending the resolution Intent, connect() again.");
					mGoogleApiClient.connect();
				}
			} else {
				// Show the localized error dialog.
				GoogleApiAvailability.getInstance().showErrorDialogFragment(
						mActivity, result.getErrorCode(),
						REQUEST_CODE_ERROR_DIALOG);

				// Without a resolution the failure is final: the ConnectionResult text is wrapped
				// by jsonFromResult into the listener's data.
				if (mPendingAction == Action.LOGIN) {
					if (mOnLogin != null) {
						mOnLogin.onLogin(
								false,
								jsonFromResult(4,
										result.toString()));
					}
					mOnLogin = null;
				} else if (mPendingAction == Action.BIND) {
					if (mOnBind != null) {
						mOnBind.onBind(
								false,
								jsonFromResult(4,
										result.toString()));
					}
					mOnBind = null;
				}
				if (mPendingAction != Action.NONE) {
					mPendingAction = Action.NONE;
				}
			}
		}
	};

	/**
	 * Must run before loginGooglePlus or bindGooglePlus; it only builds the client and does not
	 * connect, and without it both methods fail at once.
	 */
	public void init(Activity activity) {
		mActivity = activity;

		// 构建全局Google对象
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(mConnectionCb)
				.addOnConnectionFailedListener(mConnectionFailCb)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
		mGoogleApiClient = builder.build();

	}

	/**
	 * An already connected client is cleared of its default account and reconnected so onConnected
	 * runs again for this request. While connecting, it only waits, and the new listener replaces
	 * any earlier one.
	 */
	public void loginGooglePlus(Activity activity, OnLogin listener) {
		mActivity = activity;
		mPendingAction = Action.LOGIN;
		mOnLogin = listener;

		if (null != mGoogleApiClient) {
			if (mGoogleApiClient.isConnected()) {
				Log.d("JoySdk", "loginGooglePlus 已经授权过，清除授权，重新开始");
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
			} else if (mGoogleApiClient.isConnecting()) {
				Log.d("JoySdk", "loginGooglePlus 正在授权，请稍后。。。");
			} else {
				Log.d("JoySdk", "loginGooglePlus 没有授权过，开始授权");
				mGoogleApiClient.connect();
			}
		} else {
			Log.d("JoySdk", "loginGooglePlus 授权对象不存在，授权失败");
			if (mOnLogin != null) {
				mOnLogin.onLogin(false, jsonFromResult(4,
						"Google+不可用"));
			}
			mOnLogin = null;
		}
	}

	/**
	 * Same control flow as loginGooglePlus, but with BIND, so onConnected calls NetHandler.bind
	 * instead of loginThird.
	 */
	public void bindGooglePlus(Activity activity, OnBind listener) {
		mActivity = activity;
		mPendingAction = Action.BIND;
		mOnBind = listener;

		if (null != mGoogleApiClient) {
			if (mGoogleApiClient.isConnected()) {
				Log.d("JoySdk", "bindGooglePlus 已经授权过，清除授权，重新开始");
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();
				mGoogleApiClient.connect();
			} else if (mGoogleApiClient.isConnecting()) {
				Log.d("JoySdk", "bindGooglePlus 正在授权，请稍后。。。");
			} else {
				Log.d("JoySdk", "bindGooglePlus 没有授权过，开始授权");
				mGoogleApiClient.connect();
			}
		} else {
			Log.d("JoySdk", "bindGooglePlus 授权对象不存在，授权失败");
			if (mOnBind != null) {
				mOnBind.onBind(false, jsonFromResult(4,
						"Google+不可用"));
			}
			mOnBind = null;
		}
	}

	/**
	 * Does nothing unless connected; the reconnect triggers onConnected, which calls no listener
	 * when no action is pending.
	 */
	public void logoutGooglePlus(Activity activity) {
		mActivity = activity;
		if (null != mGoogleApiClient) {
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.clearDefaultAccountAndReconnect();
			}
		}
	}

	/**
	 * Lifecycle hooks kept for callers; neither connects nor disconnects the client.
	 */
	public void onStart() {
	}

	public void onStop() {
	}

	/**
	 * The host activity must forward its onActivityResult here, or sign-in resolutions and shares
	 * never report back.
	 */
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		mActivity = activity;
		if (requestCode == REQUEST_CODE_SIGN_IN) {
			Log.d("JoySdk", "reqeuest code sign in");
			if (resultCode == Activity.RESULT_OK) {
				Log.d("JoySdk", "reqeuest result ok");
				// If the error resolution was successful we should continue
				// processing errors.
				if (!mGoogleApiClient.isConnected()) {
					Log.d("JoySdk", "reqeuest result ok reconnect");
					// If Google Play services resolved the issue with a
					// dialog then onStart is not called so we need to
					// re-attempt connection here.
					mGoogleApiClient.reconnect();
				}
			} else {
				// If there was an error with Google Play services it
				// continues to show
				// an error dialog until the user taps ‘cancel’ or manually
				// fix the issue.
				Log.d("JoySdk", "reqeuest result error");
				if (mPendingAction == Action.LOGIN) {
					if (mOnLogin != null) {
						// With null data jsonFromResult yields only {"joyCode":4}.
						mOnLogin.onLogin(false, jsonFromResult(4, null));
					}
					mOnLogin = null;
				} else if (mPendingAction == Action.BIND) {
					if (mOnBind != null) {
						mOnBind.onBind(false, jsonFromResult(4, null));
					}
					mOnBind = null;
				}
				mPendingAction = Action.NONE;
			}
		} else if (requestCode == REQUEST_CODE_INTERACTIVE_POST) {
			// Any result code other than RESULT_OK, including cancel, counts as a failed share.
			if (resultCode != Activity.RESULT_OK) {
				Log.d("JoySdk", "分享失败");
				if (mOnShare != null) {
					mOnShare.onShare(false);
				}
				mOnShare = null;
			} else {
				Log.d("JoySdk", "分享成功");
				if (mOnShare != null) {
					mOnShare.onShare(true);
				}
				mOnShare = null;
			}
			mPendingAction = Action.NONE;
		}
	}
	
	
	
	
	

	/************************** Google老版授权(只获得授权码，功能有限) **************************/

	public void login(Activity activity, final OnLogin listener) {
		try {
			int isSupport = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity);
			if (isSupport != ConnectionResult.SUCCESS) {
				listener.onLogin(
						false,
						jsonFromResult(5,
								"No Google framework"));
			} else {
				AccountManager am = AccountManager.get(activity);
				final Account[] mAccounts = am
						.getAccountsByType("com.google");

				if (null != mAccounts && mAccounts.length != 0) {
					// 有账号
					mCurAccount = mAccounts[0];
					JoySdkLogger.d("mCurAccount:" + mCurAccount.name);
					GoogleUserInfo mGoogleUserInfo = new GoogleUserInfo(
							new HttpRequestResultListener() {
								public void onGoogleAuthResult(Object result) {
									try {
										Boolean isSuccess = false;
										// result is either a JSONObject or null from
										// GoogleUserInfo. If the bundle lacked authAccount,
										// put(null) left the key out, so getString throws
										// JSONException and the catch reports failure with its
										// message.
										if (!"".equals(result)
												&& result != null) {

											JSONObject obj = new JSONObject(
													result.toString());
											JoySdkLogger
													.d("isBoolen2:"
															+ ((result != null
																	&& obj.getString("authAccount") != null && !""
																		.equals(obj
																				.getString("authAccount"))) ? true
																	: false) + "");

											if (result != null
													&& obj.getString("authAccount") != null
													&& !""
															.equals(obj.getString("authAccount"))) {
												isSuccess = true;
											}

											if (isSuccess) {
												// The account name, not the token, is the identity
												// sent to the server; the server's success and data
												// are passed on unchanged.
												NetHandler
														.getInstance()
														.loginThird(
																activity,
																JoyAccountType.GOOGLE,
																mCurAccount.name,
																new NetHandler.OnLogin() {

																	@Override
																	public void onLogin(
																			boolean suc,
																			String date) {
																		if (suc) {
																			listener.onLogin(
																					true,
																					date);
																		} else {
																			listener.onLogin(
																					false,
																					date);
																		}
																	}
																});
											} else {
												listener.onLogin(
														false,
														jsonFromResult(
																4,
																"登录Google账号失败"));
											}
										} else {
											JoySdkLogger.d("result 返回为空");
											listener.onLogin(
													false,
													jsonFromResult(
															4,
															"返回结果为空"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										listener.onLogin(false, jsonFromResult(
												4,
												e.getLocalizedMessage()));
									}
								}
							});
					// The future starts the token request right away; GoogleUserInfo then waits
					// for it off the main thread.
					mGoogleUserInfo
							.execute(sendAccountManagerFuture(activity,
									mCurAccount.name)); // result is in JSON form
				} else {
					JoySdkLogger.d("设备没有登录Google账号");
					listener.onLogin(
							false,
							jsonFromResult(5,
									"No Google account login device"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onLogin(false, jsonFromResult(4, e
					.getLocalizedMessage()));
		}
	}

	/**
	 * Unlike login(), this does not check Google Play services availability first.
	 */
	public void bind(final Activity activity, final OnBind listener) {
		try {
			AccountManager am = AccountManager.get(activity);
			final Account[] mAccounts = am.getAccountsByType("com.google");
			if (mAccounts.length == 0) { // 没有账号
				Log.d("JoySdk", "设备没有登录Google账号");
				listener.onBind(
						false,
						jsonFromResult(5,
								"设备没有登录Google账号"));
			} else {
				mCurAccount = mAccounts[0];
				GoogleUserInfo mGoogleUserInfo = new GoogleUserInfo(
						new HttpRequestResultListener() {
							public void onGoogleAuthResult(Object result) {
								try {
									Boolean isSuccess = false;
									if (!"".equals(result) && result != null) {

										JSONObject obj = new JSONObject(result
												.toString());
										Log.d("JoySdk",
												"isBoolen2:"
														+ ((result != null
																&& obj.getString("authAccount") != null && !""
																	.equals(obj.getString("authAccount"))) ? true
																: false));

										if (result != null
												&& obj.getString("authAccount") != null
												&& !"".equals(obj
														.getString("authAccount"))) {
											isSuccess = true;
										}

										if (isSuccess) {
											NetHandler.getInstance().bind(
													activity, JoyAccountType.GOOGLE,
													mCurAccount.name,
													new NetHandler.OnBind() {

														@Override
														public void onBind(
																boolean suc,
																String date) {
															if (suc) {
																listener.onBind(
																		true,
																		date);
															} else {
																listener.onBind(
																		false,
																		date);
															}
														}
													});
										} else {
											listener.onBind(
													false,
													jsonFromResult(
															4,
															"登录失败"));
										}
									} else {
										Log.d("JoySdk", "result 返回为空");
										listener.onBind(
												false,
												jsonFromResult(
														4,
														"返回结果为空"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									listener.onBind(false, jsonFromResult(
											4,
											e.getLocalizedMessage()));
								}
							}
						});
				mGoogleUserInfo.execute(sendAccountManagerFuture(activity,
						mCurAccount.name)); // result is in JSON form
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message is passed as is here, not wrapped by jsonFromResult.
			listener.onBind(false, e.getLocalizedMessage());
		}
	}

	
	
	/**
	 * Runs work in doInBackground and hands the result to the listener in onPostExecute, so
	 * callbacks run on the main thread.
	 */
	abstract class BaseRequestTask extends AsyncTask<Object, Integer, Object> {
		protected HttpRequestResultListener mInterface;

		public BaseRequestTask(HttpRequestResultListener httpRequestResultInterface) {
			mInterface = httpRequestResultInterface;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (mInterface != null) {
				mInterface.onGoogleAuthResult(result);
			}
		}
	}

	class GoogleUserInfo extends BaseRequestTask {
		public GoogleUserInfo(HttpRequestResultListener listener) {
			super(listener);
		}

		protected Object doInBackground(Object... params) {
			try {
				// The first getResult blocks for up to 30 seconds; the next two read the same
				// completed future and return at once. On any of the caught exceptions it returns
				// null, which the listener reports as an empty result.
				AccountManagerFuture<Bundle> mFuture = (AccountManagerFuture<Bundle>) params[0];

				JSONObject object = new JSONObject();
				object.put("authAccount", mFuture
						.getResult(30, TimeUnit.SECONDS)
						.getString("authAccount"));
				object.put("authtoken",
						mFuture.getResult(30, TimeUnit.SECONDS).getString(
								"authtoken"));
				object.put("accountType", mFuture
						.getResult(30, TimeUnit.SECONDS).getString(
								"accountType"));
				return object;
			} catch (OperationCanceledException e) {
				e.printStackTrace();
			} catch (AuthenticatorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;

		}
	}

	/**
	 * Asks AccountManager for a token for mCurAccount with the given scope; passing the activity
	 * lets AccountManager show its own consent screen when needed.
	 */
	private AccountManagerFuture<Bundle> sendAccountManagerFuture(
			Activity activity, String name) {
		return AccountManager
				.get(activity)
				.getAuthToken(
						mCurAccount,
						"oauth2:https://www.googleapis.com/auth/userinfo.email",
						null, activity, null, null);
	}
	
	
	/** json生成 **/
	private String jsonFromResult(int joyCode, String data) {
		try {
			String jsonData = "";
			if (data != null && !"".equals(data)) {
				JSONObject object = data.startsWith("{") ? new JSONObject(data) : new JSONObject().put("data", data);
				object.put("joyCode", joyCode);
				jsonData = object.toString();
			} else {
				JSONObject object = new JSONObject();
				object.put("joyCode", joyCode);
				jsonData = object.toString();
			}
			return jsonData;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

}
