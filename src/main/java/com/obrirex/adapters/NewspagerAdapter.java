/*
 * Supplies the three pages of a tabbed news pager: latest videos, top videos and the favourites
 * list, each titled from a fixed array. getCount reads the array's length, so the pager asks
 * getItem only for positions 0 to 2. The first two pages also get the context, loader manager, a
 * category string and a number.
 */
package com.obrirex.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;

import com.obrirex.fragments.MyFavouritesFragment;
import com.obrirex.fragments.VideosFragment;
import com.obrirex.fragments.VideosFragment1;

public class NewspagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Padded with spaces, which widens each tab label; the order must match the cases in getItem.
     */
    private static String[] tabTitles = {"  Latest News  ", "   Top News   ", "   Favourites   "};
    private Context context;
    private LoaderManager loaderManager;

    public NewspagerAdapter(Context context, FragmentManager fm, LoaderManager loaderManager) {
        super(fm);
        this.context = context;
        this.loaderManager = loaderManager;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // Each call builds a new fragment instance; FragmentStatePagerAdapter calls this when it
        // needs a fragment for that position.
        switch (position) {
            case 0:
                fragment = VideosFragment.newInstance(context, loaderManager, "latest", 1);
                break;
            case 1:
                fragment = VideosFragment1.newInstance(context, loaderManager, "top", 2);
                break;

            case 2:
                fragment = MyFavouritesFragment.newInstance();
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
