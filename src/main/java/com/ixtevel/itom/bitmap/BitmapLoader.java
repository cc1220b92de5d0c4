/*
 * Loads drawable resources as Bitmaps. A cached bitmap that is not recycled is handed to the
 * callback at once. Otherwise the resource is decoded on an AsyncTask, and the result is delivered
 * to the callback in onPostExecute on the UI thread. Successful decodes are appended to the
 * optional cache.
 */
package com.ixtevel.itom.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class BitmapLoader {
	private Context context;
	private BitmapCache cache;

	/**
	 * Without a cache, every call decodes the resource again.
	 */
	public BitmapLoader(Context context) {
		this(context, null);
	}

	public BitmapLoader(Context context, BitmapCache cache) {
		this.context = context;
		this.cache = cache;
	}

	public void loadBitmap(final int resId, final BitmapCallback callback) {
		Bitmap bitmap = null;
		if (this.cache != null) {
			bitmap = cache.get(resId);
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			callback.onBitmapLoaded(bitmap, resId);
		} else {
			final AsyncTask<Integer, Integer, Bitmap> task = new AsyncTask<Integer, Integer, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Integer... params) {
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeResource(
								context.getResources(), resId);
						if (bitmap != null) {
							if (cache != null) {
								cache.append(resId, bitmap);
							}
						} else {
							// onLoadFailed runs on the background thread, unlike onBitmapLoaded. A
							// failed load never reaches onBitmapLoaded because deliver skips a
							// null bitmap.
							callback.onLoadFailed(new Exception(
									"bitmap is null"), resId);
						}
					} catch (Throwable e) {
						e.printStackTrace();
						callback.onLoadFailed(e, resId);
						bitmap = null;
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					deliver(result);
				}

				protected void deliver(Bitmap bitmap) {
					if (bitmap != null) {
						callback.onBitmapLoaded(bitmap, resId);
					}
				};
			};
			task.execute(resId);
		}
	}

	public static interface BitmapCallback {
		void onBitmapLoaded(Bitmap bitmap, int resId);

		void onLoadFailed(Throwable e, int resId);
	}

}
