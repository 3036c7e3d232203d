/*
 * Game activity that gives the ActivityKernel base class this app's resource ids and game channel,
 * and loads the game's native library when the class is first initialized. It also overrides
 * requestExit to show an exit prompt whose second button depends on the logout minute count.
 */
package com.zalvarex.yxzy;

import android.content.DialogInterface;

import com.norvera.kworld.androiddrv.ActivityKernel;
import com.norvera.kworld.androiddrv.ResourceIDs;
import com.norvera.kworld.gamechannel.GameChannel;
import com.norvera.kworld.gamechannel.GameChannelOuMeiShuaBang;

public class GameActivity extends ActivityKernel {
    static {
        // Runs once when the class is initialized, before any instance exists.
        System.loadLibrary("KwGameAndroidOuMei2_ShuaBang");
    }

    @Override
    protected ResourceIDs createResourceIDs() {
        return new GameResourceIDs();
    }

    @Override
    protected GameChannel createGameChannel() {
        return new GameChannelOuMeiShuaBang(this);
    }
	@Override
	public void requestExit( int neededMinuteForLogout, String logoutMessage )
	{
		// A value of 0 shows only the exit button, with no way back to the game
		mMainWindow.setAlertDialogVisible( true, "Tips", logoutMessage, "Exit Game", 
			new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick( DialogInterface dialog, int which ) 
				{
					// Ends the game through the base class exit(), whatever button index arrives.
					exit();
				}
			}
			, neededMinuteForLogout == 0 ? "" : "Back To Game", neededMinuteForLogout == 0 ? null : 
				new DialogInterface.OnClickListener()
	            {
					@Override
					public void onClick( DialogInterface dialog, int which ) 
					{
					}
				}
			, true
		);

	}
}
