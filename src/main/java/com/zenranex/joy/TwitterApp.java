/*
 * Wraps the Twitter kit for the game SDK: init sets up Fabric from manifest metadata, login and
 * bind run Twitter authorization and then pass the Twitter user id to NetHandler, and share opens
 * a tweet composer with text, image and link. The authorize callbacks only fire after the host
 * activity forwards results through onActivityResult. The last authorized user id and name are
 * cached in fields read by the getters. Share failures go to the static mOnShare listener, which
 * is cleared after each failure report. A remote image is first downloaded with Volley and saved
 * to external storage before composing.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.utils.JoySdkLogger;
import com.utils.Native2AsciiUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterApp {
    
  /**
   * Holds the Twitter user id of the last successful authorization as a decimal string; it stays
   * empty until then.
   */
  private String mUserId = "";

  private String mUserName = "";
    
    public String getUseId() {
      return mUserId;
    } 
    
    public String getUserName() {
      return mUserName;
    } 
    
    /**
     * Created lazily by getTwitterAuthClient; volatile so the double-checked creation publishes a
     * fully built client to other threads.
     */
    private volatile TwitterAuthClient authClient;

    public void init(Activity activity) {
      // Both keys come from the app's manifest metadata. If either is null or empty, nothing is
      // set up and the method returns silently.
      String twitterConsumerKey = Native2AsciiUtils.getMetaData(activity, "twitterConsumerKey");
      String twitterConsumerSecret = Native2AsciiUtils.getMetaData(activity, "twitterConsumerSecret");
      if(twitterConsumerKey != null && !"".equals(twitterConsumerKey) &&
          twitterConsumerSecret != null && !"".equals(twitterConsumerSecret)) {
        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        Fabric.with(activity, new Twitter(authConfig), new TweetComposer());
      }
    }
    
    public void login(final Activity activity, final OnLogin listener) {
        try {
          // The outcome arrives asynchronously once the host passes the sign-in activity result to
          // onActivityResult. Exceptions thrown while starting authorization are caught below and
          // reported as joyCode 4.
          getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

              // Reads the active session from the session manager instead of from result, and
              // takes the user id and name from it.
              TwitterSession session = Twitter.getSessionManager().getActiveSession();
              TwitterAuthToken authToken = session.getAuthToken();
              String token = authToken.token;
              String secret = authToken.secret;

              // Caches the id and name before the server call, so the getters reflect this account
              // even if the backend login then fails.
              mUserId = String.valueOf(session.getUserId());
              mUserName = session.getUserName();
              // Only the Twitter user id is sent for the third-party login; the backend's success
              // flag and data pass unchanged to the caller's listener.
              NetHandler.getInstance().loginThird(activity, JoyAccountType.TWITTER,
                  mUserId, 
                  new NetHandler.OnLogin() {
                    @Override
                    public void onLogin(boolean isSuccess, String data) {
                      listener.onLogin(isSuccess, data);
                    }
              });
            }

            @Override
            public void failure(TwitterException exception) {
              Log.d("JoySdk", "Twitter登录失败，原因：" + exception.getMessage());
              // Failure data is the JSON from jsonFromResult with joyCode 4, for example
              // {"joyCode":4,"data":"<message>"}.
              listener.onLogin(false, jsonFromResult(4, exception.getMessage()));
            }

          });      
        } catch (Exception e) {
          e.printStackTrace();
          listener.onLogin(false, jsonFromResult(4, e.getMessage()));
        }
        
    }
    
    public void bind(final Activity activity, final OnBind listener) {
        try {
          // Same authorization flow as login, but the backend call links the Twitter id to the
          // current account instead of logging in with it.
          getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {

              TwitterSession session = Twitter.getSessionManager().getActiveSession();
              TwitterAuthToken authToken = session.getAuthToken();
              String token = authToken.token;
              String secret = authToken.secret;

              mUserId = String.valueOf(session.getUserId());
              mUserName = session.getUserName();
              
              NetHandler.getInstance().bind(activity, JoyAccountType.TWITTER,
                  mUserId, 
                  new NetHandler.OnBind() {
                @Override
                public void onBind(boolean isSuccess, String data) {
                  listener.onBind(isSuccess, data);
                }
              });
            }

            @Override
            public void failure(TwitterException exception) {
              JoySdkLogger.d("Twitter登录失败，原因：" + exception.getMessage());
              listener.onBind(false, jsonFromResult(4, exception.getMessage()));
            }
          });  
          
          
        } catch (Exception e) {
          e.printStackTrace();
          listener.onBind(false, jsonFromResult(4, e.getMessage()));
        }
        
    }
    
    /**
     * Static, so the listener is reachable from the Volley callbacks after share returns; each
     * failure path calls it and then sets it to null.
     */
    public static OnShare mOnShare;
    
    public void share(Activity activity, String imageUri, String desc, String linkUrl, final OnShare listener) 
    {
      try {
        mOnShare = listener;
        
        // Any string starting with http, including https, is downloaded first; other strings are
        // parsed as local URIs and handed straight to the composer.
        if(imageUri.startsWith("http")) {
          LoadImage(activity, imageUri, desc, linkUrl);
        } else {
          Uri imgUri = Uri.parse(imageUri);
          // new URL throws MalformedURLException for a null, empty or malformed linkUrl, which
          // lands in the catch and reports failure.
          final TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(desc).image(imgUri).url(new URL(linkUrl));
          builder.show();
        }
   
      } catch (Exception e) {
        e.printStackTrace();
        JoySdkLogger.d("Twitter分享失败，原因：" + e.getMessage());
        mOnShare.onShare(false);
        mOnShare = null;
      }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // Only results matching the auth client's request code are forwarded, so the host can pass
      // every activity result here.
      if (requestCode == getTwitterAuthClient().getRequestCode()) {
        getTwitterAuthClient().onActivityResult(requestCode, resultCode, intent);
      }
    }

    private TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            // The lock is the TwitterLoginButton class object, shared by all instances, while the
            // field it guards belongs to this instance.
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }
    
    public interface OnLogin {
      public void onLogin(boolean isSuccess, String data);
    }
    
    public interface OnBind {
      public void onBind(boolean isSuccess, String data);
    }

    public interface OnShare {
      public void onShare(boolean isSuccess);
    }

    private void LoadImage(final Activity activity, String imageUri, final String text, final String url) 
    {  
       // The download needs mounted or shared external storage because the image is written there
       // before the composer attaches it by file URI.
       if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
           || Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) 
       { 
         // A new queue is made per share and stopped in both the success and error callbacks, so
         // its threads do not outlive the single request.
         final RequestQueue mQueue = Volley.newRequestQueue(activity);  
         // Max width and height of 0 make Volley decode the image at full size, and the null
         // decode config leaves the format to its default.
         ImageRequest imageRequest = new ImageRequest(  
             imageUri,  
             new Response.Listener<Bitmap>() {  
  
                 @Override  
                 public void onResponse(Bitmap response) {  
                   Log.d("JoySdk", "从网络下载分享图片成功"); 
                   mQueue.stop();
                   try {

                     // The image always goes to the same file at the external storage root, so
                     // each share overwrites the previous one.
                     String filePathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/twitter_post.png";
                     File file = new File(filePathString);
                     FileOutputStream fout = new FileOutputStream(file);
                     // PNG is lossless, so Bitmap.compress ignores the quality argument 0.
                     response.compress(Bitmap.CompressFormat.PNG, 0, fout);
                     fout.flush();
                     fout.close();

                     Log.d("JoySdk", filePathString);
                     
                     Uri imgUri = Uri.fromFile(file);
                     final TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(text).image(imgUri).url(new URL(url));
                     builder.show();
                     
                   } catch (Exception e) {
                     e.printStackTrace();
                     if(mOnShare != null) {
                       mOnShare.onShare(false);
                       mOnShare = null;
                     }
                   } 
                 } 
             },  
             0,  
             0,  
             ImageView.ScaleType.CENTER,  
             null,  
             new Response.ErrorListener() {
                @Override  
                 public void onErrorResponse(VolleyError error) {  
                   Log.e("JoySdk", "从网络下载分享图片失败, 原因：" + error.getMessage());
                   mQueue.stop();
                   if(mOnShare != null) {
                     mOnShare.onShare(false);
                     mOnShare = null;
                   }
                 } 
             });
         mQueue.add(imageRequest); 
       } else {
         // Without usable storage, the http string is parsed as a URI and passed to the composer
         // as it is.
         try {  
           Log.d("JoySdk", "从网络下载要分享的图片成功，进行分享");  
           Uri imgUri = Uri.parse(imageUri);
           final TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(text).image(imgUri).url(new URL(url));
           builder.show();
         } catch (Exception e) {
           e.printStackTrace();
           if(mOnShare != null) {
             mOnShare.onShare(false);
             mOnShare = null;
           }
         } 
       }
     } 
    
    /**
     * Builds the failure payload for listeners. With null data, org.json's put removes the key,
     * giving {"joyCode":4}. A JSONException is only printed, so a string is always returned.
     */
    private String jsonFromResult(int joyCode, String data) {
      JSONObject resultData = new JSONObject();
      try {
        resultData.put("joyCode", joyCode);
        resultData.put("data", data);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return resultData.toString();
    }

}
