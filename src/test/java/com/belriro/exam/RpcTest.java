/*
 * Posts a signed envelope to the exam service through the app's Volley queue. It checks two cases:
 * a matching signature gets code 0 with the paper list, and a signature made over different data
 * gets code 1 with the server's refusal text. The post helper builds the form fields, queues a
 * CustomRequest and calls settle(). It then returns whatever the success listener captured.
 */
package com.belriro.exam;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.belriro.util.CustomRequest;
import com.belriro.util.ExamUtils;
import com.belriro.util.SysUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class RpcTest extends AppTestBase {

    /**
     * Sends data, signature and the fixed version field as POST form fields to the service root,
     * then returns the parsed JSON reply.
     */
    private JSONObject post(String data, String signature) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("data", data);
        map.put("signature", signature);
        map.put("version", "8888!belriro");
        // The lambda can only write to an effectively final variable, hence the one-element
        // holder. The error listener does nothing, so a failed call leaves null and the test's
        // first getInt throws.
        final JSONObject[] reply = {null};
        ExamApplication.getRequestQueue().add(new CustomRequest(Request.Method.POST, SysUtils.getExamServiceUri(""), map,
                response -> reply[0] = response, error -> { }));
        settle();
        return reply[0];
    }

    @Test
    public void theSignedEnvelopeIsAnsweredAndAWrongSignatureRefused() throws Exception {
        String data = ExamUtils.postData(RuntimeEnvironment.getApplication(), "paper.lists", null);
        JSONObject ok = post(data, ExamUtils.getSign(data));
        assertEquals(0, ok.getInt("code"));
        assertEquals(0, ok.getJSONObject("data").getInt("error"));
        assertEquals(2, ok.getJSONObject("data").getJSONArray("paperList").length());

        // Signing data plus a trailing space gives a signature that no longer matches the data
        // actually sent, so the server must refuse it.
        JSONObject refused = post(data, ExamUtils.getSign(data + " "));
        assertEquals(1, refused.getInt("code"));
        assertEquals("签名错误", refused.getString("data"));
    }
}
