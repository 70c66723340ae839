/*
 * Fetches the feed at API.MAIN_URL + "feed" with a plain AsyncHttpClient GET rather than API.post.
 * The body is parsed as XML with Jsoup, and every item element becomes a map of title, date and
 * link. A SimpleAdapter binds title and date to the text_row layout, and the click listener reads
 * the same feedList by position. A progress overlay covers the request and is hidden on both
 * outcomes. The view and list are kept across onCreateView calls, so the feed is downloaded once
 * per fragment instance.
 */
package com.dradalin.psd.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.ProgressBar;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * The items of the magazine's RSS feed (title and date). A tap opens the item's link.
 */
public class RSSFeedFragment extends Fragment {

    View rootView;
    ListView list;
    List<HashMap<String, String>> feedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            list = (ListView) rootView.findViewById(R.id.list);
            // The listener is set right after the request starts, but it can fire only once the
            // adapter exists, and by then feedList has been filled.
            getFeed();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PSD.openLink(getActivity(), feedList.get(position).get("link"));
                }
            });
        }
        return rootView;
    }

    void getFeed() {
        ProgressBar.showProgress(getActivity());
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(API.MAIN_URL + "feed", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ProgressBar.hideProgress();
                // Parser.xmlParser() is needed because an HTML parse treats link as an empty
                // element, which would lose each item's link text.
                Document document = Jsoup.parse(new String(responseBody), "", Parser.xmlParser());
                feedList = new ArrayList<HashMap<String, String>>();
                for (Element item : document.getElementsByTag("item")) {
                    HashMap<String, String> map = new HashMap<>();
                    // text() joins the text of all matching elements; an item without the tag
                    // yields an empty string, not null.
                    map.put("title", item.getElementsByTag("title").text());
                    map.put("date", item.getElementsByTag("pubDate").text());
                    map.put("link", item.getElementsByTag("link").text());
                    feedList.add(map);
                }
                list.setAdapter(new SimpleAdapter(getActivity(), feedList, R.layout.text_row,
                        new String[]{"title", "date"}, new int[]{R.id.title, R.id.date}));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ProgressBar.hideProgress();
                PSD.showErrorRequestFailed(responseBody, error);
            }
        });
    }
}
