/*
 * Lists TariffDetilEntry titles, and tapping a title opens that entry's URL through a VIEW intent.
 * The entries list is held by reference and read on every bind and tap.
 */
package com.ixtevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.bean.TariffDetilEntry;

import java.util.ArrayList;

public class FlowAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<TariffDetilEntry> mentries;

	public FlowAdapter(Context context, ArrayList<TariffDetilEntry> entries) {
		mcontext = context;
		mentries = entries;
	}

	@Override
	public int getCount() {
		return mentries.size();
	}

	@Override
	public Object getItem(int position) {
		return mentries.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.flow_item, null);
		}

		// bind title and click target on every call so recycled rows show the current entry
		TextView textView = (TextView) convertView
				.findViewById(R.id.flow_item);

		textView.setText(mentries.get(position).getTitle());

		// The listener is replaced on each bind and captures this position, so a reused row opens
		// its current entry's URL.
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String path = mentries.get(position).getUrl();
				// The action string is the same as Intent.ACTION_VIEW; Uri.parse does no
				// validation, so the URL text is passed on as it is.
				Intent phoneIntent = new Intent("android.intent.action.VIEW");
				phoneIntent.setData( Uri.parse(path));
				mcontext.startActivity(phoneIntent); 
			}
		});

		return convertView;
	}
}
