/*
 * Stand-in for the WeChat (Tencent) Android SDK's com.tencent.mm.sdk.openapi.WXAPIFactory,
 * written for this project (the SDK is not served by a registry). It stands in for an installed
 * WeChat that supports the timeline (API level 0x21020001); sendReq hands the request over as the
 * WeChat app would receive it, into lastRequest (with the app id it was sent under in lastAppId).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    /** The last request sent through any api made here, as WeChat would have received it. */
    public static volatile BaseReq lastRequest;

    /** The app id registered by the api that sent lastRequest. */
    public static volatile String lastAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(appId);
    }

    private static class WXApi implements IWXAPI {

        private String mAppId;

        WXApi(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastAppId = mAppId;
            lastRequest = req;
            return true;
        }
    }
}
