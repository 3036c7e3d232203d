/*
 * Bridges native code and an Android notification service. Native getters supply the fire time and
 * repeat settings, and this class adds the app title, icon and activity class name, packs
 * everything into a Bundle with an "op" key, and starts NotificationService with it.
 * addNotification and removeNotifications post Messages to mHandler, so the service is started on
 * the thread whose Looper the handler bound to when this object was built. onStart clears
 * notifications directly, while onResume and onPause forward to native code on the GL thread.
 */
package com.norvera.kworld.androiddrv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AppNotification {
	/**
	 * Each constant's ordinal() is the Message.what code, so both sender and handler must compare
	 * by ordinal.
	 */
	protected enum HandlerEvent {
		HE_ADD_NOTIFICATION, HE_REMOVE_NOTIFICATIONS,
	}

	protected ActivityKernel mActivity;
	protected int mNotificationID;
	/**
	 * One Intent aimed at NotificationService is reused for every request, and its extras are
	 * swapped out per send.
	 */
	protected Intent mServiceIntent;

	public AppNotification(ActivityKernel activity) {
		this.mActivity = activity;

		mNotificationID = 0;

		mServiceIntent = new Intent();
		mServiceIntent.setClass(this.mActivity, NotificationService.class);

		// Runs only after the activity reference and Intent are set.
		nativePostCreate();
	}

	public void onStart() {
		// Passes null because handleRemoveNotifications ignores its Message; this call bypasses
		// mHandler and runs synchronously.
		handleRemoveNotifications(null);
	}

	public void onResume()
	{
		// Native lifecycle hooks are queued onto the GL thread rather than run on the caller's
		// thread.
		mActivity.runOnGLThread(
				new Runnable() {
					public void run() {
						nativeOnResume();
					}
				}
		);
	}

	public void onPause()
	{
		mActivity.runOnGLThread(new Runnable()
		{
			public void run()
			{
				nativeOnPause();
			}
		});
	}

	public void addNotification(boolean isLocal, String messageBody,int badgeNumber) {
		NotificationInfo data = new NotificationInfo();

		data.mIsLocal = isLocal;
		data.mContent = messageBody;
		data.mBadgeNumber = badgeNumber;

		// The fire fields are read from native getters one by one at call time, so they reflect
		// whatever native state holds at this moment.
		data.mFireYear = AppNotification.nativeGetFireYear();
		data.mFireMonth = AppNotification.nativeGetFireMonth();
		data.mFireDay = AppNotification.nativeGetFireDay();
		data.mFireHour = AppNotification.nativeGetFireHour();
		data.mFireMinute = AppNotification.nativeGetFireMinute();
		data.mFireSecond = AppNotification.nativeGetFireSecond();
		data.mFireOffSeconds = AppNotification.nativeGetFireSeconds();
		data.mFireRepeatType = AppNotification.nativeGetRepeatType();

		// The request is queued, not handled inline, so resource lookup and service start happen
		// later on the handler's thread.
		Message msg = new Message();
		msg.what = HandlerEvent.HE_ADD_NOTIFICATION.ordinal();
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	public void removeNotifications() {
		Message msg = new Message();
		msg.what = HandlerEvent.HE_REMOVE_NOTIFICATIONS.ordinal();
		mHandler.sendMessage(msg);
	}

	public void handleAddNotification(Message message) {
		NotificationInfo notificationInfo = (NotificationInfo) message.obj;
		if (notificationInfo != null) {

			// The title, icon and activity class name are filled in here, on the handler thread,
			// rather than in addNotification.
			notificationInfo.mTitle = mActivity.getText(mActivity.getResourceIDs().getAppName()).toString();
			notificationInfo.mAppIcon = mActivity.getResourceIDs().getPushNotificationIcon();
			notificationInfo.mActivityClass = mActivity.getClass().getName();

			Bundle bundle = notificationInfo.toBundle();

			// The "op" value tells the service which operation this Bundle requests, here "create"
			// and in the clear path "clear".
			bundle.putString("op", "create");
			sendToNotificationService(bundle);
		}
	}

	public void handleRemoveNotifications(Message message) {
		Bundle bundle = new Bundle();
		bundle.putString("op", "clear");
		sendToNotificationService(bundle);
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs this object; unknown
	 * what codes are ignored.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HandlerEvent.HE_ADD_NOTIFICATION.ordinal()) {
				handleAddNotification(msg);
			} else if (msg.what == HandlerEvent.HE_REMOVE_NOTIFICATIONS.ordinal()) {
				handleRemoveNotifications(msg);
			}
		}
	};

	protected void sendToNotificationService(Bundle bundle) {
		// replaceExtras discards the previous request's extras, so fields from an earlier create
		// cannot leak into a later clear.
		mServiceIntent.replaceExtras(bundle);
		mActivity.startService(mServiceIntent);
	}


	private native void nativePostCreate();

	private native void nativeOnResume();
	private native void nativeOnPause();

	private static native boolean nativeIsEnableAlertNotify();

	private static native boolean nativeIsEnableSoundNotify();

	private static native boolean nativeIsEnableBadgeNotify();

	private static native boolean nativeIsEnableNotifyAlertView();

	private static native int nativeGetFireYear();
	private static native int nativeGetFireMonth();
	private static native int nativeGetFireDay();
	private static native int nativeGetFireHour();
	private static native int nativeGetFireMinute();
	private static native int nativeGetFireSecond();
	private static native int nativeGetFireSeconds();
	private static native int nativeGetRepeatType();
}
