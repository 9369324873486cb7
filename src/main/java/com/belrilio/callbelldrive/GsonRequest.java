/*
 * Sends one POST whose body is the map turned into JSON by Const.toJson and encoded as UTF-8, then
 * builds a T from the reply with Gson. Volley reads getBodyContentType and getBody when sending,
 * calls parseNetworkResponse off the main thread with the raw reply bytes, and passes a success
 * result on to deliverResponse, which hands it to the listener.
 */
package com.belrilio.callbelldrive;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs the body as a JSON object (Const.toJson) and hands the answer, parsed into T with Gson, to
 * the listener; network and parse failures go to the error listener.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final Map<String, String> body;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Map<String, String> body, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.body = body;
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return Const.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The bytes are always read as UTF-8, whatever charset the reply headers name.
            String json = new String(response.data, StandardCharsets.UTF_8);
            // An empty body parses to null and is still delivered as a success.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (JsonSyntaxException e) {
            // Only JSON syntax errors are caught here; the error listener gets them as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
