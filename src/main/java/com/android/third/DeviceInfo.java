package com.android.third;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Device identifiers for the platform and statistics requests. Every method returns "" rather than
 * null when the value is missing or the system refuses it.
 */
public class DeviceInfo {

	/**
	 * No instances: every member is static.
	 */
	private DeviceInfo() {
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback one.
	 */
	public static String getIP() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// A null enumeration counts as no interfaces, and "" is returned.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback())
					continue;
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// An interface can also list IPv6 addresses; only the first IPv4 one is taken,
					// in the order the system lists them.
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	public static String getAndroidID(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// ANDROID_ID can be null; callers get "" instead.
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The Wi-Fi MAC address as the system reports it (recent systems report 02:00:00:00:00:00).
	 */
	public static String getWlanMac(Context context) {
		try {
			// The service is taken from the application context; on older systems a WifiManager
			// got from an activity context can keep that activity alive.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null)
				return "";
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info == null || info.getMacAddress() == null)
				return "";
			return info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The telephony device id; "" without READ_PHONE_STATE or on systems that no longer give it.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
				return "";
			// Without the permission this throws SecurityException, and the catch turns that into
			// "".
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}
