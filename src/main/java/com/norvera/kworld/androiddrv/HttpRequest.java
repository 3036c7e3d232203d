/*
 * Runs HTTP GET, cookie-carrying GET, form POST and a version-list GET on behalf of native code
 * and returns each response body to it. The public methods only pack their arguments into a
 * Message for mHandler. The handler builds the Apache request and starts an AsyncTask, whose
 * doInBackground performs it on a worker thread. Its onPostExecute passes the body, or an empty
 * string on a non-200 status or any error, to native code together with the caller's userData. The
 * version-list request instead extracts GameConfigInfo.PatchUrl from a JSON reply.
 */
package com.norvera.kworld.androiddrv;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequest {
	/**
	 * Calls nativePostCreate once, as soon as the object is built.
	 */
	public HttpRequest(ActivityKernel activity)
	{
		nativePostCreate();
	}
	
	/**
	 * The call is queued rather than run here, so the request and its AsyncTask are created on
	 * mHandler's thread. userData comes back unchanged with the response so native code can match
	 * it.
	 */
	public void httpGet(String url, String urlParameter, String userData)
	{
		Message msg = new Message();		
		HttpRequestData data = new HttpRequestData();
		data.mUrl = url;
		data.mUrlParameter = urlParameter;
		data.mUserData = userData;
		msg.what = HandlerEvent.HE_HTTP_GET.ordinal();
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * No userData travels with this request; the result arrives through
	 * nativeResponseGetVersionsURL instead.
	 */
	public void httpGetVersionsURL(String versionsListURL)
	{
		Message msg = new Message();		
		msg.what = HandlerEvent.HE_HTTP_GET_VERISONS_URL.ordinal();
		msg.obj = versionsListURL;
		mHandler.sendMessage(msg);
	}
	
	public void httpPost(String url, String urlParameter, String userData)
	{
		Message msg = new Message();		
		HttpRequestData data = new HttpRequestData();
		data.mUrl = url;
		data.mUrlParameter = urlParameter;
		data.mUserData = userData;
		msg.what = HandlerEvent.HE_HTTP_POST.ordinal();
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	public void httpGetWithCookie(String url, String urlParameter, String cookie, String userData)
	{
		Message msg = new Message();		
		HttpRequestData data = new HttpRequestData();
		data.mUrl = url;
		data.mUrlParameter = urlParameter;
		data.mUserData = userData;
		data.mCookie = cookie;
		msg.what = HandlerEvent.HE_HTTP_GET_WITH_COOKIE.ordinal();
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	public void handleHttpGet(Message message)
	{
		HttpRequestData data = (HttpRequestData)message.obj;
		httpGet(data.mUrl, data.mUrlParameter, new HttpGetAsynTask(data.mUserData));
	}
	
	public void handleHttpGetVerisonsURL(Message message)
	{
		String verisonURL = (String)message.obj;
		this.httpGetVersionsURL(verisonURL, new HttpGetVersionsURLAsynTask());
	}
	
	public void handleHttpPost(Message message)
	{
		HttpRequestData data = (HttpRequestData)message.obj;
		httpPost(data.mUrl, data.mUrlParameter, new HttpPostAsynTask(data.mUserData));
	}
	
	public void handleHttpGetWithCookie(Message message)
	{
		HttpRequestData data = (HttpRequestData)message.obj;
		this.httpGetWithCookie(data.mUrl, data.mUrlParameter, data.mCookie, new HttpGetAsynTask(data.mUserData));
	}

	/**
	 * Built by the no-argument Handler constructor in a field initializer, so it dispatches on the
	 * Looper of the thread that constructs HttpRequest. Messages with other what values are
	 * ignored.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HandlerEvent.HE_HTTP_GET.ordinal())
			{
				handleHttpGet(msg);
			}
			else if(msg.what == HandlerEvent.HE_HTTP_POST.ordinal())
			{
				handleHttpPost(msg);
			}
			else if(msg.what == HandlerEvent.HE_HTTP_GET_WITH_COOKIE.ordinal())
			{
				handleHttpGetWithCookie(msg);
			}
			else if(msg.what == HandlerEvent.HE_HTTP_GET_VERISONS_URL.ordinal())
			{
				handleHttpGetVerisonsURL(msg);
			}
		}
	};
	

	protected void httpGet(String urlString, String urlParameter, AsyncTask<HttpGet, Integer, String> asynTask){
		try {
			URL url = new URL(urlString + urlParameter);  
						
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
			
			HttpGet httpGet = new HttpGet(uri);
			
			asynTask.execute(httpGet);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void httpGetVersionsURL(String versionsListURL, AsyncTask<HttpGet, Integer, String> asynTask){
		try {
			URL url = new URL(versionsListURL);  
						
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
			
			HttpGet httpGet = new HttpGet(uri);
			
			asynTask.execute(httpGet);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void httpPost(String urlString, String urlParameter, AsyncTask<HttpPost, Integer, String> asynTask)
	{
		try {
			// Unlike the GET methods, urlParameter is not appended to the address but sent as the
			// form body.
			URL url = new URL(urlString);  
						
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
			
			HttpPost httpPost = new HttpPost(uri);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			
			// Splits a=1&b=&c style text into form fields. "b=" splits to ["b"] and becomes (b,
			// ""), and "c" also becomes (c, ""). A piece like "x=1=2" has three parts and is
			// skipped. An empty urlParameter yields one pair with an empty name and value.
			String[] paramPair = urlParameter.split("&");
			for(int i=0;i<paramPair.length;i++){
				 String[] nameValue     =  paramPair[i].split("=");  
				 if(nameValue.length==1){
					 params.add(new BasicNameValuePair(nameValue[0], ""));
				 }
				 else if(nameValue.length==2){
					 params.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
				 }

			}
			
			// Names and values are taken as given and percent-encoded as UTF-8 form data.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));  

			asynTask.execute(httpPost);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void httpGetWithCookie(String urlString, String urlParameter, String cookie, AsyncTask<HttpGet, Integer, String> asynTask){
		try {
			URL url = new URL(urlString + urlParameter);  
						
			URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), null);
			
			HttpGet httpGet = new HttpGet(uri);
			
			// The cookie string is sent unchanged as the single Cookie header value.
			httpGet.addHeader("Cookie", cookie);  
			
			asynTask.execute(httpGet);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Carries one request's arguments from the public methods to the handler in Message.obj.
	 */
	protected class HttpRequestData
	{
		public String mUrl;
		public String mUrlParameter;
		public String mUserData;
		public String mCookie;
	}
	
	private class HttpGetVersionsURLAsynTask extends AsyncTask<HttpGet, Integer, String>
	{
		@Override
		protected String doInBackground(HttpGet... params) {
			String result = "";
			try {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpGet httpGet = params[0];
				HttpResponse httpResponse = httpClient.execute(httpGet); 
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			return result;
		}

		/**
		 * Runs on the main thread. If the body is empty, is not JSON or lacks
		 * GameConfigInfo.PatchUrl, native code still gets a call with an empty string.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			String jsonString = result;
			String versionsURL = "";
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONObject GameConfigInfo = json.getJSONObject("GameConfigInfo");
				versionsURL = GameConfigInfo.getString("PatchUrl");
			} catch (Exception e) {
			}	
			nativeResponseGetVersionsURL(versionsURL);
		}

	}
	
	private class HttpGetAsynTask extends AsyncTask<HttpGet, Integer, String>
	{
		HttpGetAsynTask(String userData)
		{
			mUserData = userData;
		}

		protected String mUserData;
		
		@Override
		protected String doInBackground(HttpGet... params) {
			String result = "";
			try {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpGet httpGet = params[0];
				HttpResponse httpResponse = httpClient.execute(httpGet); 
				// Only status 200 yields a body, so native code cannot tell a failed request from
				// an empty reply.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			nativeResponse(result, mUserData);
		}

	}
	
	
	private class HttpPostAsynTask extends AsyncTask<HttpPost, Integer, String>
	{
		HttpPostAsynTask(String userData)
		{
			mUserData = userData;
		}

		protected String mUserData;
		
		@Override
		protected String doInBackground(HttpPost... params) {
			String result = "";
			try {
				HttpClient httpClient = new DefaultHttpClient(); 
				HttpPost httpPost = params[0];
				HttpResponse httpResponse = httpClient.execute(httpPost); 
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					// No charset is passed here, unlike the GET tasks, so the library's default
					// applies when the response declares none.
					result = EntityUtils.toString(httpResponse.getEntity()); 
				}
				httpClient.getConnectionManager().shutdown();
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			nativeResponse(result, mUserData);
		}

	}

	protected enum HandlerEvent
	{
		HE_HTTP_GET,
		HE_HTTP_POST,
		HE_HTTP_GET_WITH_COOKIE,
		HE_HTTP_GET_VERISONS_URL,
	}
	
	/**
	 * userData is echoed back from the matching request call.
	 */
	private native void nativeResponse(String result, String userData);
	private native void nativeResponseGetVersionsURL(String versionsURL);
	private native void nativePostCreate();
}
