/*
 * Form POST whose reply must be a JSON object. Volley encodes the map returned by getParams into
 * the request body. parseNetworkResponse turns the reply into a JSONObject or into a ParseError.
 */
package com.galravia.decoratehouse.widget;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POSTs the params as a form (application/x-www-form-urlencoded, UTF-8) and hands the JSON reply
 * to the listener. A reply that is not a JSON object goes to the error listener as a ParseError.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley's default getBody sends no body when this map is null or empty.
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Without a charset in the Content-Type, the reply is read as UTF-8 rather than
            // Volley's ISO-8859-1 default.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The JSONObject constructor throws for an array, plain text or an empty reply, and
            // each of these becomes a ParseError.
            return Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Only successful parses reach this method; errors go to the error listener given to the
        // superclass.
        mListener.onResponse(response);
    }
}
