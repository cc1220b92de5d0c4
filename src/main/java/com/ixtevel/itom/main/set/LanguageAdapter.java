/*
 * Backs a list of language names and draws each row from the language_item layout, with a check
 * mark on the selected entry. Callers fill it with addLanguages and mark the choice with
 * setSelectedLanguage. getView then compares each trimmed item against that choice. When no choice
 * has been set, the first row carries the check.
 */
package com.ixtevel.itom.main.set;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.wifi.R;

import java.util.Comparator;

public class LanguageAdapter extends ArrayAdapter<String> {

	private String selectedLanguage;
	
	public static final Comparator sortComparator = new Comparator() {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareStrings((String)lhs, (String)rhs);
		}
		public int compareStrings(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
	};

	public LanguageAdapter(Context context) {
		super(context, R.layout.language_item);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.language_item, parent, false);
		}
		TextView textView = (TextView) v.findViewById(R.id.language);
		ImageView check = (ImageView) v.findViewById(R.id.check);
		textView.setText(getItem(position));
		// Rows are recycled, so the check is hidden first and shown again only on a match; without
		// this, a reused row could keep a stale check.
		check.setVisibility(View.GONE);
		if(null == selectedLanguage){
			if(position == 0){
				check.setVisibility(View.VISIBLE);
			}
			
		}else{
			if ( selectedLanguage.equals(getItem(position).trim())) {
				check.setVisibility(View.VISIBLE);
			} 
		}
		

		return v;
	}

	public void addLanguages(String[] languages) {
		for(String language:languages){
			add(language);
		}
	}
	
	public void setSelectedLanguage(String selectedLanguage){
		this.selectedLanguage = selectedLanguage;
	}

}
