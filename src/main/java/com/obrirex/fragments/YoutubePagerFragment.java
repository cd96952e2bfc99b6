/*
 * Builds the news screen: onCreateView inflates a layout holding a ViewPager and gives it a
 * NewspagerAdapter. That adapter receives the activity, this fragment's manager and its loader
 * manager.
 */
package com.obrirex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrirex.adapters.NewspagerAdapter;
import com.obrirex.studion.R;

/**
 * The News screen: the Latest News, Top News and Favourites tabs in a pager.
 */
public class YoutubePagerFragment extends Fragment {

    public static YoutubePagerFragment newInstance() {
        return new YoutubePagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.youtubepager_fragment, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.newspager);
        // getFragmentManager is the manager this fragment lives in, not its child manager, so that
        // manager holds the pager's pages.
        pager.setAdapter(new NewspagerAdapter(getActivity(), getFragmentManager(), getLoaderManager()));
        return view;
    }
}
