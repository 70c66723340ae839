/*
 * Fragment that shows one remote image: newInstance stores the URL in the arguments bundle, and
 * onCreateView reads it back and hands it to Picasso, which shows a placeholder until the download
 * reaches the ImageView.
 */
package com.dradalin.psd.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradalin.psd.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image, loaded from the URL given to newInstance, over the content area.
 */
public class FullImage extends Fragment {

    static final String URL = "url";

    /**
     * Keeping the URL in setArguments rather than a field lets it survive when the system
     * recreates the fragment through its no-argument constructor.
     */
    public static FullImage newInstance(String url) {
        FullImage fullImage = new FullImage();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fullImage.setArguments(args);
        return fullImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.full_image, container, false);

        ImageView image = (ImageView) rootView.findViewById(R.id.image);
        Picasso.with(getActivity()).load(getArguments().getString(URL))
                .placeholder(R.drawable.palaceholder)
                .into(image);

        return rootView;
    }
}
