/*
 * Sends game statistics as signed HTTP GET requests. init picks a regional endpoint set and stores
 * the game, channel, signing key and device identity. onLogin, onRegister, onPay and onResume then
 * store or reuse role fields on one shared singleton and send a request. onLogin and onResume go
 * through a once-per-day gate kept per platform id; registration and payment are sent on every
 * valid call. Replies are only logged.
 */
package com.zenranex.stat;

import android.content.Context;
import android.util.Log;

import com.android.third.DeviceInfo;
import com.android.third.SysUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * 统计管理
 *
 */
public class LJStatistics {
	
	/**
	 * Sent as the Version parameter on every request.
	 */
	private final String VER = "1001";

	public enum PAY_TYPE { YINGYONGBAO, OTHER };
	/**
	 * Created eagerly; every caller shares the same role and device fields through getInstance.
	 */
	private static LJStatistics stat = new LJStatistics();
	
	/**
	 * These defaults are the non-China set, so the URL fields are filled even before init runs.
	 */
	private String URL_ACT_D = "http://stats-asia.example/api/OnActive.ashx";
	private String URL_ACT   = "http://stats-asia.example/api/OnActive.ashx";
	private String URL_REG_D = "http://stats-asia.example/api/OnCreateChar.ashx";
	private String URL_REG   = "http://stats-asia.example/api/OnCreateChar.ashx";
	private String URL_PAY_QQ_D = "http://stats-asia.example/api/OnBuy.ashx";
	private String URL_PAY_QQ   = "http://stats-asia.example/api/OnBuy.ashx";

    private String mPlatformId;
    private String mRoleId;
    private String mRoleName;
    private String mServerId;
    
    private String mChannel;
    private String mGameId;
    private String mDeviceInfo;
    private String mDeviceId;
    private String mIp;
    private String mLogKey;

	public static LJStatistics getInstance() {
		return stat;
	}
	
	public void init(Context ctx, String gameId, String channel, String logKey, boolean inChina) {
		// inChina chooses between the two regional endpoint sets; every URL field is reassigned on
		// each call.
		if (inChina) {
			URL_ACT_D = "http://stats-cn.example/api/OnActive.ashx";
			URL_ACT = "http://stats-cn.example/api/OnActive.ashx";
			URL_REG_D = "http://stats-cn.example/api/OnCreateChar.ashx";
			URL_REG = "http://stats-cn.example/api/OnCreateChar.ashx";
			URL_PAY_QQ_D = "http://stats-cn.example/api/OnBuy.ashx";
			URL_PAY_QQ = "http://stats-cn.example/api/OnBuy.ashx";
		} else {
			URL_ACT_D = "http://stats-asia.example/api/OnActive.ashx";
			URL_ACT = "http://stats-asia.example/api/OnActive.ashx";
			URL_REG_D = "http://stats-asia.example/api/OnCreateChar.ashx";
			URL_REG = "http://stats-asia.example/api/OnCreateChar.ashx";
			URL_PAY_QQ_D = "http://stats-asia.example/api/OnBuy.ashx";
			URL_PAY_QQ = "http://stats-asia.example/api/OnBuy.ashx";
		}
		
		mGameId = gameId;
		mChannel = channel;
		mLogKey = logKey;
		// This device IP is replaced by the ip argument of the next onLogin or onRegister; onPay
		// sends whichever value is current.
		mIp = DeviceInfo.getIP();
		Log.d("STAT", mIp);
		// Joins Android id, WLAN MAC and IMEI with "|" into one three-part string.
		mDeviceInfo = DeviceInfo.getAndroidID(ctx) + "|" + DeviceInfo.getWlanMac(ctx) + "|" +
				DeviceInfo.getIMEI(ctx);
		mDeviceId = DeviceID.getDeviceID(ctx);
	}
	
	public void onLogin(
			Context ctx,         //上下文
			String platformId,   //登录平台
		    String roleId,       //角色Id，不可为空
		    String roleName,     //角色名称
	        String serverId,     //绑定游戏服务器Id
			String ip)           //IP
	{
		// The role fields are stored before validation, so even a rejected call changes what later
		// onResume and onPay reports send.
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		mIp = ip;		

		if (mGameId == null || mGameId.equals("")) {
			Log.d("STAT", "onRegister, gameId is null");
			return;
		}

		if (mRoleId == null || mRoleId.equals("")) {
			Log.d("STAT", "onRegister, roleId is null");
			return;
		}
		
		Log.d("STAT", "onLogin");
		// Login goes through doStat, so it is reported at most once per day per platform id.
		doStat(ctx);
	}

	/**
	 * 创建角色调用这个
	 */
	public void onRegister(
			Context ctx,
			String platformId,
		    String roleId, //角色Id，不可为空
		    String roleName,
		    String serverId,
			String ip) {
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		mIp = ip;		
        
		if (mGameId == null || mGameId.equals("")) {
			Log.d("STAT", "onRegister, gameId is null");
			return;
		}

		if (mRoleId == null || mRoleId.equals("")) {
			Log.d("STAT", "onRegister, roleId is null");
			return;
		}

		Log.d("STAT", "onRegister");
		// Character creation skips the daily gate and is reported on every valid call.
		sendData(URL_REG);
	}

