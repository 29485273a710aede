/*
 * Builds the explore screen: a list of subjects, two per row, under a header holding an endlessly
 * swiping carousel of recommended contents, two per page, with a dot indicator. load runs
 * ExploreTask, which fetches one ExploreRecommend off the main thread; on success it swaps the
 * contents and subjects lists, rebuilds the indicator and notifies both adapters, which read those
 * lists directly. Loading starts on the first-visible hook and on each pull-to-refresh.
 */
package com.pritatix.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseFragment;
import com.pritatix.data.Content;
import com.pritatix.data.ExploreRecommend;
import com.pritatix.data.Subject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ExploreFragment extends BaseFragment implements OnRefreshListener {
    ListView lv_subjects;
    View v_explore;
    ViewPager vp_contents;
    TextView tv_indicator;
    TextView tv_title_near_subjects;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Pages wrap around the contents: page p shows the pair at real index p mod realCount. With 5
     * contents realCount is 3, so pages show (0,1), (2,3) and (4, nothing), and position 3074 maps
     * to 3074 % 3 = 2, the lone fifth item.
     */
    private class ContentPagerAdapter extends FragmentStatePagerAdapter {

        public ContentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            int realPosition = getRealPosition(position);
            Content content1 = contents.get(realPosition * 2);

            return ExploreContentPagerFragment.create(content1, (contents.size() > realPosition * 2 + 1) ? contents.get(realPosition * 2 + 1) : null);
        }

        /** Pages are made anew on notifyDataSetChanged, so a reload shows the new contents. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Zero pages for an empty list, so no page ever asks for contents.get(0).
            return realCount() == 0 ? 0 : Integer.MAX_VALUE;
        }


        public int realCount() {
            // Pages needed at two items each, i.e. ceil(size / 2): 4 items give 2, 5 give 3.
            return contents.size() / 2 + contents.size() % 2;
        }


        public int getRealPosition(int position) {
            int realCount = realCount();

            return realCount == 0 ? 0 : position % realCount;
        }
    }

    public ContentPagerAdapter contentPagerAdapter;
    public SubjectAdapter subjectAdapter;
    /**
     * Replaced wholesale by each successful load; both adapters read these fields on every call,
     * so they must be swapped before notifying.
     */
    private List<Content> contents = new ArrayList<Content>();
    private List<Subject> subjects = new ArrayList<Subject>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.root);
        lv_subjects = (ListView) view.findViewById(android.R.id.list);

        // Inflated with no parent and added below as the list header, so the carousel scrolls with
        // the subjects.
        v_explore = activity.getLayoutInflater().inflate(R.layout.fragment_explore, null);
        vp_contents = (ViewPager) v_explore.findViewById(R.id.vp_contents);
        tv_indicator = (TextView) v_explore.findViewById(R.id.tv_indigator);
        tv_title_near_subjects = (TextView) v_explore.findViewById(R.id.tv_title_near_subjects);
        tv_title_near_subjects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.JUMPER.viewNearByChannels(getActivity());
            }
        });

        contentPagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        vp_contents.setAdapter(contentPagerAdapter);
        // The listener gets raw pager positions, so they are reduced to real page indexes before
        // the indicator is colored.
        vp_contents.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseActivity) getActivity()).onEvent("on_explore_view_contents");

                refreshIndicator(contentPagerAdapter.getRealPosition(position));
            }
        });

        // Hidden until the first successful load fills the carousel.
        v_explore.setVisibility(View.GONE);
        subjectAdapter = new SubjectAdapter();
        // The false argument makes the header non-selectable, so taps on it are not list item
        // clicks.
        lv_subjects.addHeaderView(v_explore, null, false);
        lv_subjects.setAdapter(subjectAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any child can start the pull; this fragment's onRefreshStarted then reloads.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);
    }


    @Override
    public void onFirstVisible() {
        load();
    }

    @Override
    public void onScrollToTop() {
        scrollToTop(lv_subjects);
    }

    @Override
    public void onRefreshStarted(View view) {
        load();
    }

    /**
     * Builds a new ExploreTask each call, since an AsyncTask instance can run only once.
     */
    private void load() {
        new ExploreTask().execute();
    }

    /**
     * Colors only the character at index selected, e.g. selected 2 over three dots turns the third
     * dot blue; an index past the end leaves the text plain. The span is rebuilt from the plain
     * string each time, so the previous highlight is dropped.
     */
    private void refreshIndicator(int selected) {
        String text = tv_indicator.getText().toString();
        SpannableString s = new SpannableString(text);

        if (selected + 1 <= text.length()) {
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), selected, selected + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv_indicator.setText(s);
    }


    private class ExploreTask extends AsyncTask<Void, Void, ExploreRecommend> {
        @Override
        protected void onPreExecute() {
            activity.setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected ExploreRecommend doInBackground(Void... params) {
            ExploreRecommend exploreRecommend = null;
            try {
                exploreRecommend = activity.app.api.getExploreRecommends();
            } catch (Exception e) {
                activity.handleException(e);
            }
            return exploreRecommend;
        }

        @Override
        protected void onPostExecute(ExploreRecommend explorerRecommend) {
            // Returns early if the fragment has been detached, before touching the activity or
            // views.
            if (getActivity() == null) {
                return;
            }
            activity.setSupportProgressBarIndeterminateVisibility(false);

            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshComplete();
            }

            // After a failed fetch the spinner and refresh state are already cleared, but the old
            // lists and views stay as they were.
            if (explorerRecommend == null) {
                return;
            }

            v_explore.setVisibility(View.VISIBLE);

            // Assigned first because realCount, used just below, reads contents.
            contents = explorerRecommend.contents;
            subjects = explorerRecommend.subjects;

            StringBuilder s = new StringBuilder();
            String dot = getString(R.string.pager_control_symbol);
            for (int i = 0; i < contentPagerAdapter.realCount(); i++) {
                s.append(dot);
            }

            tv_indicator.setText(s.toString());
            refreshIndicator(0);

            contentPagerAdapter.notifyDataSetChanged();
            subjectAdapter.notifyDataSetChanged();

            // realCount * 1024 is a multiple of realCount, so the pager opens on real page 0,
            // matching the indicator set above.
            vp_contents.setCurrentItem(contentPagerAdapter.realCount() * 1024); // 从中间开始，两个方向都可以滑动
        }
    }

    /**
     * Lays subjects out two per row; rows are disabled, so only each subject view's own click
     * listener reacts to taps.
     */
    private class SubjectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is ceil(size / 2), e.g. 5 subjects give 3 rows, and 0 when subjects is
            // null.
            int subjectSize = subjects != null ? subjects.size() : 0;

            return subjects != null ? subjectSize / 2 + subjectSize % 2 : 0;
        }

        @Override
        public Subject getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so nothing from an earlier row carries over.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_explore_subject, null);

            final Subject subject1 = subjects.get(position * 2);
            View v_subject1 = convertView.findViewById(R.id.v_subject1);
            ExploreFragment.this.displaySubjectView(v_subject1, subject1);

            View v_subject2 = convertView.findViewById(R.id.v_subject2);

            // An odd last row has no second subject; INVISIBLE keeps the empty slot's space in the
            // layout.
            if (subjects.size() > position * 2 + 1) {
                final Subject subject2 = subjects.get(position * 2 + 1);

                displaySubjectView(v_subject2, subject2);
            } else {
                v_subject2.setVisibility(View.INVISIBLE);
            }


            return convertView;

        }
    }

    /**
     * Fills one subject slot with its name and the medium image of its latest content, if any, and
     * on tap logs the subject id and opens the subject.
     */
    private void displaySubjectView(View view, final Subject subject) {
        view.setVisibility(View.VISIBLE);
        TextView tv_subject = (TextView) view.findViewById(R.id.tv_subject);
        tv_subject.setText(subject.name);

        ImageView iv_contentImage = (ImageView) view.findViewById(R.id.iv_contentImage);
        Content contentImage = subject.lastContent();

        if (contentImage != null) {
            ImageLoader.getInstance().displayImage(contentImage.lastImageUrl(), iv_contentImage);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onEvent("on_explore_subject", "subject", String.valueOf(subject.id));
                BaseActivity.JUMPER.viewSubject(subject.name, subject.id, activity);
            }
        });
    }
}
