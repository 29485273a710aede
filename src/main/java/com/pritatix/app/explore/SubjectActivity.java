/*
 * Lists the channels of one subject ("s_n" its name, shown as the title, and "s_i" its id) in the
 * shared paged list of BaseSubjectActivity; pages come from getExploreSubjectChannels.
 */
package com.pritatix.app.explore;

import android.os.Bundle;

import com.pritatix.data.Channel;

import java.util.List;

public class SubjectActivity extends BaseSubjectActivity {

    private int mSubjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("s_n");
        mSubjectId = getIntent().getIntExtra("s_i", 0);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(name);
        new LoadSubjectTask().execute();
    }

    @Override
    protected List<Channel> loadChannel(int offset) {
        return app.api.getExploreSubjectChannels(mSubjectId, offset);
    }
}
