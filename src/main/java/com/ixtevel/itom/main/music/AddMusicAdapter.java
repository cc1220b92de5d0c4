/*
 * Lists Option entries as rows, each with a checkbox image and the option's value as text, and
 * lets a tap on a row flip that entry's enabled flag. The list passed to the constructor is kept
 * by reference, and getAdapterList returns that same list. Callers therefore read the user's
 * choices from the flags after toggling. Every getView call inflates a new row, and convertView is
 * never reused.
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
import com.ixtevel.behavior.Option;

import java.util.ArrayList;

public class AddMusicAdapter extends BaseAdapter {

	private ArrayList<Option> mList;
	private Context mContext;

	public AddMusicAdapter(Context mContext, ArrayList<Option> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public ArrayList<Option> getAdapterList() {
		return mList;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and row are built on every call. The incoming convertView is overwritten,
		// so rows are neither tagged nor recycled.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.add_music_item, null);

		holder.checkbox = (ImageView) convertView
				.findViewById(R.id.music_item_checked);
		holder.folder = (ImageView) convertView
				.findViewById(R.id.music_item_folder);
		holder.music_path = (TextView) convertView
				.findViewById(R.id.music_item_music_path);
		holder.music_title = (TextView) convertView
				.findViewById(R.id.music_item_music_path_title);
		// At bind time the checkbox image reflects the entry's current enabled flag.
		if (mList.get(position).isEnabled()) {
			holder.checkbox.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.checkbox_checked));
		} else {
			holder.checkbox.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.checkbox));
		}

		holder.music_path.setText(mList.get(position).getValue());
		// The listener captures this row's holder and position. It first sets the image from the
		// old flag and then inverts the flag, so image and flag stay matched. For example, a flag
		// of false sets the checked image and then becomes true.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.checkbox.setVisibility(View.VISIBLE);
				if (mList.get(position).isEnabled()) {
					holder.checkbox.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.checkbox));
				} else {
					holder.checkbox.setImageDrawable(mContext.getResources()
							.getDrawable(R.drawable.checkbox_checked));
				}
				mList.get(position).setEnabled(
						!mList.get(position).isEnabled());
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView checkbox;
		ImageView folder;
		TextView music_path;
		TextView music_title;
	}

}
