/*
 * Receives the intent WeChat sends back to the app, lets the SDK hand it to onReq or onResp, and
 * closes right away. Only a successful authorization is passed on as a broadcast carrying the
 * code; any other reply, including a denial or a cancel, is dropped.
 */
package com.belriro.exam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers an authorization here: the code goes on to BaseSsoActivity as the weixin_login
 * broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
        // The activity closes straight after handing the intent on, so it never shows a screen of
        // its own.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A failed or cancelled authorization sends nothing, so whoever waits for the broadcast
        // simply never hears back.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            sendBroadcast(new Intent("com.belriro.exam.receiver.weixin_login").putExtra("code", ((SendAuth.Resp) resp).code));
        }
    }
}
