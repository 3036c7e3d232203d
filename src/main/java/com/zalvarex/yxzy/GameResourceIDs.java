/*
 * Maps each string, drawable, layout and view the base ResourceIDs type asks for to an id
 * generated in this app's R class. Shared engine code can then find its views and images without
 * knowing this app's resources. Every getter returns a constant, and only the company logo getter
 * returns View.NO_ID instead of an R id.
 */
package com.zalvarex.yxzy;

import android.view.View;

import com.norvera.kworld.androiddrv.ResourceIDs;

public class GameResourceIDs extends ResourceIDs 
{
	@Override
	public int getAppName()
	{
		// The app name and arguments come from string resources, not from view ids.
		return R.string.app_name;
	}
	@Override
	public int getAppArgs()
	{
		return R.string.app_args;
	}
	@Override
	public int getIcon()
	{
		return R.drawable.ic_launcher;
	}
	@Override
	public int getPushNotificationIcon()
	{
		return R.drawable.push_notification_icon;
	}
	@Override
	public int getMainLayout()
	{
		// This is a layout resource, while the view ids below point to elements inside it.
		return R.layout.mainlayout;
	}
	@Override
	public int getMainWindow()
	{
		return R.id.mainwindow;
	}
	@Override
	public int getGLView()
	{
		return R.id.glview;
	}
	@Override
	public int getLauncherWindow()
	{
		return R.id.launcherwindow;
	}
	@Override
	public int getAppToolBoxView()
	{
		return R.id.apptoolboxview;
	}
	@Override
	public int getBrightnessView()
	{
		return R.id.brightnessview;
	}
	@Override
	public int getMessageWindow()
	{
		return R.id.messagewindow;
	}
	@Override
	public int getMessageWindowContentText()
	{
		return R.id.messagecontent;
	}
	@Override
	public int getMessageWindowButtonOk()
	{
		return R.id.messagebuttonok;
	}
	@Override
	public int getMessageWindowBackImage()
	{
		return R.id.messagebackview;
	}
	@Override
	public int getImeWindow()
	{
		return R.id.imewindow;
	}
	@Override
	public int getImeText()
	{
		return R.id.imetext;
	}
	@Override
	public int getImeOKButton()
	{
		return R.id.okbutton;
	}
	@Override
	public int getImeCancelButton()
	{
		return R.id.cancelbutton;
	}
	@Override
	public int getChannelLogoView()
	{
		return R.id.channellogoview;
	}
	/**
	 * Callers must treat View.NO_ID as "no such view" because it is not a valid resource id.
	 */
	@Override
	public int getCompanyLogoView()
	{
		// No company logo view in this layout
		return View.NO_ID;
	}
	@Override
	public int getGameLogoView()
	{
		return R.id.gamelogoview;
	}
	@Override
	public int getGameLogoBackView()
	{
		return R.id.gamelogobackview;
	}
	@Override
	public int getMessageView()
	{
		return R.id.messageView;
	}
	@Override
	public int getVersionView()
	{
		return R.id.versionView;
	}
	@Override
	public int getProgressLabelView()
	{
		return R.id.progresslabel;
	}
	@Override
	public int getProgressView()
	{
		// The progress view maps to the back view id, and the track view maps to a separate track
		// id.
		return R.id.progressbackview;
	}
	@Override
	public int getTrackView()
	{	
		return R.id.progresstrackview;
	}
	@Override
	public int getProgressDrawable()
	{
		// These drawables are the images for the progress bar, paired with the progress and track
		// views above.
		return R.drawable.progress;
	}
	@Override
	public int getTrackDrawable()
	{
		return R.drawable.track;
	}
	@Override
	public int getMainProgressBar()
	{
		// The main progress bar is the progresswindow element, and the busy bar is a separate
		// view.
		return R.id.progresswindow;
	}
	@Override
	public int getBusyProgressBar()
	{
		return R.id.busyProgressBar;
	}
}
