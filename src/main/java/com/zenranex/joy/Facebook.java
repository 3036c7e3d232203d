/*
 * Wraps the Facebook Android SDK for a game, covering login, bind, photo, link, feed and
 * game-request sharing, invites and friend-list queries. init must run first: it creates the
 * single CallbackManager, registers the login callback and builds the share and invite dialogs.
 * Dialog and login results only arrive when the host activity forwards onActivityResult. Login,
 * bind and a photo share that needs publish permission all use the same SDK login, told apart by
 * mPendingAction, which the login callback reads and then resets to NONE. Friend queries pass raw
 * Graph JSON to listeners and record paging URLs that getNextLimitInfo and getPreviousLimitInfo
 * then follow.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.utils.JoySdkLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All listeners and pending state live in instance fields, so on one instance a second request of
 * the same kind replaces the listener of one still running.
 */
public class Facebook {

    /**
     * 当前请求的Action
     */
    private enum Action {
        /**
         * NONE means no login-driven action is waiting; the login callback returns to it after
         * handling LOGIN, BIND or POST_PHOTO.
         */
        NONE,
        LOGIN,
        /**
         * BIND runs the same read-permission login as LOGIN; only the NetHandler call made after
         * success differs.
         */
        BIND,
        /**
         * POST_PHOTO is set when a photo share needs publish permission first, so a successful
         * login resumes the share through sharePhotoImp.
         */
        POST_PHOTO,
        POST_LINK
    }

    /**
     * Written by login, bind and sharePhoto just before they start a login, and read only by the
     * login callback registered in init. Starting another login before the first returns
     * overwrites it, so the result is handled as whichever action was set last.
     */
    private Action mPendingAction = Action.NONE;

    /**
     * Set in init and used by onResume, the NetHandler calls and the publish-permission login;
     * null until init has run.
     */
    private Activity mActivity;

    /**
     * Created in init; the login manager and every dialog register against it, so their results
     * arrive only when onActivityResult forwards to it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Reassigned on each successful login; the rest of the class reads
     * AccessToken.getCurrentAccessToken() directly instead.
     */
    private AccessToken mAccessToken;
    private ShareDialog mShareDialog;
    private AppInviteDialog mAppInviteDialog;
    /**
     * Facebook user id from the last successful login, sent to NetHandler for login and bind and
     * returned by getUserId.
     */
    private String mUserId;

    public static final int PERMISSION_LOGIN = 0;
    public static final int PERMISSION_SHARE = 1;

    /**
     * Shared result handler for the photo, link, feed and Open Graph shares. Each branch reports
     * to mShareListener and then clears it, so a listener hears at most one result; success maps
     * to true, cancel and error both to false. The login callback also calls onCancel and onError
     * directly when the publish-permission login for a pending photo share does not succeed.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            JoySdkLogger.d("facebook分享成功, 结果:" + result);
            if (mShareListener != null) {
                mShareListener.onShare(true);
                mShareListener = null;
            }
        }

        @Override
        public void onCancel() {
            Log.d("JoySdk", "facebook取消分享");
            if (mShareListener != null) {
                mShareListener.onShare(false);
                mShareListener = null;
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("JoySdk", "facebook分享失败，失败信息:" + error);
            if (mShareListener != null) {
                mShareListener.onShare(false);
                mShareListener = null;
            }
        }
    };

    /**
     * Does nothing; init must be called before any other method because the callback manager and
     * dialogs are created there.
     */
    public Facebook() {
    }

    /**
     * 获取用户id 方法：getUserId
     */
    public String getUserId() {
        // Returns null until a login or bind has succeeded on this instance; logout does not reset
        // it.
        return mUserId;
    }


