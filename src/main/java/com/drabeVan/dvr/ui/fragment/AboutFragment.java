/*
 * Builds the about tab: it inflates its layout, sets a title bar with the back button hidden and
 * the about title, and opens VersionInformationActivity when the version row is tapped.
 */
package com.drabeVan.dvr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeVan.dvr.BaseFragment;
import com.drabeVan.dvr.R;
import com.drabeVan.dvr.ui.activity.VersionInformationActivity;

/**
 * The third tab of the main screen: the app's about page, with an entry that opens the version
 * information.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Puts both strings into the fragment's arguments under "param1" and "param2"; arguments are
     * kept when the system re-creates the fragment.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        initTitleBar(view);
        setBackVisible(false);
        setTitle(getString(R.string.about_title));
        view.findViewById(R.id.rl_about_version).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the version row has this fragment as its click listener, and the id check ignores
        // any other view.
        if (v.getId() == R.id.rl_about_version) {
            startActivity(new Intent(getActivity(), VersionInformationActivity.class));
        }
    }
}
