/*
 * Shows the change-password web page of the "url" extra, loaded with the "header" extra as request
 * headers (see BrowserActivity); show sends the signed-in user's OAuth token so the page knows
 * whose password it changes.
 */
package com.pritatix.app;

import com.pritatix.Consts;
import com.pritatix.base.BaseActivity;

import java.util.HashMap;

public class EditPasswordActivity extends BrowserActivity {

    public static void show(BaseActivity from) {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Authorization", "Bearer " + from.app.store.credential.getOAuthToken().accessToken);
        JUMPER.editPassword(Consts.EDIT_PASSWORD_URL, header, from);
    }
}
