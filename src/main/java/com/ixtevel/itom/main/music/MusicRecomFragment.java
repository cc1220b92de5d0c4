/*
 * Shows a fixed list of three entries built by initData: two apps, each with a download URL and a
 * package name, and a help entry whose URL and package are empty. A tap branches on the package.
 * An empty package opens MusicHelpActivity, an installed package records a recomMusic behavior
 * event through AsyncWorkTask, and any other entry shows a dialog offering to open its URL in a
 * browser. The adapter and the click handler use the same list, so a row's position indexes its
 * entry.
 */
package com.ixtevel.itom.main.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.activity.AsyncWorkTask;
import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.itom.component.DialogFactory;
import com.ixtevel.itom.entity.MusicRecomItem;
import com.ixtevel.itom.prefs.AppInstalledChecker;
import com.ixtevel.itom.volleyrequest.UserBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐推荐
 */

public class MusicRecomFragment extends Fragment {

	private ListView recomList;
	private MusicRecomAdapter recomAdapter;
	private View root;
	private List<MusicRecomItem> recomAppList;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is available for the adapter and the
	 * dialog.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only root is cached. The list lookup, the adapter and the data are rebuilt on every
		// onCreateView.
		if (root == null) {
			root = inflater.inflate(R.layout.music_recom, container, false);
		}
		recomList = (ListView) root.findViewById(R.id.recom_list);
		recomAdapter = new MusicRecomAdapter(mActivity);
		recomList.setAdapter(recomAdapter);
		// Must follow adapter creation, because initData ends by handing the list to recomAdapter.
		initData();
		recomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The empty package marks the help entry at position 2.
				if (TextUtils.isEmpty(recomAppList.get(position).getPackag())) {
					MusicHelpActivity.launch(getActivity());
				} else if (AppInstalledChecker.isInstalled(getActivity(), recomAppList.get(position).getPackag())) {
					// For an installed app, this branch records the behavior with the current time
					// and starts nothing else.
					new AsyncWorkTask(getActivity(), new BehaviorRecord(
								UserBehavior.recomMusic, System.currentTimeMillis())).execute();
				} else {
					showDialog(recomAppList.get(position).getUrl());
				}
			}

		});

		return root;
	}

	private void showDialog(final String url) {
		DialogFactory.createAlertDialogBuilder(mActivity)
				.setTitle(getResources().getString(R.string.dialog_title))
				.setMessage(R.string.not_app)
				.setPositiveButton(getResources().getString(R.string.dialog_sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startBrowserDownload(url);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	private void startBrowserDownload(String url) {
		// An empty URL does nothing, with no toast.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(url);
			intent.setData(uri);
			// startActivity throws when no app handles the VIEW intent. The exception is caught
			// and reported with a short toast.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.not_open_browser, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initData() {
		// Insertion order fixes the row positions: the two app entries at 0 and 1, and the help
		// entry at 2.
		recomAppList = new ArrayList<MusicRecomItem>();
		MusicRecomItem kugou = new MusicRecomItem();
		kugou.setIcon(R.drawable.music_tuijian_kugou);
		kugou.setLabel(R.string.kugo_music);
		kugou.setUrl("http://download.kugou.com/download/kugou_android");
		kugou.setPackag("com.kugou.android");
		recomAppList.add(kugou);
		MusicRecomItem baidu = new MusicRecomItem();
		baidu.setIcon(R.drawable.music_tuijian_baidu);
		baidu.setLabel(R.string.music_baidu);
		baidu.setUrl("http://music.baidu.com/cms/BaiduMusic-pcwebapphomedown1.apk ");
		baidu.setPackag("com.ting.mp3.android");
		recomAppList.add(baidu);
		MusicRecomItem help = new MusicRecomItem();
		help.setIcon(R.drawable.music_tuijian_i);
		help.setLabel(R.string.music_help);
		help.setUrl("");
		help.setPackag("");
		recomAppList.add(help);
		recomAdapter.setData(recomAppList);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
