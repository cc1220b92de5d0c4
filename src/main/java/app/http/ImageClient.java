/*
 * Fetches a Bitmap by URL in four ways: blocking, as a Future, through a ResponseListener, or
 * straight into an ImageView with default and error resource ids.
 */
package app.http;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.request.Cancelable;

import java.util.concurrent.Future;

public interface ImageClient {

	Bitmap getImage(String url) throws HttpException;

	Future<Bitmap> getImageFuture(String url);

	Cancelable loadImage(String url, ResponseListener<Bitmap> listener);

	Cancelable displayImage(String url, ImageView imageView, int defaultImageId,
			int errorImageId);
}
