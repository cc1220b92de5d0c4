/*
 * Shows the recorded trips for one day as a pull-to-refresh list, filled first from a local store
 * and then from a paged remote "/trailInfo/list" request; the user can pick a past day, open a
 * trip on a map or delete it. Loading waits until the host activity reports it is bound. A
 * background loader then reads stored trips, and replaceTracks shows them and asks the server for
 * the first page of today. Each response either replaces or extends the rows depending on
 * loadOffset, and isRefreshing decides which list spinner the response closes. Today's first
 * server page is written back to the local store.
 */
package com.ixtevel.itom.main.guiji;

import app.http.HttpException;
import app.http.ResponseListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.car.wifi.R;
import com.ixtevel.database.TrailDao;
import com.ixtevel.util.DatePickerDialog;
import com.ixtevel.itom.MainActivity;
import com.ixtevel.itom.TitleBarFragment;
import com.ixtevel.itom.entity.GuijiItem;
import com.ixtevel.itom.entity.Response;
import com.ixtevel.itom.entity.ResponseBaseResult;
import com.ixtevel.itom.entity.TrackList;
import com.ixtevel.itom.volleyrequest.AsyncRequest;
import com.ixtevel.itom.volleyrequest.ErrorCode;
import com.ixtevel.itom.widget.listview.OnHeaderListener;
import com.ixtevel.itom.widget.listview.OnRefreshListener;
import com.ixtevel.itom.widget.listview.PullToRefreshListView;

