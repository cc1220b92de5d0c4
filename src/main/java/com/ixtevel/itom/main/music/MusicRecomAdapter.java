/*
 * Binds each MusicRecomItem to a row, reusing recycled rows. The item's icon and label are used as
 * a drawable id and a string id.
 */
package com.ixtevel.itom.main.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.entity.MusicRecomItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended music apps: one row with icon and label per item.
 */
public class MusicRecomAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicRecomItem> mList = new ArrayList<MusicRecomItem>();

	public MusicRecomAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(List<MusicRecomItem> list) {
		// Keeps the given list itself, not a copy, and redraws at once. Later changes made to that
		// list need another notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false, because an adapter row must be returned rather
			// than added to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.music_recom_item, parent, false);
		}
		MusicRecomItem item = mList.get(position);
		((ImageView) convertView.findViewById(R.id.recom_icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.recom_label)).setText(item.getLabel());
		return convertView;
	}
}
