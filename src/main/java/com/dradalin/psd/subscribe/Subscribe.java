/*
 * Fragment whose layout holds three region buttons, each asking the hosting MainActivity to add a
 * newly built form fragment for that region. The false flag is passed unchanged to addFragment.
 */
package com.dradalin.psd.subscribe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;

/**
 * Chooser of the regional subscription forms: Europe, North America and China. Each button pushes
 * its form on the current screen.
 */
public class Subscribe extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.subscribe, container, false);

        // Every tap builds a fresh fragment instance instead of reusing one; the cast requires the
        // host to be MainActivity and throws ClassCastException under any other activity.
        rootView.findViewById(R.id.europe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new Europefragment(), false);
            }
        });
        rootView.findViewById(R.id.america).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new Americaformfragment(), false);
            }
        });
        rootView.findViewById(R.id.china).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).addFragment(new Chinaformfragment(), false);
            }
        });

        return rootView;
    }
}
