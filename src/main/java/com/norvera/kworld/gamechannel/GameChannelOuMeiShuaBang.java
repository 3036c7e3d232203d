package com.norvera.kworld.gamechannel;

import com.norvera.kworld.androiddrv.ActivityKernel;

/**
 * This app's channel, to be built on JoySdk. For now it adds nothing: every request and lifecycle
 * call goes to GameChannel. GameChannel's constructor runs onCreate (createHandler, onPostCreate)
 * before this class's field initializers, so overrides of those must not rely on fields set here.
 */
public class GameChannelOuMeiShuaBang extends GameChannel {

	public GameChannelOuMeiShuaBang(ActivityKernel activity)
	{
		super(activity);
	}
}
