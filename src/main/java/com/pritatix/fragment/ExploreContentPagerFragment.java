/*
 * Shows one page of the explore carousel, holding up to two content items side by side. create
 * packs both items into the fragment arguments, onCreate reads them back and onCreateView fills
 * one slot per item, hiding a slot whose item is null. Tapping a filled slot logs an analytics
 * event and opens the item through the app's jumper.
 */
package com.pritatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseFragment;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExploreContentPagerFragment extends BaseFragment {
    public static final String ARG_CONTENT1 = "content1";

    /**
     * The second item may be null, which the pager passes for the last page when the content count
     * is odd; both go in as Serializable, so each Content and everything it holds is serialized.
     */
    public static ExploreContentPagerFragment create(Content contentImage1, Content contentImage2) {
        ExploreContentPagerFragment fragment = new ExploreContentPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTENT1, contentImage1);
        args.putSerializable(ARG_CONTENT2, contentImage2);
        fragment.setArguments(args);

        return fragment;
    }

    public static final String ARG_CONTENT2 = "content2";
    private Content content1;
    private Content content2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments survive fragment re-creation, so the items are read back here rather than held
        // from create.
        this.content1 = (Content) this.getArguments().getSerializable(ARG_CONTENT1);
        this.content2 = (Content) this.getArguments().getSerializable(ARG_CONTENT2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_explore_content_pager, container, false);

        View v_content = rootView.findViewById(R.id.v_content1);
        this.displayContentView(v_content, content1);

        View v_content2 = rootView.findViewById(R.id.v_content2);
        displayContentView(v_content2, content2);

        return rootView;
    }

    private void displayContentView(View view, final Content contentImage) {
        // GONE removes the empty slot from the layout entirely.
        if (contentImage == null) {
            view.setVisibility(View.GONE);
        } else {
            // The name and avatar shown come from the channel's creator, not the content's own
            // creator field, so channel must be present.
            final User creator = contentImage.channel.creator;
            ImageView iv_contentImage = (ImageView) view.findViewById(R.id.iv_contentImage);
            TextView tv_channelName = (TextView) view.findViewById(R.id.tv_channelName);
            ImageView iv_userAvatar = (ImageView) view.findViewById(R.id.iv_userAvatar);
            TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);

            ImageLoader.getInstance().displayImage(contentImage.lastImageUrl(), iv_contentImage);
            tv_channelName.setText(contentImage.channelName);
            tv_userName.setText(creator.name);
            ViewUtils.displayUserAvatar(iv_userAvatar, creator.avatarLarge);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event value joins the lowercase type and the id, e.g. an IMAGE item with
                    // id 42 logs image_42.
                    activity.onEvent("on_explore_recommend", "content", String.format("%s_%s", contentImage.type.toString().toLowerCase(), contentImage.id));
                    BaseActivity.JUMPER.viewContent(contentImage, creator, false, false, activity);
                }
            });
        }

    }
}
