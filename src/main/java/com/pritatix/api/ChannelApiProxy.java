package com.pritatix.api;

import com.pritatix.base.ChannelAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.talderex.api.ApiError;
import com.talderex.model.Session;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * ChannelAPI 的代理 (请求由 ApiInvokeHandler 按注解发出) 以及登录: 用户名密码、微博 token、授权码
 * 换取 Session (json: douban_user_id, access_token, refresh_token, expires_in)。
 */
public enum ChannelApiProxy {

    INSTANCE;

    private static final String AUTH_URL = "https://channel.talderex.com/api/auth/";

    private final ChannelAPI mApi = (ChannelAPI) Proxy.newProxyInstance(ChannelAPI.class.getClassLoader(),
            new Class<?>[] { ChannelAPI.class }, new ApiInvokeHandler());

    public ChannelAPI getApi() {
        return mApi;
    }

    public Session login(String name, String password) throws IOException, ApiError {
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] { "username", name });
        params.add(new String[] { "password", password });
        return auth("login", params);
    }

    public Session loginByWeibo(Oauth2AccessToken token) throws IOException, ApiError {
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] { "access_token", token.getToken() });
        params.add(new String[] { "uid", token.getUid() });
        return auth("weibo", params);
    }

    public Session loginByCode(String code) throws IOException, ApiError {
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[] { "code", code });
        return auth("code", params);
    }

    private Session auth(String type, List<String[]> params) throws IOException, ApiError {
        String body = ApiInvokeHandler.execute(HttpMethod.POST, AUTH_URL + type, params,
                new ArrayList<Object[]>());
        return ApiInvokeHandler.GSON.fromJson(body, Session.class);
    }
}
