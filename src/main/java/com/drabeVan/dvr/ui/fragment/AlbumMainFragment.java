/*
 * Hosts the album screen as a single tab: a local tab label above a child container holding an
 * AlbumFragment. fragments and tags are parallel, tags[i] being the child FragmentManager tag of
 * fragments.get(i), and tagViews keeps the labels in the same order. onCreateView binds the label,
 * adds or reuses the child and shows the first tab; clicking a label greys every label, whitens
 * the clicked one and switches to its tab.
 */
package com.drabeVan.dvr.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeVan.dvr.BaseFragment;
import com.drabeVan.dvr.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private FragmentInteractionListener listener;

    private TextView localTag;

    private AlbumFragment albumFragment;

    /**
     * Children in tab order; its size may not exceed tags.length, since setupChildFragments
     * indexes tags by position.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private List<TextView> tagViews = new ArrayList<>();

    private String[] tags = {"local"};

    public static AlbumMainFragment newInstance(String param1, String param2) {
        AlbumMainFragment fragment = new AlbumMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_main, container, false);
        bindViews(view);
        setupChildFragments();
        return view;
    }

    private void bindViews(View view) {
        localTag = (TextView) view.findViewById(R.id.tv_local_tag);
        // A recreated view replaces the old tab views.
        tagViews.clear();
        tagViews.add(localTag);
        localTag.setOnClickListener(this);
    }

    /**
     * After recreation the child FragmentManager already holds the AlbumFragment under its tag, so
     * it is reused and only missing children are added, keeping two copies out of the container.
     * fragments is cleared first because this runs on every onCreateView.
     */
    private void setupChildFragments() {
        FragmentManager fm = getChildFragmentManager();
        albumFragment = (AlbumFragment) fm.findFragmentByTag(tags[0]);

        fragments.clear();
        if (albumFragment == null) {
            albumFragment = AlbumFragment.newInstance("", "");
        }
        fragments.add(albumFragment);

        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fm.findFragmentByTag(tags[i]) == null) {
                transaction.add(R.id.id_fragment_container, fragment, tags[i]);
            }
        }
        // Committed before showTab's transaction, so the hide and show there act on children
        // already queued for adding.
        transaction.commit();
        showTab(0);
    }

    /**
     * Hides every child and then shows only the one at index. Here index must be a valid index into
     * fragments.
     */
    private void showTab(int index) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragments(transaction);
        transaction.show(fragments.get(index));
        transaction.commit();
    }

    private void hideAllFragments(FragmentTransaction transaction) {
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
    }

    private void resetTabs() {
        clearTabColors();
    }

    private void clearTabColors() {
        // Grey marks an unselected tab; onClick then whitens the chosen one.
        for (int i = 0; i < tagViews.size(); i++) {
            tagViews.get(i).setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onClick(View v) {
        resetTabs();
        switch (v.getId()) {
            case R.id.tv_local_tag:
                // Index 0 selects the local tab in both tagViews and fragments.
                tagViews.get(0).setTextColor(Color.WHITE);
                showTab(0);
                break;
        }
    }

    /**
     * Passes a URI on to the hosting activity while attached.
     */
    public void deliverUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    /**
     * 当Fragment与Activity建立关联时回调
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unlike AlbumFragment, this checks with instanceof and fails with a RuntimeException when
        // the host lacks the interface.
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * 当Fragment与Activity取消关联时回调
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
