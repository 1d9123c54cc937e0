/*
 * Shows each channel as a one-line row whose text is the channel's description.
 */
package com.zalrinor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalrinor.entity.Channels;

import java.util.ArrayList;

/** A row a TV channel, with its description. */
public class ChannelsAdapter extends ArrayAdapter<Channels> {

	public ChannelsAdapter(Context context, ArrayList<Channels> channels) {
		super(context, android.R.layout.simple_list_item_1, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base view is simple_list_item_1, whose root is a TextView, so the cast holds; its
		// text is then replaced because the base would show toString().
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).description);
		return row;
	}
}
