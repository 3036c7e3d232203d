package com.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.third.DeviceInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class Native2AsciiUtils {

	private Native2AsciiUtils() {
	}

	/**
	 * The application's manifest meta-data value as text, or null when it is missing or cannot be
	 * read. Values that the manifest parser stored as numbers or booleans come back in their
	 * String.valueOf form ("123", "false").
	 */
	public static String getMetaData(Context context, String name) {
		if (context == null || name == null)
			return null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData == null)
				return null;
			// Bundle.get rather than getString, which returns null for values not stored as
			// strings.
			Object value = metaData.get(name);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The hardware address of the network interface that holds the device's IP address (see
	 * DeviceInfo.getIP), as "AA:BB:CC:DD:EE:FF"; "" when there is none or it cannot be read.
	 */
	public static String getLocalMacAddressFromIp(Context context) {
		try {
			String ip = DeviceInfo.getIP();
			if (isEnpty(ip))
				return "";
			// getByName on a literal address does no DNS lookup.
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
			if (ni == null)
				return "";
			byte[] mac = ni.getHardwareAddress();
			if (mac == null || mac.length == 0)
				return "";
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				if (i > 0)
					sb.append(':');
				// & 0xFF turns the signed byte into 0..255, so -1 prints as FF, not FFFFFFFF.
				sb.append(String.format("%02X", mac[i] & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEnpty(String str) {
		return str == null || str.length() == 0;
	}
}
