/*
 * Shows a static help page. The layout is inflated once into root, and every later onCreateView
 * returns that cached view.
 */
package com.ixtevel.itom.main.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.car.wifi.R;

public class HelpFragment extends Fragment {

	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (root == null) {
			root = inflater.inflate(R.layout.help_fragment, null);
		}
		return root;
	}

}
