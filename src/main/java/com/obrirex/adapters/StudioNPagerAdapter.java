/*
 * Supplies a three-tab pager of latest news, top news and favourites, where the first two are
 * built from YouTube Data API search URLs for one channel id. It manages the fragment lifecycle
 * itself. instantiateItem and destroyItem queue add, attach and detach operations on one shared
 * transaction, and finishUpdate commits it. mfragmentlist tracks the live fragment at each
 * position, and msavedstate keeps the instance state of pages that were torn down. saveState and
 * restoreState persist both lists in a Bundle, and setPrimaryItem moves the menu and visibility
 * hints to the page being shown.
 */
package com.obrirex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.obrirex.fragments.LatestNewsFragment;
import com.obrirex.fragments.MyFavouritesFragment;
import com.obrirex.fragments.TopNewsFragment;

import java.util.ArrayList;

public class StudioNPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private Context context;
	private String TAG;
	@SuppressWarnings("unused")
	private int recoverposition;
	private FragmentTransaction fragmentTransaction;
	/**
	 * The length of this array sets the page count, so adding a page means adding a title here and
	 * a case in getItem.
	 */
	private String[] titles = new String[] {"  Latest News  ", "  Top News  ", "  Favourites  "};
	/**
	 * Saved fragment state indexed by position, padded with nulls for positions never destroyed.
	 */
	ArrayList<Fragment.SavedState> msavedstate = new ArrayList<Fragment.SavedState>();
	Fragment mcurrentvisibleitem=null;
	/**
	 * The fragment at each position, or null once destroyItem has detached it.
	 */
	private ArrayList<Fragment> mfragmentlist;
	private int videosStartIndex = 0;
	private int maxResultsPerReq = 20;
	private String channelytid;

	public StudioNPagerAdapter(Context c, FragmentManager fm,
			String channelytid) {
		super(fm);
		this.context = c;
		this.fragmentManager = fm;
		// The first transaction is opened here; after finishUpdate nulls it, instantiateItem and
		// destroyItem open a new one lazily.
		fragmentTransaction = this.fragmentManager.beginTransaction();
		this.mfragmentlist = new ArrayList<Fragment>();
		this.channelytid=channelytid;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position above 2 returns null.
		switch (position) {
		case 0:
			 fragment = LatestNewsFragment.newInstance(channelytid,getLatestUrl(channelytid), 0);
			break;
		case 1:
			fragment = TopNewsFragment.newInstance(channelytid,getTopUrl(channelytid), 1);
			break;
		case 2:
			fragment = MyFavouritesFragment.newInstance();
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
		}

		Fragment fragment;
		// A fragment is looked up by tag only when the list already has a slot for the position.
		// If it is found, it is reattached instead of being recreated.
		if (mfragmentlist.size() > position) {
			fragment = fragmentManager.findFragmentByTag(makefragmenttag(
					container.getId(), position));
			if (fragment != null) {
				fragmentTransaction.attach(fragment);
				mfragmentlist.set(position, fragment);
				return fragment;
			}
		}
		fragment = getItem(position);
		// State saved by destroyItem is handed to the new fragment, so a rebuilt page resumes
		// where it left off.
		if (msavedstate.size() > position) {
			Fragment.SavedState fss = msavedstate.get(position);
			if (fss != null) {
				fragment.setInitialSavedState(fss);
			}
		}
		// Pads with nulls so set does not throw; for example, a list of size 1 and position 2 adds
		// two nulls.
		while (mfragmentlist.size() <= position) {
			mfragmentlist.add(null);
		}

		mfragmentlist.set(position, fragment);

		fragmentTransaction.add(container.getId(), fragment,
				makefragmenttag(container.getId(), position));

		// New pages start hidden, and setPrimaryItem shows only the current one.
		fragment.setUserVisibleHint(false);
		fragment.setMenuVisibility(false);
		return fragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Acts only when the primary page changes: the old page's menu and hint are hidden first,
		// then the new page is shown.
		if (fragment != mcurrentvisibleitem) {
			if (mcurrentvisibleitem != null) {
				mcurrentvisibleitem.setMenuVisibility(false);
				mcurrentvisibleitem.setUserVisibleHint(false);
			}

			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			recoverposition = position;
			mcurrentvisibleitem = fragment;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment mfrag = (Fragment) object;

		if (fragmentTransaction == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
		}

		// The state is saved before detaching. Setting the slot to null keeps the list size, so
		// instantiateItem still tries the tag lookup for this position later.
		while (msavedstate.size() <= position) {
			msavedstate.add(null);
		}

		msavedstate.set(position, fragmentManager.saveFragmentInstanceState(mfrag));
		mfragmentlist.set(position, null);
		fragmentTransaction.detach(mfrag);

	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (fragmentTransaction != null) {
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state, and executePendingTransactions applies it immediately instead of
			// deferring it.
			fragmentTransaction.commitAllowingStateLoss();
			fragmentTransaction = null;
			fragmentManager.executePendingTransactions();
		}

		super.finishUpdate(container);
	}

	@Override
	public Parcelable saveState() {
		Bundle state = null;

		// The "states" array is written only when some page has been destroyed, and each live
		// fragment is stored under "f" plus its index, such as "f2". The result is null if neither
		// exists.
		if (msavedstate.size() > 0) {
			state = new Bundle();

			Fragment.SavedState[] fss = new Fragment.SavedState[msavedstate
					.size()];
			msavedstate.toArray(fss);

			state.putParcelableArray("states", fss);
		}

		for (int i = 0; i < mfragmentlist.size(); i++) {
			Fragment fragment = mfragmentlist.get(i);
			if (fragment != null) {
				if (state == null) {
					state = new Bundle();
				}

				String key = "f" + i;
				fragmentManager.putFragment(state, key, fragment);
			}

		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state != null) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);

			Parcelable[] fss = bundle.getParcelableArray("states");
			// Both lists are cleared and rebuilt from the bundle, so nothing from the previous
			// state survives.
			msavedstate.clear();
			mfragmentlist.clear();

			if (fss != null) {
				for (int i = 0; i < fss.length; i++) {
					msavedstate.add((Fragment.SavedState) fss[i]);

				}
			}

			Iterable<String> keys = bundle.keySet();
			for (String key : keys) {
				// Only keys starting with "f" are fragments; "f2" parses to index 2, and "states"
				// is skipped.
				if (key.startsWith("f")) {
					int index = Integer.parseInt(key.substring(1));
					Fragment f = fragmentManager.getFragment(bundle, key);

					if (f != null) {
						while (mfragmentlist.size() <= index) {
							mfragmentlist.add(null);
						}
						f.setMenuVisibility(false);
						mfragmentlist.set(index, f);
					}
				}
			}
		}
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	public String makefragmenttag(int viewid, int pos) {
		// The tag depends only on position, for example "position:1", so the viewid argument has
		// no effect.
		return "position:" + pos;
	}

	public int getCurrentItem(int position) {
		// Wraps any position onto the three tabs; for example, 4 gives 1.
		return position % titles.length;
	}

	private String getTopUrl(String channelytid) {
		
		System.out.println("1 . channelid is "+channelytid);
		// Asks for up to 20 of the channel's videos ordered by rating; the latest-news URL below
		// differs only in ordering by date.
		return "https://www.googleapis.com/youtube/v3/search?key=YOUR_API_KEY&channelId="+channelytid+"&part=snippet,id&type=video&order=rating&maxResults=20";
	}

	
	private String getLatestUrl(String channelytid) {
		System.out.println("2 . channelid is "+channelytid);
		return "https://www.googleapis.com/youtube/v3/search?key=YOUR_API_KEY&channelId="+channelytid+"&part=snippet,id&type=video&order=date&maxResults=20";
	}


}
