/*
 * Shows the about text as its own screen: onCreateView inflates the shared text layout into a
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
 * About StudioN: what the app offers.
 */
public class AboutStudioNFragment extends Fragment {

    public static AboutStudioNFragment newInstance() {
        return new AboutStudioNFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires text_fragment's root to be a TextView; attachToRoot is false because
        // the fragment manager adds the returned view itself.
        TextView text = (TextView) inflater.inflate(R.layout.text_fragment, container, false);
        text.setText(R.string.about_studion);
        return text;
    }
}
