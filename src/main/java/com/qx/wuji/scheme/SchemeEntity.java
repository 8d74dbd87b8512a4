package com.qx.wuji.scheme;

import android.net.Uri;

import org.json.JSONObject;

/** One scheme call from a page: its uri (the action is its path, its arguments the "params" query) and the status it is answered with. */
public class SchemeEntity {
    private final Uri uri;
    public JSONObject result;

    public SchemeEntity(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
