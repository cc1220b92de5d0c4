/*
 * Pairs a view with its list position and holds an int state that callers set after construction;
 * state stays 0 until then.
 */
package com.ixtevel.itom.component;

import android.view.View;

public class ViewHolder {
	
		private int state;
		private View view;
		
		private int position;
		
		public ViewHolder(View view, int position) {
			this.view = view;
			this.position = position;
		}
		
		public void setState(int state) {
			this.state = state;
		}
	
}
