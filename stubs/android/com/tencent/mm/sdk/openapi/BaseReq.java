/*
 * Stand-in for the WeChat (Tencent) Android SDK's com.tencent.mm.sdk.openapi.BaseReq, written for
 * this project (the SDK is not served by a registry).
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
