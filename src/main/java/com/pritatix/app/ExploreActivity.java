/*
 * The start screen for a signed-out user: the explore page (ExploreFragment) with actions to sign
 * in and to register. Once a user is signed in it hands over to MainActivity.
 */
package com.pritatix.app;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.fragment.ExploreFragment;

public class ExploreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.explore);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ExploreFragment()).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Signed in meanwhile (LoginActivity, profile update): go on to the main screen.
        if (app.uid() != 0) {
            JUMPER.viewMain(this);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.action_register, 0, R.string.action_register),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.action_login, 1, R.string.action_login),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.string.action_login:
            JUMPER.login(this);
            return true;
        case R.string.action_register:
            RegisterActivity.show(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
