/*
 * Shows the contact text as its own screen: onCreateView inflates the shared text layout into a
 * TextView and fills it from a string resource.
 */
package com.obrirex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrirex.studion.R;

/**
 * Talk To Us: how to reach the StudioN team.
 */
public class TalktousFragment extends Fragment {

    public static TalktousFragment newInstance() {
        return new TalktousFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in the about screen, text_fragment's root must be a TextView; the fragment manager
        // attaches the returned view.
        TextView text = (TextView) inflater.inflate(R.layout.text_fragment, container, false);
        text.setText(R.string.talk_to_us);
        return text;
    }
}
