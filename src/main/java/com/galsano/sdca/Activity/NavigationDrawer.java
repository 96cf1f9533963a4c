package com.galsano.sdca.Activity;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The navigation drawer fragment. Its host is told of the picked item through
 * FragmentDrawerListener.
 */
public class NavigationDrawer extends Fragment {

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
