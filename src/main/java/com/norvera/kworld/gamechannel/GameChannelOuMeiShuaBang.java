/*
 * Connects the game engine to the JoySdk platform and LJStatistics. GameChannel hands engine
 * requests to the handle methods as Messages whose obj is a HashMap keyed by case-sensitive names,
 * and each handler turns one request into a JoySdk or LJStatistics call. JoySdk answers through
 * the JoySdkListener callbacks. Each callback parses the reply's JSON "joyCode" (1 means success)
 * and queues a result map for the engine, through GameChannel's post methods or runOnGLThread.
 * JoySdk.init, run in handleIniting, registers this object as the listener, so the callbacks only
 * arrive after initialisation has started.
 */
package com.norvera.kworld.gamechannel;

import android.content.Intent;
import android.os.Message;

import com.norvera.kworld.androiddrv.ActivityKernel;
import com.utils.Native2AsciiUtils;
import com.zenranex.joy.JoyAccountType;
import com.zenranex.joy.JoySdk;
import com.zenranex.joy.JoySdkListener;
import com.zenranex.stat.LJStatistics;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This app's channel: carries the engine's requests to JoySdk and LJStatistics, and JoySdk's
 * results back to the engine through GameChannel's runnables on the GL thread. GameChannel's
 * constructor runs onCreate before this class's own initializers, so the channel keeps no fields:
 * JoySdk and LJStatistics are singletons.
 */
public class GameChannelOuMeiShuaBang extends GameChannel implements JoySdkListener {

	public GameChannelOuMeiShuaBang(ActivityKernel activity)
	{
		super(activity);
		// Runs after super(activity) has returned. Missing manifest meta-data reaches init as
		// null, because getMetaData returns null for an absent key.
		LJStatistics.getInstance().init(activity,
				Native2AsciiUtils.getMetaData(activity, "ldGameId"),
				Native2AsciiUtils.getMetaData(activity, "channel"),
				Native2AsciiUtils.getMetaData(activity, "ldGameKey"), false);
	}

	/**
	 * These three forward only to JoySdk and do not call the GameChannel versions; onResume and
	 * onPause below call super first.
	 */
	@Override
	public void onDestroy() { JoySdk.getInstance().onDestroy(mActivity); }
	@Override
	public void onStart() { JoySdk.getInstance().onStart(); }
	@Override
	public void onStop() { JoySdk.getInstance().onStop(); }

	@Override
	public void onResume()
	{
		super.onResume();
		JoySdk.getInstance().onResume();
		LJStatistics.getInstance().onResume(mActivity);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		JoySdk.getInstance().onPause();
	}

	/**
	 * Every sign-in and pay result of the SDK comes back this way.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		JoySdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs after GameChannel's logo delay; the platform's answer (code 174) decides postInit.
	 */
	@Override
	protected void handleIniting(Message message)
	{
		JoySdk.getInstance().init(mActivity, this);
	}

	@Override
	protected void handleSelectPlatLogin(Message message)
	{
		// "type" must be present and an Integer; a missing value fails when it is unboxed to an
		// int.
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		JoySdk.getInstance().login(mActivity, (Integer)info.get("type"));
	}

	@Override
	protected void handleLogouting(Message message)
	{
		JoySdk.getInstance().logOut();
	}

	@Override
	protected void handlePlatBindAccount(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		JoySdk.getInstance().bind(mActivity, (Integer)info.get("type"));
	}

	@Override
	protected void handlePaying(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		// The product and order ids are passed through unchanged. 234 is the same code that
		// onPayFinished accepts as a Google Play result.
		JoySdk.getInstance().pay((String)info.get("ProductID"), (String)info.get("OrderID"), 234);
	}

	@Override
	protected void handleBeginFetchFbFriends(Message message)
	{
		JoySdk.getInstance().getMyAppLacationFriendsMsg(null);
	}

	@Override
	protected void handleBeginInviteFbFriends(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		JoySdk.getInstance().inviteFriends((String)info.get("link"), (String)info.get("img"));
	}

	@Override
	protected void handleEnteringGame(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		// This handler reads the key "IP" while handleCreateRole reads "Ip", so the engine must
		// send each key exactly as the handler spells it.
		LJStatistics.getInstance().onLogin(mActivity, (String)info.get("UserID"), (String)info.get("CharacterID"),
				(String)info.get("CharacterName"), (String)info.get("ServerID"), (String)info.get("IP"));
	}

	@Override
	protected void handleCreateRole(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		LJStatistics.getInstance().onRegister(mActivity, (String)info.get("UserID"), (String)info.get("CharacterID"),
				(String)info.get("CharacterName"), (String)info.get("ServerID"), (String)info.get("Ip"));
	}

	@Override
	protected void handleServerPaySuccess(Message message)
	{
		HashMap<String, Object> info = (HashMap<String, Object>)message.obj;
		// ProId and Price can be of any type, because toString is called on them, but both must be
		// present; a missing one throws NullPointerException.
		LJStatistics.getInstance().onPay(mActivity, (String)info.get("UserID"), (String)info.get("CharacterID"),
				(String)info.get("CharacterName"), (String)info.get("ServerID"), LJStatistics.PAY_TYPE.OTHER,
				(String)info.get("OrderId"), "", info.get("ProId").toString(), info.get("Price").toString());
	}

