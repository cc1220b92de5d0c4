// Stand-in for ControlDLNA (not served): a list of routes by name; the selected one is bold.
package com.github.nutomic.controldlna.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Comparator;

public class RouteAdapter extends ArrayAdapter<RouteInfo> {
	public static final Comparator<RouteInfo> COMPARATOR = new Comparator<RouteInfo>() {
		public int compare(RouteInfo a, RouteInfo b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};
	public static final Comparator<RouteInfo> ROUTE_COMPARATOR = COMPARATOR;

	private String selectedName;

	public RouteAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}

	public void setSelectedPositionName(String name) {
		selectedName = name;
		notifyDataSetChanged();
	}

	public void setSelectedName(String name) {
		setSelectedPositionName(name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		String name = getItem(position).getName();
		view.setText(name);
		view.setTypeface(null, name.trim().equals(selectedName) ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}
}
