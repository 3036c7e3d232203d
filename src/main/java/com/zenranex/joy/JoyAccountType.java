/*
 * Integer codes naming how an account signed in, passed to NetHandler as the account type; values
 * are not contiguous, with 2 and 5 unassigned.
 */
package com.zenranex.joy;

public class JoyAccountType {
	/** 未知登录方式 **/
	public static final int NONE = 0;
	/** 快速登录 **/
	public static final int EXPRESS = 1;
	/** Facebook登录 **/
	public static final int FACEBOOK = 3;
	/** Google登录 **/
	public static final int GOOGLE = 4;
	/** Google+登录 **/
	public static final int GOOGLEPLUS = 7;
	/** Twitter登录 **/
	public static final int TWITTER = 6;

	/** 账号找回 **/
	public static final int RECOVERY = 8;
	public JoyAccountType() {
	}

}
