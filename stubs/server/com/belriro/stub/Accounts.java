/*
 * Part of the backend stand-in (see StubServer): the web service's accounts.
 */
package com.belriro.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Accounts {

    private final StubServer server;

    Accounts(StubServer server) {
        this.server = server;
    }

    /** The reply of a web-service call, or null for a path it does not serve. */
    JSONObject call(String path, Map<String, String> form) {
        return null;
    }

    /** The user that an RPC call names by union_id, or null. */
    JSONObject byUnionId(String unionId) {
        for (Object o : server.db.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("union_id").equals(unionId)) {
                return user;
            }
        }
        return null;
    }
}
