package com.belriro.util;

import org.json.JSONObject;

public class MyJsonUtils {

    /** Parses a JSON object; throws on text that is not one. */
    public static JSONObject resolveJson(String json) throws Exception {
        return new JSONObject(json);
    }
}
