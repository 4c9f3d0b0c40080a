/*
 * Sends one update request to each URL in a.a in turn, stopping at the first response that has a
 * non-null json body.
 */
package com.telnenor.mobile.csdk.umupdate.net;

import com.telnenor.mobile.csdk.umupdate.a.i;
import com.telnenor.mobile.csdk.umupdate.net.a;

import u.a.g;

public class UpdateRequester extends g {

    public UpdateResponse fetch(UpdateRequest request) {
        UpdateResponse res = null;
        int index = 0;
        // try each candidate url until one returns a json body
        for (; index < a.a.length; index++) {
            request.a(a.a[index]);
            res = a(i.a()).a(request, UpdateResponse.class);
            // If every URL fails, the last attempt's response is returned, possibly null or with
            // null json; an empty URL list returns null.
            if (null != res && null != res.json)
                break;
        }
        return res;
    }
}
