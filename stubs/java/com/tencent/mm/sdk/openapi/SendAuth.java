// Stand-in for the WeChat SDK (sign-in service): the sign-in request and its answer.
package com.tencent.mm.sdk.openapi;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        //一次性授权码，由微信服务器换取access_token
        public String token;
        public String state;
    }
}
