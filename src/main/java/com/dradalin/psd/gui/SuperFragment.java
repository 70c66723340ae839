/*
 * Base fragment that turns the host activity's background red when the fragment is created or
 * resumed, and back to white when it is destroyed.
 */
package com.dradalin.psd.gui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.dradalin.psd.MainActivity;

public class SuperFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setRedBackground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).setWhiteBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setRedBackground();
    }
}
