/*
 * Serves three row layouts from one list of string maps. The first entry is drawn as the title
 * row, the last as the archive row, and every entry between as an article card with text and a
 * Picasso image. The constructor appends the archive entry to the caller's own list, so that list
 * is shared and grows by one for each adapter built over it. getItemViewType picks a row's kind by
 * position alone. getView inflates the matching layout only when no recycled view is passed in.
 */
package com.dradalin.psd.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalin.psd.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of ArticlesList: row 0 is the page's title row, then one card per article, and the last
 * row is the archive row showing the chosen month. The archive row's map is appended to the list
 * given here, so the caller's list.size() - 1 is the archive row.
 */
public class ArticlesCardAdapter extends BaseAdapter {

    /**
     * These values must stay within 0 to getViewTypeCount() - 1, as ListView requires for
     * recycling by type.
     */
    static final int TYPE_TITLE = 0;
    static final int TYPE_CARD = 1;
    static final int TYPE_ARCHIVE = 2;

    Context context;
    LayoutInflater inflater;
    List<HashMap<String, String>> articles;

    public ArticlesCardAdapter(Activity activity, Context context, List<HashMap<String, String>> list, String date) {
        this.context = context;
        this.articles = list;
        inflater = activity.getLayoutInflater();

        HashMap<String, String> archive = new HashMap<>();
        archive.put("date", date);
        // Example: a caller list holding the title row plus 3 articles has size 4; after this add
        // it has size 5, with the archive entry at index 4.
        articles.add(archive);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public HashMap<String, String> getItem(int pos) {
        return articles.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so a list holding only the archive entry draws it as a title
        // row.
        if (position == 0)
            return TYPE_TITLE;
        if (position == articles.size() - 1)
            return TYPE_ARCHIVE;
        return TYPE_CARD;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        HashMap<String, String> item = articles.get(pos);
        View vi = convertView;

        switch (getItemViewType(pos)) {
            case TYPE_TITLE:
                // A non-null convertView here already has this row's layout, because the type
                // count and the per-position type let the list recycle views by type.
                if (vi == null)
                    vi = inflater.inflate(R.layout.articles_title_row, parent, false);
                ((TextView) vi.findViewById(R.id.title)).setText(item.get("title"));
                ((TextView) vi.findViewById(R.id.subtitle)).setText(item.get("subtitle"));
                break;

            case TYPE_ARCHIVE:
                if (vi == null)
                    vi = inflater.inflate(R.layout.articles_archive_row, parent, false);
                ((TextView) vi.findViewById(R.id.date)).setText(item.get("date"));
                break;

            default:
                if (vi == null)
                    vi = inflater.inflate(R.layout.articles_card, parent, false);
                ((TextView) vi.findViewById(R.id.title)).setText(item.get("title"));
                ((TextView) vi.findViewById(R.id.date)).setText(item.get("publishdate"));
                ((TextView) vi.findViewById(R.id.description)).setText(item.get("description"));

                ImageView image = (ImageView) vi.findViewById(R.id.image);
                String url = item.get("image");
                // An article without a picture keeps the placeholder.
                if (url == null || url.equals("")) {
                    // Cancelling matters for recycled views: a load started for the row's earlier
                    // article could otherwise finish later and replace the placeholder with that
                    // article's image.
                    Picasso.with(context).cancelRequest(image);
                    image.setImageResource(R.drawable.palaceholder);
                } else {
                    // fit() sizes the bitmap to the ImageView's measured size, and centerCrop
                    // fills the view, cropping the overflow.
                    Picasso.with(context).load(url).fit().centerCrop().placeholder(R.drawable.palaceholder)
                            .into(image);
                }
                break;
        }
        return vi;
    }
}
