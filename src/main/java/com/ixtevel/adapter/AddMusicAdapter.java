/*
 * Shows a list of Option entries as rows, each with its path, an optional title and icon, and a
 * check image, and lets a tap on a row flip that entry's enabled flag. The adapter keeps the list
 * reference it was given and writes selection state into each Option. getAdapterList hands that
 * same list back, so the caller can read which folders were toggled. Rows are rebuilt from the
 * Option flags on every bind.
 */
package com.ixtevel.adapter;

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

/**
 * Lists folders with a selection check. Selection is stored on each Option, not in the
 * adapter.
 */
public class AddMusicAdapter extends BaseAdapter {
	/**
	 * The caller's list object; taps in getView change the enabled flags of its entries, and
	 * getAdapterList returns it.
	 */
	private ArrayList<Option> mList;
	private Context mcontext;

	public AddMusicAdapter(Context mcontext,
			ArrayList<Option> mListsercfolder) {
		this.mcontext = mcontext;
		mList = mListsercfolder;
	}
	/**
	 * Returns the live list rather than a copy, so flags set by row taps are visible to whoever
	 * holds it.
	 */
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
		// Each call inflates a new row and looks up its four views; the holder is local and is
		// captured by the click listener below.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mcontext).inflate(
				R.layout.add_music_item, null);
		holder.checkbox = (ImageView) convertView
				.findViewById(R.id.music_item_checked);
		holder.folder = (ImageView) convertView
				.findViewById(R.id.music_item_folder);
		holder.music_path = (TextView) convertView
				.findViewById(R.id.music_item_music_path);
		holder.musci_title = (TextView) convertView
				.findViewById(R.id.music_item_music_path_title);
		// Each check compares getValue with one fixed storage path using exact equals; a match
		// shows the title and replaces the folder icon. A path matching none of them keeps the
		// title and icon that the layout defines.
		if(mList.get(position).getValue().equals("/storage/emulated/0/qqmusic/song")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.qq_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.qqmusic));	
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/Baidu_music/download")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.baidu_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.baidumusic));
		}
		if(mList.get(position).getValue().equals("######")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.qianqian_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.qianqianmusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/kgmusic/download")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.kugou_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.kugoumusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/KuwoMusic/music")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.kuwo_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.kuwomusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/ttpod/song")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.day_day_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.tiantianmusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/xiami")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.xianmi_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.xiamimusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/netease/cloudmusic/Music")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.wangyi_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.wangyimusic));
		}
		if(mList.get(position).getValue().equals("/storage/emulated/0/DUOMI/down")){
			holder.musci_title.setVisibility(View.VISIBLE);
			holder.musci_title.setText(R.string.duomi_music);
			holder.folder.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.duomimusic));
		}

		// The check image is set from the entry's current flag, so a rebuilt row shows any earlier
		// toggle.
		if (mList.get(position).isEnabled()) {
			holder.checkbox.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.checkbox_checked));
		} else {
			holder.checkbox.setImageDrawable(mcontext.getResources()
					.getDrawable(R.drawable.checkbox));
		}

		// The full path is always shown, whether or not a title was set above.
		holder.music_path.setText(mList.get(position).getValue());

		// The tap handler first sets the image for the opposite of the current flag and then
		// negates the flag, so image and flag stay in step. For example, if enabled is true, the
		// unchecked image is shown and the flag becomes false.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.checkbox.setVisibility(View.VISIBLE);

				if (mList.get(position).isEnabled()) {
					holder.checkbox.setImageDrawable(mcontext.getResources()
							.getDrawable(R.drawable.checkbox));
				} else {
					holder.checkbox.setImageDrawable(mcontext.getResources()
							.getDrawable(R.drawable.checkbox_checked));
				}

				mList.get(position).setEnabled(
						!mList.get(position).isEnabled());
			}
		});

		return convertView;
	}

	/**
	 * Created per getView call to carry the looked-up views into the click listener.
	 */
	class ViewHolder {
		ImageView checkbox;
		ImageView folder;
		TextView music_path;
		TextView musci_title;
	}
}
