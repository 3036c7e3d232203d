/*
 * Hosts a native game engine inside an Android Activity and moves data between the platform and
 * the native side. onCreate sends the bundle ID, data path, asset manager, device details, locale
 * and app arguments to native methods. It then builds the helper objects, loads the view and calls
 * nativePostCreate last. Lifecycle callbacks go to the game channel, analytics, audio and
 * notification helpers, and native pause, resume and low-memory calls are queued on the GL thread.
 * Clipboard, URL and language-dialog work is posted through mHandler to the UI thread, and
 * clipboardPaste blocks its caller until the posted read finishes. Language selection fills two
 * image lists, then either picks a language at once or shows LanguageDlgView, and callers poll
 * isSelectedLanguage and getSelectLanguageIdx.
 */
package com.norvera.kworld.androiddrv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvera.kworld.gamechannel.GameChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityKernel extends Activity {

    /**
     * Each constant travels as its ordinal() in Message.what, and mHandler matches it back with
     * ordinal(). A new constant therefore needs its own branch in handleMessage, or its messages
     * are ignored.
     */
    protected enum HandlerEvent{ HE_CLIPBOARD_COPY, HE_CLIPBOARD_PASTE, HE_OPEN_URL, HE_OPEN_SELECT_LANGUAGE_DLG, };
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread for a system-created Activity. Every handle* method and
     * showSelectLanguageDlg therefore runs on the UI thread, whichever thread sent the message.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A what value that matches no constant falls through every branch and is dropped
            // without any effect.
            if ( msg.what == ActivityKernel.HandlerEvent.HE_CLIPBOARD_COPY.ordinal() )
                handleClipboardCopy(msg);
            else if ( msg.what == ActivityKernel.HandlerEvent.HE_CLIPBOARD_PASTE.ordinal() )
                handleClipboardPaste(msg);
            else if ( msg.what == ActivityKernel.HandlerEvent.HE_OPEN_URL.ordinal() )
                handleOpenUrl(msg);
            else if( msg.what == ActivityKernel.HandlerEvent.HE_OPEN_SELECT_LANGUAGE_DLG.ordinal() )
            	showSelectLanguageDlg();
        };
    };

    /**
     * Memory is logged at once on the calling thread, but the native handler is only queued. It
     * runs later on the GL thread, after super.onLowMemory has returned. If there is no GL view
     * yet, the native side is never told.
     */
    public void onLowMemory()
    {
        logMemoryInfo();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnLowMemory();
            }
        });
        super.onLowMemory();
    }

    public ResourceIDs getResourceIDs()
    { return mResourceIDs; }

    public MainWindow getMainWindow()
    { return mMainWindow; }

    public GameChannel getGameChannel()
    { return mGameChannel; }

    public TalkingData getTalkingData()
    { return mTalkingData; }

    public HttpRequest getHttpRequest()
    { return mHttpRequest; }

    public LaunchWork getLaunchWork()
    { return mLaunchWork; }

    public String getAppDataPath()
    { return mAppDataPath; }

    public Font getDefaultFont()
    { return mDefaultFont; }

    /**
     * The runnable only runs if both the main window and its GLView exist; otherwise it is dropped
     * without notice. This happens, for example, before loadView or when the layout lacks the main
     * window id. The method returns before the runnable executes, so callers must not expect its
     * effects right away.
     */
    public void runOnGLThread(Runnable runnable)
    {
        if ( mMainWindow != null ) {
            GLView glView = mMainWindow.getGLView();
            if ( glView != null )
                glView.queueEvent(runnable);
        }
    }

    public void exit()
    {
        // finish() only schedules the teardown. Killing the own process right after ends
        // everything at once, so later lifecycle hooks such as onDestroy may not get to run.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Fallback chain: the telephony device ID first, then ANDROID_ID when that is null or empty,
     * and "" as the last resort. The result is never null.
     */
    public String getDeviceID()
    {
        String ret = null;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ( telephonyManager != null )
            ret = telephonyManager.getDeviceId();
        if ( ret == null || ret.length() == 0 )
            ret = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if ( ret == null )
            ret = "";
        return ret;
    }

    public String getAndriodID()
    {
        // Same ANDROID_ID lookup as the second step of getDeviceID, with null mapped to "".
        String aid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if ( aid == null )
            aid = "";
        return aid;
    }

    public String getDeviceName()
    {
        // Keeps only ASCII letters and digits, so a model string "SM-G950F" becomes "SMG950F" and
        // "Pixel 3 XL" becomes "Pixel3XL".
        String ret = Build.MODEL.replaceAll("[^a-zA-Z0-9]", "");
        if ( ret == null )
            ret = "";
        return ret;
    }

    /**
     * Reads the Wi-Fi MAC address and returns it as 12 upper-case hex characters, or "". If Wi-Fi
     * is off, it is switched on for the read and switched off again afterwards. This can block the
     * caller for about a second, and onCreate calls it on the UI thread through initDeviceInfos.
     */
    public String getMac()
    {
        String ret = "";

        // The loop body runs exactly once. It lets break jump straight to the return with "" when
        // there is no WifiManager.
        for ( int s = 0; s != 1; ++s )
        {
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            if ( wifiManager == null )
                break;

            // Starts as WIFI_STATE_ENABLED. If the state cannot be read, Wi-Fi is treated as
            // already on and is never toggled.
            int oldWifiState = WifiManager.WIFI_STATE_ENABLED;
            try {
                oldWifiState = wifiManager.getWifiState();
            }
            catch ( Exception exp ) {
                exp.printStackTrace();
            }

            // Any state other than ENABLED or ENABLING triggers enabling, for example DISABLED or
            // UNKNOWN. A failure to enable is only logged, and the read below still goes ahead.
            if ( oldWifiState != WifiManager.WIFI_STATE_ENABLED && oldWifiState != WifiManager.WIFI_STATE_ENABLING ) {
                try {
                    wifiManager.setWifiEnabled(true);
                }
                catch ( Exception exp ) {
                    exp.printStackTrace();
                }
            }

            // Polls up to 10 times with a 100 ms sleep, so about one second at most. The loop
            // stops on the first non-null address, even an empty one, which leaves ret as "". A
            // null WifiInfo also counts as a failed try.
            int retryTime = 10;
            String rawMac = null;
            while ( rawMac == null && retryTime > 0 ) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if ( wifiInfo != null ) {
                    rawMac = wifiInfo.getMacAddress();
                    if ( rawMac != null && !rawMac.isEmpty() )
                        ret = rawMac;
                }

                if ( rawMac == null )
                {
                    try {
                        Thread.sleep(100L);
                    }
                    catch ( Exception exp ) {
                        exp.printStackTrace();
                    }
                    --retryTime;
                }
            }

            // Uses the same test as the enabling step, so Wi-Fi is only switched off again when
            // this method switched it on.
            if ( oldWifiState != WifiManager.WIFI_STATE_ENABLED && oldWifiState != WifiManager.WIFI_STATE_ENABLING ) {
                try {
                    wifiManager.setWifiEnabled(false);
                }
                catch ( Exception exp ) {
                    exp.printStackTrace();
                }
            }

            // Normalisation example: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". Locale.US keeps
            // upper-casing independent of the device locale. A result of twelve 0s or twelve Fs is
            // then replaced by "".
            String newRet = ret.replaceAll("[:-]","");
            if ( newRet != null )
                ret = newRet;
            newRet = ret.trim();
            if ( newRet != null )
                ret = newRet;
            newRet = ret.toUpperCase(Locale.US);
            if ( newRet != null )
                ret = newRet;
            if ( ret == null || ret.equals("000000000000") || ret.equals("FFFFFFFFFFFF") )
                ret = "";
        }

        return ret;
    }

    public String getLocalIpAddress()
    {
        String ret = "127.0.0.1";
        WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        if ( wifiManager != null ) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if ( wifiInfo != null ) {
                int ip = wifiInfo.getIpAddress();
                ret = String.format(Locale.US, "%d.%d.%d.%d", (ip & 0xFF), (ip >> 8 & 0xFF), (ip >> 16 & 0xFF), (ip >> 24 & 0xFF));
            }
        }
        return ret;
    }

    /**
     * Maps the active network to "WIFI", "2G" for GPRS, EDGE or CDMA, and "3G" for every other
     * mobile subtype. No active network, or any other network type such as Ethernet, gives "".
     */
    public String getDeviceNetworkMode()
    {
        String ret;
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connMgr == null ) {
            ret = "";
        }
        else {
            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
            if ( activeNetInfo == null )
                ret = "";
            else if ( activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI )
                ret = "WIFI";
            else if ( activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE )
            {
                if (    activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
                        activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE  ||
                        activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA )
                    ret = "2G";
                else if (   activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                            activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B )
                    ret = "3G";
                else
                    ret = "3G";
            }
            else
                ret = "";
        }
        return ret;
    }

    public String getDeviceNetworkOper()
    {
        String ret;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if ( telephonyManager == null )
            ret = "";
        else {
            // Returns the operator display name, which may be empty when no SIM or network is
            // present; only null is mapped to "".
            ret = telephonyManager.getNetworkOperatorName();
            if ( ret == null )
                ret = "";
        }
        return ret;
    }

    public String getDeviceIMEI()
    {
        String ret = "";

        // On API 23 (M) and above the telephony service is never queried and "" is returned. Below
        // that, the device ID is returned, or "" when it is null.
        if ( getAndroidSDKVersion() >= android.os.Build.VERSION_CODES.M )
            ret = "";
        else {
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if ( telephonyManager == null )
                ret = "";
            else {
                ret = telephonyManager.getDeviceId();
                if ( ret == null )
                    ret = "";
            }
        }
        return ret;
    }

    public int getAndroidSDKVersion()
    {
        // Starts at 0 so that the method returns 0 if reading SDK_INT throws.
        int ret = 0;
        try {
            ret = android.os.Build.VERSION.SDK_INT;
        }
        catch ( Exception exp ) {
            exp.printStackTrace();
        }
        return ret;
    }

    public String getDeviceOS()
    {
        // Example result: "ANDROID 9" when Build.VERSION.RELEASE is "9".
        return "ANDROID " + Build.VERSION.RELEASE;
    }

    public String getLocale()
    {
        // Returns only the language code, such as "en" or "zh", with no country part.
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    /**
     * Blocks the calling thread while the UI thread reads the clipboard. It must not be called on
     * the UI thread: mHandler runs on that same thread and cannot process the message while this
     * loop sleeps, so the call would wait out the timeout and return "".
     */
    public String clipboardPaste()
    {
        // Reset before posting so that a value left over from an earlier paste cannot end the wait
        // early. handleClipboardPaste(Message) always stores a non-null string, and that store is
        // what ends the loop.
        mPasteString = null;
        int sleepDelta = 100;
        int waitTime = 0;
        int waitMaxTime = 3000;

        Message msg = new Message();
        msg.what = HandlerEvent.HE_CLIPBOARD_PASTE.ordinal();
        mHandler.sendMessage(msg);
        // Timeout trace: waitTime rises by 100 before each check. After 30 sleeps it reaches 3100,
        // which exceeds 3000 and breaks, so the wait is about 3 seconds.
        while ( mPasteString == null ) {
            waitTime += sleepDelta;
            if ( waitTime > waitMaxTime )
                break;
            try {
                Thread.sleep(sleepDelta);
            }
            catch ( Exception exp ) {
                //nop
            }
        }

        // After a timeout mPasteString is still null, so the caller gets "" and never null.
        return mPasteString == null ? "" : mPasteString;
    }

    public void clipboardCopy(String copytext)
    {
        // Asynchronous: this returns before the clipboard is written. Null text is ignored later
        // by handleClipboardCopy.
        Message msg = new Message();
        msg.what = HandlerEvent.HE_CLIPBOARD_COPY.ordinal();
        msg.obj = copytext;
        mHandler.sendMessage(msg);
    }

    public void openUrl(String url)
    {
        // Asynchronous: the VIEW intent is started later on the UI thread. If no app can open the
        // URL, the failure is only logged and the caller is never told.
        Message msg = new Message();
        msg.what = HandlerEvent.HE_OPEN_URL.ordinal();
        msg.obj = url;
        mHandler.sendMessage(msg);
    }

    public void requestExit(int dlgType, String msgExit)
    {
        // Calls mMainWindow directly with no null check and no handler hop. The first button
        // always calls exit(). With dlgType 0 the second caption is "" and its listener null. Any
        // other dlgType adds a second button whose listener does nothing, so the game carries on.
        mMainWindow.setAlertDialogVisible(
            true,

            "提示",
            msgExit,

            "退出游戏",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exit();
                }
            },

            dlgType != 0 ? "返回游戏" : "",
            dlgType != 0 ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //nop
                }
            } : null,
            true);
    }

    public void setBrightness(float v)
    {
        // Does nothing until loadView has found the main window.
        MainWindow mainWin = getMainWindow();
        if ( mainWin != null )
            mainWin.setBrightness(v);
    }

    public void logMemoryInfo()
    {
        // Sizes are shifted right by 20 bits to log whole MiB, rounded down. For example, availMem
        // 1610612736 is logged as "1536M".
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        if ( am != null ) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            Log.i("MemInfo", "AvailMem = " + (info.availMem >> 20) + "M");
            Log.i("MemInfo", "Threshold = " + (info.threshold >> 20) + "M");
            Log.i("MemInfo", "IsLowMemory " + info.lowMemory);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Bundle ID, data path, asset manager, device info and locale reach
        // native code before any helper object exists. mResourceIDs must exist before initAppArgs
        // and loadView read it. loadView creates mMainWindow, so GL-thread calls queued earlier
        // would be dropped. nativePostCreate runs last, once the view is in place.
        super.onCreate(savedInstanceState);
        logMemoryInfo();

        Window win = getWindow();
        if ( win != null )
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setBundleID();
        initAppDataPath();
        // Can block for about a second inside getMac while Wi-Fi is polled.
        initDeviceInfos();

        mResourceIDs = createResourceIDs();
        mDefaultFont = new Font(this, "client/resource/font/SystemFont.ttf");
        mAudioDevice = new AudioDevice(this);
        mGameChannel = createGameChannel();
        mTalkingData = createTalkingData();
        mHttpRequest = new HttpRequest(this);
        mAppNotification = new AppNotification(this);
        mLaunchWork = new LaunchWork(this);
        // Reads a string resource by an id from mResourceIDs, so it must stay after
        // createResourceIDs.
        initAppArgs();
        loadView();
        nativePostCreate();
    }

    @Override
    protected void onDestroy() {
        // The lifecycle callbacks dereference the helpers created in onCreate without null checks.
        // Subclasses overriding createGameChannel or createTalkingData must therefore never return
        // null.
        mGameChannel.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mGameChannel.onStart();
        mAppNotification.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mGameChannel.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGameChannel.onStop();
    }

    @Override
    protected void onResume() {
        // Java-side helpers resume at once, in this order. The native resume is only queued and
        // runs later on the GL thread, and is skipped when no GL view exists.
        super.onResume();
        mGameChannel.onResume();
        mTalkingData.onResume();
        mAudioDevice.onResume();
        mAppNotification.onResume();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnResume();
            }
        });
    }

    @Override
    protected void onPause() {
        // Mirrors onResume. nativeOnPause runs asynchronously on the GL thread after this method
        // has returned.
        super.onPause();
        mGameChannel.onPause();
        mTalkingData.onPause();
        mAudioDevice.onPause();
        mAppNotification.onPause();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPause();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        mGameChannel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        mGameChannel.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mGameChannel.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed()
    {
        // super is deliberately not called here, so the default finish-on-back never happens. What
        // the back key does is left entirely to the game channel.
        mGameChannel.handlePressBackBtn(null);
    }


    /**
     * Factory hooks called once from onCreate. Subclasses override them to supply their own
     * resource table, channel or analytics object.
     */
    protected ResourceIDs createResourceIDs()
    { return new ResourceIDs(); }

    protected GameChannel createGameChannel()
    { return new GameChannel(this); }

    protected TalkingData createTalkingData()
    { return new TalkingData(this); }

    protected void loadView()
    {
        // The layout and window ids both come from mResourceIDs. If the view with that id is not a
        // MainWindow, the cast throws a ClassCastException.
        setContentView(mResourceIDs.getMainLayout());

        mMainWindow = (MainWindow)findViewById(mResourceIDs.getMainWindow());
        // mMainWindow stays null when the id is not found. runOnGLThread and setBrightness then do
        // nothing, while requestExit and the language dialog dereference it directly.
        if ( mMainWindow != null )
            mMainWindow.postLoad();
    }

    protected void setBundleID()
    {
        String bundleID = getPackageName();
        if ( bundleID == null )
            bundleID = "";
        // The native side always receives a non-null string, "" if the package name is null.
        nativeSetBundleID(bundleID);
    }

    protected void initAppDataPath()
    {
        // Fallback order: the app's external files directory, then the internal files directory,
        // then the external storage root plus "/" plus the package name. Each step runs only while
        // the path is still null or empty.
        File appFileDir = getExternalFilesDir(null);
        if ( appFileDir != null )
            mAppDataPath = appFileDir.getAbsolutePath();
        if ( mAppDataPath == null || mAppDataPath.isEmpty() ) {
            appFileDir = getFilesDir();
            if ( appFileDir != null )
                mAppDataPath = appFileDir.getAbsolutePath();
        }
        if ( mAppDataPath == null || mAppDataPath.isEmpty() ) {
            File extStorageDir = Environment.getExternalStorageDirectory();
            if ( extStorageDir != null )
                mAppDataPath = extStorageDir.getAbsolutePath() + "/" + getPackageName();
        }
        // A trailing "/" is appended, for example ".../files" becomes ".../files/". If every
        // fallback failed, mAppDataPath is still null and string concatenation passes "null/".
        nativeInitAppDataPath(mAppDataPath + "/");
        nativeInitAssetManager(getAssets());
    }

    protected void initAppArgs()
    {
        String appArgs = "";
        if ( mResourceIDs != null ) {
            // getText throws Resources.NotFoundException when the id is not a valid string
            // resource. A null mResourceIDs or null text leaves appArgs as "".
            CharSequence csAppArgs = getText(mResourceIDs.getAppArgs());
            if ( csAppArgs != null )
                appArgs = csAppArgs.toString();
        }
        nativeInitAppArgs(appArgs);
    }

    protected void initDeviceInfos()
    {
        // Collects nine values. The first eight go to native code in a single call and the locale
        // goes separately. getMac is the slow step here.
        String deviceName = getDeviceName();
        String mac = getMac();
        String ip = getLocalIpAddress();
        String networkMode = getDeviceNetworkMode();
        String networkOper = getDeviceNetworkOper();
        String imei = getDeviceIMEI();
        String deviceOS = getDeviceOS();
        String androidID = getAndriodID();
        String locale = getLocale();

        nativeInitDeviceInfo(deviceName, mac, ip, networkMode, networkOper, imei, deviceOS, androidID);
        nativeSetLocale(locale);
    }

    protected void handleClipboardCopy(Message msg)
    {
        // Runs on the UI thread through mHandler. msg.obj must be a String or the cast throws;
        // null is skipped. The clip is stored under the label "text".
        String text = (String)msg.obj;
        if ( text != null ) {
            ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            if ( clipboardManager != null ) {
                ClipData textCd = ClipData.newPlainText("text", text);
                clipboardManager.setPrimaryClip(textCd);
            }
        }
    }

    protected void handleClipboardPaste(Message msg)
    { mPasteString = handleClipboardPaste(); }

    protected void handleOpenUrl(Message msg)
    {
        String url = (String)msg.obj;
        // Only ActivityNotFoundException is caught. Any other failure from Uri.parse or
        // startActivity propagates into the UI-thread handler.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("ActivityKernel", "openUrl: no activity for " + url, e);
        }
    }

    /**
     * Returns "" when there is no clipboard service, no primary clip, or a clip that is not plain
     * text. Only the first item is read, and toString() drops any styling spans.
     */
    protected String handleClipboardPaste()
    {
        String ret;
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if ( clipboardManager == null )
            ret = "";
        else if ( !clipboardManager.hasPrimaryClip() )
            ret = "";
        else if ( !clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) )
            ret = "";
        else {
            ClipData cd = clipboardManager.getPrimaryClip();
            ClipData.Item cdItem = cd.getItemAt(0);
            ret = cdItem.getText() == null ? "" : cdItem.getText().toString();
        }
        return ret;
    }


    
    /**
     * 调用该接口打开选择语言对话框<br>
     */
    public void openSelectLanguageDlg( int nCurrLanguageIdx )
    {
    	// An index of -1 marks the first selection. In that case the OK button does not call
    	// nativeSelectedLanguage. mIsSelectedLanguage is cleared so that pollers see false until
    	// one of the paths below, or the dialog, sets it.
    	mIsFirstSelectLanguage = (nCurrLanguageIdx == -1);
    	mIsSelectedLanguage = false;
    	
    	// nativeGetLanguages runs at most once per activity instance. The two image lists are
    	// checked right after it, so they must be filled by then for a dialog to appear.
    	if( !mIsLoadedLanguageNames )
    	{
    		nativeGetLanguages();
    		mIsLoadedLanguageNames = true;
    	}
    	
    	//本地没有配置语言，选择使用默认语言
    	if( mListLanguageImageNormalFile.size() <= 0 || mListLanguageImageSelectFile.size()<=0)
    	{
    		// With no images, the result is index -1 and the selection counts as done at once; no
    		// dialog is shown.
    		mSelectLanguageIdx = -1;
    		mIsSelectedLanguage = true;
    		return;
    	}

    	//只有1种语言时，选择自动使用
    	if( mListLanguageImageNormalFile.size() == 1 )
    	{
    		mSelectLanguageIdx = 0;//自动使用第0条语言
    		mIsSelectedLanguage = true;
    	}
    	else
    	{
    		// This index may be -1. Then no button is highlighted, and OK is ignored until a
    		// language is tapped. The dialog is built later on the UI thread, so this method
    		// returns before it is shown.
    		mSelectLanguageIdx = nCurrLanguageIdx;//当前选择的语言
    		
    		Message msg = new Message();
            msg.what = HandlerEvent.HE_OPEN_SELECT_LANGUAGE_DLG.ordinal();
            mHandler.sendMessage(msg);    		
    	}
    }

       
    /**
     * 是否选择了语言
     */
    public boolean isSelectedLanguage()
    {
    	// Stays false while the dialog is open. It becomes true through the no-image or one-image
    	// paths, an OK tap with an index of 0 or more, or a failure to build the dialog.
    	return mIsSelectedLanguage;
    }
    
    /**
     * 获取选择的语言索引<br>
     */
    public int getSelectLanguageIdx()
    {
    	// Meaningful once isSelectedLanguage is true. It is -1 only when no images were
    	// configured, or when the caller passed -1 and building the dialog failed.
    	return mSelectLanguageIdx;
    }
    
    /**
     * 设置语言图片资源文件列表（以;分隔）<br>
     * @param strImgNormalFileList 正常状态图片文件列表
     * @param strImgSelectFileList 选择状态图片文件列表
     */
    public void setLanguageImageFileList( String strImgNormalFileList, String strImgSelectFileList )
    {
    	// 图片文件名列表为空时不处理
    	if( strImgNormalFileList.length() == 0 || strImgSelectFileList.length() == 0 )
    	{
    		return;
    	}
    	
    	// Entries are appended, so repeated calls add to the existing lists. String.split drops
    	// trailing empty parts: "a.png;b.png;" adds two entries. Null arguments throw at length().
    	// The two lists are paired by index, and loadBitmap reads arrSelectImgFiles[index] for
    	// every normal index.
    	String[] arrStrNormal = strImgNormalFileList.split(";");
    	for( int i=0; i!=arrStrNormal.length; ++i )
        {
    		mListLanguageImageNormalFile.add( arrStrNormal[i] );
        }
    	
    	String[] arrStrSelect = strImgSelectFileList.split(";");
    	for( int i=0; i!=arrStrSelect.length; ++i )
        {
    		mListLanguageImageSelectFile.add( arrStrSelect[i] );
        }
    }
    
    /**
     * 显示可以选择的语言对话框界面<br>
     */
    protected void showSelectLanguageDlg()
    {
    	LanguageDlgView dlgView;
    	try {
    		// A select list shorter than the normal list makes loadBitmap index past its end. That
    		// error is rethrown as a RuntimeException and ends up in the catch below.
    		dlgView = new LanguageDlgView( this, 
        		mListLanguageImageNormalFile.toArray(new String[0]), 
        		mListLanguageImageSelectFile.toArray(new String[0]) );    	
    	} catch (RuntimeException e) {
    		// An image that can't be loaded leaves no dialog: the current language stays chosen.
    		Log.e("ActivityKernel", "language dialog: " + e.getMessage(), e);
    		mIsSelectedLanguage = true;
    		return;
    	}
    	
    	//将对话框视图添加到主窗口
        mMainWindow.addView( dlgView.getView() );
    }
    
	/**
	 * 语言按钮<br>
	 * 
	 */
	private class LanguageImageButton extends ImageView
	{
		/**
		 * Back-reference used to forward every touch to the dialog that owns this button.
		 */
		private LanguageDlgView dlgView;
		
		public LanguageImageButton( Context context, LanguageDlgView dlgView )
		{
			super( context );
			this.dlgView = dlgView;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// 将触摸事件转发给对话框，tag为按钮索引（确认按钮为-1）
			int btnIndex = (Integer)this.getTag();
			// The Integer tag is set when the button is created, before it is added to the view
			// tree. A button touched with no tag would throw a NullPointerException while
			// unboxing.
			dlgView.onTouch( btnIndex, event );
	        
	        // Returning true claims the whole gesture, so the ACTION_UP that confirms the OK
	        // button is delivered here too.
	        return true;
		}
	}
	
	/** 
	 * 选择语言对话框架视图<br>
	 * 
	 */
	class LanguageDlgView
	{
		// 上下文环境
		private Context context;
		
		// 根布局控件
		private FrameLayout rootLayout;
		
		/**
		 * Index-aligned with listNormalBitmap and listSelectBitmap: update() uses one index across
		 * all three lists.
		 */
		private List<LanguageImageButton> listLanguageBtn = new ArrayList<LanguageImageButton>();
				
		private ImageView imageViewBg;
		private Bitmap imageViewBgBitmap;
		                            
		private LanguageImageButton okBtn;
		private Bitmap okBtnNormalBitmap;
		private Bitmap okBtnPressBitmap;

		// 语言列表图片正常文件
		private List<Bitmap> listNormalBitmap = new ArrayList<Bitmap>();
		// 语言列表图片选择文件
		private List<Bitmap> listSelectBitmap = new ArrayList<Bitmap>();
		
		// 对话框背景图片
		private String imageFileDialogBg = "client/resource/language/dlgbk.png";
		// 对话框确定按钮Normal
		private String imageFileOKNormal = "client/resource/language/xuanzeyuyan_ok_normal.png";
		// 对话框确定按钮pressed
		private String imageFileOKPress = "client/resource/language/xuanzeyuyan_ok_press.png";

		/**
		 * Set by calculateScale. It must be computed before loadBitmap, because every bitmap is
		 * scaled once as it loads.
		 */
		private float scale = 1.0f;
		
		/** 
		 * 构造函数<br>
		 * 
		 */
		public LanguageDlgView( Context context, String[] arrNormalImgFiles, String[] arrSelectImgFiles )
		{
			// All loading and layout happens in the constructor. A RuntimeException from
			// loadBitmap escapes from here to showSelectLanguageDlg.
			this.context = context;
			createSubView( arrNormalImgFiles, arrSelectImgFiles );
		}

		/** 
		 * 获取语言对话框架视图<br>
		 * 
		 */
		public View getView()
		{
			// The same FrameLayout is added to the main window and later removed by onTouch.
			return rootLayout;
		}
		
		public void onTouch( int btnIndex, MotionEvent event )
		{
			// For a language button every event, including DOWN, MOVE and UP, selects that index
			// and repaints. The selection therefore changes on first contact, with no need to lift
			// the finger.
			if( btnIndex >= 0 )
			{
				mSelectLanguageIdx = btnIndex;
				
				// 刷新页面
				update() ;
			}
			else
			{
				// Only DOWN and UP change the OK image. Other actions, such as MOVE, leave
				// whichever image is showing.
				if( event.getAction() == MotionEvent.ACTION_UP )
					okBtn.setImageBitmap(okBtnNormalBitmap);	
				else if( event.getAction() == MotionEvent.ACTION_DOWN )
					okBtn.setImageBitmap(okBtnPressBitmap);
				
				// Confirmation happens only on UP and only when a language index is at least 0.
				// With -1, the tap does nothing and the dialog stays open.
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					// 需要选择语言
					if( mSelectLanguageIdx >= 0 )
					{
						// 移除对话框View
						mIsSelectedLanguage = true;
						
						mMainWindow.removeView( rootLayout );
						
						// 不是第一次选择语言，则通知C++层
						if( !mIsFirstSelectLanguage )
							nativeSelectedLanguage();
					}
				}
			}
		}
		
		/**
		 * 更新语言对话框内容视图，根据选择更新列表图片资源<br>
		 */
		private void update()
		{
			// Out-of-range indexes, including -1, return early and leave every button on its
			// normal image as created.
			if( mSelectLanguageIdx < 0 || mSelectLanguageIdx >= listLanguageBtn.size() )
				return;
			
			// The button count comes from listNormalBitmap. listSelectBitmap needs at least that
			// many entries, or get(index) throws.
			for( int index = 0; index < listLanguageBtn.size(); index++ )
			{
				if( mSelectLanguageIdx == index )
					listLanguageBtn.get( index ).setImageBitmap( listSelectBitmap.get(index) );
				else
					listLanguageBtn.get( index ).setImageBitmap( listNormalBitmap.get(index) );
			}
		}
		
		/** 
		 * 创建语言对话框架子视图<br>
		 * 
		 */
		private void createSubView( String[] arrNormalImgFiles, String[] arrSelectImgFiles )
		{
			// 清除队列
			clear();
		
			// 计算图片缩放比例
			calculateScale();
			
			// 加载图片资源
			loadBitmap( arrNormalImgFiles, arrSelectImgFiles );

			// 创建根布局
			createRootLayout();
			
			// 创建背景图片
			createBackground();
			
			// 创建语言列表按钮
			createLanguageListBtns();
			
			// 创建确认按钮
			createOkBtn();
			
			// 刷新页面
			update() ;
		}
		
		/** 
		 * 清除按钮和图片列表<br>
		 * 
		 */
		private void clear()
		{
			// Resets the lists so createSubView starts from empty lists.
			listLanguageBtn.clear();
			listNormalBitmap.clear();
			listSelectBitmap.clear();
		}

		/** 
		 * 加载图片资源<br>
		 * 
		 */
		private void loadBitmap( String[] arrNormalImgFiles, String[] arrSelectImgFiles )
		{
			// Any exception ends loading and is passed on, so no dialog is built from part of the
			// images.
			try 
			{
				InputStream inputStream = null;
				// Fixed dialog images always come from the assets. Language images may instead
				// come from files, as handled below.
				AssetManager assetManager = context.getAssets();
				
				// 加载背景图片
	            inputStream = assetManager.open( imageFileDialogBg );
				imageViewBgBitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				
				// Each bitmap is resized by the shared scale, keeping its aspect ratio. Example:
				// scale 1.5 turns a 600x400 background into 900x600.
				int bmWidth = imageViewBgBitmap.getWidth();
				int bmHeight = imageViewBgBitmap.getHeight();
				int scaleWidth = (int)(bmWidth * this.scale);
				int scaleHeight = (int)(bmHeight * this.scale);
				imageViewBgBitmap = Bitmap.createScaledBitmap(imageViewBgBitmap, scaleWidth, scaleHeight, true);

				// 加载确认按钮Normal、Press图片
	            inputStream = assetManager.open( imageFileOKNormal );
	            okBtnNormalBitmap = BitmapFactory.decodeStream(inputStream);	            
	            inputStream.close();
	            bmWidth = okBtnNormalBitmap.getWidth();
	            bmHeight = okBtnNormalBitmap.getHeight();
	            scaleWidth = (int)(bmWidth * this.scale);
	            scaleHeight = (int)(bmHeight * this.scale);
	            okBtnNormalBitmap = Bitmap.createScaledBitmap(okBtnNormalBitmap, scaleWidth, scaleHeight, true);
				
	            inputStream = assetManager.open( imageFileOKPress );
	            okBtnPressBitmap = BitmapFactory.decodeStream(inputStream);
	            inputStream.close();
	            bmWidth = okBtnPressBitmap.getWidth();
	            bmHeight = okBtnPressBitmap.getHeight();
	            scaleWidth = (int)(bmWidth * this.scale);
                scaleHeight = (int)(bmHeight * this.scale);
                okBtnPressBitmap = Bitmap.createScaledBitmap(okBtnPressBitmap, scaleWidth, scaleHeight, true);
	            
	            // 加载语言列表图片Normal、Select文件            
	            for( int index = 0; index < arrNormalImgFiles.length; index++ )
	            {
	            	// 01.加载图片Normal资源
	            	String filePath = ActivityKernel.this.nativeCovertToDocPath( arrNormalImgFiles[index] );
	            	// A file at the path returned by nativeCovertToDocPath takes priority over the
	            	// packaged asset with the original relative name. Otherwise the asset is
	            	// opened, and a missing asset throws, which aborts loading.
	            	if( fileIsExists(filePath) )
	            		inputStream = new FileInputStream( filePath );
	            	else
	            		inputStream = assetManager.open( arrNormalImgFiles[index] );
	            	
	            	if(inputStream != null)
		            {
	            		Bitmap bmpNormal = BitmapFactory.decodeStream( inputStream );		            
	            		inputStream.close();
		            	// A normal image that fails to decode is skipped, so listNormalBitmap can
		            	// end up shorter than the file list and the button count drops with it.
		            	if( bmpNormal != null )
		            	{
		            		bmWidth = bmpNormal.getWidth();
		            		bmHeight = bmpNormal.getHeight();
		 	            	scaleWidth = (int)(bmWidth * this.scale);
		                	scaleHeight = (int)(bmHeight * this.scale);
	 	                	bmpNormal = Bitmap.createScaledBitmap(bmpNormal, scaleWidth, scaleHeight, true);
		            	
		            		listNormalBitmap.add( bmpNormal );
		            	}
		            }
	            	
	            	filePath = ActivityKernel.this.nativeCovertToDocPath(arrSelectImgFiles[index]);
                    if(fileIsExists(filePath))
                        inputStream =  new FileInputStream(filePath);
                    else
                        inputStream = assetManager.open(arrSelectImgFiles[index]);

                    if(inputStream != null)
                    {
                        Bitmap bmpSelected = BitmapFactory.decodeStream( inputStream );                         
                        inputStream.close();
                        // A select image that fails to decode skips only its own add; its stream
                        // is already closed. That can leave listSelectBitmap shorter than the
                        // button list.
                        if( bmpSelected == null )
                            continue;

                        bmWidth = bmpSelected.getWidth();
                        bmHeight = bmpSelected.getHeight();
                        scaleWidth = (int)(bmWidth * this.scale);
                        scaleHeight = (int)(bmHeight * this.scale);
                        bmpSelected = Bitmap.createScaledBitmap(bmpSelected, scaleWidth, scaleHeight, true);

                        
                        listSelectBitmap.add( bmpSelected );
                    }	            	
		        }
			}
			catch( Exception e )
			{
				throw new RuntimeException( e );
			}
		}

		/**
		 * Fits a 960x640 reference design inside the screen by taking the smaller axis ratio.
		 * Example: for 1920x1080, scaleW = 2.0 and scaleH = 1.6875, so scale = 1.6875. The cast
		 * works because the only caller passes the activity itself.
		 */
		private void calculateScale()
		{
			// 以960x640为基准尺寸计算缩放比例
			WindowManager wm = ((Activity) context).getWindowManager();
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			int screenW = size.x;
			int screenH = size.y;
			
			float scaleW = screenW / 960.0f;
			float scaleH = screenH / 640.0f;
			this.scale = scaleW < scaleH ? scaleW : scaleH;
		}		
		
		/** 
		 * 创建根布局控件<br>
		 * 
		 */
		private void createRootLayout()
		{
			// The root fills the main window, and CENTER gravity centres it there.
			FrameLayout.LayoutParams layoutParamsRoot = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParamsRoot.gravity = Gravity.CENTER;
			rootLayout = new FrameLayout(context);
			rootLayout.setLayoutParams(layoutParamsRoot);
		}
		
		/** 
		 * 创建背景图片<br>
		 * 
		 */
		private void createBackground()
		{
			// The background is exactly the size of its scaled bitmap and sits in the centre of
			// the root. Buttons are placed as margin offsets from that shared centre.
			FrameLayout.LayoutParams layoutParamsImageBg = new FrameLayout.LayoutParams(
					imageViewBgBitmap.getWidth(), imageViewBgBitmap.getHeight());
			layoutParamsImageBg.gravity = Gravity.CENTER;
			imageViewBg = new ImageView(context);
			imageViewBg.setImageBitmap( imageViewBgBitmap );
			imageViewBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageViewBg.setLayoutParams(layoutParamsImageBg);
			rootLayout.addView( imageViewBg );
		}
		
		/** 
		 * 创建语言列表按钮<br>
		 * 
		 */
		private void createLanguageListBtns()
		{
			// Positions are in 960x640 reference units from the background's top-left, three
			// buttons per row. With 4 languages, index 3 is row 1, col 0, giving (22, 181).
			int startX = 22;	// 第一个语言列表按钮起始X坐标
			int startY = 81;	// 第一个语言列表按钮起始Y坐标
			int rowStep = 100;	// 语言列表按钮行位移
			int colStep = 116;	// 语言列表按钮列位移
			
			int count = listNormalBitmap.size();
			for( int index = 0; index < count; index++ )
			{
				// 每行3个按钮
				int row = index / 3;
				int col = index - row*3;
				int posX = startX + col * colStep;
				int posY = startY + row * rowStep;
				
				// 2或3种语言时，调整位置显示
				if( count == 2 )
				{
					posX = posX + 58;
					posY = posY + 50;
				}
				else if( count == 3 )
				{
					posY = posY + 50;
				}
				
				// 创建语言列表按钮
				int bmWidth = listNormalBitmap.get(0).getWidth();
				// Every button takes the size of the first normal image, so images of other sizes
				// are fitted into that box by FIT_CENTER.
				int bmHeight = listNormalBitmap.get(0).getHeight();
				FrameLayout.LayoutParams layoutParamsListBtn = new FrameLayout.LayoutParams( bmWidth, bmHeight );
				layoutParamsListBtn.gravity = Gravity.CENTER;
				// With CENTER gravity a margin shifts the child from its centred position.
				// posY*scale gives the top relative to the background, adding half the button's
				// height gives its centre, and subtracting half the background's height makes that
				// centre relative to the background's centre. Example: scale 1, background height
				// 600, button height 100, posY 131: 131 + 50 - 300 = -119.
				layoutParamsListBtn.topMargin = (int)(posY*this.scale) + bmHeight/2 - imageViewBgBitmap.getHeight()/2;
				layoutParamsListBtn.leftMargin = (int)(posX*this.scale) + bmWidth/2 - imageViewBgBitmap.getWidth()/2;

				LanguageImageButton languageBtn = new LanguageImageButton(context,this);
				languageBtn.setImageBitmap( listNormalBitmap.get(index) );
				languageBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
				languageBtn.setTag( Integer.valueOf(index) );
				languageBtn.setLayoutParams(layoutParamsListBtn);
				rootLayout.addView( languageBtn );
				listLanguageBtn.add( languageBtn );
			}
		}
		
		/** 
		 * 创建确认按钮<br>
		 * 
		 */
		private void createOkBtn()
		{
			// (bgH - okH)/2 lines up the button's bottom with the background's bottom, and 20
			// scaled units lift it back up. Example: scale 1, background 600, button 80: 260 - 20
			// = 240.
			int topMargin = (imageViewBgBitmap.getHeight() - okBtnNormalBitmap.getHeight())/2 - (int)(20*this.scale);

			FrameLayout.LayoutParams layoutParamsOkBtn = new FrameLayout.LayoutParams( 
					okBtnNormalBitmap.getWidth(), okBtnNormalBitmap.getHeight() );
			layoutParamsOkBtn.gravity = Gravity.CENTER;
			layoutParamsOkBtn.topMargin = topMargin;
			okBtn = new LanguageImageButton(context,this);
			okBtn.setImageBitmap(okBtnNormalBitmap);
			okBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A tag of -1 makes onTouch treat this button as the OK button, not as a language.
			okBtn.setTag( Integer.valueOf(-1) );
			okBtn.setLayoutParams(layoutParamsOkBtn);
			rootLayout.addView( okBtn );
		}
		
		/** 
		 * 判断文件是否存在<br>
		 * 
		 */
		private boolean fileIsExists( String strFile )
		{
			// Any exception counts as "not found". For example, new File(null) throws, so a null
			// path from nativeCovertToDocPath falls back to the asset.
			try
			{
				File f = new File( strFile );
				if( !f.exists() )
					return false;
			}
			catch( Exception e ) 
			{
				return false;
			}
			
			return true;
		}
	}	

    protected native void nativeGetLanguages();

    public native void nativeRequestExit();

    protected native void nativeSelectedLanguage();

    protected native void nativeSetBundleID(String bundleID);

    protected native void nativeInitAppDataPath(String appDataPath);

    protected native void nativeInitAssetManager(AssetManager assetManager);

    protected native void nativeInitAppArgs(String appArgs);

    protected native void nativeInitDeviceInfo(String deviceName, String mac, String ip, String networkMode, String networkOper, String imei, String deviceOS, String androidID);

    protected native void nativePostCreate();

    protected native void nativeOnPause();

    protected native void nativeOnResume();

    protected native void nativeOnLowMemory();

    /**
     * loadBitmap uses the returned path to look for a file that overrides the packaged language
     * image of the same name.
     */
    protected native String nativeCovertToDocPath(String filePath);

    protected native void nativeSetLocale(String szLanguage);


    /**
     * Everything below except mMainWindow is assigned in onCreate. mMainWindow comes from loadView
     * and can stay null.
     */
    protected ResourceIDs mResourceIDs;
    protected GameChannel mGameChannel;
    protected TalkingData mTalkingData;
    protected MainWindow mMainWindow;
    protected AudioDevice mAudioDevice;
    protected Font mDefaultFont;
    protected String mAppDataPath;
    /**
     * Written on the UI thread by handleClipboardPaste and polled from another thread by
     * clipboardPaste. volatile makes each write visible to the polling loop.
     */
    protected volatile String mPasteString;
    protected HttpRequest mHttpRequest;
    protected AppNotification mAppNotification;
    protected LaunchWork mLaunchWork;


    // 选择语言对话框的语言图片文件列表
    private List<String> mListLanguageImageNormalFile = new ArrayList<String>();
    /**
     * Paired by position with the normal list: entry i is the image for language i when it is
     * selected.
     */
    private List<String> mListLanguageImageSelectFile = new ArrayList<String>();

    // 记录选择语言的索引
    private int mSelectLanguageIdx = -1;

    // 是否选择了语言
    private boolean mIsSelectedLanguage = false;
    /**
     * Set once nativeGetLanguages has been called, so later dialog openings reuse the lists
     * already filled.
     */
    private boolean mIsLoadedLanguageNames = false;

    // 是否初次选择语言
	private boolean mIsFirstSelectLanguage = false;
}
