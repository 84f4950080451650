/*
 * Feeds a fixed array of strings to a list or spinner, one item per entry, each shown by inflating
 * a layout and putting the string into its heading text view.
 */
package com.alvenix.gpsmonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvenix.gpsmonitor.R;

public class CustomSpinnerAdapter extends BaseAdapter {

	Context context;
	String[] entries;
	LayoutInflater inflater;

	public CustomSpinnerAdapter(Context context, String[] entries) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.entries = entries;
	}

	@Override
	public int getCount() {
		// The array must be non-null, and its length is the item count.
		return entries.length;
	}

	@Override
	public Object getItem(int item) {
		return entries[item];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("ResourceType")
	@Override
	public View getView(int index, View view, ViewGroup parent) {

		// A fresh view is inflated for every position, and the recycled view argument is not
		// reused.
		View v = inflater.inflate(R.layout.spinner_item_reports, null);

		TextView textView_header = (TextView) v.findViewById(R.id.tv_heading_sp_item);
		textView_header.setText(entries[index]);
		return v;
	}
}
