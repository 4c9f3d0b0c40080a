/*
 * Wraps a parameter map as a request for the update service. The URL is stored through a(String)
 * before each send, and d() passes that URL and the params to i.a and returns the result as a
 * string.
 */
package com.telnenor.mobile.csdk.umupdate.net;

import com.telnenor.mobile.csdk.umupdate.a.i;

import java.util.Map;

import org.json.JSONObject;

import u.a.h;

public class UpdateRequest extends h {

    private Map<String, Object> params;

    public UpdateRequest(Map<String, Object> params) {
        // The superclass receives an empty string; the real URL arrives later through a(String),
        // which UpdateRequester calls once per attempt.
        super("");
        this.params = params;
    }

    @Override
    public JSONObject c() {
        return null;
    }

    @Override
    public String b() {
        return c;
    }

    @Override
    public String d() {
        return i.a(this.d, this.params).toString();
    }

    @Override
    public void a(String postUrl) {
        this.d = postUrl;
    }
}
