/*
 * Fills a user header inflated from view_user: name, gender symbol, intro, round avatar, and a
 * settings button. The constructor binds the views and tags the root. refresh redraws everything
 * from a User, and shows settings only when that user's id matches the stored OAuth credential.
 */
package com.pritatix.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.User;
import com.pritatix.util.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserHeaderViewHolder {

    View rootView;

    private BaseActivity activity;

    /**
     * One options object is shared by every instance. Avatars are cached in memory and on disk,
     * drawn through CircleBitmapDisplayer, and show default_avatar while loading, on failure and
     * for an empty URI.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar).showImageOnLoading(R.drawable.default_avatar).build();

    public UserHeaderViewHolder(BaseActivity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.view_user, null);
        ButterKnife.inject(this, rootView);
        rootView.setTag(this);
    }

    @InjectView(R.id.tv_userName)
    TextView tv_userName;

    @InjectView(R.id.gender)
    TextView gender;

    @InjectView(R.id.iv_userAvatar)
    ImageView iv_userAvatar;

    @InjectView(R.id.tv_userIntro)
    TextView tv_userIntro;

    @InjectView(R.id.iv_settings)
    ImageView iv_settings;

    public View getView() {
        return rootView;
    }

    public void refresh(User user) {
        // "F" and "M" set both a symbol and a color. Any other value clears the text but keeps the
        // previous text color.
        if (user.gender.equals("F")) {
            gender.setText(R.string.gender_female_symbol);
            gender.setTextColor(activity.getResources().getColor(R.color.red));
        } else if (user.gender.equals("M")) {
            gender.setText(R.string.gender_male_symbol);
            gender.setTextColor(activity.getResources().getColor(R.color.light_blue));
        } else {
            gender.setText("");
        }
        tv_userName.setText(user.name);
        // A non-empty intro is formatted through the user_intro string and parsed as HTML. An
        // empty intro hides the line.
        if (!user.intro.equals("")) {
            tv_userIntro.setText(Html.fromHtml(activity.getString(R.string.user_intro, user.intro)));
            tv_userIntro.setVisibility(View.VISIBLE);
        } else {
            tv_userIntro.setVisibility(View.GONE);
        }

        // The avatar loads only for URLs longer than 10 characters. Otherwise the image view keeps
        // what it already showed.
        if (user.avatarLarge != null && user.avatarLarge.length() > 10) {
            ImageLoader.getInstance().displayImage(user.avatarLarge, iv_userAvatar, OPTIONS);
        }
        if (activity.app.store.credential.getOAuthUserId() == user.id) {
            iv_settings.setVisibility(View.VISIBLE);
        } else {
            iv_settings.setVisibility(View.GONE);
        }
        // The listener is set on every refresh, even when the settings button is hidden.
        iv_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BaseActivity.JUMPER.gotoSetting(activity);

            }
        });
    }
}