	/** The platform's reply, or an empty object when data is not JSON. */
	private static JSONObject toJson(String data)
	{
		// A null, empty or malformed reply all end in the catch and give an empty object. On that
		// object optInt returns 0 and optString returns "", so callers read the reply as a
		// failure.
		try {
			return new JSONObject(data);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/**
	 * Other codes are ignored. For example, data {"code":1} gives postInit(true), while {"code":0}
	 * or unreadable text gives postInit(false).
	 */
	@Override
	public void onInitFinished(int code, String data)
	{
		// JoySdk passes the platform reply on without its success flag: the reply's own code tells.
		if (code == 174)
			postInit(toJson(data).optInt("code") == 1);
	}

	@Override
	public void onLoginFinished(int loginType, String data)
	{
		JSONObject json = toJson(data);
		HashMap<String, Object> info = new HashMap<String, Object>();
		// For example, {"joyCode":1,"userid":"42","session":"s"} gives IsLogon true with UserID
		// and UserName both "42". On any other joyCode the map holds only IsLogon false.
		boolean isLogon = json.optInt("joyCode") == 1;
		info.put("IsLogon", isLogon);
		if (isLogon) {
			String userID = json.optString("userid");
			info.put("SessionID", json.optString("session"));
			info.put("UserID", userID);
			// The platform's reply names no user: the account id stands for it.
			info.put("UserName", userID);
			info.put("IsFBLogin", loginType == JoyAccountType.FACEBOOK);
			info.put("PlatType", loginType);
		}
		postLogon(new PostLogonRunnable(info));
	}

	@Override
	public void onLogOutFinished()
	{
		postLogout(new PostLogoutRunnable());
	}

	@Override
	public void onBindFinished(int accountType, String data)
	{
		JSONObject json = toJson(data);
		// On success the bind result is queued before the notice. The notice text is the reply's
		// "message" if it has one, otherwise a fixed success or failure text.
		boolean isBound = json.optInt("joyCode") == 1;
		if (isBound) {
			HashMap<String, Object> bind = new HashMap<String, Object>();
			bind.put("PlatType", accountType);
			mActivity.runOnGLThread(new PostBindRunnable(bind));
		}
		HashMap<String, Object> notice = new HashMap<String, Object>();
		notice.put("Msg", json.optString("message", isBound ? "Bind Success" : "Bind Failed"));
		mActivity.runOnGLThread(new NoticeMsgRunnable(notice));
	}

	/**
	 * Google Play (234) and MyCard (235, 239 for a recovered purchase) results.
	 */
	@Override
	public void onPayFinished(int code, String data)
	{
		// For any other code nothing is posted, so the engine gets no result for that call.
		if (code != 234 && code != 235 && code != 239)
			return;
		JSONObject json = toJson(data);
		boolean isPaid = json.optInt("joyCode") == 1;
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("IsSuccess", isPaid);
		// The product id prefers "sku" and falls back to "productid", then to "". The error text
		// tries "message", then "data", then the raw reply.
		info.put("productId", json.optString("sku", json.optString("productid")));
		info.put("orderId", json.optString("order"));
		info.put("token", json.optString("token"));
		info.put("purchaseData", json.optString("purchasedata"));
		info.put("purchaseSign", json.optString("datasignature"));
		if (!isPaid)
			info.put("errorMsg", json.optString("message", json.optString("data", data)));
		// Two results go out in order: the detailed purchase map first, then the plain paid flag.
		postBuyProductResult(new PostBuyProductResultRunnable(info));

		HashMap<String, Object> pay = new HashMap<String, Object>();
		pay.put("IsPaied", isPaid);
		postPay(new PostPayRunnable(pay));
	}

	/**
	 * 252: the Facebook friends who use the app; 239: the outcome of an invitation.
	 */
	@Override
	public void onShareFinished(int code, String data)
	{
		if (code == 252) {
			JSONArray friends = toJson(data).optJSONArray("data");
			HashMap<String, Object> info = new HashMap<String, Object>();
			// The map is keyed by friend id, so a repeated id keeps the last name seen. Entries
			// that are not objects are skipped, and a missing array still sends an empty map.
			for (int i = 0; friends != null && i < friends.length(); i++) {
				JSONObject friend = friends.optJSONObject(i);
				if (friend != null)
					info.put(friend.optString("id"), friend.optString("name"));
			}
			mActivity.runOnGLThread(new FBFriendListRunnable(info));
		} else if (code == 239) {
			// For an invitation the raw reply text is shown as the notice, without parsing it.
			HashMap<String, Object> notice = new HashMap<String, Object>();
			notice.put("Msg", data);
			mActivity.runOnGLThread(new NoticeMsgRunnable(notice));
		}
	}
}
