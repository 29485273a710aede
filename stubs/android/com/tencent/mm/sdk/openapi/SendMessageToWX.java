/*
 * Stand-in for the WeChat (Tencent) Android SDK's com.tencent.mm.sdk.openapi.SendMessageToWX,
 * written for this project (the SDK is not served by a registry).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene = WXSceneSession;
    }
}
