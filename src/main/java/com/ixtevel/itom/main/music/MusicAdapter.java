/*
 * Binds TrackItem entries into rows showing album, artist and title, recycling rows through a
 * ViewHolder stored as the view tag. openPosition marks the single row whose play-position
 * indicator is visible. It starts at -1 so that no row shows it. setOpenPosition only stores the
 * index, and the change appears when rows are next bound.
 */
package com.ixtevel.itom.main.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.behavior.TrackItem;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

	private ArrayList<TrackItem> mList;
	private Context mContext;
	private int openPosition = -1;

	public MusicAdapter(Context mContext, ArrayList<TrackItem> mList) {
		this.mContext = mContext;
		this.mList = mList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only when there is no recycled row. Otherwise the
		// holder comes from the recycled row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
				R.layout.music_item, null);
			holder.album = (TextView) convertView
				.findViewById(R.id.music_item_ablum);
			holder.artist = (TextView) convertView
				.findViewById(R.id.music_item_artist);
			holder.title = (TextView) convertView
				.findViewById(R.id.music_item_title);
			holder.musicPlayPosition = convertView
					.findViewById(R.id.music_play_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row may still show the indicator
		// from an earlier position.
		if (position == openPosition) {
			holder.musicPlayPosition.setVisibility(View.VISIBLE);
		} else {
			holder.musicPlayPosition.setVisibility(View.GONE);
		}
		// An album equal to the literal "<unknown>" hides the album field. Any other album is
		// shown and its text set, since the row may be recycled.
		if (mList.get(position).getTrack().getAlbum().equals("<unknown>")) {
			holder.album.setVisibility(View.GONE);
		} else {
			holder.album.setVisibility(View.VISIBLE);
			holder.album.setText(mList.get(position).getTrack().getAlbum());
		}
		holder.artist.setText(mList.get(position).getTrack().getFirstArtist()
			.getName());
		holder.title.setText(mList.get(position).getTrack().getTitle());
		return convertView;
	}

	public void setOpenPosition(int position) {
		this.openPosition = position;
	}

	class ViewHolder {
		private TextView album;
		private TextView artist;
		private TextView title;
		private View musicPlayPosition;
	}

}