import app.response.TypeReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class GuijiFragment extends TitleBarFragment implements
		AdapterView.OnItemClickListener, GuijiAdapter.ItemActionListener {
	/**
	 * Local trail database, created in onCreateView; the loader queries it, the save task rewrites
	 * it and a successful delete removes one row from it.
	 */
	TrailDao trackStore;

	/**
	 * Date currently chosen, with a zero-based month as Calendar gives it; it seeds the date
	 * picker and the local query.
	 */
	int selectedYear, selectedMonth, selectedDay;
	private PullToRefreshListView listView;
	private ImageView emptyView;
	private TextView progressText;
	private TranslateAnimation slideInAnimation, slideOutAnimation;

	private List<GuijiItem> tracks;
	private GuijiAdapter adapter;
	private OnRefreshListener refreshListener;

	/**
	 * Number of rows already in tracks and the "from" value of the next request; zero means the
	 * next response replaces the list instead of extending it.
	 */
	int loadOffset = 0;
	/**
	 * Shared by the banner hide and the bound-retry in loadWhenReady, and created on first use.
	 */
	private Timer timer;
	/**
	 * Set while a delete request is in flight, so onTrashClick ignores further taps until the
	 * response or error clears it.
	 */
	private boolean isDeleting;
	private ProgressDialog progressDialog;
	/**
	 * The "yyyy-MM-dd" day sent as start_date; loadTracks or the date picker's confirm button sets
	 * it.
	 */
	String selectedDate;
	private boolean isDatePending = false;
	private SimpleDateFormat dateFormat;

	/**
	 * True when the pending request came from a full refresh, false for a header load-more; the
	 * response handlers use it to pick the list callback to finish.
	 */
	boolean isRefreshing;
	MainActivity activity;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.setFragment(2, this);
		// The inflated view is kept in rootView, so later calls return the same view with its list
		// and state; onDestroyView detaches it so it can be attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.guiji_layout, null);
			listView = (PullToRefreshListView) rootView
					.findViewById(R.id.lv_guijis);
			emptyView = (ImageView) rootView
					.findViewById(R.id.empty_list_view);
			listView.setEmptyView(emptyView);
			progressText = (TextView) rootView.findViewById(R.id.tv_track_pro);

			tracks = new ArrayList<GuijiItem>();
			adapter = new GuijiAdapter(activity, tracks);
			adapter.setItemActionListener(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(new Date());
			selectedYear = c.get(Calendar.YEAR);
			selectedMonth = c.get(Calendar.MONTH);
			selectedDay = c.get(Calendar.DAY_OF_MONTH);
			// Same pattern as selectedDate, so the date of a trip's begin time can be compared
			// with it as strings.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			trackStore = new TrailDao(activity);

			// Both animations move the banner by its own full height: in from one height above,
			// out to one height above, over 500 ms each.
			slideInAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			slideInAnimation.setDuration(500);
			slideOutAnimation = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.RELATIVE_TO_SELF, -1);
			slideOutAnimation.setDuration(500);

			refreshListener = new GuijiRefreshListener(this);
			listView.setOnRefreshListener(refreshListener);
			// A header pull keeps selectedDate and loadOffset, so it asks for the next page of the
			// same day.
			listView.setOnLoadMoreListner(new OnHeaderListener() {

				@Override
				public void onHeaderEvent() {
					loadTracks(selectedDate);
				}
			});

			// tracks was just created empty, so the first inflate always starts the initial load.
			if (tracks.size() == 0) {
				loadWhenReady();
			}
		}
		return rootView;
	}

	/**
	 * One dialog with the deleting message is created on first use and reused; show is skipped
	 * while it is already visible.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(getString(R.string.isdeleteing));
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private void hideProgress() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void loadLocalTracks() {
		new LocalTrackLoader(this).start();
	}

	/**
	 * The list swap is posted to the UI thread because LocalTrackLoader calls this from its
	 * background thread; the offset reset and refresh flag then make the remote today request
	 * replace these rows.
	 */
	void replaceTracks(final List<GuijiItem> items) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tracks.clear();
				tracks.addAll(items);
				adapter.notifyDataSetChanged();
			}
		});
		loadOffset = 0;
		isRefreshing = true;
		loadTracks(null);
	}


	/**
	 * A null date means today: the selected fields are reset from the clock and formatted, so
	 * month index 8 and day 7 become "...-09-07".
	 */
	void loadTracks(final String dateStr) {

		if (dateStr == null) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(new Date());
			selectedYear = c.get(Calendar.YEAR);
			selectedMonth = c.get(Calendar.MONTH);
			selectedDay = c.get(Calendar.DAY_OF_MONTH);
			selectedDate = selectedYear + "-"
					+ padNumber(selectedMonth + 1) + "-"
					+ padNumber(selectedDay);
		} else {
			selectedDate = dateStr;
		}

		requestTrails(selectedDate, loadOffset,new ResponseListener<Response<TrackList<GuijiItem>>>() {
						
						@Override
						public void onResponse(Response<TrackList<GuijiItem>> response) {
							// Code 1 is treated as success; any other code is reported with a
							// toast.
							if (response.getCode() == 1) {
								TrackList<GuijiItem> data = response.getResult();
								Log.i("result","result:"+data);
								if (data == null) {
									
								} else {
									List<GuijiItem> items = data.getTrails();
									// First page: rows are replaced and loadOffset becomes the row
									// count, so a page of 5 makes the next request start from 5.
									if (loadOffset == 0) {
										tracks.clear();
										if (items != null && items.size() > 0) {
											tracks.addAll(items);
											loadOffset = tracks.size();

											// Begin time is in seconds, so it is scaled to
											// milliseconds; if the first trip falls on another day
											// than the one requested, the banner is shown.
											String dateOnline = dateFormat.format(new Date(
													items.get(0).getBeginTime() * 1000L));
											if (!selectedDate.equals(dateOnline)) {
												showProgressTip();
											}

											// only today's first page is cached locally
											if (dateStr == null) {
												new TrackSaveTask(activity, items).execute();
											}
										}
									} else if (loadOffset > 0) {
										if (items != null && items.size() > 0) {
											tracks.addAll(items);
										}

										loadOffset = tracks.size();
									}
									adapter.notifyDataSetChanged();
								}
							} else {
								// The result's description is passed to ErrorCode as an error
								// code, with the generic request-failed text as the fallback
								// message.
								String errCode = response.getResult().getDescription();
								String reason = ErrorCode.getErrorMessage(activity,
										errCode,
										getResources().getString(
												R.string.request_failed));

								Toast.makeText(activity, reason,Toast.LENGTH_SHORT).show();
							}

							// Closes whichever spinner started this request and clears the refresh
							// flag, so the next header pull counts as a load-more.
							if (isRefreshing) {
								listView.onRefreshComplete();
								isRefreshing = false;
							} else {
								listView.onLoadMoreComplete();
							}
						}
						
						@Override
						public void onErrorResponse(HttpException e) {
							if (isRefreshing) {
								listView.onRefreshComplete();
								isRefreshing = false;
							} else {
								listView.onLoadMoreComplete();
							}
						}
					});
	}

	/**
	 * The banner slides in now and is hidden 3 seconds later; the hide is posted to the UI thread
	 * because TimerTask runs on the timer's own thread.
	 */
	private void showProgressTip() {
		progressText.setText(R.string.track_record_pro);
		progressText.startAnimation(slideInAnimation);
		progressText.setVisibility(View.VISIBLE);

		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressText.startAnimation(slideOutAnimation);
						progressText.setVisibility(View.GONE);
					}
				});
			}
		}, 3 * 1000L);
	}

	// retries every second until the activity reports it is ready
	private void loadWhenReady() {
		// Each retry runs on the timer thread and checks activity.bound again; once it is true,
		// the spinner starts and the local load begins.
		if (activity.bound) {
			listView.startRefreshing();
			loadLocalTracks();
		} else {
			if (timer == null) {
				timer = new Timer();
			}

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					loadWhenReady();
				}

			}, 1000L);
		}
	}
	
	/**
	 * Builds an authenticated GET for a page of at most 5 trails; the page start sent is the
	 * loadOffset field. Parameters go into a TreeMap, so they are ordered by key, and mifi_id is
	 * excluded from encoding.
	 */
	void requestTrails(String start_date, int from,
			ResponseListener<Response<TrackList<GuijiItem>>> listener) {

		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		
		SharedPreferences mifi = activity.getSharedPreferences("iton_mifi",
				Context.MODE_PRIVATE);
		// Missing preferences give empty strings for the device id here and the token below, and
		// "ch" for the language.
		final String mifiId = mifi.getString("mifi_id", "");
		
		Map<String, String> parameters = new TreeMap<String, String>();
		Set<String> noEncodeFilter = new HashSet<String>();
		noEncodeFilter.add("mifi_id");
		builder.addParameterNoEncodeFilterSet(noEncodeFilter);
		parameters.put("mifi_id", mifiId);
		String language = activity
				.getSharedPreferences("languageselect", Context.MODE_PRIVATE)
				.getString("languageselect", "ch");
		parameters.put("language", language);
		parameters.put("start_date", start_date);
		parameters.put("from", String.valueOf(loadOffset));
		parameters.put("max", "5");
		builder.addQueryParameters(parameters);
		
		Map<String, String> headers = new HashMap<String, String>();
		SharedPreferences account = activity.getSharedPreferences("user_account", Context.MODE_PRIVATE);
		String user_itonCarFiToken=account.getString("user_itonCarFiToken", "");
		headers.put("itonCarFiToken", user_itonCarFiToken);
		builder.setRequestHeaders(headers);
		
		// The anonymous TypeReference subclass keeps the nested generic type, so the response can
		// be parsed into Response of TrackList of GuijiItem.
		builder.setResponseType(new TypeReference<Response<TrackList<GuijiItem>>>(){}.getType());
		builder.setResponseListener(listener);
		
		builder.setModule("/trailInfo/list");
		AsyncRequest request = builder.build();
		request.get();
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
		}
	};

	/**
	 * Pads values below 10 with a leading zero: 7 gives "07", 12 stays "12".
	 */
	String padNumber(int n) {
		String s = String.valueOf(n);
		if (n < 10) {
			s = "0" + s;
		}
		return s;
	}

	@Override
	public CharSequence getPageTitle(Context context) {
		return context.getString(R.string.guiji);
	}

	@Override
	public boolean onRightButtonClick() {
		showDatePicker();

		return true;
	}

	@Override
	public boolean onLeftButtonClick() {
		// The "today" button runs the same chain as the first load: local rows first, then
		// replaceTracks fetches today's first remote page as a refresh.
		isRefreshing = true;
		listView.startRefreshing();
		loadLocalTracks();
		return true;
	}

	@Override
	public void configLeftButton(TextView leftButton) {
		leftButton.setText(R.string.guiji_today);
	}

	@Override
	public void configRightButton(ImageView rightButton) {
		rightButton.setImageResource(R.drawable.map_calendar);
	}

	/**
	 * The picker opens on the current selection; its change listener snaps back to that selection
	 * whenever the user scrolls to a date after today.
	 */
	private void showDatePicker() {
		final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSetListener,
				selectedYear, selectedMonth, selectedDay);
		datePickerDialog.getDate().init(selectedYear, selectedMonth,
				selectedDay, new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						boolean isPast_Date = isNotFutureDate(view);

						if (isPast_Date) {
							// Re-initialising with this same listener keeps the future-date check
							// active for later changes.
							view.init(year, monthOfYear, dayOfMonth, this);
						} else {
							view.init(selectedYear, selectedMonth,
									selectedDay, this);
						}
					}
				});
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Confirm stores the picked date, rebuilds selectedDate and runs the
						// refresh listener, which resets the offset and loads that day from the
						// server.
						isDatePending = false;
						selectedYear = datePickerDialog.getDate().getYear();
						selectedMonth = datePickerDialog.getDate().getMonth();
						selectedDay = datePickerDialog.getDate()
								.getDayOfMonth();

						selectedDate = selectedYear + "-"
								+ padNumber(selectedMonth + 1) + "-"
								+ padNumber(selectedDay);
						listView.startRefreshing();
						refreshListener.onRefresh();
					}
				});
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
		datePickerDialog.setTitle("");
		datePickerDialog.show();
	}

	/**
	 * Returns true when the picker's date is today or earlier, comparing year, then month, then
	 * day; for example, the same year and month with a day after today gives false.
	 */
	boolean isNotFutureDate(DatePicker tempView) {
		boolean isPast_Date = false;
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		int currYear = c.get(Calendar.YEAR);
		int currMonth = c.get(Calendar.MONTH);
		int currDay = c.get(Calendar.DAY_OF_MONTH);
		if (tempView.getYear() > currYear) {

		} else {
			if (tempView.getYear() == currYear) {
				if (tempView.getMonth() > currMonth) {
					System.out.println("tempView.getMonth() > currMonth:"
							+ tempView.getMonth() + "currMonth:" + currMonth);
				} else {
					if (tempView.getMonth() == currMonth) {
						if (tempView.getDayOfMonth() > currDay) {
							System.out
									.println("tempView.getDayOfMonth() > currDay:"
											+ tempView.getDayOfMonth()
											+ "currDay:" + currDay);
						} else {
							isPast_Date = true;
						}
					} else {
						isPast_Date = true;
					}
				}
			} else {
				isPast_Date = true;
			}
		}
		return isPast_Date;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added to another, so the kept rootView is
		// removed here before the next onCreateView returns it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, whose positions
		// include header rows, so the item is read through it.
		GuijiItem item = (GuijiItem) ((HeaderViewListAdapter) parent.getAdapter()).getItem(position);
		openDetailMap(item);
	}

	private void openDetailMap(GuijiItem item) {
		Intent intent = new Intent(activity, DetailMapActivity.class);
		intent.putExtra("key_item", item);
		startActivity(intent);
	}

	@Override
	public void onTrashClick(final GuijiItem item) {
		// Taps are ignored while a delete is running.
		if (!isDeleting) {
			showProgress();
			deleteTrackRemote(item);
		}
	}

	/**
	 * Sends an HTTP DELETE to "/trailInfo/details" for the item's id, with the token under the
	 * header "token".
	 */
	private void deleteTrackRemote(final GuijiItem item) {
		isDeleting = true;

		AsyncRequest.Builder builder = new AsyncRequest.Builder();
		builder.setModule("/trailInfo/details");
		builder.setModuleItem(item.getId());
		
		Map<String, String> header = new HashMap<String, String>();
		SharedPreferences account = activity.getSharedPreferences("user_account", Context.MODE_PRIVATE);
		String user_itonCarFiToken=account.getString("user_itonCarFiToken", "");
		header.put("token", user_itonCarFiToken);
		builder.setRequestHeaders(header);
		builder.setResponseType(new TypeReference<Response<ResponseBaseResult>>(){}.getType());
		builder.setResponseListener(new ResponseListener<Response<ResponseBaseResult>>() {
			
			@Override
			public void onResponse(Response<ResponseBaseResult> response) {
				isDeleting = false;
				hideProgress();
				// Only a code-1 response removes the trip from the local store and from the list;
				// other outcomes just close the dialog and clear isDeleting.
				if (response != null && response.getCode() == 1) {
					trackStore.deleteTrail(
							item.getId());

					String language = activity
							.getSharedPreferences("languageselect",
									Context.MODE_PRIVATE).getString(
									"languageselect", "ch");
					tracks.remove(item);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onErrorResponse(HttpException e) {
				isDeleting = false;
				hideProgress();
			}
		});
		AsyncRequest request = builder.build();
		request.delete();

	}

	/**
	 * Runs onRun on the AsyncTask background thread; an AsyncTask can execute only once, so each
	 * load creates a new instance.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			onRun();
			return null;
		}

		public void onRun() {

		}

		public void start() {
			execute();
		}
	}

	class LocalTrackLoader extends BackgroundTask {
		final GuijiFragment fragment;

		LocalTrackLoader(GuijiFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onRun() {
			// The query date is built from the selected fields plus the language preference, and
			// the result goes to replaceTracks, which also starts the remote request.
			String date = fragment.selectedYear + "-"
					+ padNumber(fragment.selectedMonth + 1) + "-"
					+ padNumber(fragment.selectedDay + 1);
			String language = fragment.activity.getSharedPreferences(
					"languageselect", Context.MODE_PRIVATE).getString(
					"languageselect", "ch");
			List<GuijiItem> items = fragment.trackStore.queryTrails(date,
					language);
			fragment.replaceTracks(items);
		}
	}

	// replaces the locally cached trails with the given ones
	class TrackSaveTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private List<GuijiItem> tracks;
		private TrailDao store;

		public TrackSaveTask(Context context, List<GuijiItem> tracks) {
			store = new TrailDao(context);
			this.context = context;
			this.tracks = tracks;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Deleting everything before saving leaves the store holding only this page.
			trackStore.deleteAllTrails();
			trackStore.saveTrails(activity, tracks);
			return null;
		}

	}
}
