// Stand-in for the Facebook SDK's GraphResponse: the HTTP reply of a GraphRequest. getJSONObject()
// is the body of a 2xx reply that is a JSON object (else null); getError() is set for a non-2xx reply
// or an I/O failure. toString() is the SDK's debugging description, not JSON:
// {Response:  responseCode: 200, graphObject: {...}, error: null}.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection {
        NEXT,
        PREVIOUS
    }

    private final GraphRequest request;
    private final int statusCode;
    private final String rawResponse;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, int statusCode, String rawResponse, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.statusCode = statusCode;
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }

    // The request for the "paging" link of this reply in the given direction, or null without one.
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        if (jsonObject == null) {
            return null;
        }
        JSONObject paging = jsonObject.optJSONObject("paging");
        if (paging == null) {
            return null;
        }
        String url = paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", "");
        if (url.length() == 0) {
            return null;
        }
        return GraphRequest.newPageRequest(request, url);
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + statusCode + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
