/*
 * Feeds a list view from a list of string maps, one row per map, showing each map's title text and
 * loading its imagePath image with Picasso. getView reuses recycled rows through a ViewHolder kept
 * as the row view's tag.
 */
package com.dradalin.psd.Fragments;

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

public class DigitalArchiveAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater inflater;
	ViewHolder holder;
	/**
	 * Each map is read by the keys title and imagePath to fill its row.
	 */
	List<HashMap<String, String>> items;
	public DigitalArchiveAdapter(Context context,List<HashMap<String, String>> list) {
		this.context = context;
		this.items = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HashMap<String, String> getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View vi = convertView;

		// Only a new row is inflated and has its child views looked up; a recycled row gives back
		// its holder from the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.digital_archive_sub, null);
			holder = new ViewHolder();
			holder.info = (TextView) vi.findViewById(R.id.title);
			holder.imageView = (ImageView) vi.findViewById(R.id.image);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		holder.info.setText(items.get(pos).get("title"));
		// fit and centerCrop scale the image to the view's size, and the placeholder shows until
		// loading ends.
		Picasso.with(context).load(items.get(pos).get("imagePath")).fit().centerCrop().placeholder(R.drawable.palaceholder)
				.into(holder.imageView);
		return vi;
	}
	
	static class ViewHolder {
		TextView info;
		ImageView imageView;
	}
}
