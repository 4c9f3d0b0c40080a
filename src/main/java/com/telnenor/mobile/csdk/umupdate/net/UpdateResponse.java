/*
 * Holds the JSON body of an update reply together with its integer status field, which is read
 * once in the constructor.
 */
package com.telnenor.mobile.csdk.umupdate.net;

import com.telnenor.mobile.csdk.umupdate.a.f;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResponse extends u.a.i {
    public JSONObject json;
    public int status;

    public UpdateResponse(JSONObject jsonObject) {
        super(jsonObject);
        this.json = jsonObject;
        parseStatus(jsonObject);
    }

    private void parseStatus(JSONObject jsonObject) {
        if (null == jsonObject)
            f.c("failed requesting");
        else {
            try {
                // If the body is null or has no integer status, status keeps its default of 0 and
                // only a message is passed to f.c.
                status = jsonObject.getInt("status");
            } catch (JSONException e) {
                f.c("Parse json error", e);
            }
        }
    }
}
