// Stand-in for the Facebook SDK's GraphRequest: a real HTTP request through HttpURLConnection to
// "http://graph.facebook.com/" + graph path, with the parameters and access_token=<token> URL-encoded
// in the query string (for every method; a POST sends an empty body). A paged request (from
// GraphResponse.getRequestForPagedResults) GETs its full URL as is. executeAsync runs on its own
// thread and delivers the callback on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    /**
     * Plain http in this stub; the SDK's Graph URL uses https.
     */
    public static final String GRAPH_URL = "http://graph.facebook.com";
    public static final String ACCESS_TOKEN_PARAM = "access_token";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private final String pageUrl;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this(accessToken, graphPath, parameters, httpMethod, callback, null);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                         Callback callback, String pageUrl) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
        this.pageUrl = pageUrl;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject json = response.getJSONObject();
                    callback.onCompleted(json != null ? json.optJSONArray("data") : null, response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    // The request for a page link of an earlier response: same token and callback, URL as is.
    static GraphRequest newPageRequest(GraphRequest original, String url) {
        return new GraphRequest(original.accessToken, original.graphPath, null, HttpMethod.GET, original.callback, url);
    }

    /**
     * Each request is sent on its own in this stub, whereas the SDK combines them into one batch
     * call.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public String getGraphPath() {
        return graphPath;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Callback getCallback() {
        return callback;
    }

    // Runs the request on this thread, calls the callback on this thread, returns the response.
    public GraphResponse executeAndWait() {
        GraphResponse response = perform();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = perform();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCompleted(response);
                        }
                    });
                }
            }
        }, "GraphRequest").start();
    }

    /**
     * Unlike the SDK, this stub adds no API version to the path and no format=json or sdk=android
     * parameters.
     */
    public String getUrl() {
        if (pageUrl != null) {
            return pageUrl;
        }
        String path = graphPath != null ? graphPath : "";
        StringBuilder url = new StringBuilder(GRAPH_URL);
        if (!path.startsWith("/")) {
            url.append('/');
        }
        url.append(path);
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            if (value != null) {
                appendParam(query, key, String.valueOf(value));
            }
        }
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        if (!parameters.containsKey(ACCESS_TOKEN_PARAM) && token != null && token.getToken() != null) {
            appendParam(query, ACCESS_TOKEN_PARAM, token.getToken());
        }
        if (query.length() > 0) {
            url.append(path.indexOf('?') >= 0 ? '&' : '?').append(query);
        }
        return url.toString();
    }

    private static void appendParam(StringBuilder query, String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        try {
            query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private GraphResponse perform() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
                OutputStream out = connection.getOutputStream();
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? readAll(in) : "";
            if (code >= 200 && code < 300) {
                return new GraphResponse(this, code, body, parseObject(body), null);
            }
            return new GraphResponse(this, code, body, null, new FacebookRequestError(code, errorMessage(code, body)));
        } catch (IOException e) {
            return new GraphResponse(this, -1, null, null, new FacebookRequestError(-1, e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static JSONObject parseObject(String body) {
        String s = body.trim();
        if (!s.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String errorMessage(int code, String body) {
        JSONObject json = parseObject(body);
        if (json != null) {
            JSONObject error = json.optJSONObject("error");
            if (error != null && error.optString("message", "").length() > 0) {
                return error.optString("message");
            }
        }
        return "HTTP " + code;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    @Override
    public String toString() {
        return "{GraphRequest " + httpMethod + " " + getUrl() + "}";
    }
}
