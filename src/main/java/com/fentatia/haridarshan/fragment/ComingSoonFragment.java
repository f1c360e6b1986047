/*
 * Shows a fixed placeholder screen. The fragment keeps no state and only inflates one layout.
 */
package com.fentatia.haridarshan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentatia.haridarshan.R;

public class ComingSoonFragment extends Fragment {

    public ComingSoonFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_coming_soon, container, false);
    }
}
