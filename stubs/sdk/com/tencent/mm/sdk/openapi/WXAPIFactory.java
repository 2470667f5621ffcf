/*
 * Stand-in for the WeChat SDK (sign-in, not rebuilt): an authorization asks for the WeChat account
 * name and, as WeChat does, answers through the app's <package>.wxapi.WXEntryActivity; the code it
 * gives carries the name, which the server stand-in's sns/ API answers with.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.net.URLEncoder;

import signin.AccountDialog;

/**
 * In this stub registerApp and isWXAppInstalled return true whatever the app id or device, unlike
 * WeChat's SDK, which checks for the installed WeChat app.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return true;
            }

            // Shows a name dialog here instead of switching to the WeChat app.
            public boolean sendReq(BaseReq req) {
                AccountDialog.ask(context, "微信", new AccountDialog.Callback() {
                    public void onAccount(String name) {
                        answer(BaseResp.ERR_OK, URLEncoder.encode(name));
                    }

                    public void onCancel() {
                        answer(BaseResp.ERR_USER_CANCEL, null);
                    }
                });
                return true;
            }

            private void answer(int errCode, String code) {
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra("_wxapi_errcode", errCode).putExtra("_wxapi_code", code);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("_wxapi_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_errcode", 0);
                resp.code = intent.getStringExtra("_wxapi_code");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
