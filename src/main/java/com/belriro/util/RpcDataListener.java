package com.belriro.util;

import org.json.JSONObject;

/**
 * Gets the data of an RPC reply whose code and error are 0.
 */
public interface RpcDataListener {
    void onData(JSONObject data) throws Exception;
}
