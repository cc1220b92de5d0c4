/*
 * Feeds a Spinner with channel names: a plain row for the closed spinner and a row with a delete
 * icon in the dropdown. A tap on the delete icon is refused when that row is the spinner's current
 * selection, when AppConstant says the device is offline, or when AppConstant says it is unbound.
 * Otherwise a confirm dialog removes the entry from the list and shifts the preference keys
 * "channel<i>" down by one. It then lowers the stored count, sets AppConstant.del_fm_alarm and
 * restores the selection index. The index-based key shift only works if the list and the
 * preferences hold the channels in the same order.
 */
package com.ixtevel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.util.AppConstant;

import java.util.ArrayList;

/**
 * Spinner adapter over channel names, also stored in preferences as "channel0".."channelN-1" plus
 * a count. selectPosition takes the spinner's selected index when a delete is tapped.
 */
public class FMAdapter extends BaseAdapter{
	private ArrayList<String> channels;
	private Context mContext;
	/**
	 * Read from the spinner when delete is tapped and lowered after a removal above it, so the
	 * same channel stays selected.
	 */
	private int selectPosition;
	private int deletePosition;
	private SharedPreferences spChannels;
	/**
	 * Stored count minus one, recomputed from preferences on each deleteChannel call.
	 */
	private int channelsNum;
	private Spinner spinner;
	private LayoutInflater inflater;
	
	public FMAdapter(Context mContext, ArrayList<String> channels,int selectPosition,Spinner spinner){
		this.spinner = spinner;
		this.mContext = mContext;
		this.channels = channels;
		this.selectPosition = selectPosition;
		spChannels = mContext.getSharedPreferences("shared_preferences_channels",Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class MyHolder{
		private TextView fmTV;
		private ImageView deleteIV;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder;
		// Rows are reused through the tag; only the text is bound again.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.channel_spinner, null);
			myHolder = new MyHolder();
			myHolder.fmTV = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(myHolder);
		}else{
			myHolder = (MyHolder) convertView.getTag();
		}
		myHolder.fmTV.setText(channels.get(position));
		return convertView;
	}
	
	@Override
	public View getDropDownView(final int position, View convertView,ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		MyHolder myHolder;
		if (convertView == null) {
			// The dropdown layout has its own ids, and its holder also keeps the delete icon.
			convertView = inflater.inflate(R.layout.channel_spinner_down, null);
			myHolder = new MyHolder();
			myHolder.fmTV = (TextView) convertView.findViewById(R.id.fm);
			myHolder.deleteIV = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(myHolder);
		}else{
			myHolder = (MyHolder) convertView.getTag();
		}
		myHolder.fmTV.setText(channels.get(position));
		// The listener is set again on each bind because a recycled row may now stand for another
		// position; it captures this call's position.
		myHolder.deleteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the selection when the icon is tapped, since the user may have changed it
				// after construction.
				selectPosition = spinner.getSelectedItemPosition();
				if(position==selectPosition){
					Toast.makeText(mContext, R.string.fm_delete, Toast.LENGTH_SHORT).show();
				}else{
					if(!AppConstant.isItonNet){
						Toast.makeText(mContext, R.string.ixtevel_unconn, Toast.LENGTH_SHORT).show();
					}else if(!AppConstant.isBindSuccess){
						Toast.makeText(mContext, R.string.mifi_unbind, Toast.LENGTH_SHORT).show();
					}else{
						deleteFM(position);
					}
				}
			} 
			
		});
		// The last entry never shows its delete icon. With 4 channels, the icon at position 3 is
		// made invisible but still takes up its space.
		if(channels.size()-1==position){
			myHolder.deleteIV.setVisibility(View.INVISIBLE);
		}else{
			myHolder.deleteIV.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * The negative button, labelled delete, performs the removal; the positive one, labelled
	 * cancel, only closes the dialog.
	 */
	public void deleteFM(final int position){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);      
		builder.setMessage(R.string.confirm_delete)        
		.setNegativeButton(R.string.delete,new DialogInterface.OnClickListener() {              
			public void onClick(DialogInterface dialog, int id) {                
				deletePosition = position;
				deleteChannel(deletePosition);
				notifyDataSetChanged();
				// Deleting below the selection keeps its index. Deleting above it shifts the index
				// down by one: with 3 selected, deleting 1 selects 2. The click path never passes
				// the selected index itself.
				if(deletePosition>selectPosition){
					spinner.setSelection(selectPosition, true);
				}
				if(deletePosition<selectPosition){
					selectPosition = selectPosition-1;
					spinner.setSelection(selectPosition, true);
				}
				dialog.cancel();
			}        
		})        
		.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {              
			public void onClick(DialogInterface dialog, int id) {           
				dialog.cancel();          
			}     
		}).show();  
	}
	
	public void deleteChannel(int deletePosition){
		channels.remove(deletePosition);
		// The count comes from preferences, not from channels.size().
		channelsNum = spChannels.getInt("shared_preferences_channels_num_key",0)-1;
		SharedPreferences.Editor e = spChannels.edit();
		e.remove("channel"+deletePosition);
		// getString reads the committed values, so each key copies the old value of the next one.
		// With 5 channels and position 1 deleted: channel1←channel2, channel2←channel3,
		// channel3←channel4.
		for(int i=deletePosition;i<channels.size();i++){
			e.putString("channel"+i,spChannels.getString("channel"+(i+1),""));
		}
		e.putInt("shared_preferences_channels_num_key",channelsNum);
		// commit writes synchronously, so the keys are stored before the flag is raised.
		e.commit();
		AppConstant.del_fm_alarm = true;
	}
}
