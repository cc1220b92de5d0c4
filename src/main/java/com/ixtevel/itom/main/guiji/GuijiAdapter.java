/*
 * Fills list rows with trip summaries from a list of GuijiItem: start and end places, clock times,
 * date, distance in kilometres and a map thumbnail. Rows are recycled through a ViewHolder kept in
 * each view's tag, and a tap on a row's trash icon passes that row's item to the
 * ItemActionListener, if one is set.
 */
package com.ixtevel.itom.main.guiji;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.wifi.R;
import com.ixtevel.itom.entity.GuijiItem;
import com.ixtevel.itom.volleyrequest.AsyncRequest;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GuijiAdapter extends BaseAdapter {
    
    /**
     * The listener can be set or replaced at any time; clicks read the field when they happen, so
     * with a null listener the trash icon does nothing.
     */
    public void setItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }
    public ItemActionListener getItemActionListener() {
        return itemActionListener;
    }
    private class ViewHolder {
        TextView startLocation;
        TextView startTime;
        TextView endTime;
        TextView endLocation;
        TextView distance;
        ImageView mapImage;
        TextView selectedTime;
        ImageView trashIcon;
    }
    
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so the count and
     * the rows follow that list.
     */
    private List<GuijiItem> guijiItems = Collections.emptyList();
    private LayoutInflater layoutInflater;
    /**
     * Both formats use the device's default locale and time zone; dateFormat gives the row's date
     * and timeFormat the hour and minute.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat ;
    private ItemActionListener itemActionListener;
    
    public GuijiAdapter(Context context, List<GuijiItem> items) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        guijiItems = items;
        timeFormat = new SimpleDateFormat("HH:mm");
    }
    
    @Override
    public int getCount() {
        return guijiItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        return guijiItems.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move in the list.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and has its views looked up; a recycled row reuses the
        // ViewHolder stored in its tag.
        if(convertView==null) {
            convertView = layoutInflater.inflate(R.layout.guiji_lv_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.startLocation = (TextView) convertView.findViewById(R.id.tv_start_loc);
            viewHolder.startTime = (TextView) convertView.findViewById(R.id.tv_start_time);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.tv_end_time);
            viewHolder.endLocation = (TextView) convertView.findViewById(R.id.tv_end_loc);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.mapImage = (ImageView) convertView.findViewById(R.id.iv_map);
            viewHolder.selectedTime = (TextView) convertView.findViewById(R.id.tv_selected_time);
            viewHolder.trashIcon = (ImageView) convertView.findViewById(R.id.iv_trash);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final GuijiItem item = guijiItems.get(position);
        Log.i("msg", "item.id:" + item.getId());
        viewHolder.startLocation.setText(item.getBeginPosition());
        viewHolder.endLocation.setText(item.getEndPosition());
        // Begin and end times are seconds since the epoch, multiplied by 1000 for milliseconds;
        // the long literal keeps the product in long arithmetic.
        viewHolder.startTime.setText(timeFormat.format(item.getBeginTime()*1000L));
        viewHolder.endTime.setText(timeFormat.format(item.getEndTime()*1000L));
        // distance is given in metres; show kilometres with two decimals
        double dis = Double.parseDouble(String.format(Locale.US, "%.2f", item.getDistance()/1000.0));
        // Parsing the rounded text back to a double drops trailing zeros: 12340 metres shows
        // "12.34KM", but 5000 metres shows "5.0KM".
        viewHolder.distance.setText(String.valueOf(dis) +"KM");
        viewHolder.selectedTime.setText(dateFormat.format(new Date(item.getBeginTime()*1000L)));
     // get map thumb
        AsyncRequest.getInImageView(
                item.getImageURL(), 
                viewHolder.mapImage,
                R.drawable.map_loading, 0);

        
        // A new listener is set on every bind so a recycled row reports the item it now shows, not
        // the one it first held.
        viewHolder.trashIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemActionListener != null) {
                    itemActionListener.onTrashClick(item);
                }
            }
        });
        
        
        return convertView;
    }

    public interface ItemActionListener {
        public void onTrashClick(GuijiItem item);
    }
}
