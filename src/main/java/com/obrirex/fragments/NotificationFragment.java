/*
 * Builds a list screen whose adapter is also its loader callback. onCreateView creates a ListView,
 * attaches a NotificationAdapter over an empty list, and then starts loader 7 with that adapter,
 * so the loader's results reach the list through the adapter.
 */
package com.obrirex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrirex.adapters.NotificationAdapter;
import com.obrirex.model.NotificationModel;

import java.util.ArrayList;

/**
 * The Notification Hub: the adapter loads the latest notifications itself (loader 7).
 */
public class NotificationFragment extends Fragment {

    private Context context;
    private LoaderManager loaderManager;

    /**
     * Both values must be non-null before onCreateView runs, because the adapter is given them and
     * initLoader is called on the loader manager.
     */
    public NotificationFragment(Context context, LoaderManager loaderManager) {
        this.context = context;
        this.loaderManager = loaderManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView notificationlist = new ListView(getActivity());
        NotificationAdapter adapter = new NotificationAdapter(context, new ArrayList<NotificationModel>(),
                loaderManager);
        notificationlist.setAdapter(adapter);
        // initLoader starts loader 7 if none exists under that id, and otherwise reuses the
        // running one, with this adapter as its callbacks.
        loaderManager.initLoader(7, null, adapter);
        return notificationlist;
    }
}
