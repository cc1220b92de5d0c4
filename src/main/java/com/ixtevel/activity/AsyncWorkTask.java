package com.ixtevel.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.database.BehaviorDao;

/**
 * Runs the insert on AsyncTask's background thread so the database write stays off the UI thread.
 */
public class AsyncWorkTask extends AsyncTask<Void, Void, Void>{
	private Context context;
	private BehaviorDao helper;
	private BehaviorRecord settings;
	
	@Override
	protected Void doInBackground(Void... params) {
		return runTask(params);
	}
	
	public AsyncWorkTask(Context context,BehaviorRecord settings){
		this.helper = new BehaviorDao(context);
		this.context = context;
		this.settings = settings;
	}
	
	/**
	 * Always returns null; the task produces no result for onPostExecute.
	 */
	protected Void runTask(Void... params) {
		helper.insertBehavior(settings);
		
		return null;
	}

}
