// Stand-in for the WeChat SDK (sign-in service). It plays the WeChat app on the phone: isWXAppInstalled answers as set,
// sendReq of a SendAuth.Req opens the app's own .wxapi.WXEntryActivity with the user's answer (by default approved, with a
// one-time code "wxcode_..." that the stand-in WeChat server exchanges), and handleIntent hands that answer to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class WXAPIFactory {

    public static boolean installed = true;
    public static int answer = BaseResp.ErrCode.ERR_OK;

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request other than SendAuth.Req fails here, though the SDK also sends other
                // kinds, such as sharing messages.
                if (!installed || !(req instanceof SendAuth.Req)) {
                    return false;
                }
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.putExtra("_wxapi_errcode", answer);
                intent.putExtra("_wxapi_state", ((SendAuth.Req) req).state);
                if (answer == BaseResp.ErrCode.ERR_OK) {
                    intent.putExtra("_wxapi_code", "wxcode_" + UUID.randomUUID());
                }
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("_wxapi_errcode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_OK);
                resp.token = intent.getStringExtra("_wxapi_code");
                resp.state = intent.getStringExtra("_wxapi_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
