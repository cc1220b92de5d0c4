/*
 * Decodes images from files, streams and content URIs at reduced size and re-encodes them as JPEG
 * so the result stays near a size cap. Most decoders first run a bounds-only pass to read the
 * dimensions, pick an inSampleSize from the longer side, decode again with that sample, and finish
 * with compressToLimit. loadBitmapInto, readExifRotation and rotateBitmap together show a photo
 * upright by its EXIF orientation. decodeFileToSizeWithConfig differs: it uses the power-of-two
 * sample from calculateInSampleSize and skips compression.
 */
package com.ixtevel.itom.prefs;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Compresses a bitmap as JPEG, lowering the quality step by step until
	 * the encoded data is at most 100 KB, and decodes the result.
	 * @param bitmap Bitmap to be compressed. A null bitmap, as from a failed decode, gives null.
	 */
	public static Bitmap compressToLimit(Bitmap bitmap){
		if (bitmap == null) {
			return null;
		}
		// The limit is in KB and sizes are compared after integer division by 1024, so 103,423
		// bytes (100 KB) passes while 103,424 bytes (101 KB) does not.
		int limit = 100;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		int step = 10;
		// Each pass re-encodes at the current quality and then lowers it by 10, so a 250 KB first
		// encode is retried at 100, then 90, 80 and so on until it fits.
		while ((baos.toByteArray().length/1024)>limit) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG,quality, baos);
			quality = quality - step;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		return BitmapFactory.decodeStream(bais, null, null);
	}

	/**
	 * Decode a bitmap from a file, sampled down so that its longer side is
	 * about 200 px, and compress it with {@link #compressToLimit(Bitmap)}.
	 * 
	 * @param filename
	 *            The full path of the file to decode
	 * @return the sampled and compressed bitmap
	 */
	public static Bitmap decodeScaledFile(String filename) {
		final int DEFAULT_MAX_WIDTH = 200;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inJustDecodeBounds = false;
		int inSampleSize = 1;
		
		// Only the longer side is tested: a 1000x600 image gives 1000/200 = 5, and so does a
		// 600x1000 image; images with both sides at most 200 keep a sample of 1.
		if (options.outWidth >= options.outHeight
				&& options.outWidth > DEFAULT_MAX_WIDTH) {
			inSampleSize = options.outWidth / DEFAULT_MAX_WIDTH;

		} else if (options.outWidth < options.outHeight
				&& options.outHeight > DEFAULT_MAX_WIDTH) {
			inSampleSize = options.outHeight / DEFAULT_MAX_WIDTH;
		}

		// Keeps the sample at least 1. BitmapFactory rounds a sample down to a power of two, so a
		// sample of 5 actually decodes at 1/4.
		options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;

		Bitmap bmp = BitmapFactory.decodeFile(filename, options);
		return compressToLimit(bmp);
	}
	

	/**
	 * Decode and sample down a bitmap from a file to the requested dimensions,
	 * then compress it with {@link #compressToLimit(Bitmap)}.
	 * 
	 * @param filename
	 *            The full path of the file to decode
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @return the sampled and compressed bitmap
	 */
	public static Bitmap decodeFileToSize(String filename, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inJustDecodeBounds = false;
		int inSampleSize = 1;
		
		// Landscape or square images compare the width with reqWidth, and portrait ones compare
		// the height with reqHeight; for example, 1200x1600 with req 400x300 gives 1600/300 = 5.
		if (options.outWidth >= options.outHeight
				&& options.outWidth > reqWidth) {
			inSampleSize = options.outWidth / reqWidth;

		} else if (options.outWidth < options.outHeight
				&& options.outHeight > reqHeight) {
			inSampleSize = options.outHeight / reqHeight;
		}

		options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
		Bitmap bmp = BitmapFactory.decodeFile(filename, options);
		return compressToLimit(bmp);
	}
	public static Bitmap decodeStreamToSize(InputStream is, int reqWidth,int reqHeight)  
		    {  
		        Bitmap bitmap = null;  
		        int inSampleSize = 1;
		        BitmapFactory.Options options = new BitmapFactory.Options();  
		        if (is.markSupported()) {  
		        	options.inJustDecodeBounds = true;  
		        	Log.d("mark","mark  supported");
		        	// Marks the stream so the bounds pass can be undone by reset and the same data
		        	// decoded again.
		        	is.mark(Integer.MAX_VALUE);  		            
                    // A bounds-only decode returns null, so bitmap gets its value only from the
                    // final decode.
                    bitmap = BitmapFactory.decodeStream(is, null, options);
                	options.inJustDecodeBounds = false;  
        			if ((options.outWidth > reqWidth)
        					&& (options.outWidth >= options.outHeight))
        			{
        				inSampleSize = options.outWidth / reqWidth;
        			}
        			else if ((options.outWidth < options.outHeight)
        					&& (options.outHeight > reqHeight))
        			{
        				inSampleSize = options.outHeight / reqHeight;
        			}
        			options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
                    try {
	                    is.reset();
                    } catch (IOException e) {
	                    e.printStackTrace();
                    }
		            
					
		        } else {  
		        	// Without mark support no bounds pass runs, and the stream is decoded at full
		        	// size before compression.
		        	Log.d("mark","mark not supported");
		        }  
		        bitmap = compressToLimit(BitmapFactory.decodeStream(is, null, options));  
		        return bitmap;  
		          
		    }  
		  
	
	/**
	 * Decode bitmap from file and return the bitmap
	 * 
	 * @param path
	 *            File path
	 * @param scaleSize
	 *            inSampleSize in BitmapFactory.Options
	 * @return decoded bitmap
	 */
	public static Bitmap decodeFileSampled(String path, int scaleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The caller's sample is used as given; no bounds pass is made and the result is not
		// compressed.
		options.inSampleSize = scaleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decode compressed bitmap from file and load a copy rotated by its EXIF
	 * orientation into image view
	 * 
	 * @param path
	 *            File path
	 * @param imageView
	 *            ImageView instance that you want load bitmap
	 * @return decoded bitmap, not rotated
	 */
	public static Bitmap loadBitmapInto(String path, ImageView imageView) {
		// Decodes at half the width and height.
		int scaleSize = 2;
		Bitmap bitmap = decodeFileSampled(path, scaleSize);
		if (bitmap != null) {
			// if image taken by camera, rotate it as its EXIF orientation says
			imageView.setImageBitmap(rotateBitmap(readExifRotation(path), bitmap));
		}

		return bitmap;
	}

	public static int readExifRotation(String path) {
		int rotate = 0;
		try {

			ExifInterface exif = new ExifInterface(path);
			// Orientations other than the three rotations, including flips, and read failures all
			// give 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotate;
	}

	/**
	 * Image rotations
	 * 
	 * @param degree
	 *            rotate degree
	 * @param bitmap
	 *            original bitmap
	 * @return rotated bitmap
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		// createBitmap sizes the output to the rotated bounds, so 90 or 270 swaps the width and
		// height, and filter true smooths the resampling.
		matrix.postRotate(degree);

		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
	}
	
    public static Bitmap decodeUriScaled(ContentResolver resolver, Uri    

    uri, int reqWidth, int reqHeight)  

    {  

        Bitmap bmp = null;

        InputStream is = null;  

        BitmapFactory.Options options = new BitmapFactory.Options();  

        options.inJustDecodeBounds = true;  

        try  

        {  

            is = resolver.openInputStream(uri);
            // The bounds pass consumes the stream, so it is closed here and the URI is opened
            // again for the real decode below.
            BitmapFactory.decodeStream(is, null, options);
        }  

        catch (FileNotFoundException e)
        {
            e.printStackTrace();  

        }  
        finally
        {
        	if (is != null)
			{
        		try {
                    is.close();
                } catch (IOException e) {
                }
			}
        }

        

        int inSampleSize = 1;  

        if (options.outWidth >= options.outHeight && options.outWidth > reqWidth)

        {  

            inSampleSize = options.outWidth / reqWidth;
        }  

        else if (options.outWidth < options.outHeight && options.outHeight > reqHeight)  

        {  

            inSampleSize = options.outHeight / reqHeight;

        }  

        // Same longer-side rule as decodeFileToSize; for example, 3000x2000 with reqWidth 800
        // gives 3000/800 = 3.
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;  

        options.inJustDecodeBounds = false;

        try  

        {  

        	is = resolver.openInputStream(uri);
            // If the second open fails, the exception is printed and null is returned.
            bmp = compressToLimit(BitmapFactory.decodeStream(is, null, options));
        } 
        catch (FileNotFoundException e)  

        {  

            e.printStackTrace();  

        } 
        finally
        {
        	if (is != null)
			{
				try {
                    is.close();
                } catch (IOException e) {
                }
			}
        }
        return bmp;  
    }
	
    public static Bitmap compressForUpload(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Encodings over 1024 KB are redone once at quality 50, whatever size that gives.
		if ((baos.toByteArray().length/1024)>1024 ){
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		InputStream in = new ByteArrayInputStream(baos.toByteArray());
		
        BitmapFactory.Options options =new BitmapFactory.Options();
		
		options.inJustDecodeBounds = true;
		int inSampleSize = 1; //defalt
		// The bounds pass consumes in, so the real decode below reads a fresh stream over the same
		// bytes.
		BitmapFactory.decodeStream(in, null, options);
		
		options.inJustDecodeBounds = false;
		
		// Landscape images aim at 480 px wide and portrait ones at 800 px tall: 1920x1080 gives
		// 1920/480 = 4, and 1080x1920 gives (int) 2.4 = 2.
		if ((options.outWidth > 480)&& (options.outWidth>= options.outHeight))  
        {  
            inSampleSize = (int) (options.outWidth / 480.f);  
        }  
        else if ((options.outWidth < options.outHeight) && (options.outHeight > 800))  
        {  
            inSampleSize = (int) (options.outHeight / 800.f);  
        }  
  
		options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
		Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);
		return compressToLimit(bmp);
	}
	
	public static int calculateInSampleSize(int outWidth, int outHeight, int reqWidth, int reqHeight){
		
		double ratioW = (double) outWidth / (double) reqWidth;
		double ratioH = (double) outHeight / (double) reqHeight;

		// Taking the smaller ratio keeps both sides at least the requested size. For example,
		// 4000x3000 with req 1000x1000 gives ratios 4 and 3; the loop doubles 1 to 2 but stops
		// before 4, so it returns 2.
		double ratio = Math.min(ratioW, ratioH);

		float sampleSize = 1.0f;
		while ((sampleSize * 2) <= ratio) {
		    sampleSize *= 2;
		}
		
		return (int) sampleSize;
	}
	
	public static Bitmap decodeFileToSizeWithConfig(String filename, int reqWidth, int reqHeight, Bitmap.Config config) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		options.inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight,reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// The caller chooses the pixel format, and unlike the other decoders the result is not
		// passed through compressToLimit.
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(filename, options);
	}
}
