/*
 * Reads the JSON list stored under "banners" in LocalDB and parses it with Gson into maps of
 * strings. The tiles are shown in a two-column staggered grid through GridAdapter. A tile's click
 * asks the navigation drawer to act on that tile's "pageid". Nothing is fetched here, and the view
 * is rebuilt on each onCreateView.
 */
package com.dradalin.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.R;
import com.dradalin.psd.adapter.GridAdapter;
import com.dradalin.psd.drawer.FragmentDrawer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: the tiles that Splash stored as "banners". A tile opens its page.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common, container, false);
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Gson returns null for a null or empty string, and the next statement turns that null
        // into an empty list, so the adapter never gets null.
        ArrayList<HashMap<String, String>> stored = new Gson().fromJson(
                LocalDB.loadStringPreferences("banners", getActivity()),
                new TypeToken<ArrayList<HashMap<String, String>>>() {
                }.getType());
        // Nothing is stored when the menu could not be loaded.
        final ArrayList<HashMap<String, String>> banners = stored == null
                ? new ArrayList<HashMap<String, String>>() : stored;

        list.setAdapter(new GridAdapter(getActivity(), banners) {
            @Override
            public void onBindViewHolder(CustomViewHolder holder, final int position) {
                // The superclass binds the tile's content; the override only adds the click
                // listener. The listener is set anew on each bind because recycled holders move
                // between positions.
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawer is looked up at click time. position is the final value
                        // captured at bind, so the tile maps to banners.get(position).
                        FragmentDrawer drawer = (FragmentDrawer) getFragmentManager()
                                .findFragmentById(R.id.fragment_navigation_drawer);
                        drawer.pageAction(banners.get(position).get("pageid"));
                    }
                });
            }
        });
        return rootView;
    }
}