    /**
     * AppEventsLogger.activateApp需要在onResume中调用，用于激活应用。
     * 方法：onResume
     */
    public void onResume() {
        // Any exception, for example from an SDK that failed to initialize, is printed and
        // swallowed, so it never reaches the caller.
        try {
            AppEventsLogger.activateApp(mActivity, FacebookSdk.getApplicationId());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化Facebook
     * 输入参数：Activity activity【游戏的activity】
     * OnInit listener【FB初始化结果回调】
     * 方法：init
     */
    public void init(Activity activity, final OnInit listener) {
        try {
            mActivity = activity;
            // The init result is reported through InitializeCallback, which sends onInit(true)
            // only when isInitialized confirms it and onInit(false) otherwise; a null listener
            // skips the report.
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    if (listener != null) {
                        if (FacebookSdk.isInitialized()) {
                            JoySdkLogger.d("facebook系统初始化成功");
                            listener.onInit(true);
                        } else {
                            listener.onInit(false);
                        }
                    }
                }
            });

            // One CallbackManager serves the login, share, invite and game-request results; it
            // must exist before the registrations below and before onActivityResult is forwarded.
            mCallbackManager = CallbackManager.Factory.create();
            // Registered once per init call. This callback branches on mPendingAction, so login,
            // bind and a resumed photo share all go through the same SDK login result.
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The current token is read again below and stored, so mAccessToken and
                    // mUserId always describe the newest successful login.
                    JoySdkLogger.d("facebook登录成功, facebook userid: " + AccessToken.getCurrentAccessToken().getUserId());

                    //登录成功之后保存accesstoken
                    mAccessToken = AccessToken.getCurrentAccessToken();
                    //保存userid,用于登录和绑定
                    mUserId =  mAccessToken.getUserId();
                    // The reset to NONE further down does not affect the NetHandler callback,
                    // because that callback reads only mLoginListener.
                    if (mPendingAction == Action.LOGIN) {//登陆
                        //登录成功之后回调给游戏
                        NetHandler.getInstance().loginThird(mActivity, JoyAccountType.FACEBOOK, mUserId, new NetHandler.OnLogin() {
                            @Override
                            public void onLogin(boolean success, String jsonStr) {
                                // Success and failure both pass NetHandler's JSON string on
                                // unchanged and then clear mLoginListener, so any later result for
                                // the same login is dropped.
                                if (success) {
                                    if (mLoginListener != null) {
                                        mLoginListener.onLogin(true, jsonStr);
                                    }

                                    mLoginListener = null;
                                } else {
                                    if (mLoginListener != null) {
                                        mLoginListener.onLogin(false, jsonStr);
                                    }
                                    mLoginListener = null;
                                }
                            }
                        });
                    } else if (mPendingAction == Action.BIND) {//绑定
                        // Same pattern as login, but it reports through mBindListener and clears
                        // it after one result.
                        NetHandler.getInstance().bind(mActivity, JoyAccountType.FACEBOOK,  mUserId, new NetHandler.OnBind() {
                            @Override
                            public void onBind(boolean success, String jsonStr) {
                                if (success) {
                                    if (mBindListener != null) {
                                        mBindListener.onBind(true, jsonStr);
                                    }

                                    mBindListener = null;
                                } else {
                                    if (mBindListener != null) {
                                        mBindListener.onBind(false, jsonStr);
                                    }
                                    mBindListener = null;
                                }
                            }
                        });
                    } else if (mPendingAction == Action.POST_PHOTO) {
                        // Retries the stored mSharePhotoContent now that the token may carry
                        // publish_actions; the result reaches the caller through shareCallback.
                        sharePhotoImp();
                    }

                    //重置动作
                    if(mPendingAction != Action.NONE) {
                        mPendingAction = Action.NONE;
                    }
                }

