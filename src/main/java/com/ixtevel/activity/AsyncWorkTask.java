/*
 * Saves one BehaviorRecord through BehaviorDao on AsyncTask's background thread via the
 * overridable runTask, which always returns null; the DAO itself is built in the constructor, on
 * the thread that creates the task.
 */
package com.ixtevel.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtevel.behavior.BehaviorRecord;
import com.ixtevel.database.BehaviorDao;

public class AsyncWorkTask extends AsyncTask<Void, Void, Void>{
	private Context context;
	private BehaviorDao behaviorDao;
	private BehaviorRecord record;
	
	@Override
	protected Void doInBackground(Void... params) {
		return runTask(params);
	}
	
	public AsyncWorkTask(Context context,BehaviorRecord record){
		this.behaviorDao = new BehaviorDao(context);
		this.context = context;
		this.record = record;
	}
	
	protected Void runTask(Void... params) {
		behaviorDao.insertBehavior(record);
		
		return null;
	}

}
