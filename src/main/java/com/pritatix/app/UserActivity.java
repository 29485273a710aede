/*
 * Shows a user's profile by hosting a UserFragment for the id of the "u" extra. It offers a chat
 * action only when that id differs from app.uid().
 */
package com.pritatix.app;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.User;
import com.pritatix.fragment.UserFragment;

public class UserActivity extends BaseActivity {

    private User user;
    private UserFragment userFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        user = (User) getIntent().getSerializableExtra("u");
        getSupportActionBar().setTitle(R.string.title_user);
        // user.id is read without a null check, so the "u" extra must be present here, even though
        // onCreateOptionsMenu tests user for null.
        userFragment = new UserFragment(user.id);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, userFragment).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the fragment as visible each time the activity starts.
        userFragment.setUserVisibleHint(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (null != user && user.id != app.uid()) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.string.chat_message, 1, R.string.chat_message).setIcon(
                    R.drawable.ic_message), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.string.chat_message) {
            // When needLogin() returns false the item goes to the superclass without opening a
            // chat; only a true result reaches chatWith.
            if (!needLogin()) {
                return super.onOptionsItemSelected(item);
            }
            JUMPER.chatWith(user, this);
        }

        return super.onOptionsItemSelected(item);
    }
}
