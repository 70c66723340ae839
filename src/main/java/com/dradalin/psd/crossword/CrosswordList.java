/*
 * Requests "getPuzzleList" with no parameters on the first onCreateView and converts the
 * response's "puzzles" array with Gson into a list of string maps. Each row shows its "title"
 * through a SimpleAdapter. A tap builds a Crossword whose filePath is that row's "file" value and
 * pushes it onto the current screen, so Back returns here. The view and the puzzle list are kept
 * across onCreateView calls.
 */
package com.dradalin.psd.crossword;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradalin.psd.API.API;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The puzzles the server lists. A tap opens that puzzle's file in Crossword.
 */
public class CrosswordList extends Fragment {

    View rootView;
    ListView list;
    List<HashMap<String, String>> puzzles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            list = (ListView) rootView.findViewById(R.id.list);

            API.post(getActivity(), "getPuzzleList", null, new API.ResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    if (response.optBoolean("status")) {
                        // The array is turned into a string and parsed back with Gson, so each
                        // puzzle object becomes a HashMap<String, String> that SimpleAdapter can
                        // bind directly.
                        puzzles = new Gson().fromJson(response.optJSONArray("puzzles").toString(),
                                new TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType());
                        list.setAdapter(new SimpleAdapter(getActivity(), puzzles, R.layout.text_row,
                                new String[]{"title"}, new int[]{R.id.title}));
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
                    Crossword crossword = new Crossword();
                    // filePath is a plain field, not an argument bundle, so it is set before the
                    // fragment is added.
                    crossword.filePath = puzzles.get(position).get("file");
                    ((MainActivity) getActivity()).addFragment(crossword, false);
                }
            });
        }
        return rootView;
    }
}