                @Override
                public void onCancel() {
                    Log.d("JoySdk", "facebook取消登录");

                    //直接回调游戏，取消登录
                    if (mPendingAction == Action.LOGIN) {
                        if (mLoginListener != null) {
                            mLoginListener.onLogin(false, jsonFromResult(4, null));
                        }
                        mLoginListener = null;
                    } else if (mPendingAction == Action.BIND) {
                        if (mBindListener != null) {
                            mBindListener.onBind(false, jsonFromResult(4, null));
                        }
                        mBindListener = null;
                    } else if (mPendingAction == Action.POST_PHOTO) {
                        // A cancelled publish-permission login ends the pending photo share with
                        // false, through the shared share callback.
                        shareCallback.onCancel();
                    }

                    //重置动作
                    if(mPendingAction != Action.NONE) {
                        mPendingAction = Action.NONE;
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d("JoySdk", "facebook登录失败, 错误代码：" + exception.getMessage());
                    Log.d("JoySdk", "请检查如下情况：");
                    Log.d("JoySdk", "1: APK的keyhash是否跟facebook后台一致");
                    Log.d("JoySdk", "2: 包名是否跟facebook后台一致");
                    Log.d("JoySdk", "3: facebook后台的display name是否设置了");
                    Log.d("JoySdk", "4: facebook后台的启动Activity全路径是否设置了");
                    Log.d("JoySdk", "5: 如果是测试环境，是否使用的facebook测试账号");

                    //直接回调游戏，登录失败
                    if (mPendingAction == Action.LOGIN) {
                        if (mLoginListener != null) {
                            mLoginListener.onLogin(false, jsonFromResult(4, exception.toString()));
                        }

                        mLoginListener = null;
                    } else if (mPendingAction == Action.BIND) {
                        if (mBindListener != null) {
                            mBindListener.onBind(false, jsonFromResult(4, exception.toString()));
                        }

                        mBindListener = null;
                    } else if (mPendingAction == Action.POST_PHOTO) {
                        // A failed publish-permission login ends the pending photo share with
                        // false, through shareCallback.onError.
                        shareCallback.onError(exception);
                    }

                    //重置动作
                    if(mPendingAction != Action.NONE) {
                        mPendingAction = Action.NONE;
                    }
                }
            });

            //分享初始化
            mShareDialog = new ShareDialog(activity);
            //邀请好友初始化
            mAppInviteDialog = new AppInviteDialog(activity);
        } catch(Exception e) {
            // A throw part-way through leaves the fields assigned after it unset; the caller
            // learns of it only through onInit(false), and only if a listener was given.
            e.printStackTrace();
            if (listener != null) {
                Log.d("JoySdk", "facebook系统初始化失败，请查看是设备上是否有可用VPN");
                listener.onInit(false);
            }
        }
    }


    /**
     * 登陆操作 方法：login
     * 一、输入参数：
     * 1、Activity activity【Activity对象】
     * 2、OnLogin listener【登录结果回调】
     * 二、说明：
     * 以读取权限登录facebook，成功后使用facebook userid调用loginThird接口，结果通过listener返回
     */
    public void login(Activity activity, OnLogin listener) {
        // Requires init first, because the outcome is handled by the callback registered there and
        // keyed on the LOGIN action set here. The listener is stored before the login starts so
        // that callback can find it.
        Log.d("JoySdk", "facebook使用权限{public_profile, user_friends}进行登录...");
        mPendingAction = Action.LOGIN;
        mLoginListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * 绑定操作 方法：bind
     * 一、输入参数：
     * 1、Activity activity【Activity对象】
     * 2、OnBind listener【绑定结果回调】
     * 二、说明：
     * 以读取权限登录facebook，成功后使用facebook userid调用bind接口，结果通过listener返回
     */
    public void bind(Activity activity, OnBind listener) {
        Log.d("JoySdk", "facebook使用权限{public_profile, user_friends}进行登录...");
        // Identical to login except for the BIND action, which makes the callback call
        // NetHandler.bind instead of loginThird. A stored login listener is left in place but is
        // no longer reached.
        mPendingAction = Action.BIND;
        mBindListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Facebook 登出接口 方法：logout
     */
    public void logout() {
        // Ends only the SDK session; mUserId and mAccessToken keep their last values, so getUserId
        // still returns the old id.
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, after init; without it no
        // login, share, invite or game-request callback fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**********************************************************
     * 分享图片
     ************************************************************/
    /**
     *  分享图片URL，
     *  输入：url（具体图片一般是以http方式的网址表示 ），列表依次放入
     *         caption（图片介绍，备注或者说明,），列表依次放入
     *        目标好友的Facebook id（peopleIds）
     *        shareCameFrom 分享内容的链接
     *        OnShare listener 回调给游戏，分享是否成功
     */
    public void shareImageUrlPhoto(List<String> url, List<String> caption, List<String> peopleIds, Uri shareCameFrom, String placeId, OnShare listener) {
        // Passes null bitmaps so sharePhoto builds URL-based photos; each caption is paired with
        // the URL at the same index.
        sharePhoto(null, url, caption, peopleIds, shareCameFrom, placeId, listener);
    }

    /**
     *  分享图片Bitmap，
     *  输入：Bitmap（需要分享的图片），列表依次放入参数中
     *         caption（图片介绍，备注或者说明,），列表依次放入参数中
     *        目标好友的Facebook id（peopleIds）
     *        shareCameFrom 分享内容的链接
     *        OnShare listener 回调给游戏，分享是否成功
     */

    public void shareBitmapPhoto(List<Bitmap> bitmap, List<String> caption, List<String> peopleIds, Uri shareCameFrom, String placeId, OnShare listener) {
        // Bitmap counterpart of shareImageUrlPhoto; sharePhoto would prefer bitmaps if both lists
        // were present, but this entry point never supplies URLs.
        sharePhoto(bitmap, null, caption, peopleIds, shareCameFrom, placeId, listener);
    }
    /**
     * 分享照片的参数设置
     * @param bitmap
     * @param url
     * @param caption
     * @param peopleIds
     * @param shareCameFrom
     * @param placeId
     * @param listener
     */
    private void sharePhoto(List<Bitmap> bitmap, List<String > url,  List<String> caption, List<String> peopleIds, Uri shareCameFrom, String placeId, OnShare listener) {
        // Continues when at least one of the three lists is non-empty; with only captions set, the
        // content is built with no photos. On rejection the listener is called directly and is
        // never stored.
        if (!((url != null && url.size() > 0) || (bitmap != null && bitmap.size() > 0) || (caption !=null && caption.size() !=0))) {
            Log.d("JoySdk", "facebook分享图片失败，分享标题没有设置");
            listener.onShare(false);
        } else {
            // Stored before any sharing path runs so shareCallback can report to it, including
            // after a permission login.
            mShareListener = listener;

            //3：把图片封装成Facebook可以识别的类型
            List<SharePhoto>  sharePhotos = new ArrayList<>();

            // Bitmaps take priority over URLs. Captions pair by index: with 3 bitmaps and 2
            // captions, the third photo gets a null caption, and extra captions are ignored.
            if (bitmap != null && bitmap.size() > 0) {
                //封装multiple photos的list
                for (int index = 0; index < bitmap.size(); index++) {
                    SharePhoto tempSharePhoto = new SharePhoto.Builder()
                            .setBitmap(bitmap.get(index))
                            .setCaption(caption != null && index < caption.size() ? caption.get(index) : null)
                            .build();
                    sharePhotos.add(tempSharePhoto);
                }
            } else if (url != null && url.size() > 0) {
                for (int index = 0; index < url.size(); index++) {
                    SharePhoto tempSharePhoto = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(url.get(index)))
                            .setCaption(caption != null && index < caption.size() ? caption.get(index) : null)
                            .build();
                    sharePhotos.add(tempSharePhoto);
                }
            }

            //4：构造facebook请求
            SharePhotoContent.Builder builer = new SharePhotoContent.Builder();
            builer.addPhotos(sharePhotos);
            if (shareCameFrom != null) {//分享内容链接
                builer.setContentUrl(shareCameFrom);
            }
            if (peopleIds != null) {//分享好友列表
                builer.setPeopleIds(peopleIds);
            }

            // placeId is passed to setRef, not to a place field.
            if (placeId != null) {
                builer.setRef(placeId);
            }

            // Kept in a field rather than a local so sharePhotoImp can still reach it if a
            // permission login has to run first.
            mSharePhotoContent = builer.build();


            // When neither the share dialog nor publish permission is available, a
            // publish-permission login starts with POST_PHOTO pending; the login callback then
            // resumes the share or reports its failure.
            if (!sharePhotoImp()) {
                Log.d("JoySdk", "facebook缺少分享图片的权限(使用网页进行图片分享时必须在facebook后台申请权限)，启动权限申请...");
                mPendingAction = Action.POST_PHOTO;
                LoginManager.getInstance().logInWithPublishPermissions(mActivity, Arrays.asList("publish_actions"));
            }
        }
    }

    /**
     * Photo content waiting to be shared: set by sharePhoto and cleared by sharePhotoImp once it
     * has been handed to the dialog or to ShareApi.
     */
    private SharePhotoContent mSharePhotoContent;

    /**
     * Tries the native share dialog first, then falls back to ShareApi when the token has
     * publish_actions. Returns false and leaves the content in place when neither path works. The
     * callback is registered on every call so the dialog result reaches shareCallback.
     */
    public boolean sharePhotoImp() {
        boolean blRet = false;
        mShareDialog.registerCallback(mCallbackManager, shareCallback);
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            mShareDialog.show(mSharePhotoContent);
            mSharePhotoContent = null;
            blRet = true;
        } else if (hasPublishPermission()) {
            ShareApi.share(mSharePhotoContent, shareCallback);
            mSharePhotoContent = null;
            blRet = true;
        }

        return blRet;
    }


    /**
     * 分享链接 方法：shareLink
     * 一、输入参数：
     * 1、【网页的url地址】
     * 2、分享标题
     * 3、内容描述
     * 4、缩略图地址
     * 5、好友Facebook id（peopleIds）
     * 6、OnShare listener【分享结果回调】
     * 二、输出参数：前四个参数都不能为null，否则直接返回分享失败
     * 三、返回值定义：成功、失败
     */
    public void shareLink(String url, String title, String imageTitle, String imageUrl, List<String> peopleIds, OnShare listener) {
        // All four strings must be non-null; peopleIds is optional. imageTitle becomes the content
        // description, not the title.
        if(url != null && title != null && imageTitle != null && imageUrl != null ) {
            mShareListener = listener;
            //1：构造分享内容的相关属性
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(url));
            builder.setContentTitle(title);
            builder.setImageUrl(Uri.parse(imageUrl));
            builder.setContentDescription(imageTitle);
            if (peopleIds != null) {
                builder.setPeopleIds(peopleIds);
            }

            // The dialog is preferred, then ShareApi if publish_actions has been granted. Unlike
            // sharePhoto, no permission login is started: with neither path available, the stored
            // listener is cleared and told false at once.
            ShareLinkContent shareLinkContent = builder.build();

            //2：选择分享的类别
            //2.1：facebook本身的ShareDialog
            if (ShareDialog.canShow(ShareLinkContent.class)) {//如果能用ShareDialog分享
                mShareDialog.show(shareLinkContent);
                // Routes this dialog's result to shareCallback, which reports to mShareListener.
                mShareDialog.registerCallback(mCallbackManager, shareCallback);
            } else if (hasPublishPermission()){//如果有发布权限,则使用ShareApi进行分享
                     //2.2 ShareApi方式
                    ShareApi.share(shareLinkContent, shareCallback);
            } else {
                mShareListener = null;
                listener.onShare(false);
            }
        } else {
            JoySdkLogger.d("facebook分享链接失败，请检查url、title、contentDescription、imageUrl是否有没传值得");
            // The listener is called directly without being stored, so a listener already waiting
            // for an earlier share stays in place.
            listener.onShare(false);
        }
    }


    /***
     * 得到可标记的好友信息
     * 方法：graphRequestNotParameter
     */
    public void graphRequestNotParameter(final OnGraphRequest listener) {
        // Without a logged-in token, the listener gets an empty string at once and no request is
        // sent.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取好友信息失败，facebook账号没有登录");
            if(listener!=null){
                listener.onGraphRequest("");
            }
            return;
        }

        // Fetches taggable friends with default fields; unlike graphRequestParameter, no paging
        // cursors are recorded from the reply.
        String strGraphPath = "me/taggable_friends";
        GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), strGraphPath, new GraphRequest.Callback(){
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    Log.d("JoySdk", "facebook获取用户好友的信息------response:" + response);
                    // A null response, a missing JSON body and any thrown exception all map to an
                    // empty string; otherwise the raw response JSON is passed on.
                    if(response==null){
                        if(listener!=null){
                            listener.onGraphRequest("");
                        }
                    }else{
                        if(response.getJSONObject()==null){
                            if(listener!=null){
                                listener.onGraphRequest("");
                            }
                        }else{
                            if(listener != null) {
                                listener.onGraphRequest(response.getJSONObject().toString());
                            }
                        }
                    }
                } catch(Exception e) {
                    if(listener!=null){
                        listener.onGraphRequest("");
                    }
                }
            }
        } );
        mGraphRequest.executeAsync();
    }

    /**
     * Full URLs of the next and previous pages, taken from the paging block by jsonStr; null when
     * the last parsed page had no data or no such link.
     */
    public String nextStr;
    public String previousStr;
    /**
     * Listener for the taggable-friends paging flow. graphRequestParameter sets it and
     * getMyAppFriendsInfo clears it, so the page fetchers report only to the flow started last.
     */
    private OnGraphRequest listener;

    public void graphRequestParameter(String height, String width,String limit, final OnGraphRequest listener) {
        // Sets this flow's listener and clears the app-friends listener, so later page fetches
        // report only here.
        this.listener = listener;
        mOnMyAppFriendsInfoRequest = null;
        // Height and width must be non-empty because they go into the picture field expression;
        // limit may be null.
        if(height ==null || "".equals(height) || width ==null || "".equals(width)||AccessToken.getCurrentAccessToken()==null){
            if(listener!=null){
                listener.onGraphRequest("");
            }
            return;
        }
        GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/taggable_friends", new GraphRequest.Callback(){
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("JoySdk", "facebook获取用户好友的信息------response:" + response);

                try {
                    if(response==null){
                        if(listener!=null){
                            listener.onGraphRequest("");
                        }
                        return;
                    }
                    if(response.getJSONObject()==null){
                        if(listener!=null){
                            listener.onGraphRequest("");
                        }

                        return;
                    }
                    // Paging URLs are recorded before the JSON is delivered, so the listener can
                    // call getNextLimitInfo as soon as it is notified.
                    jsonStr(response.getJSONObject().toString());
                        listener.onGraphRequest(response.getJSONObject().toString());
                }catch (Exception e){
                    if(listener!=null){
                        listener.onGraphRequest("");
                    }
                }

            }
        } );
        // With height "100" and width "80", the fields parameter below becomes
        // id,name,picture.height(100).width(80).
        String[] field = new String[] {
                "id", "name",
                "picture.height("+height+").width("+width+")"
        };
        // Edits the request's own parameter bundle and sets it back, keeping whatever the bundle
        // already held.
        Bundle parameter = mGraphRequest.getParameters();
        if( limit != null){
            parameter.putString("limit",limit);
        }

        parameter.putString("fields", TextUtils.join(",", field));
        mGraphRequest.setParameters(parameter);
        // Sent as a one-request batch; the response still arrives through the callback above.
        GraphRequest.executeBatchAsync(mGraphRequest);
    }

    public void getNextLimitInfo(final Context mContext){
        // When nextStr is null, no request is made and no listener is called.
        if(nextStr!=null) {
          /*
           *具体网络请求操作
           */
            final RequestQueue mQueue = Volley.newRequestQueue(mContext);
            StringRequest request = new StringRequest(Request.Method.GET, nextStr,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mQueue.stop();
                            try {
                                // The raw page body goes to whichever listener is set; both can be
                                // set only if neither query method has run since the other,
                                // because each clears the other's listener.
                                if(mOnMyAppFriendsInfoRequest !=null){
                                    mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(response);
                                }
                                if(listener!=null){
                                    listener.onGraphRequest(response);
                                }
                                // Parsing the page afterwards moves nextStr and previousStr one
                                // page along, so repeated calls walk through the list; a page with
                                // empty data sets both to null.
                                jsonStr(response);
                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("TAG", error.toString());
                    mQueue.stop();

                    // Errors are delivered as the VolleyError text, not as the empty string that
                    // the Graph request failures use.
                    if(mOnMyAppFriendsInfoRequest !=null){
                        mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(error.toString());
                    }
                    if(listener!=null){
                        listener.onGraphRequest(error.toString());
                    }
                }
            });

        mQueue.add(request);
       }
    }

    public void getPreviousLimitInfo(final Context mContext){
        // Mirror of getNextLimitInfo using previousStr; stepping back and then forward works
        // because each parsed response replaces both cursors.
        if(previousStr!=null) {
          /*
           *具体网络请求操作
           */
            final RequestQueue mQueue = Volley.newRequestQueue(mContext);
            StringRequest request = new StringRequest(Request.Method.GET, previousStr,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            mQueue.stop();
                            try {
                                if(mOnMyAppFriendsInfoRequest !=null){
                                    mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(response);
                                }
                                if(listener!=null){
                                    listener.onGraphRequest(response);
                                }
                                jsonStr(response);
                            } catch (Exception e) {
                                // If delivery throws, the taggable-friends listener is given the
                                // same body again.
                                if(listener!=null){
                                    listener.onGraphRequest(response);
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("TAG", error.toString());
                    mQueue.stop();
                    if(mOnMyAppFriendsInfoRequest !=null){
                        mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(error.toString());
                    }
                    if(listener!=null){
                        listener.onGraphRequest(error.toString());
                    }
                }
            });

            mQueue.add(request);
        }
    }

    /**
     * 获取自己信息
     * @param listener 获取自己信息的回调接口
     */
    public void getMyInfo(final OnMyInfoRequest listener) {
        // When not logged in, the listener gets an empty string and no request is sent.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取自己的信息失败，facebook没有登录");
            if(listener != null){
                listener.onMyInfoRequest("");
            }
            return;
        }

        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            Log.d("JoySdk", "facebook获取用户的信息 :" + response);
                            // An empty string is delivered for a null response, a missing body or
                            // any exception; the body is read from response, not from the
                            // JSONObject argument.
                            if(response==null||"".equals(response)){
                                if (listener != null) {
                                    listener.onMyInfoRequest("");
                                }
                            }else{
                                if(response.getJSONObject()==null){
                                    if (listener != null) {
                                        listener.onMyInfoRequest("");
                                    }
                                }else {
                                    if (listener != null) {
                                        listener.onMyInfoRequest(response.getJSONObject().toString());
                                    }
                                }
                            }
                        } catch(Exception e) {
                            if (listener != null) {
                                listener.onMyInfoRequest("");
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The profile fields requested, as one comma-separated Graph fields parameter.
        parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender,location,friends");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 获取自己已登录的好友信息
     * @param limit 只返回的授权成功的朋友，返回的朋友个数
     */
    public void getMyAppFriendsInfo(String limit, OnMyAppFriendsInfoRequest mlistener) {
        // Takes over the paging flow: the taggable-friends listener is cleared so page fetches
        // report only to mlistener, which stays set after the result.
        mOnMyAppFriendsInfoRequest = mlistener;
        listener = null;
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取好友信息失败，facebook没有登录");
           if(mOnMyAppFriendsInfoRequest !=null){
               mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
            }
            return;
        }

        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray arrays, GraphResponse response) {
                        Log.d("JoySdk", "facebook 获取好友的信息 :" + response);
                        try {
                            // An empty string is delivered for a null response, a missing body or
                            // an exception; otherwise the paging cursors are updated first and
                            // then the raw JSON is delivered.
                            if(response==null||"".equals(response)){
                                if(mOnMyAppFriendsInfoRequest !=null){
                                    mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
                                }
                            }else{
                                if(response.getJSONObject()==null||"".equals(response.getJSONObject())){
                                    if(mOnMyAppFriendsInfoRequest !=null){
                                        mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
                                    }
                                }else{

                                    jsonStr(response.getJSONObject().toString());

                                    if(mOnMyAppFriendsInfoRequest !=null){
                                        mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(response.getJSONObject().toString());
                                    }

                                }
                            }
                        } catch(Exception e) {
                            if(mOnMyAppFriendsInfoRequest !=null){
                                mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
                            }
                        }
                    }
                } );

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender");
        // limit is passed through as a string and left out when null.
        if(limit !=null){
            parameters.putString("limit", limit);
        }

        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Receives raw Graph or page JSON, an empty string on failure, or error text from the page
     * fetchers.
     */
    public interface OnGraphRequest{
        void  onGraphRequest(String jsonStr);
    }

    public interface OnMyAppFriendsInfoRequest {
        void onMyAppFriendsInfoRequest(String jsonStr);
    }

    public interface OnMyInfoRequest {
        void onMyInfoRequest(String jsonStr);
    }

    /**
     * Parses one friends page, which must hold a "data" array and a "paging" object. If data has
     * at least one entry, the next and previous URLs are stored, and optString gives null when a
     * link is absent; an empty data array clears both. A page without "data" or "paging" throws a
     * JSONException, which is logged and leaves both cursors unchanged.
     */
    public void jsonStr(String jsonStr) {
        try {
            JSONObject jo = new JSONObject(jsonStr);
            JSONArray data = jo.getJSONArray("data");
            /*
             * 从paging中取出下一页和上一页的完整URL
             */
            String paging = jo.getString("paging");
            // getString returns the paging object as text, which is parsed again into a
            // JSONObject.
            JSONObject pagingObj = new JSONObject(paging.toString());
            if (data != null && data.length() > 0) {
            nextStr = pagingObj.optString("next", null);
            previousStr =  pagingObj.optString("previous", null);

            }else {
                nextStr = null;
                previousStr = null;
            }
            Log.d("TAG", "nextStr------response:" + nextStr);
            Log.d("TAG", "previous------response:" + previousStr);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the invite dialog made in init; the listener is kept in mInviteListener until the first
     * result clears it.
     */
    public void inviteFriends(String appLinkUrl, String previewImageUrl, OnInvite listener) {
        mInviteListener = listener;
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl)
                .build();

        mAppInviteDialog.show(content);

        // Each call registers a new callback on the same dialog. All three outcomes report through
        // mInviteListener and then clear it, with cancel and error both reported as false.
        mAppInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                    JoySdkLogger.d("facebook邀请好友成功, 结果：" + result);

                if (mInviteListener != null) {
                    mInviteListener.onInvite(true);
                    mInviteListener = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("JoySdk", "facebook邀请好友失败, 错误信息：" + error.getMessage());

                if (mInviteListener != null) {
                    mInviteListener.onInvite(false);
                    mInviteListener = null;
                }
            }

            @Override
            public void onCancel() {
                Log.d("JoySdk", "facebook取消好友邀请");

                if (mInviteListener != null) {
                    mInviteListener.onInvite(false);
                    mInviteListener = null;
                }
            }
        });
    }

    /**
     * True only when a current token exists and its granted permissions include publish_actions;
     * this decides the ShareApi fallback in sharePhotoImp and shareLink.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean result = false;
        if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) {
            result = true;
        }

        return result;
    }

    /**
     * @param mActivity
     * @param title   分享标题
     * @param message 分享内容
     * @param urerId   给好友发送请求
     * @param ObjectId 给某个群组发出邀请
     * @param mOnShareGame    分享状态回调
     */
    public void shareGame(Activity mActivity, String title, String message, String urerId, String ObjectId, final OnShareGame mOnShareGame) {
        // A new request dialog is made per call, bound to the given activity rather than
        // mActivity; its result still flows through mCallbackManager.
        GameRequestDialog mShareGameDialog = new GameRequestDialog(mActivity);
        GameRequestContent content = null;
        // Recipient choice: only urerId set sends the request to that user; only ObjectId set
        // sends that object with action SEND; both set or both null build content with only the
        // message and title.
        if (urerId != null && ObjectId == null) {
            //给好友发送请求
            content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .setTo(urerId)
                    .build();
        } else if (urerId == null && ObjectId != null) {
            //给某个群组发出邀请
            content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(ObjectId)
                    .setTitle(title)
                    .build();
        } else {
            //不指定接收者
            content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .build();
        }


        // mOnShareGame must be non-null; it is called on each outcome, true on success and false
        // on cancel or error, and it is never stored in a field.
        mShareGameDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        mOnShareGame.onShareGame(true);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        mOnShareGame.onShareGame(false);
                    }

                    @Override
                    public void onCancel() {
                        mOnShareGame.onShareGame(false);
                    }
                });
        mShareGameDialog.show(content);
    }

    /**
     * @param actionType          Action
     * @param objectKey           Action 里加 object 键不可省略
     * @param previewPropertyName Action对象属性
     */
    public void shareGameToFacebookHomepage(String actionType, String objectKey, String previewPropertyName,ArrayList<String> list) {

        // Results go to shareCallback and so to whatever mShareListener holds; this method stores
        // no listener of its own.
        mShareDialog.registerCallback(mCallbackManager, shareCallback);

        // The Open Graph object uses fixed type, title, description and isbn values; only the
        // action type, object key and preview property come from the caller.
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", "books.book")
                .putString("og:title", "A Game of Thrones")
                .putString("og:description", "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
                .putString("books:isbn", "0-553-57340-3")
                .build();

        // The object is attached to the action under objectKey, and previewPropertyName on the
        // content names the action property to preview.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(actionType)
                .putObject(objectKey, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(previewPropertyName)
                .setAction(action)
                .build();

        mShareDialog.show(content);
    }

    /**
     * 一、输入参数：
     * 1、applInk
     * 2、分享链接的名字
     * 3、分享链接的标题
     * @param description 分享链接的描述
     * @param imageUrl 分享的图片资源地址
     */
    public void shareFeed(String applInk, String linkName, String linkCaption, String description, String imageUrl, List<String> list, String toId, OnShare mOnShare) {
        // Stored first so that shareCallback can report the feed result.
        mShareListener = mOnShare;
        //1：构造分享内容的相关属性
        ShareFeedContent.Builder builder = new ShareFeedContent.Builder();
        builder.setToId(toId); //设置这次分享的对象

        builder.setLink(applInk);
        builder.setLinkName(linkName);
        builder.setLinkCaption(linkCaption);
        builder.setLinkDescription(description);
        // The link, name, caption, description and picture strings are passed to the builder
        // without null checks.
        builder.setPicture(imageUrl);
        //2：好友的Facebook id
        if (list != null) {
            builder.setPeopleIds(list);
        }
        //3：只能分享给本人的时候，写好友的id(facebook id)
        if (toId != null) {
            builder.setToId(toId);
        }
        ShareFeedContent shareContent = builder.build();

        //2：监听使用Facebook自己的ShareDialog进行分享时候的回调函数。
        mShareDialog.registerCallback(mCallbackManager, shareCallback);

        //3：使用Facebook自己的ShareDialog进行分享
        mShareDialog.show(shareContent);

    }

    /**
     * 获取可邀请好友列表
     * @param limit 限制列好的好友个数
     */
    public void getInvitFriends(String limit ,final OnGraphRequest  mOnGraphRequest) {
        //1 发送请求
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "me/invitable_friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JoySdkLogger.d("inviteFriends------response:" + response);

                        // mOnGraphRequest must be non-null; it gets the raw JSON, or an empty
                        // string when the response or its body is null. Unlike the other queries,
                        // no login check is made before sending.
                        if(response !=null && response.getJSONObject() != null){
                            mOnGraphRequest.onGraphRequest(response.getJSONObject().toString());
                        }else {
                            mOnGraphRequest.onGraphRequest("");
                        }
                    }
                });
        // A fresh bundle, so limit is the only parameter sent, and only when it is given.
        Bundle parameter = new Bundle();
        if (limit !=null){
            parameter.putString("limit",limit);

        }
        request.setParameters(parameter);
        request.executeAsync();
    }

    /**
     * Each listener below holds the caller for one pending operation, and the matching callback
     * clears it after reporting; mOnMyAppFriendsInfoRequest is the exception, staying set for page
     * fetches until graphRequestParameter clears it.
     */
    private OnLogin mLoginListener;
    private OnBind mBindListener;
    private OnShare mShareListener;
    private OnInvite mInviteListener;
    private OnMyAppFriendsInfoRequest mOnMyAppFriendsInfoRequest;

    /**
     * onInit can be called from the SDK's initialize callback or from the catch block in init.
     */
    public interface OnInit {
        void onInit(boolean result);
    }

    /**
     * The second argument holds JSON: from NetHandler when the server replied, or from
     * jsonFromResult on an SDK cancel or error.
     */
    public interface OnLogin {
        void onLogin(boolean result, String errorMsg);
    }

    public interface OnBind {
        void onBind(boolean result, String errorMsg);
    }

    public interface OnShare {
        void onShare(boolean result);
    }

    public interface OnInvite {
        void onInvite(boolean result);
    }


    public interface OnShareGame {
        void onShareGame(boolean success);
    }

    /**
     * Builds the error JSON for login and bind failures. With a null or empty msg, code 4 gives
     * {"joyCode":4}; a msg starting with "{" is parsed as an object and gets joyCode added; any
     * other text is wrapped under "data". If parsing fails, the result is {} with no joyCode.
     */
    private String jsonFromResult(int joyCode, String msg) {
        try {
            JSONObject jObj;
            if (msg == null || "".equals(msg)) {
                jObj = new JSONObject();
                jObj.put("joyCode", joyCode);
            } else {
                jObj = msg.startsWith("{") ? new JSONObject(msg) : new JSONObject().put("data", msg);
                jObj.put("joyCode", joyCode);
            }

            return jObj.toString();
        } catch(JSONException e) {
            return new JSONObject().toString();
        }
    }
}
