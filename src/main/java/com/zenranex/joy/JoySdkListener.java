package com.zenranex.joy;

/**
 * Receives every outcome of JoySdk: a numeric code telling which request or channel it is, plus
 * the result as a string (JSON or plain text, depending on the code).
 */
public interface JoySdkListener {

	public void onInitFinished(int code, String data);

	/**
	 * loginType and accountType take the place of code for login and binding.
	 */
	public void onLoginFinished(int loginType, String data);

	/**
	 * Logging out carries no code and no data, unlike every other callback.
	 */
	public void onLogOutFinished();

	public void onBindFinished(int accountType, String data);

	public void onPayFinished(int code, String data);

	public void onShareFinished(int code, String data);
}
