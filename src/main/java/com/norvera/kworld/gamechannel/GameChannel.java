/*
 * Bridges a game's native engine and a platform SDK on Android by turning engine requests into
 * handler messages and SDK results back into native calls. Public request methods read current
 * values from native getters, pack them into a HashMap in msg.obj, tag the Message with a
 * HandlerEvent ordinal and send it to mHandler. GameChannelHandler maps each ordinal to a
 * protected handle hook, and most hooks are empty so that subclasses can supply SDK behaviour.
 * Results travel the other way through the post methods, which hand Runnable subclasses to
 * ActivityKernel.runOnGLThread, where they unpack the map and call native setters. The constructor
 * runs onCreate, so mHandler exists before any request method is called.
 */
package com.norvera.kworld.gamechannel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.LauncherWindow;
import com.norvera.kworld.androiddrv.MainWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class GameChannel {
	
	
	/**
	 * Only ordinals travel in Message.what, and senders and GameChannelHandler both use the enum,
	 * so reordering constants keeps them matched; a new constant needs a sender and a branch in
	 * handleMessage, and HE_COUNT has no branch, so it is ignored.
	 */
	enum HandlerEvent
	{
		HE_BEGIN_INIT,
		HE_INITING,
		HE_BEGIN_LOGON,
		HE_LOGONING,
		HE_LOGOUTING,
		HE_CONFIG_ACCOUNT,
		HE_ENTERING_GAME,
		HE_PAYING,
		HE_ROLELEVELUP,
		HE_OPENSDKPAYINGWINDOW,
		HE_EXITING,
		HE_OPEN_CUSTOMER,
		HE_INVITE_FB_FRIENDS,
		HE_FETCH_FB_FRIENDS,
		HE_OPEN_FORUM,
		HE_UPLOAD_ROLEINFO,
		HE_SELECT_PLAT_LOGIN,
		HE_PLAT_BIND_ACCOUNT,
		HE_CREATE_ROLE,			// 创建角色
		HE_SERVER_PAY_SUCCESS,	// 服务器支付成功的充值方式
		HE_BEGIN_CUSTOMER_SERVICE,
		HE_COUNT,
	};
	
	/**
	 * mActivity is stored before onCreate because the onCreate chain and later callbacks reach the
	 * activity; overrides of onCreate, createHandler or onPostCreate run inside this constructor,
	 * before a subclass's own field initializers.
	 */
	public GameChannel(ActivityKernel activity)
	{
		mActivity = activity;
		onCreate();
	}

	/**
	 * The handler is built before nativePostCreate so that requests from native code can already
	 * be queued; Handler's no-argument constructor binds to the calling thread's Looper, so this
	 * must run on a thread that has one.
	 */
	public void onCreate() { mHandler = createHandler(); onPostCreate(); }
	public void onDestroy() {}
	public void onStart() {}
	public void onRestart() {}
	public void onStop() {}
	
	/**
	 * Both lifecycle forwards run on the GL thread so that native pause and resume code runs on
	 * the renderer thread and not on the UI thread.
	 */
	public void onResume()
	{
		mActivity.runOnGLThread( new Runnable()
		{
			@Override
			public void run() 
			{
				nativeOnResume();
			}
		});
	}
	
	public void onPause()
	{
		mActivity.runOnGLThread( new Runnable()
		{
			@Override
			public void run() 
			{
				nativeOnPause();
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onNewIntent(Intent intent) {}
	public void onWindowFocusChanged(boolean hasFocus) {}
	
	/**
	 * Each request method only queues a fresh Message; the work happens later on the handler's
	 * thread, e.g. beginInit sends ordinal 0, which handleMessage routes to handleBeginInit.
	 */
	public void beginInit()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_BEGIN_INIT.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void initing()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_INITING.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void beginLogon()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_BEGIN_LOGON.ordinal();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 打开客服中心
	 */
	public void openCustomer() {
		Message msg = new Message();
		msg.what = HandlerEvent.HE_OPEN_CUSTOMER.ordinal();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 打开论坛
	 */
	public void openForum() {
		Message msg = new Message();
		msg.what = HandlerEvent.HE_OPEN_FORUM.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void logoning()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_LOGONING.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void logouting()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_LOGOUTING.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void configAccount()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_CONFIG_ACCOUNT.ordinal();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * A handler override reads the arguments from msg.obj under the keys "link" and "img".
	 */
	public void beginInviteFBFriens(String link,String img)
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_INVITE_FB_FRIENDS.ordinal();
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("link", link);
		info.put("img", img);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	public void beginFetchFBFriens()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_FETCH_FB_FRIENDS.ordinal();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 创建角色
	 */
	public void createRole(){
		Message msg = new Message();
		msg.what = HandlerEvent.HE_CREATE_ROLE.ordinal();
		// The native getters run on the caller's thread when the request is sent, so the map holds
		// a snapshot of native state from that moment, not from when the handler runs.
		String characterID = nativeGetCharacterID();
		String userID = nativeGetUserID();
		String characterName = nativeGetCharacterName();
		String serverID = nativeGetServerID();
		String logonIP = nativeGetLogonIP();
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("UserID",userID );
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("ServerID", serverID);
		// This sender stores the address under "Ip", enteringGame uses "IP" and the paying methods
		// use "LogonIP", so each handler must read the key its own sender writes.
		info.put("Ip", logonIP);
		
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 服务器支付成功的充值方式
	 */
	public void serverPaySuccess(String orderId,int amount,int prcId){
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SERVER_PAY_SUCCESS.ordinal();
		String characterID = nativeGetCharacterID();
		String userID = nativeGetUserID();
		String characterName = nativeGetCharacterName();
		String serverID = nativeGetServerID();
		// The ints are boxed because the map holds Objects; handlers read them as Integer under
		// "ProId" and "Price".
		Integer procid = new Integer(prcId);
		Integer price = new Integer(amount);
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("UserID",userID );
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("ServerID", serverID);
		info.put("OrderId", orderId);
		info.put("Price", price);
		info.put("ProId", procid);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 上传角色信息
	 */
	public void upLoadRoleInfo() {
		Message msg = new Message();
		msg.what = HandlerEvent.HE_UPLOAD_ROLEINFO.ordinal();
		// The boolean from native code is boxed and stored under "IsFirstEnter"; the two stat
		// strings go under the lowercase keys "diamon" and "fight".
		Boolean isFirstEnter = new Boolean(nativeIsFirstEnterGame());
		String characterID = nativeGetCharacterID();
		String userID = nativeGetUserID();
		String characterName = nativeGetCharacterName();
		String characterLevel = nativeGetCharacterLevel();
		String serverID = nativeGetServerID();
		String serverName = nativeGetServerName();
		String loginDiamon = nativeGetCharacterLoginDiamon();
		String loginFight = nativeGetCharacterLoginFight();
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("IsFirstEnter", isFirstEnter);
		info.put("UserID", userID);
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("CharacterLevel", characterLevel);
		info.put("ServerID", serverID);
		info.put("ServerName", serverName);
		info.put("diamon", loginDiamon);
		info.put("fight", loginFight);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Sends the same identity fields as createRole, with the address under "IP", for
	 * handleEnteringGame.
	 */
	public void enteringGame()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_ENTERING_GAME.ordinal();
		String characterID = nativeGetCharacterID();
		String userID = nativeGetUserID();
		String characterName = nativeGetCharacterName();
		String serverID = nativeGetServerID();
		String logonIP = nativeGetLogonIP();
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("UserID", userID);
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("ServerID", serverID);
		info.put("IP", logonIP);
		
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Builds the full order description for handlePaying, including the channel id from
	 * nativeGetID and the value from nativeGetMacId under "Mac".
	 */
	public void paying()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_PAYING.ordinal();
		String	channelID = nativeGetID();
		String	userID = nativeGetUserID();
		String	characterID = nativeGetCharacterID();
		String	characterName = nativeGetCharacterName();
		String	serverID = nativeGetServerID();
		String	logonIP = nativeGetLogonIP();
		String	orderID = nativeGetOrderID();
		String	productID = nativeGetProductID();
		String	productName = nativeGetProductName();
		String  payDescription = nativeGetPayDescription();
		// Price and count come back as int and are boxed to Integer under "ProductPrice" and
		// "ProductCount"; every other field here is a String.
		int		productPrice = nativeGetProductPrice();
		int		productCount = nativeGetProductCount();
		String  mac = nativeGetMacId();
		
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("ChannelID", channelID);
		info.put("UserID", userID);
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("ServerID", serverID);
		info.put("LogonIP", logonIP);
		info.put("OrderID", orderID);
		info.put("ProductID", productID);
		info.put("ProductName",productName);
		info.put("ProductPrice", new Integer(productPrice));
		info.put("ProductCount", new Integer(productCount));
		info.put("PayDescription", payDescription);
		info.put("Mac", mac);
		
		
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Unlike the other role messages, this map carries no UserID, only character and server fields
	 * plus "CharacterLevel".
	 */
	public void roleLevelUp()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_ROLELEVELUP.ordinal();

		String characterID = nativeGetCharacterID();
		String characterName = nativeGetCharacterName();
		String characterLevel = nativeGetCharacterLevel();
		String serverID = nativeGetServerID();
		String serverName = nativeGetServerName();
		
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("CharacterLevel", characterLevel);
		info.put("ServerID", serverID);
		info.put("ServerName", serverName);

		msg.obj = info;
		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Carries the same identity fields as paying but no order or product data, so the handler has
	 * only account, character, server and address.
	 */
	public void openSDKPayingWindow()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_OPENSDKPAYINGWINDOW.ordinal();
		String channelID = nativeGetID();
		String userID = nativeGetUserID();
		String characterID = nativeGetCharacterID();
		String characterName = nativeGetCharacterName();
		String serverID = nativeGetServerID();
		String logonIP = nativeGetLogonIP();
		
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("ChannelID", channelID);
		info.put("UserID", userID);
		info.put("CharacterID", characterID);
		info.put("CharacterName", characterName);
		info.put("ServerID", serverID);
		info.put("LogonIP", logonIP);
		msg.obj = info;
		
		mHandler.sendMessage(msg);
	}
	/**
	 * 选择登陆
	 */
	public void selectPlatLogin(int type){
		Message msg = new Message();
		msg.what = HandlerEvent.HE_SELECT_PLAT_LOGIN.ordinal();
		// selectPlatLogin and accountBind both put the boxed type under the single key "type";
		// only the event ordinal tells their handlers apart.
		Integer fType= new Integer(type);
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("type", fType);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	/**
	 * 绑定平台账号
	 * @param type
	 */
	public void accountBind(int type){
		Message msg = new Message();
		msg.what = HandlerEvent.HE_PLAT_BIND_ACCOUNT.ordinal();
		Integer fType= new Integer(type);
		HashMap<String,Object> info = new HashMap<String, Object>();
		info.put("type", fType);
		msg.obj = info;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns the raw HMAC-SHA1 of sourceStr's bytes keyed by key's bytes, both in the platform
	 * default charset, which is 20 bytes on success. Any exception inside the try, including a
	 * null sourceStr, yields the empty array, so callers can test for length 0. A null key throws,
	 * because key.getBytes runs before the try.
	 */
	public byte[] getSHA1(String sourceStr,String key)
	{
		byte[] r = new byte[0];
		SecretKey secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretKey);
			r = mac.doFinal(sourceStr.getBytes());
		} catch (Exception e) {}
		
		return r;
	}
	
	public void beginExit()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_EXITING.ordinal();
		mHandler.sendMessage(msg);
		
	}
	
	/**
	 * Routed by the handler to handleBeginCustomerService, which does nothing here unless a
	 * subclass overrides it.
	 */
	public void beginCustomerService()
	{
		Message msg = new Message();
		msg.what = HandlerEvent.HE_BEGIN_CUSTOMER_SERVICE.ordinal();
		mHandler.sendMessage(msg);
	}
	
	public void handleBeginCustomerService(Message message) {
		
	}
	
	
	// 直接一个因特网方式跳转到某个界面
	public void jumpToUrl(String url)
	{
		// Opens the URL in whatever app handles ACTION_VIEW for it; startActivity throws
		// ActivityNotFoundException when no app can.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Both are override points: subclasses can add work after nativePostCreate, or return their
	 * own GameChannelHandler subclass to change dispatch.
	 */
	protected void onPostCreate() { nativePostCreate(); }
	protected GameChannelHandler createHandler(){return new GameChannelHandler();}
	
	/**
	 * Runs on the handler's thread. When the launcher window shows the channel logo, init is
	 * delayed by 3000 ms; otherwise handleIniting runs at once with the same message.
	 */
	protected void handleBeginInit(Message message)
	{
		boolean isShowLogo = false;
		MainWindow mainWindow = mActivity.getMainWindow();
		if(mainWindow != null)
		{
			LauncherWindow launcherWnd = mainWindow.getLauncherWindow();
			if(launcherWnd != null)
				isShowLogo = launcherWnd.showChannelLogo("ChannelLogo.png");
		}
		
		if(isShowLogo == false)
			handleIniting(message);
		else
		{
			// The timer fires on its own thread, so it calls initing, which queues HE_INITING;
			// handleIniting then runs on the handler's thread. Example: logo shown at 0 ms, then
			// HE_INITING near 3000 ms, then handleIniting and postInit(true).
			TimerTask task = new TimerTask()
			{
				@Override
				public void run()
				{
					initing();
				}
			};
			
			// A new Timer is created each time this path runs, and mTimer keeps only the latest
			// one.
			mTimer = new Timer();
			mTimer.schedule(task, 3000);
		}
	}

	/**
	 * By default init counts as successful; a subclass can call postInit(false) instead to show
	 * the reconnect dialog.
	 */
	protected void handleIniting(Message message)
	{
		postInit(true);
	}

	protected void handleBeginLogon(Message message)
	{
		
	}
	
	
	protected void handleOpenCustomer(Message message){
		
	}
	
	protected void handleBeginInviteFbFriends(Message message){
		
	}
	
	protected void handleBeginFetchFbFriends(Message message){
		
	}
	
	protected void handleLogoning(Message message)
	{
		
	}
	
	/**
	 * 打开论坛
	 * @param message
	 */
	protected void handleOpenForum(Message message){
		
	}

	protected void handleLogouting(Message message)
	{
        // The base logout needs no SDK call; it only reports the logout to native code on the GL
        // thread.
        postLogout(new PostLogoutRunnable());
	}
	
	protected void handleConfigAccount(Message message)
	{
		
	}

	protected void handleEnteringGame(Message message)
	{
		
	}
	
	protected void handleUpLoadRoleInfo(Message message){
		
	}
	
	/**
	 * 支付入口
	 * @param message
	 */
	protected void handlePaying(Message message)
	{
		
	}
	
	protected void handleRoleLevelUp(Message message)
	{
		
	}

	protected void handleOpenSDKPayingWindow(Message message)
	{
		
	}
	/**
	 * 选择登录
	 * @param message
	 */
	protected void handleSelectPlatLogin(Message message){
		
	}
	/**
	 * 绑定平台
	 * @param message
	 */
	protected void handlePlatBindAccount(Message message){
		
	}
	
	/**
	 * 创建角色
	 * @param message
	 */
	protected void handleCreateRole(Message message){
		
	}
	
	/**
	 * 服务器支付成功后的方式
	 * @param message
	 */
	protected void handleServerPaySuccess(Message message){
		
	}

	/**
	 * Exit and back-button requests are not handled in Java; they are forwarded to native code on
	 * the GL thread.
	 */
	public void handleExiting(Message message)
	{
		mActivity.runOnGLThread( new RequestExitRunnable() );
	}
	
	public void handlePressBackBtn(Message message)
	{
		mActivity.runOnGLThread( new RequestPressBackBtnRunnable() );
	}
	
	/**
	 * Unlike the other post methods, the native init flag is set on the calling thread, not on the
	 * GL thread. On failure the dialog's first button restarts the whole flow through beginInit
	 * and the second calls mActivity.exit(); with no main window, no dialog appears.
	 */
	public void postInit(boolean isInited)
	{
		nativeSetInited(isInited);
		
		if(isInited == false)
		{
			MainWindow mainWnd = mActivity.getMainWindow();
			if(mainWnd != null)
			{
				mainWnd.setAlertDialogVisible(true, "Tips", "Cannot Connect To Network. Please Reconnect", "Reconnect", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						beginInit();
					}
				}, "Exist Game", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.exit();
					}
					
				}, false);
			}
		}
	}
	
	/**
	 * The post methods all do the same thing: they run the given Runnable on the GL thread.
	 * Subclasses pass the matching result Runnable, such as PostLogonRunnable to postLogon.
	 */
	protected void postLogon(Runnable runnable)
	{
		mActivity.runOnGLThread( runnable );
	}
	
	protected void postLogout(Runnable runnable)
	{
		mActivity.runOnGLThread( runnable );
	}
	
	protected void postPay(Runnable runnable)
	{
		mActivity.runOnGLThread( runnable );
	}
	
	protected void postBuyProductResult(Runnable runnable)
	{
		mActivity.runOnGLThread(runnable);
	}
	
	
	/**
	 * Base for the result Runnables, which all carry an SDK result map; the no-argument form
	 * leaves mInfo null, and run does nothing unless overridden.
	 */
	protected class GameChannelRunnable implements Runnable
	{
		public GameChannelRunnable() { this(null); }
		public GameChannelRunnable(HashMap<String, Object> info)
		{
			mInfo = info;
		}
		@Override
		public void run(){}
		
		protected HashMap<String, Object> mInfo;
	}
	
	protected class RequestExitRunnable implements Runnable
	{
		@Override
		public void run()
		{
			mActivity.nativeRequestExit();
		}
	}
	
	/**
	 * Reports a logon result to native code; with no map or no "IsLogon" entry nothing at all
	 * reaches native code, not even nativePostLogon.
	 */
	protected class PostLogonRunnable extends GameChannelRunnable
	{
		public PostLogonRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			if(mInfo != null)
			{
				Object obj = mInfo.get("IsLogon");
				if(obj != null)
				{
					// "IsLogon" must hold a Boolean; a value of another type throws
					// ClassCastException here.
					Boolean isLogoned = (Boolean)obj;
					if(isLogoned)
					{
						String sessionID = (String)mInfo.get("SessionID");
						String userID = (String)mInfo.get("UserID");
						String userName = (String)mInfo.get("UserName");
						
						// Missing session, user id and user name become empty strings, so the
						// native setters never get null.
						if(sessionID == null)
							sessionID = "";
						if(userID == null)
							userID = "";
						if(userName == null)
							userName = "";
						
						nativeSetAccountName(userID);
						// For platform logins the password is set to the literal four-character
						// text "null", not to a null reference.
						nativeSetAccountPassword("null");//平台登录状态密码为空·
						
						
						nativeSetSessionID(sessionID);
						nativeSetUserID(userID);
						nativeSetUserName(userName);
						
						obj = mInfo.get("IsFBLogin");
						if(obj != null)
						{
							Boolean fbLoginFlag = (Boolean)obj; 
							nativeSetIsFBLogin(fbLoginFlag);
						}
						obj = mInfo.get("ChildChannelID");
						if(obj != null)
						{
							 Integer ChildChannelID = (Integer)obj;
							 nativeSetChildChannelID(ChildChannelID.toString());
						}
						// On success "PlatType" must be an Integer; it is unboxed to int, so a
						// missing entry throws NullPointerException.
						obj = mInfo.get("PlatType");
						Integer loginType = (Integer)obj;
						nativeSetPlatLoginType(loginType);
					}
					// The account fields are set first so they are already in place when
					// nativePostLogon notifies native code; on failure only the false flag and the
					// notice are sent.
					nativeSetLogoned(isLogoned);
					nativePostLogon();
				}
			}
		}
	}
	
	protected class PostLogoutRunnable extends GameChannelRunnable
	{
		@Override
		public void run()
		{
			// Clears the logged-on flag before notifying native code, then resets the platform
			// login type to 0.
			nativeSetLogoned(false);
			nativePostLogout();
			nativeSetPlatLoginType(0);
		}
	}
	
	protected class PostPayRunnable extends GameChannelRunnable
	{
		public PostPayRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			if(mInfo != null)
			{
				// The key is spelled "IsPaied", so SDK code must use that spelling; with no such
				// key, neither the flag nor nativePostPay is sent.
				Object obj = mInfo.get("IsPaied");
				if(obj != null)
				{
					boolean isPaied = (Boolean)obj;
					nativeSetPaid(isPaied);
					nativePostPay();
				}
			}
		}
	}
	
	protected class PostBuyProductResultRunnable extends GameChannelRunnable
	{
		public PostBuyProductResultRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			if(mInfo != null)
			{
				// Only "IsSuccess" is required. Each missing string field becomes an empty string,
				// so all six reach nativePostBuyProductResult as non-null values, in the order the
				// native signature expects.
				Object obj = mInfo.get("IsSuccess");
				if(obj != null)
				{
					boolean isSuccess = (Boolean)obj;
					
					String errorMsg = (String)mInfo.get("errorMsg");
					String orderId = (String)mInfo.get("orderId");
					String token = (String)mInfo.get("token");
					String productId = (String)mInfo.get("productId");
					String purchaseData = (String)mInfo.get("purchaseData");
					String purchaseSign = (String)mInfo.get("purchaseSign");
					if(errorMsg == null)
						errorMsg = "";
					if(orderId == null)
						orderId = "";
					if(token == null)
						token = "";
					if(productId == null)
						productId = "";
					if(purchaseData == null)
						purchaseData = "";
					if(purchaseSign == null)
						purchaseSign = "";
					
					nativePostBuyProductResult(isSuccess, productId, orderId, token, errorMsg, purchaseData, purchaseSign);
				}
			}
		}
	}
	
	protected class PostBindRunnable extends GameChannelRunnable
	{
		public PostBindRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			if(mInfo != null)
			{
				// Only updates the login type after a bind; "PlatType" must be present as an
				// Integer when mInfo is set, because it is unboxed to int.
				Object obj = mInfo.get("PlatType");
				Integer loginType = (Integer)obj;
				nativeSetPlatLoginType(loginType);
			}
			
		}
	}
	
	/**
	 * 提示框
	 */
	
	protected class NoticeMsgRunnable extends GameChannelRunnable
	{
		public NoticeMsgRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			if(mInfo != null){
				// "Msg" is passed through as is, so a missing entry reaches nativeShowNoticeMsg as
				// null.
				Object obj = mInfo.get("Msg");
				String msg = (String)obj;
				nativeShowNoticeMsg(msg);
			}
			
		}
	}
	
	protected class RequestPressBackBtnRunnable implements Runnable
	{
		@Override
		public void run()
		{
			nativeClickBackBtn();
		}
	}
	
	protected class FBFriendListRunnable extends GameChannelRunnable
	{
		public FBFriendListRunnable(HashMap<String, Object> info)
		{
			super(info);
		}
		
		@Override
		public void run()
		{
			// An empty or null map skips the begin and end calls entirely, so native code sees no
			// friend-list update at all.
			if(mInfo != null && mInfo.size() > 0)
			{
				nativeBeginSetFBFriends();
				
				String channelName = nativeGetName();
				
				Iterator<Map.Entry<String, Object>> iter = mInfo.entrySet().iterator();
				while(iter.hasNext())
				{
					// Every value must be a String, or the call below throws ClassCastException.
					// Each key is a friend id, prefixed with the channel name: if nativeGetName
					// returns "ch" and an entry is "42" to "name", the call is
					// nativeAddFBFriend("ch42", "name").
					Map.Entry<String, String> entry = (Map.Entry<String, String>)(Map.Entry)iter.next();
					nativeAddFBFriend( channelName + entry.getKey(), entry.getValue() );
				}
			
				nativeEndSetFBFriends();
			}
		}
	}
	
	/**
	 * The nativeGet methods read values held by the engine, and the nativeSet and nativePost
	 * methods push results into it; each call runs on whatever thread invokes it.
	 */
	public native String nativeGetID();
	protected native String nativeGetIDByName(String platID);
	protected native String nativeGetName();
	protected native String nativeGetAliasName();
	protected native String nativeGetAppID();
	protected native String nativeGetAppKey();
	protected native boolean nativeIsDebug();
	
	
	protected native String nativeGetFBAppId();
	protected native String nativeGetFBAppSecret();
	
	public native String	nativeGetAppUpdateUrl();
	
	protected native String nativeGetUserID();
	protected native String nativeGetLogonIP();

	protected native String nativeGetCharacterID();
	protected native String nativeGetCharacterName();
	protected native String nativeGetCharacterLevel();
	protected native String nativeGetCharacterLoginFight();
	protected native String nativeGetCharacterLoginDiamon();
	protected native String nativeGetServerID();
	protected native String nativeGetServerName();
	protected native boolean nativeIsFirstEnterGame();
	/**
	 * 客服游戏ID
	 * @return
	 */
	protected native String nativeGetCustomServiceGameID();
	
	protected native String nativeGetMacId();
	protected native String nativeGetOrderID();
	protected native String nativeGetProductID();
	protected native String nativeGetProductName();
	protected native String nativeGetPayDescription();
	protected native int    nativeGetProductPrice();
	protected native int	nativeGetProductCount();
	

	protected native void nativeAddParameter(String name, String value);
	protected native void nativeSetID(String id);
	protected native void nativeSetName(String name);
	protected native void nativeSetAliasName(String id);
	protected native void nativeSetAppID(String appID);
	protected native void nativeSetAppKey(String appKey);
	protected native void nativeSetInited(boolean isInited);
	protected native void nativeSetLogoned(boolean isLogoned);
	protected native void nativeSetPaid(boolean isPaid);
	protected native void nativeSetAccountName(String accountName);
	protected native void nativeSetAccountPassword(String accountPassword);
	protected native void nativeSetChildChannelID(String childChannelId);
	protected native void nativeSetIsFBLogin(boolean isFBLogin);
	protected native void nativeSetSessionID(String sessionID);
	protected native void nativeSetUserID(String userID);
	protected native void nativeSetUserName(String userName);
	protected native void nativeSetPayKey(String payKey);
	protected native void nativeBeginSetFBFriends();
	protected native void nativeAddFBFriend(String UID, String name);
	protected native void nativeEndSetFBFriends();
	protected native void nativeSetPlatLoginType(int type);
	
	protected native void nativePostCreate();
	protected native boolean nativeClickBackBtn();
	protected native void nativeOnResume();
	protected native void nativeOnPause();
	public  native void nativeLogoning();
	protected native void nativePostLogon();
	protected native void nativePostLogout();
	protected native void nativePostPay();
	protected native void nativePostBuyProductResult(boolean isSuccess, String productId, String orderId,String token, String errorMsg,String purchaseData, String purchaseSign);
	protected native void nativeConfigAccount();
	public native void nativeShowNoticeMsg(String msg);
	
	/**
	 * mTimer is assigned only in handleBeginInit; mHandler is assigned only in onCreate.
	 */
	protected Timer mTimer;
	ActivityKernel mActivity;
	protected GameChannelHandler mHandler;
	
	/**
	 * Compares msg.what against each ordinal in turn and calls the first matching hook; any value
	 * with no branch, such as HE_COUNT, is ignored.
	 */
	protected class GameChannelHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == HandlerEvent.HE_BEGIN_INIT.ordinal())
				handleBeginInit(msg);
			else if(msg.what == HandlerEvent.HE_INITING.ordinal())
				handleIniting(msg);
			else if(msg.what == HandlerEvent.HE_BEGIN_LOGON.ordinal())
				handleBeginLogon(msg);
			else if(msg.what == HandlerEvent.HE_LOGONING.ordinal())
				handleLogoning(msg);
			else if(msg.what == HandlerEvent.HE_LOGOUTING.ordinal())
				handleLogouting(msg);
			else if(msg.what == HandlerEvent.HE_CONFIG_ACCOUNT.ordinal())
				handleConfigAccount(msg);
			else if(msg.what == HandlerEvent.HE_ENTERING_GAME.ordinal())
				handleEnteringGame(msg);
			else if(msg.what == HandlerEvent.HE_PAYING.ordinal())
				handlePaying(msg);
			else if(msg.what == HandlerEvent.HE_ROLELEVELUP.ordinal())
				handleRoleLevelUp(msg);
			else if(msg.what == HandlerEvent.HE_OPENSDKPAYINGWINDOW.ordinal())
				handleOpenSDKPayingWindow(msg);
			else if(msg.what == HandlerEvent.HE_EXITING.ordinal())
				handleExiting(msg);
			else if(msg.what == HandlerEvent.HE_OPEN_CUSTOMER.ordinal()){
				handleOpenCustomer(msg);
			}
			else if(msg.what == HandlerEvent.HE_INVITE_FB_FRIENDS.ordinal()){
				handleBeginInviteFbFriends(msg);
			}
			else if(msg.what == HandlerEvent.HE_FETCH_FB_FRIENDS.ordinal()){
				handleBeginFetchFbFriends(msg);
			}
			else if(msg.what == HandlerEvent.HE_OPEN_FORUM.ordinal()){
				handleOpenForum(msg);
			}
			else if(msg.what == HandlerEvent.HE_UPLOAD_ROLEINFO.ordinal()){
				handleUpLoadRoleInfo(msg);
			}else if(msg.what == HandlerEvent.HE_SELECT_PLAT_LOGIN.ordinal()){
				handleSelectPlatLogin(msg);
			}else if(msg.what == HandlerEvent.HE_PLAT_BIND_ACCOUNT.ordinal()){
				handlePlatBindAccount(msg);
			}else if(msg.what == HandlerEvent.HE_CREATE_ROLE.ordinal()){
				handleCreateRole(msg);
			}else if(msg.what == HandlerEvent.HE_SERVER_PAY_SUCCESS.ordinal()){
				handleServerPaySuccess(msg);
			}
			else if(msg.what == HandlerEvent.HE_BEGIN_CUSTOMER_SERVICE.ordinal()){
				handleBeginCustomerService(msg);
			}
		}
	}
}
