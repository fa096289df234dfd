/*
 * Stand-in for android-query's AQuery (com.googlecode.android-query), of which no served version has
 * the post(String, JSONObject, Class, AjaxCallback) the app calls. Only the members the app uses.
 */
package com.androidquery;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;

import org.json.JSONObject;

public class AQuery {

    private final Context context;

    public AQuery(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public <K> AQuery ajax(AjaxCallback<K> callback) {
        callback.async(context);
        return this;
    }

    /** POSTs the JSON object as the request body (application/json). */
    public <K> AQuery post(String url, JSONObject params, Class<K> type, AjaxCallback<K> callback) {
        callback.url(url).type(type).json(params);
        return ajax(callback);
    }
}
