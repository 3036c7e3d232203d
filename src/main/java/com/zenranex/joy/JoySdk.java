/*
 * Acts as one facade that a game calls for login, binding, payment, sharing and Facebook social
 * queries across several channels, and reports the outcomes back through a single JoySdkListener.
 * getInstance hands out one shared object. init stores the activity and listener and builds each
 * channel helper. The login, bind, payment, sharing and query methods then use those helpers
 * directly, so init must run before any of them. Each channel callback becomes a listener call
 * carrying a numeric code and a string payload, and login results first pass through
 * doLoginResponse, which merges NetHandler's session details into the JSON.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.crash.CrashHandler;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.utils.JoySdkLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoySdk {

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls all get
	 * the same object.
	 */
	private static JoySdk mJoySdk = null;

	/**
	 * The channel helpers below are created in init and stay null until then. The lifecycle
	 * forwarders check for null, but the other public methods use the helpers directly.
	 */
	private Facebook mFacebook;
	private GooglePay mGooglePay;
	/**
	 * The activity given to init. pay, querySkus, checkOngoingPurchases, several share methods and
	 * myCardPaySingleLeak use it instead of an activity supplied by the caller.
	 */
	private Activity mActivity;
	private JoySdkListener mListener;
	private TwitterApp mTwitter;
	private GoogleAuthApp mGoogleAuthAPP;
	private MyCardPay mMyCardPay;
	/**
	 * Replaced on every RECOVERY login and only held as a reference here.
	 */
	private JoyTokenLoginDialog mJoyTokenLoginDialog;

	public synchronized static JoySdk getInstance() {

		if (mJoySdk == null) {
			mJoySdk = new JoySdk();
		}
		return mJoySdk;
	}
	
	

	/**
	 * The listener is stored before the channels start because the NetHandler, Facebook and Google
	 * Pay callbacks call it. Each of those three reports separately through onInitFinished with
	 * its own code (174, 171, 170), so the listener can get three calls in whatever order they
	 * finish. The MyCard, Google account and Twitter helpers start without any callback.
	 */
	public void init(Activity activity, JoySdkListener listener) {

		mListener = listener;
		mActivity = activity;
		JoySdkLogger.isDebug(activity);
		// 初始化平台连接系统
		JoySdkLogger.d("初始化平台连接系统");
		NetHandler.getInstance().initialize(activity, new NetHandler.OnInit() {

			@Override
			public void onInit(boolean isSuccess, String data) {

				// NetHandler's success flag is dropped, and only its data is passed on.
				mListener.onInitFinished(174,
						data);
			}
		});

		// 初始化Facebook系统
		JoySdkLogger.d("初始化Facebook系统");
		mFacebook = new Facebook();
		mFacebook.init(activity, new Facebook.OnInit() {

			@Override
			public void onInit(boolean isSuccess) {
				// Facebook reports only a flag, which is sent as the string "true" or "false".
				mListener.onInitFinished(171, ""
						+ isSuccess);
			}
		});

		// 初始化google pay支付系统
		mGooglePay = new GooglePay();
		mGooglePay.init(activity, new GooglePay.OnInit() {

			@Override
			public void onInit(int googleInitType, String result) {

				mListener.onInitFinished(170, result);

			}
		});

		// 初始化智冠支付系统
		JoySdkLogger.d("初始化智冠支付系统");
		mMyCardPay = new MyCardPay();
		mMyCardPay.myCardPayInit(activity);

		// 初始化谷歌账号系统
		JoySdkLogger.d("初始化谷歌账号系统");
		mGoogleAuthAPP = new GoogleAuthApp();
		mGoogleAuthAPP.init(activity);

		// 初始化Twitter账号系统
		JoySdkLogger.d("初始化Twitter账号系统");
		mTwitter = new TwitterApp();
		mTwitter.init(activity);

		// 初始化异常捕获
		CrashHandler.getInstance().setCustomCrashHanler(activity);
	}

	/**
	 * account_type 登陆类型
	 */
	public void login(Activity activity, int accountType) {
		// Each JoyAccountType but NONE picks a channel; any other value returns without
		// calling the listener.
		if (accountType == JoyAccountType.EXPRESS) {
			// Every branch sends its result through doLoginResponse tagged with the type it was
			// started for, so the listener always sees the requested type.
			NetHandler.getInstance().login(activity, new NetHandler.OnLogin() {

				@Override
				public void onLogin(boolean success, String data) {

					doLoginResponse(success, JoyAccountType.EXPRESS, data);
				}
			});
		} else if (accountType == JoyAccountType.FACEBOOK) {

			mFacebook.login(activity, new Facebook.OnLogin() {

				@Override
				public void onLogin(boolean success, String data) {
					doLoginResponse(success, JoyAccountType.FACEBOOK, data);

				}
			});

		} else if (accountType == JoyAccountType.GOOGLE) {

			mGoogleAuthAPP.login(activity, new GoogleAuthApp.OnLogin() {

				@Override
				public void onLogin(boolean success, String data) {
					doLoginResponse(success, JoyAccountType.GOOGLE, data);
				}
			});

		} else if (accountType == JoyAccountType.TWITTER) {
			mTwitter.login(activity, new TwitterApp.OnLogin() {

				@Override
				public void onLogin(boolean success, String data) {
					doLoginResponse(success, JoyAccountType.TWITTER, data);
				}
			});
		} else if (accountType == JoyAccountType.GOOGLEPLUS) {
			// GOOGLEPLUS goes through the same Google helper as GOOGLE, but via loginGooglePlus.
			mGoogleAuthAPP.loginGooglePlus(activity, new GoogleAuthApp.OnLogin() {

				@Override
				public void onLogin(boolean success, String data) {
					doLoginResponse(success, JoyAccountType.GOOGLEPLUS, data);
				}
			});
		} else if(accountType == JoyAccountType.RECOVERY){
			// The dialog starts its device lookups from its own constructor, so creating it is
			// enough to begin the RECOVERY login.
			mJoyTokenLoginDialog = new JoyTokenLoginDialog(activity,new NetHandler.OnLogin() {
				
				@Override
				public void onLogin(boolean isSuccess, String data) {
					doLoginResponse(isSuccess, JoyAccountType.RECOVERY, data);
					
				}
			});
		}
		
	}

	/*
	 * 登出接口
	 */
	public void logOut() {
		// Only Facebook is signed out. The listener is told at once, without waiting for any
		// result, and the other channels are left untouched.
		mFacebook.logout();
		mListener.onLogOutFinished();
	}

	/**
	 * account_type 要绑定的账号类型
	 */
	public void bind(Activity activity, int accountType) {
		// Bind covers FACEBOOK, GOOGLE, TWITTER and GOOGLEPLUS only. The success flag is not
		// forwarded; the listener receives only the type and data.
		if (accountType == JoyAccountType.FACEBOOK) {
			mFacebook.bind(activity, new Facebook.OnBind() {

				@Override
				public void onBind(boolean success, String data) {
					mListener.onBindFinished(JoyAccountType.FACEBOOK, data);
				}
			});
		} else if (accountType == JoyAccountType.GOOGLE) {
			mGoogleAuthAPP.bind(activity, new GoogleAuthApp.OnBind() {

				@Override
				public void onBind(boolean success, String data) {

					mListener.onBindFinished(JoyAccountType.GOOGLE, data);
				}
			});
		} else if (accountType == JoyAccountType.TWITTER) {
			mTwitter.bind(activity, new TwitterApp.OnBind() {

				@Override
				public void onBind(boolean success, String data) {
					mListener.onBindFinished(JoyAccountType.TWITTER, data);
				}
			});

		} else if (accountType == JoyAccountType.GOOGLEPLUS) {
			mGoogleAuthAPP.bindGooglePlus(activity,
					new GoogleAuthApp.OnBind() {

						@Override
						public void onBind(boolean success, String data) {
							mListener.onBindFinished(JoyAccountType.GOOGLEPLUS, data);
						}
					});
		}
	}

	// 谷歌支付
	public void pay(final String sku, String cpinfo, int payType) {

		// Only payType 234 starts a purchase; any other value returns without a listener call. sku
		// is final so that the callback can attach it in doGooglePayResponse.
		if (payType == 234) {
			mGooglePay.pay(mActivity, sku, cpinfo, new GooglePay.OnPay() {

				@Override
				public void onPay(boolean success, String obj) {
					doGooglePayResponse(success, sku, obj);
				}
			});
		}

	}


	
	/**
	 * 功能：查询商品详情
	 * @param skus 要查询的商品
	 * @param payType 支付类型
	 */
	public void querySkus(ArrayList<String> skus, int payType) {

		// Any status but ConnectionResult.SUCCESS takes the "No Google framework" reply and skips
		// the query.
		int googlePlay = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);

		if (googlePlay == ConnectionResult.SUCCESS) {
			// When Play services are present, a payType other than 234 produces no reply at all.
			if (payType == 234) {
				mGooglePay.querySkus(mActivity, skus,
						new GooglePay.OnQuerySkusDetails() {

							@Override
							public void onQuerySkusDetails(boolean success,
									String details) {
								// The success flag is dropped and the details go out raw under
								// 238. This is the same code as the no-framework reply, so callers
								// can only tell the two apart by the payload.
								mListener.onPayFinished(
										238,
										details);
							}
						});
			}
		} else {
			mListener.onPayFinished(
					238,
					"No Google framework");
		}
	}

	public void checkOngoingPurchases(final List<String> skus) {

		int googlePlay = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mActivity);

		// 0 is ConnectionResult.SUCCESS, which makes this the same availability check that
		// querySkus performs.
		if (googlePlay == 0) {
			mGooglePay.queryInventoryAsync(skus,
					new GooglePay.OnQueryInventory() {

						@Override
						public void onQueryInventory(boolean success,
								String res) {
							JSONObject result;
							try {
								// A null or empty result is reported as {"msg":"fail"} alone, with
								// no "trans" array.
								if (res == null || "".equals(res)) {
									result = new JSONObject();
									result.put("msg", "fail");
									mListener.onPayFinished(
											236,
											result.toString());
									return;
								}
								result = new JSONObject(res);

								if (success) {
									result.put("msg", "success");
								} else {
									result.put("msg", "fail");
								}

								// "trans" lists the skus the caller asked for, not anything taken
								// from the response. For example, skus ["a","b"] with res "{}" and
								// success give
								// {"msg":"success","trans":[{"sku":"a"},{"sku":"b"}]}.
								JSONArray arr = new JSONArray();
								for (int i = 0; i < skus.size(); i++) {
									JSONObject sk = new JSONObject();
									sk.put("sku", skus.get(i));
									arr.put(sk);
								}

								result.put("trans", arr);
								mListener.onPayFinished(
										236,
										result.toString());
							} catch (JSONException e) {
								e.printStackTrace();
								mListener.onPayFinished(236, res);
							}

						}
					});
		} else {
			mListener.onPayFinished(
					236,
					"No Google framework");
		}
	}

	/*
	 * 销毁接口
	 */
	public void onDestroy(Context activity) {
		// The parameter is not used, and only Google Pay is released.
		if (mGooglePay != null) {
			mGooglePay.onDestroy();
		}
	}

	/*
	 * onActivityResult接口
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every helper that exists receives every result. The Google helper is given the stored
		// init activity rather than a caller's activity.
		if(mFacebook!=null){
			mFacebook.onActivityResult(requestCode, resultCode, data);
		}
		if (mGooglePay != null) {
			mGooglePay.onActivityResult(requestCode, resultCode, data);
		}
		if (mTwitter != null) {
			mTwitter.onActivityResult(requestCode, resultCode, data);
		}
		if (mGoogleAuthAPP != null) {
			mGoogleAuthAPP.onActivityResult(mActivity, requestCode, resultCode,
					data);
		}

		if (mMyCardPay != null) {
			mMyCardPay.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * onResume接口
	 */
	public void onResume() {
		if(mFacebook!=null){
			mFacebook.onResume();
		}
	}

	/*
	 * onPause接口
	 */
	public void onPause() {
	}

	public void onStart() {
		if (mGoogleAuthAPP != null) {
			mGoogleAuthAPP.onStart();
		}
	}

	public void onStop() {
		if (mGoogleAuthAPP != null) {
			mGoogleAuthAPP.onStop();
		}
	}

	/**
	 * For example, data {"msg":"ok"} with result true becomes
	 * {"msg":"ok","session":…,"userid":…,"channel":…,"isbind":…}, with the values read from
	 * NetHandler at callback time. On failure the JSON is passed on as it is, and data that is not
	 * JSON is passed on raw.
	 */
	private void doLoginResponse(boolean result, int loginType, String data) {
		Log.d("TAG", "doLoginResponse:" + data);
		try {
			JSONObject json = new JSONObject(data);
			if (result) {
				json.put("session", NetHandler.getInstance().getSession());
				json.put("userid", NetHandler.getInstance().getUserId());
				json.put("channel", NetHandler.getInstance().getChannel());
				json.put("isbind", NetHandler.getInstance().getBind());
			}
			mListener.onLoginFinished(loginType, json.toString());

		} catch (JSONException e) {
			mListener.onLoginFinished(loginType, data);
		}
	}

	/**
	 * Adds the sku to the reply. For example, obj {"orderId":"x"} with sku "gem" becomes
	 * {"orderId":"x","sku":"gem"} under code 234. The success flag changes neither the code nor
	 * the payload. If obj is not JSON, it goes out raw without the sku.
	 */
	private void doGooglePayResponse(boolean result, String sku, String obj) {
		try {
			JSONObject json = new JSONObject(obj);
			json.put("sku", sku);
			if (result) {
				mListener.onPayFinished(234, json.toString());
			} else {
				mListener.onPayFinished(234, json.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mListener.onPayFinished(234, obj);
		}

	}

	/*
	 * facebook bitmap 分享接口 bitmap 图片 captions 图片标题 peopleIds 人员id
	 */
	public void sharedFbBitmapPhoto(List<Bitmap> bitmap, List<String> captions,
			List<String> peopleIds, Uri contentUrl, String ref) {
		// The outcome is reported as "Success" or "Fail" under 238, the same code
		// sharedFbImageUrlPhoto uses.
		mFacebook.shareBitmapPhoto(bitmap, captions, peopleIds, contentUrl, ref,
				new Facebook.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									238, "Success");
						} else {
							mListener.onShareFinished(
									238, "Fail");
						}
					}
				});
	}

	/*
	 * facebook 图片路径分享接口 photos 图片的路径 captions 图片标题 peopleIds 人员id
	 */
	public void sharedFbImageUrlPhoto(List<String> photos,
			List<String> captions, List<String> peopleIds, Uri contentUrl,
			String ref) {
		// Shares code 238 with the bitmap variant, so the listener cannot tell which of the two
		// finished.
		mFacebook.shareImageUrlPhoto(photos, captions, peopleIds,
				contentUrl, ref, new Facebook.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									238, "Success");
						} else {
							mListener.onShareFinished(
									238, "Fail");
						}
					}
				});

	}

	/*
	 * Facebook link 分享接口 url 分享链接 title 分享标题 peopleIds 人员id
	 */
	public void sharedFbLink(String url, String title,
			String contentDescription, String imageUrl, List<String> peopleIds) {
		// Reports under 236 with the same "Success"/"Fail" text.
		mFacebook.shareLink(url, title, contentDescription, imageUrl,
				peopleIds, new Facebook.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									236, "Success");
						} else {
							mListener.onShareFinished(
									236, "Fail");
						}
					}
				});
	}

	/*
	 * Twitter link 分享接口 linkUrl 分享链接 desc 分享标题 imageUri 分享图片
	 */
	public void sharedTwitterLink(String linkUrl, String desc, String imageUri) {
		// The arguments are passed in the order image, description, link, which differs from this
		// method's own parameter order.
		mTwitter.share(mActivity, imageUri, desc, linkUrl,
				new TwitterApp.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									235, "Success");
						} else {
							mListener.onShareFinished(
									235, "Fail");
						}
					}
				});
	}

	/*
	 * Google + link 分享接口 linkUrl 分享链接 desc 分享标题
	 */
	public void sharedGooglePlusLink(String linkUrl, String desc,
			String imageUri) {
		// imageUri is not passed to the Google helper. The result is reported under 225.
		mGoogleAuthAPP.shareGooglePlusLink(mActivity, linkUrl, desc,
				new GoogleAuthApp.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									225,
									"Success");
						} else {
							mListener.onShareFinished(
									225,
									"Fail");
						}
					}
				});
	}

	/*
	 * Google + photo 分享接口 imageUri 分享图片 desc 分享标题
	 */
	public void sharedGooglePlusPhoto(String imageUri, String desc) {
		// Reports under 226.
		mGoogleAuthAPP.shareGooglePlusPhoto(mActivity, imageUri, desc,
				new GoogleAuthApp.OnShare() {

					@Override
					public void onShare(boolean success) {
						if (success) {
							mListener.onShareFinished(
									226,
									"Success");
						} else {
							mListener.onShareFinished(
									226,
									"Fail");
						}
					}
				});
	}

	public void shareFBGame(String title, String message,
			String urerId, String ObjectId) {
		// Reports under 253.
		mFacebook.shareGame(mActivity, title, message, urerId,
				ObjectId, new Facebook.OnShareGame() {

					@Override
					public void onShareGame(boolean success) {
						if (success) {
							mListener.onShareFinished(
									253, "Success");
						} else {
							mListener.onShareFinished(
									253, "Fail");
						}
					}
				});

	}
	
	/*
	 * FB 信息流分享接口 applink 游戏的Url imageUrl 图标Url description 描述文字
	 */
	public void shareFeed(String applink, String linkName, String caption , String description,
			String imageUrl, List<String> peopleIds, String toId) {
		// Replies with lowercase "success"/"fail", unlike the capitalized text of the earlier
		// share methods.
		mFacebook.shareFeed(applink, linkName, caption, description, imageUrl, peopleIds, toId, new Facebook.OnShare() {
			
			@Override
			public void onShare(boolean success) {
				if (success) {
					mListener.onShareFinished(254, "success");
				} else {
					mListener.onShareFinished(254, "fail");
				}
			}
		});
		
	}

	/*
	 * FB 邀请好友分享接口
	 */
	public void inviteFriends(String applinkUrl, String previewImageUrl) {
		// Reports under 239 through onShareFinished, in lowercase. The same code 239 reaches
		// onPayFinished from the MyCard paths.
		mFacebook.inviteFriends(applinkUrl, previewImageUrl,
				new Facebook.OnInvite() {

					@Override
					public void onInvite(boolean success) {
						if (success) {
							mListener.onShareFinished(
									239,
									"success");
						} else {
							mListener.onShareFinished(
									239, "fail");
						}
					}
				});
	}

	/**
	 * 获取好友信息
	 */
	public void getFriendsMsg() {
		// The Graph response string is forwarded unchanged under 251 through onShareFinished, as
		// are the other friend and profile queries below.
		mFacebook.graphRequestNotParameter(new Facebook.OnGraphRequest() {

			@Override
			public void onGraphRequest(String graph) {
				mListener.onShareFinished(251,
						graph);
			}
		});
	}

	/**
	 * 获取邀请好友信息
	 */
	public void getInvitFriendsMsg(String limit) {

		// limit is passed through as given, and the result arrives under 255.
		mFacebook.getInvitFriends(limit, new Facebook.OnGraphRequest() {
			@Override
			public void onGraphRequest(String graph) {
				mListener.onShareFinished(
						255, graph);
			}
		});

	}

	/**
	 * 获取自己的信息
	 */
	public void getMyMsg() {
		// Reports under 250.
		mFacebook.getMyInfo(new Facebook.OnMyInfoRequest() {

			@Override
			public void onMyInfoRequest(String info) {
				mListener.onShareFinished(250, info);
			}
		});

	}

	/**
	 * 获取MyApp内好友信息
	 */
	public void getMyAppLacationFriendsMsg(String limit) {
		// limit is passed through, and the result arrives under 252.
		mFacebook.getMyAppFriendsInfo(limit,
				new Facebook.OnMyAppFriendsInfoRequest() {

					@Override
					public void onMyAppFriendsInfoRequest(String info) {
						mListener.onShareFinished(
								252, info);
					}
				});
	}

	/*
	 * 获取下一页数据
	 */
	public void nextInfo(Context mContext) {
		// No listener is given here, so JoySdk itself reports nothing for paging.
		mFacebook.getNextLimitInfo(mContext);
	}

	/*
	 * 获取上一页数据
	 */
	public void previousInfo(Context mContext) {
		mFacebook.getPreviousLimitInfo(mContext);
	}

	/**
	 * 功能：统一调用智冠支付接口
	 */
	public void myCardPay(Boolean isTest, Activity activity, String productid,
			String price, String currencyCode, String cp, String productname,
			String facserviceid, String... extras) {
		// extras are forwarded as varargs. Order results arrive under 235 and missed-transaction
		// results under 239.
		mMyCardPay.getMyCardPayOrder(isTest, activity, productid, price,
				currencyCode, cp, productname, facserviceid,
				new MyCardPay.OnMyCardPay() {

					@Override
					public void OnMyCardPay(boolean isSuccess, String result) {

						mListener.onPayFinished(235,
								result.toString());
					}

					
					@Override
					public void OnMyCardPaySingleLeak(boolean success,
							String result) {
						mListener.onPayFinished(239,
								result.toString());
						
					}

				}, extras);

	}

	/**
	 * 触发智冠单次交易漏单
	 */
	public void myCardPaySingleLeak() {
		// The order callback is left empty, so only missed-transaction results reach the listener,
		// under 239. The stored init activity is used.
		mMyCardPay.myCardPaySingleLeak(mActivity, new MyCardPay.OnMyCardPay() {
			@Override
			public void OnMyCardPay(boolean isSuccess, String result) {
			}

			@Override
			public void OnMyCardPaySingleLeak(boolean success, String result) {
				mListener.onPayFinished(239, result);
			}
		});
	}

}
