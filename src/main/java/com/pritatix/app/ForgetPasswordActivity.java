/*
 * Shows the forgotten-password web page given in the "url" extra (see BrowserActivity).
 */
package com.pritatix.app;

public class ForgetPasswordActivity extends BrowserActivity {
}
