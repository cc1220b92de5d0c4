// Stand-in for the phone's media store (not served): answers audio queries from the audio files found
// under the external storage (album = folder), and an album's art from a cover.jpg or folder.jpg in it.
package com.car.wifi.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.ixtevel.util.AudioFileChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class MediaProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		List<File> files = new ArrayList<File>();
		List<File> albums = new ArrayList<File>();
		scan(Environment.getExternalStorageDirectory(), files, albums);
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < files.size(); i++) {
			File f = files.get(i);
			String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1);
			String type = URLConnection.guessContentTypeFromName(name);
			Object[] row = new Object[projection.length];
			for (int k = 0; k < row.length; k++) {
				switch (projection[k]) {
				case "_id": row[k] = i + 1; break;
				case "title": row[k] = name.substring(0, name.lastIndexOf('.')); break;
				case "_display_name": row[k] = name; break;
				case "_data": row[k] = f.getAbsolutePath(); break;
				case "artist": row[k] = "<unknown>"; break;
				case "album": row[k] = f.getParentFile().getName(); break;
				// An album id is the folder's position in the sorted scan plus one, so ids shift
				// as folders change, unlike the media store's stored ids.
				case "album_id": row[k] = albums.indexOf(f.getParentFile()) + 1; break;
				case "mime_type": row[k] = type == null ? "audio/" + ext : type; break;
				case "size": row[k] = f.length(); break;
				case "duration": row[k] = duration(f); break;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	// content://media/external/audio/albumart/<album_id>
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<File> albums = new ArrayList<File>();
		scan(Environment.getExternalStorageDirectory(), new ArrayList<File>(), albums);
		List<String> path = uri.getPathSegments();
		int album = path.size() > 1 && path.get(path.size() - 2).equals("albumart") ? Integer.parseInt(uri.getLastPathSegment()) - 1 : -1;
		for (String cover : new String[] {"cover.jpg", "folder.jpg"}) {
			File f = album >= 0 && album < albums.size() ? new File(albums.get(album), cover) : null;
			if (f != null && f.isFile()) return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		throw new FileNotFoundException(uri.toString());
	}

	private static void scan(File dir, List<File> files, List<File> albums) {
		File[] list = dir.listFiles();
		if (list == null) return;
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				scan(f, files, albums);
			} else if (AudioFileChecker.isAudioFile(f.getPath())) {
				files.add(f);
				if (!albums.contains(dir)) albums.add(dir);
			}
		}
	}

	private static long duration(File f) {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
			return (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public String getType(Uri uri) {
		// Null here; the media store gives the MIME type for its URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
