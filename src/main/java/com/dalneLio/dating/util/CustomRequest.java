/*
 * Volley request that turns the response bytes into a JSONObject and hands it to the listener. The
 * charset comes from the response headers with UTF-8 as the fallback, and malformed JSON or an
 * unknown charset becomes a ParseError for the error listener. getParams returns the map given to
 * the constructor, and subclasses may override it to build the body.
 */
package com.dalneLio.dating.util;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A form POST whose answer is a JSON object. The body comes from getParams(): the map given here,
 * or the fields an anonymous subclass returns.
 */
public class CustomRequest extends Request<JSONObject> {

    /**
     * May be null; Volley then sends no form body.
     */
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, Map<String, String> params,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
            // Cache headers are parsed so Volley's cache can keep the reply.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | java.io.UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Reached only for replies that parsed.
        listener.onResponse(response);
    }
}
