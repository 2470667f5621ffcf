/*
 * Volley request used for the RPC calls. Volley sends the params map as the form body,
 * parseNetworkResponse decodes the reply into a JSONObject on a worker thread, and deliverResponse
 * hands it to the listener.
 */
package com.belriro.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.Map;

/**
 * A request whose params go as a form body and whose reply is a JSON object, read as UTF-8 when the
 * reply names no charset.
 */
public class CustomRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        // Caching is off, so each call goes to the network rather than being answered from
        // Volley's cache.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Any failure here, such as a bad charset name or a reply that is an array or an HTML
        // page, becomes a ParseError and goes to errorListener, not listener.
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The listener is not null-checked, so one must always be given.
        listener.onResponse(response);
    }
}
