package com.belriro.util;

import org.json.JSONObject;

/**
 * Gets the data of an exam RPC reply whose code and error are 0.
 */
public interface ExamDataListener {
    void onData(JSONObject data) throws Exception;
}
