/*
 * Builds its view once and caches it in rootView, so the "getComic" request is made only on the
 * first onCreateView. Later calls, such as a return from the back stack, reuse the filled view. A
 * true status sets the title text and has Picasso load the image URL from the response, with a
 * placeholder shown until it arrives; otherwise the server's msg is alerted.
 */
package com.dradalin.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * The current comic strip: the title and the image that the server names.
 */
public class DilpertFragment extends Fragment {

    /**
     * Kept across onCreateView calls; non-null means the view is built and the request already
     * sent.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comic, container, false);
            final TextView title = (TextView) rootView.findViewById(R.id.title);
            final ImageView image = (ImageView) rootView.findViewById(R.id.image);

            API.post(getActivity(), "getComic", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optBoolean("status")) {
                        title.setText(response.optString("title"));
                        Picasso.with(getActivity()).load(response.optString("image"))
                                .placeholder(R.drawable.palaceholder).into(image);
                    } else {
                        PSD.showAlert(getActivity(), response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
        return rootView;
    }
}
