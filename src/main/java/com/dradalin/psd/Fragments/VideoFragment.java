/*
 * Posts PSD.pid as "pageID" to the endpoint named by the public url field, which defaults to
 * "getVideos" and must be set before onCreateView. A true status turns each entry of the "videos"
 * array into a map of title, thumbnail and video id, shown through DigitalArchiveAdapter;
 * otherwise the server's msg is alerted. A tap starts YoutubePlayer with the tapped row's id in
 * the "videoID" extra. The view is built and the request sent only on the first onCreateView.
 */
package com.dradalin.psd.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.util.YoutubePlayer;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos of the page PSD.pid, or the list that url names ("germanVideo"). A tap plays the
 * video in YoutubePlayer.
 */
public class VideoFragment extends Fragment {

    /**
     * The API endpoint of the list.
     */
    public String url = "getVideos";
    View rootView;
    ListView list;
    List<HashMap<String, String>> videoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            list = (ListView) rootView.findViewById(R.id.list);

            RequestParams params = new RequestParams();
            // PSD.pid is read when the request is built, so the code that opens this screen must
            // set it first. A later change of pid does not reload the list.
            params.put("pageID", PSD.pid);
            API.post(getActivity(), url, params, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optBoolean("status")) {
                        videoList = new ArrayList<HashMap<String, String>>();
                        JSONArray videos = response.optJSONArray("videos");
                        for (int i = 0; i < videos.length(); i++) {
                            JSONObject video = videos.optJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("title", video.optString("title"));
                            // The server's "thumbnail" field is stored under the key "imagePath"
                            // in the row map handed to the adapter.
                            map.put("imagePath", video.optString("thumbnail"));
                            map.put("videoid", video.optString("videoid"));
                            videoList.add(map);
                        }
                        list.setAdapter(new DigitalArchiveAdapter(getActivity(), videoList));
                    } else {
                        PSD.showAlert(getActivity(), response.optString("msg"));
                    }
                }

                @Override
                public void onFailure(Throwable error) {

                }
            });

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), YoutubePlayer.class);
                    // The tap position indexes videoList directly because the adapter was built
                    // from that list in the same order.
                    intent.putExtra("videoID", videoList.get(position).get("videoid"));
                    startActivity(intent);
                }
            });
        }
        return rootView;
    }
}
