/*
 * Lists track dates for the track screen, highlights the selected row and lets the user delete one
 * day's track through the server. Each delete button opens a confirmation dialog; confirming
 * records the row in deletePosition and posts a "delete" request. Its reply returns to
 * onSuccessLoad, which removes that row and refreshes the list only if MainFragmentActivity's
 * adapter still reports show position 2.
 */
package com.ixtevel.activity_tab.version;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.bean.TrackListInfo;
import com.ixtevel.loaddataservice.LoadDataService;
import com.ixtevel.loaddataservice.OnLoadDataListener;
import com.ixtevel.util.AppConstant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackListAdapter extends BaseAdapter  implements OnLoadDataListener{

	private Context mContext;
	private List<TrackListInfo> data;
	/**
	 * Index of the highlighted row, fixed at construction.
	 */
	private int selectPosition;
	private LoadDataService mLoadDataService;
	/**
	 * Row named by the latest delete request; the reply removes whatever row this holds when it
	 * arrives.
	 */
	private int deletePosition;
	private String deleteTrackUrl;
	/**
	 * The list is kept by reference, so rows removed after a delete leave the caller's list too.
	 */
	public TrackListAdapter(Context mContext, List<TrackListInfo> trackListInfos,int selectPosition) {
		super();
		this.mContext = mContext;
		this.data = trackListInfos;
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		MyHolder myHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.track_list_item, null);
			myHolder = new MyHolder();
			myHolder.trackListLay = (RelativeLayout) convertView
					.findViewById(R.id.track_list_layout);
			myHolder.dateTV = (TextView) convertView.findViewById(R.id.date);
			myHolder.deleteIV = (ImageView) convertView
					.findViewById(R.id.delete);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		//设置半透明
		myHolder.trackListLay.setBackgroundColor(Color.argb(128, 255, 255, 255));
		//设置选中时的颜色
		if (position == selectPosition) {
			myHolder.trackListLay.setBackgroundColor(Color.argb(128, 96, 109, 127));
		}
		// The last row never shows a delete button, so it cannot be removed from this list.
		if (position == data.size() - 1) {
			myHolder.deleteIV.setVisibility(View.GONE);
		} else {
			myHolder.deleteIV.setVisibility(View.VISIBLE);
		}
		myHolder.dateTV.setText(data.get(position).getDate());
		myHolder.deleteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.confirm_delete)+data.get(position).getDate()+"？")
				.setNegativeButton(mContext.getString(R.string.delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								deletePosition=position;
								mLoadDataService=new LoadDataService(mContext);
								mLoadDataService.setLoadWBListener(TrackListAdapter.this);
								String startTime;
								String endTime;
								//调用接口，删除该日期的轨迹数据
								deleteTrackUrl=AppConstant.ROOT_ADDRESS + "trailInfo/delete";
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								startTime="";
								endTime="";
								try {
									// The row's date, expected as yyyy-MM-dd, becomes whole-day
									// bounds in epoch seconds in the device time zone; on a day
									// without a clock change endTime minus startTime is 86399. If
									// parsing fails both stay empty and the request is still sent.
									Date d=sdf.parse(data.get(position).getDate()+" 00:00:00");
									startTime=""+d.getTime()/1000;
									 d=sdf.parse(data.get(position).getDate()+" 23:59:59");
									endTime=d.getTime()/1000+"";
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								HashMap<String, String> params=new HashMap<String, String>();
								// The MIFI ID comes from the global set at splash time, so
								// deletion targets the currently bound MIFI.
								params.put("mifi_id", AppConstant.MIFI_ID);
								params.put("startTime", startTime);
								params.put("endTime", endTime);
								mLoadDataService.onStartLoad("delete", deleteTrackUrl, params);
								dialog.cancel();
							}
						})
				.setPositiveButton(mContext.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
				
			}
		});
		return convertView;
	}

	class MyHolder {
		private RelativeLayout trackListLay;
		private TextView dateTV;
		private ImageView deleteIV;
	}

	@Override
	public void onSuccessLoad(String result) {
		try {
			JSONObject object=new JSONObject(result);
			String reqtype=object.getString("reqType");
			// The nested result is parsed before reqType is checked, so a reply lacking it throws
			// and is only logged.
			JSONObject resultObj = new JSONObject(object.getString("result"));
			if ("delete".equals(reqtype)) {
				//返回成功与否：1为成功
				int code=resultObj.getInt("code");
				if(code==1){
					// Changes apply only while the main screen's adapter reports show position 2
					// and a context exists; otherwise the reply is dropped and the row stays.
					if (MainFragmentActivity.adapter.getShowPosition() == 2&&mContext!=null) {
						Toast.makeText(mContext, R.string.delete_success, Toast.LENGTH_SHORT).show();
						data.remove(deletePosition);
						notifyDataSetChanged();
					}
				}
				else if(code==0){
					if (MainFragmentActivity.adapter.getShowPosition() == 2&&mContext!=null) {	
						Toast.makeText(mContext, R.string.delete_fail, Toast.LENGTH_SHORT).show();	
					}
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedLoad(String reason, boolean isHint) {
		// The toast joins the loader's reason with the delete-failed text; nothing is retried.
		if (MainFragmentActivity.adapter.getShowPosition() == 2&&mContext!=null&&isHint) {	
			Toast.makeText(mContext, reason+","+mContext.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
		}
	}
}
