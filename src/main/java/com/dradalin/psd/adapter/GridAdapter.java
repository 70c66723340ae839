/*
 * Binds a list of string maps to RecyclerView tiles, one tile per map. Each map gives an "image"
 * drawable name, a "color" hex string with no leading hash, and a "name" title. onBindViewHolder
 * turns these into the tile's picture, background and text, and sets the tile height from its
 * position. The holder finds the three child views once, when the layout is inflated, so each bind
 * only sets values.
 */
package com.dradalin.psd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradalin.psd.R;
import com.dradalin.psd.gui.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.CustomViewHolder> {
    /**
     * Held by reference; getItemCount and every bind read it directly.
     */
    private ArrayList<HashMap<String, String>> items;
    private Context context;

    public GridAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        int resID = 0;
        // An empty "image" string skips the lookup and leaves resID at 0, so the "image" key must
        // be present even when there is no picture.
        if (!item.get("image").equals("")) {
            // Lowercased because Android drawable resource names are lowercase, so "Book" finds
            // the drawable book.
            String imageName = item.get("image").toLowerCase();
            resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }

        // getIdentifier returns 0 when no drawable has that name, so this bind then shows no image,
        // not the one that a recycled tile held.
        if (resID != 0) {
            holder.imageView.setImageResource(resID);
        } else {
            holder.imageView.setImageDrawable(null);
        }

        // 180 dp and 270 dp are converted to pixels for this screen's density; at density 2.0 they
        // become 360 and 540 px.
        int shortHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
        int tallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 270, context.getResources().getDisplayMetrics());

        // Heights repeat every ten positions: 0, 3, 6 and 8 are tall and the other six are short.
        // Position 13 (13 % 10 = 3) is tall and 14 is short.
        switch (position % 10) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 7:
            case 9:
                holder.ll.getLayoutParams().height = shortHeight;
                break;

            default:
                holder.ll.getLayoutParams().height = tallHeight;
                break;

        }

        // The stored colour has no hash, so "FF8800" becomes "#FF8800"; parseColor throws
        // IllegalArgumentException for text it cannot read.
        holder.ll.setBackgroundColor(Color.parseColor("#" + item.get("color")));

        holder.textTitle.setText(item.get("name"));
        holder.textTitle.setTypeface(MyTextView.getFont(context, context.getString(R.string.font_name)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the title, image and container views from home_grid so that binding needs no
     * findViewById calls.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView textTitle;
        ImageView imageView;
        RelativeLayout ll;

        public CustomViewHolder(View view) {
            super(view);
            this.textTitle = (TextView) view.findViewById(R.id.text_title);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.ll = (RelativeLayout) view.findViewById(R.id.ll);
        }
    }
}
