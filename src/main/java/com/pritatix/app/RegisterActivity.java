/*
 * Opens the registration page in a BrowserActivity that never finishes itself based on the url;
 * show appends the calling activity's class name as the page parameter.
 */
package com.pritatix.app;

import com.pritatix.Consts;
import com.pritatix.base.BaseActivity;

public class RegisterActivity extends BrowserActivity {

    @Override
	protected boolean needFinishSelfByUrl(String url) {
		return false;
	}

	public static void show(BaseActivity from) {
        JUMPER.register(Consts.REGISTER_URL + "&page=" + from.getClass().getName(), from);
    }
}
