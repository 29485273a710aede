package com.pritatix;

/**
 * Account pages of the named servers; BrowserActivity opens them (through NetworkUtils.serverUrl).
 * The register url already carries a query, as RegisterActivity appends "&page=".
 */
public class Consts {

    public static final String REGISTER_URL = "https://accounts.talderex.com/register?client=channel_android";

    public static final String FORGET_PASSWORD_URL = "https://accounts.talderex.com/resetpassword?client=channel_android";

    public static final String EDIT_PASSWORD_URL = "https://accounts.talderex.com/changepassword?client=channel_android";
}
