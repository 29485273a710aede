/*
 * Stand-in for the WeChat (Tencent) Android SDK's com.tencent.mm.sdk.openapi.IWXAPI, written for
 * this project (the SDK is not served by a registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
