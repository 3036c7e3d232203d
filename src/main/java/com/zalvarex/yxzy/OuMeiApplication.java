/*
 * Application that loads secondary dex code as soon as its base context is attached, before
 * onCreate.
 */
package com.zalvarex.yxzy;

import android.app.Application;
import android.content.Context;

public class OuMeiApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        SecondaryDexEx.loadSecondaryDex(base);
    }
}
