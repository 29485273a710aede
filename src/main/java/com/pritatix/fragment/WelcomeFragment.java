/*
 * One tutorial page of WelcomeActivity's first launch: shows the given tutorial image; the last
 * page carries a button that leads on to the main screen.
 */
package com.pritatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritatix.R;
import com.pritatix.app.WelcomeActivity;
import com.pritatix.base.BaseActivity;

public class WelcomeFragment extends Fragment {

    private static final String ARG_IMAGE = "image";

    /**
     * Fragments need a public no-argument constructor so the framework can recreate this page.
     */
    public WelcomeFragment() {
    }

    /**
     * The image id is kept in the arguments Bundle, which survives recreation, rather than in a
     * field.
     */
    public WelcomeFragment(int imageId) {
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Needs arguments set by the imageId constructor; with the no-argument constructor alone,
        // getArguments() is null.
        int imageId = getArguments().getInt(ARG_IMAGE);
        ((ImageView) v.findViewById(R.id.iv_tutorial)).setImageResource(imageId);

        View start = v.findViewById(R.id.btn_start);
        // A page counts as last when its image id equals the final IMG_IDS entry, so any page
        // showing that image gets the button.
        if (imageId == WelcomeActivity.IMG_IDS[WelcomeActivity.IMG_IDS.length - 1]) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.JUMPER.viewMain(getActivity());
                    // Finishing stops Back on the main screen from returning to the tutorial.
                    getActivity().finish();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the button takes no room.
            start.setVisibility(View.GONE);
        }
        return v;
    }
}
