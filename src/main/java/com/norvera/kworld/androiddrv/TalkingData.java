/*
 * Forwards game events to the TalkingData game analytics and CPA libraries and to AppsFlyer,
 * taking keys from native methods and the channel id from the activity's game channel. mIsGAInited
 * and mIsCpaInited are set once by initGA and initCpa and never reset. Most event methods do
 * nothing until their flag is set, while accountLogin, accountBindValid, setAccountLevel,
 * onCPALogin and onCPAFirstEnterGame run the init first. Custom event parameters collect in
 * mTDEventData through pushUserEventParam, and sendUserEvent sends them, clears them and mirrors
 * the event to AppsFlyer.
 */
package com.norvera.kworld.androiddrv;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class TalkingData {
    protected native int nativeGetPartyTrackId();
    protected native int nativeGetPartyTrackEvent();
    protected native String nativeGetPartyTrackKey();
    protected native String nativeGetInmobiAppId();
    protected native String nativeGetInmobiEvent();
    protected native String nativeGetFBAppAdId();
    protected native String nativeGetFBEventId();
    protected native String nativeGetBaiDuKey();
    protected native String nativeGetBaiDuEventLabel();
    protected native String nativeGetBaiDuEventId();
    protected native String nativeGetFlyerKey();

    protected TDGAAccount mTDAccount;
    protected ActivityKernel mActivity;
    protected boolean mIsGAInited = false;
    protected boolean mIsCpaInited = false;
    /**
     * Parameters for the next sendUserEvent; filled only once initGA has run.
     */
    protected HashMap<String, Object> mTDEventData;

    private native void nativePostCreate();
    public TalkingData(ActivityKernel activity) {
        mActivity = activity;
        mIsGAInited = false;
        mIsCpaInited = false;
        mTDEventData = new HashMap<String, Object>();
        // Runs last, after every field has been set.
        nativePostCreate();
    }

    public void onResume(){
        // Lifecycle calls reach TalkingDataGA only after initGA.
        if (mIsGAInited){
            TalkingDataGA.onResume(mActivity);
        }
    }

    public void onPause(){
        if (mIsGAInited){
            TalkingDataGA.onPause(mActivity);
        }
    }

    public void initGA(){
        if (!mIsGAInited){
            // The flag is set before the work below, so the opening pushUserEventParam and
            // sendUserEvent calls pass their mIsGAInited checks.
            mIsGAInited = true;
            String gaKey = nativeGetGAKey();
            String channelID = mActivity.getGameChannel().nativeGetID();
            TalkingDataGA.init(mActivity, gaKey, channelID);

            String appFlyerKey = nativeGetFlyerKey();
            AppsFlyerLib.setAppsFlyerKey(appFlyerKey);
            AppsFlyerLib.sendTracking(mActivity.getApplicationContext());

            // Sends the "ClickIcon" event with one empty-named parameter; through sendUserEvent
            // this also sends AppsFlyer af_tutorial_completion with content id "ClickIcon".
            pushUserEventParam("", "");
            sendUserEvent("ClickIcon");
        }
    }

    public void initCpa(){
        if (!mIsCpaInited){
            mIsCpaInited = true;
            String cpaKey = nativeGetCpaKey();
            String channelID = mActivity.getGameChannel().nativeGetID();
            TalkingDataAppCpa.init(mActivity, cpaKey, channelID);
            // This onResume checks the GA flag, not the CPA flag, so it forwards nothing unless
            // initGA has already run.
            onResume();
        }
    }

    public void initInmobi(){
        return;
    }

    public void initPartyTrack(){
        return ;
    }

    public void initFbAdvert(){
        return;
    }

    public void initBaiDuAdvert(){
        nativeGetBaiDuKey();
        return;
    }

    public void initAppFlyer(String channelId){
    }

    // begin game ga========================

    public void accountLogin(String accId, String accType, String serverName){
        initGA();

        // A null accId is logged and ignored, leaving any account from an earlier login in
        // mTDAccount.
        if (accId == null){
            Log.e("TalkingData", "TalkingData.accountLogin accId = null");
            return ;
        }

        // setAccount can yield null here, in which case type and server are not set.
        mTDAccount = TDGAAccount.setAccount(accId);
        if (mTDAccount != null){
            mTDAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            mTDAccount.setGameServer(serverName);
        }
    }

    public void accountBindValid(String accName, String accType, int age, int sex){
        initGA();
        // Applies only to the account from the latest accountLogin that returned one.
        if (mTDAccount!=null){
            mTDAccount.setAccountName(accName);
            mTDAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
            mTDAccount.setAge(age);
            mTDAccount.setGender(TDGAAccount.Gender.MALE);
        }
    }

    public void setAccountLevel(int newLevel){
        initGA();
        if (mTDAccount!=null){
            mTDAccount.setLevel(newLevel);
        }
    }

    public void chargeRequest(String orderID, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String payType){
        // This and the charge, reward, item and mission methods below are dropped without notice
        // until initGA has run.
        if (mIsGAInited){
            TDGAVirtualCurrency.onChargeRequest(orderID, iapId, currencyAmount, currencyType, virtualCurrencyAmount, payType);
        }
    }

    public void chargeSuccess(String orderID){
        if (mIsGAInited){
            TDGAVirtualCurrency.onChargeSuccess(orderID);
        }
    }

    public void onDiamondReward(double virtualCurrencyAmount, String reason){
        if (mIsGAInited){
            TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
        }
    }
    public void onPurchaseItem(String itemId, int itemNumber, double priceInVirtualCurrency){
        if (mIsGAInited){
            TDGAItem.onPurchase(itemId, itemNumber, priceInVirtualCurrency);
        }
    }

    public void onItemUse(String itemId, int itemNumber){
        if (mIsGAInited){
            TDGAItem.onUse(itemId, itemNumber);
        }
    }

    public void onMissionBegin(String missionId){
        if (mIsGAInited){
            TDGAMission.onBegin(missionId);
        }
    }

    public void onMissionCompleted(String missionId){
        if (mIsGAInited){
            TDGAMission.onCompleted(missionId);
        }
    }

    public void onMissionFailed(String missionId, String cause){
        if (mIsGAInited){
            TDGAMission.onFailed(missionId, cause);
        }
    }

    public void pushUserEventParam(String paramName, String paramValue) {
        if (mIsGAInited) {
        	// A repeated name overwrites the earlier value until the next sendUserEvent.
        	mTDEventData.put(paramName, paramValue);
        }
    }

    public void sendUserEvent(String eventName) {
        if (mIsGAInited) {
            TalkingDataGA.onEvent(eventName, mTDEventData);
            // Cleared after sending, so each event carries only the parameters pushed since the
            // last one.
            mTDEventData.clear();

            //AppFlyer event
            if(eventName.equals("20010_CreateRoleSuccess")){
                trackAppsFlyerEvent("af_complete_registration", null);
            }
            else{
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_success", true);
                eventValue.put("af_content_id", eventName);
                trackAppsFlyerEvent("af_tutorial_completion", eventValue);
            }
        }
    }
    //end game ga===========================

    //begin CPA ============================
    public void onCPARegister(String account){
        if (mIsCpaInited){
            // Unlike onCPAFirstEnterGame, this does not run initCpa and is dropped before it.
            TalkingDataAppCpa.onRegister(account);
        }
    }

    public void onCPALogin(String account){
        initCpa();
        TalkingDataAppCpa.onLogin(account);
    }

    public void onCPAPay(String account, String serial, int priceCent, String type){
        // Example: 1999 cents formats as "19.99" for AppsFlyer, while TalkingData gets
        // Math.round(19.99) = 20 whole units. US symbols keep '.' as the separator so
        // Double.valueOf can parse the text; 50 cents formats as ".50", which parses as 0.5.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        String val = df.format(priceCent / 100.f);
        double realVal = Double.valueOf(val);
        if (mIsCpaInited){
            int tdval = Math.round(priceCent/100.f);
            TalkingDataAppCpa.onPay(account, serial, tdval, type);
        }

        // The AppsFlyer purchase is sent whether or not CPA is initialized.
        HashMap<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", realVal);
        eventValue.put("af_content_type", "charge");
        eventValue.put("af_content_id", serial);
        eventValue.put("af_currency", "USD");
        trackAppsFlyerEvent("af_purchase", eventValue);
    }

    public void onCPAFirstEnterGame(String account){
        initCpa();
        TalkingDataAppCpa.onRegister(account);
    }


    /**
     * The switch matches plain literals, not these constants. It maps values 1 to 10 to the
     * matching onCustEvent call, ignores any other value, and sends nothing before initCpa.
     */
    static int CPA_CUST_GAME_INIT = 1;
    static int CPA_CUST_RES_UPDATE_SUCC = 2;
    static int CPA_CUST_RES_UPDATE_FAILED =3;
    static int CPA_CUST_VERSION_CHECK_FAIL = 4;
    public void onCPACustEvent(int eventType){
        if (mIsCpaInited){
            switch (eventType){
                case 1:
                    TalkingDataAppCpa.onCustEvent1();
                    break;
                case 2:
                    TalkingDataAppCpa.onCustEvent2();
                    break;
                case 3:
                    TalkingDataAppCpa.onCustEvent3();
                    break;
                case 4:
                    TalkingDataAppCpa.onCustEvent4();
                    break;
                case 5:
                    TalkingDataAppCpa.onCustEvent5();
                    break;
                case 6:
                    TalkingDataAppCpa.onCustEvent6();
                    break;
                case 7:
                    TalkingDataAppCpa.onCustEvent7();
                    break;
                case 8:
                    TalkingDataAppCpa.onCustEvent8();
                    break;
                case 9:
                    TalkingDataAppCpa.onCustEvent9();
                    break;
                case 10:
                    TalkingDataAppCpa.onCustEvent10();
                    break;
                default:
                    break;
            }
        }
    }
    //end CPA ============================

    private native String nativeGetGAKey();
    private native String nativeGetCpaKey();

    public void trackAppsFlyerEvent(String eventName, HashMap<String, Object> eventValue) {
        // AppsFlyer events depend only on mActivity, not on either init flag.
        if (mActivity != null) {
            AppsFlyerLib.trackEvent(mActivity.getApplicationContext(), eventName, eventValue);
        }
    }
}
