/*
 * Screen that shows the app name and the installed version, read from the package manager for this
 * package, under an action-bar title.
 */
package com.pritatix.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;

public class AboutActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_about);

        // If the package lookup or the view lookup throws, the exception is swallowed and the
        // version text keeps whatever the layout gave it.
        try{
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            TextView tv_version = (TextView) findViewById(R.id.tv_version);
            tv_version.setText(String.format("%s\n版本: %s", getString(R.string.app_name), info.versionName));
        }catch (Exception e){}
    }
}
