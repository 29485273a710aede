/*
 * Shows recommended channels for the current user to follow, using the shared paged list of
 * BaseSubjectActivity. The action bar drops home and up and shows only the title. A single
 * always-visible action button and the back key both end the screen with RESULT_OK, so the caller
 * sees every exit as done. Pages come from getWelcomeChannels with the user id and offset.
 */
package com.pritatix.app.explore;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.data.Channel;
import com.pritatix.util.ViewUtils;

import java.util.List;

public class RecommendChannelActivity extends BaseSubjectActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.follow_channels);
        // A transparent color drawable takes the icon's place, so nothing shows there.
        actionBar.setIcon(getResources().getDrawable(R.color.transparent));
        onEvent("on_view_recommend_channels");
        // Loads the first page from offset 0.
        new LoadSubjectTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        View actionView = ViewUtils.buildActionView(this, R.string.experience_immediately);

        // Styles the action view's text1 as a white label on a blue rectangle.
        TextView text = (TextView) actionView.findViewById(android.R.id.text1);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setBackgroundResource(R.drawable.bg_button_blue_rectangle);

        // The string resource id doubles as the item id, which onOptionsItemSelected matches on.
        final MenuItem item = menu.add(0, R.string.experience_immediately, 0,
                R.string.experience_immediately);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        MenuItemCompat.setActionView(item, actionView);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case R.string.experience_immediately:
                // Reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected List<Channel> loadChannel(int offset) {
        // Paged by the same offset that run() computes from the list size.
        return app.api.getWelcomeChannels(app.uid(), offset);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean retValue = false;
        switch (keyCode) {
            // Back is handled like the action button, with RESULT_OK and finish, so leaving
            // through back never reports a cancel.
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onKeyDown(keyCode, event);
                break;
        }
        return retValue;
    }
}
