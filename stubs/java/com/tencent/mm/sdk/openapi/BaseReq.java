// Stand-in for the WeChat SDK (sign-in service): a request the app sends to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public abstract int getType();
}