	/**
	 * 充值
	 */
	public void onPay(
			Context ctx,
			String platformId,
			String roleId,
			String roleName,
		    String serverId,
			PAY_TYPE type,
			String appOrder,
			String channelOrder,
			String productId,
			String productPrice)
	{
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		// mIp is not updated here, unlike in onLogin and onRegister.
		mServerId = serverId;
        
		if (mGameId == null || mGameId.equals("")) {
			Log.d("STAT", "onPay, gameId is null");
			return;
		}

		if (mRoleId == null || mRoleId.equals("")) {
			Log.d("STAT", "onPay, roleId is null");
			return;
		}

		Log.d("STAT", "onPay");
		String _url = URL_PAY_QQ;
		String guid = UUID.randomUUID().toString();
		// Seconds by integer division, e.g. 1234567 ms gives "1234".
		String time = System.currentTimeMillis()/1000 + "";

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("GameId", mGameId);
		params.put("SerialNo", guid);
		params.put("Time", time);
		// Concatenates log key, game id, serial and time with no separators before hashing, so a
		// fresh UUID and time make each signature different.
		params.put("Sign", SysUtils.getMD5(mLogKey+mGameId+guid+time));
		params.put("Version", VER);
		params.put("PlatformId", mPlatformId);
		params.put("RoleId", mRoleId);
        params.put("ServerId", mServerId);
		params.put("SelfChannel", mChannel);

		params.put("AppOrderId", appOrder);
		params.put("ChannelOrderId", channelOrder);
		params.put("ProductId", productId);
		params.put("Money", productPrice);
		params.put("Ip", mIp);
		params.put("DeviceOS", "android");
		params.put("DeviceId", mDeviceId);
		params.put("DeviceInfo", mDeviceInfo);
		
		HttpTask.doGet(_url, params, new HttpTask.HttpListener() {
			@Override
			public void onResponse(String response) {
				Log.d("STAT", "" + response);
			}
		});
	}
	
	/**
	 * doStat's daily gate allows at most one activity report per day however often this runs, and
	 * sends none until a non-empty role id has been stored.
	 */
	public void onResume(Context ctx) {
		Log.d("STAT", "onResume");
		doStat(ctx);
	}
	
	private void doStat(Context ctx) {
		if (mGameId == null || mGameId.equals("")) {
			Log.d("STAT", "doStat, gameId is null");
			return;
		}
		
		if (mRoleId == null || mRoleId.equals("")) {
			Log.d("STAT", "doStat, roleId is null");
			return;
		}

		// Checked last because isTimeEnable saves today's date, so an invalid call returns before
		// it can use up the day's report.
		if (isTimeEnable(ctx) == false) {
			Log.d("STAT", "doStat, time disable");
			return;
		}

		sendData(URL_ACT);
	}
	
	/**
	 * Shared request builder for activity and registration reports, with the same fields as onPay
	 * minus the order fields.
	 */
	private void sendData(String _url) {
		String guid = UUID.randomUUID().toString();
		String time = System.currentTimeMillis()/1000 + "";
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("GameId", mGameId);
		params.put("SerialNo", guid);
		params.put("Time", time);
		params.put("Sign", SysUtils.getMD5(mLogKey+mGameId+guid+time));
		params.put("Version", VER);
		params.put("PlatformId", mPlatformId);
		params.put("RoleId", mRoleId);
        params.put("ServerId", mServerId);
		params.put("SelfChannel", mChannel);
		params.put("Ip", mIp);
		params.put("DeviceOS", "android");
		params.put("DeviceId", mDeviceId);
		params.put("DeviceInfo", mDeviceInfo);
		
		HttpTask.doGet(_url, params, new HttpTask.HttpListener() {
			@Override
			public void onResponse(String response) {
				Log.d("STAT", "" + response);
			}
		});
	}

	/**
	 * Returns true only when today is strictly after the date stored for mPlatformId, and then
	 * saves today. Example: stored month 3 day 5, today month 3 day 6 gives true and stores day 6;
	 * a second call that day gives false. A stored date later than today also gives false and
	 * stays unchanged.
	 */
	private boolean isTimeEnable(Context ctx) {
		boolean bEnable = false;
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the form that is saved and
		// compared.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		ConfigTool tool = new ConfigTool();
		tool.load(ctx, mPlatformId);

		// Compares year, then month, then day; the first field where today is strictly greater
		// decides the result.
		if (tool.getYear() <= year) {
			if (tool.getYear() < year) {
				tool.setDay(day);
				tool.setMonty(month);
				tool.setYear(year);
				tool.save(ctx, mPlatformId);
				bEnable = true;
			} else {
				if (tool.getMonth() <= month) {
					if (tool.getMonth() < month) {
						tool.setDay(day);
						tool.setMonty(month);
						tool.setYear(year);
						tool.save(ctx, mPlatformId);
						bEnable = true;
					} else {
						if (tool.getDay() < day) {
							tool.setDay(day);
							tool.setMonty(month);
							tool.setYear(year);
							tool.save(ctx, mPlatformId);
							bEnable = true;
						}
					}
				}
			}
		}
		
		return bEnable;
	}
}
