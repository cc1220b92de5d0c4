/*
 * Queries MediaStore for external audio and returns one TrackItem per row, each carrying the file
 * path and the MusicTrack published for it. getMusicPath reduces that list to folder options:
 * isContain drops tracks already under a listed folder, and getPath walks each remaining path from
 * the top down to pick the folder. Both getPath and getMusicPath go through the static musicFolder
 * field. The artwork helpers stand apart: getArtwork reads album art by content URI and falls back
 * to getArtworkFromFile when the entry is missing.
 */
package com.ixtevel.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.car.wifi.R;
import com.ixtevel.behavior.Option;
import com.ixtevel.behavior.TrackItem;
import com.ixtevel.util.AudioFileChecker;
import com.ixtevel.util.SharedCache;
import com.github.nutomic.controldlna.gui.MediaServer;
import com.github.nutomic.controldlna.localroute.b_2;
import com.github.nutomic.controldlna.localroute.c;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.teleal.a.h.g;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Builds the audio track list from MediaStore and publishes each track as an item in a new
 * "Audios" container. The static helpers pass results through the shared field musicFolder, so they
 * are not safe to run concurrently.
 */
public class MusicMode {
	/**
	 * Written by getPath when a folder directly holding an audio file is found. getMusicPath sets
	 * it to the track's own folder before each getPath call and reads it right after, so the two
	 * must stay paired.
	 */
	public static String musicFolder = "";
	public static String[] thumbColumns = {
			MediaStore.Video.Thumbnails.DATA,
			MediaStore.Video.Thumbnails.VIDEO_ID
	};

	private static final Uri sArtworkUri = Uri
			.parse("content://media/external/audio/albumart");

	// 获取音乐信息
	public static ArrayList<TrackItem> getMusicData(MediaServer m_server,
			Context m_context) {
		ArrayList<TrackItem> arrayList = new ArrayList<TrackItem>();
		b_2 a_node = c.b();
		// The container gets id "2" under parent "0"; each MusicTrack below names "2" as its
		// parent, so these ids must change together.
		final Container container = new Container("2", "0", "Audios",
				"GNaP MediaServer", new DIDLObject.Class("object.container"),
				Integer.valueOf(0));
		container.setRestricted(true);
		container.setWriteStatus(WriteStatus.NOT_WRITABLE);
		// Attaches the container to the node from c.b() and raises that node's child count by one
		// to match.
		a_node.b().addContainer(container);
		a_node.b().setChildCount(a_node.b().getChildCount() + 1);
		c.a(container.getId(), new b_2(container.getId(), container));
		// Projection order matters: the index-based reads further down take _ID from column 3 and
		// ALBUM_ID from column 7.
		Cursor audiocursor = m_context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.MIME_TYPE,
						MediaStore.Audio.Media.SIZE, }, null, null, null);
		// A null cursor or an empty result returns an empty list, though the container has already
		// been attached and passed to c.a above.
		if (audiocursor != null && audiocursor.moveToFirst()) {
			do {
				TrackItem track = new TrackItem();
				// Item id from the MediaStore row id, e.g. row 42 gives "audio-item-42"; it is
				// also the last segment of the resource URL.
				String itemid = "audio-item-"
						+ audiocursor.getInt(audiocursor
								.getColumnIndex(MediaStore.Audio.Media._ID));
				String title = audiocursor.getString(audiocursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String artist = audiocursor
						.getString(audiocursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				String path = audiocursor.getString(audiocursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				String mime_type = audiocursor
						.getString(audiocursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
				long size = audiocursor
						.getLong(audiocursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				long duration = audiocursor.getLong(audiocursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				String album = audiocursor.getString(audiocursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				Res resource;
				MusicTrack item;
				// A type such as "audio/mpeg" is split at the first '/' into "audio" and "mpeg"
				// for g; a type with no '/' becomes the second part, with "audio" as the first.
				if (mime_type.contains("/")) {
					// 如果Mime_Type里面有/将进行分割并且放进
					resource = new Res(new g(mime_type.substring(0,
							mime_type.indexOf('/')), mime_type
							.substring(mime_type.indexOf('/') + 1)), Long
							.valueOf(size), "http://" + m_server.getAddress()
							+ "/" + itemid);
				} else {
					resource = new Res(new g("audio", mime_type),
							Long.valueOf(size), "http://"
									+ m_server.getAddress() + "/" + itemid);
				}
				// Splits milliseconds into h:m:s with no zero padding: 3725000 ms gives 1 hour, 2
				// minutes and 5 seconds, so "1:2:5".
				long hours = duration / (1000 * 60 * 60);
				long minutes = (duration % (1000 * 60 * 60)) / (1000 * 60);
				long seconds = (duration % (1000 * 60)) / (1000);
				resource.setDuration(hours + ":" + minutes + ":" + seconds);
				item = new MusicTrack(itemid, "2", title, artist, album,
						new PersonWithRole(artist, "Performer"), resource);
				item.setRestricted(true);
				// The TrackItem title holds the full file path, not the song title; getMusicPath
				// reads it back as a path.
				track.setTitle(path);
				// Columns 3 and 7 of the projection are _ID and ALBUM_ID, so the start and end
				// time fields carry the song id and the album id.
				track.setStartTime(audiocursor.getLong(3));
				track.setEndTime(audiocursor.getLong(7));
				arrayList.add(track);
				container.addItem(item);
				container.setChildCount(container.getChildCount() + 1);
				c.a(item.getId(), new b_2(item.getId(), item, path));
			} while (audiocursor.moveToNext());
			// Pairs each TrackItem with the MusicTrack at the same index, which lines up because
			// the container is new and both lists got one entry per cursor row, in the same order.
			for (int x = 0; x < arrayList.size(); x++) {
				((TrackItem) arrayList.get(x)).setTrack((MusicTrack) container
						.getItems().get(x));
			}
		}
		if (audiocursor != null) {
			audiocursor.close();
		}
		return arrayList;
	}

	// 获取音乐路径
	public static ArrayList<Option> getMusicPath(MediaServer m_server,
			Context m_context) {
		ArrayList<Option> options = new ArrayList<Option>();
		// Each call runs getMusicData, which attaches another new container to the node from
		// c.b().
		ArrayList<TrackItem> trackItems = getMusicData(m_server, m_context);
		if (trackItems == null) {
			options = null;
		} else {
			Iterator<TrackItem> iterator = trackItems.iterator();
			while (iterator.hasNext()) {
				TrackItem track = iterator.next();
				// Tracks whose path starts with an already listed folder are skipped, so one
				// option covers every track below it. For example, once "/sdcard/Music" is listed,
				// "/sdcard/Music/a/b.mp3" adds nothing, and the first track found in a tree
				// decides that tree's folder.
				if (!isContain(options, track.getTitle())) {
					// Searches for '/' from index 2, past the leading slash, so the shallowest
					// ancestor folder is tried first. When none holds an audio file, the track's
					// own folder is kept.
					musicFolder = new File(track.getTitle()).getParent();
					getPath(track.getTitle(), 2);
					Option option = new Option();
					option.setValue(musicFolder);
					// The enabled flag is read from SharedCache with the folder path as its key.
					option.setEnabled(SharedCache.getBoolean(m_context,
							musicFolder));
					options.add(option);
				}
			}
		}
		return options;
	}

	// 判断list中是否含有路径
	public static boolean isContain(ArrayList<Option> options, String path) {
		Iterator<Option> iterator = options.iterator();
		while (iterator.hasNext()) {
			Option option = iterator.next();
			// Plain string prefix test against each option value; an empty list gives false.
			if (path.startsWith(option.getValue())) {
				return true;
			}
		}
		return false;
	}

	// 判断该文件是否为音乐文件
	public static boolean isAudioFile(String file) {
		if (file == null)
			return false;
		return AudioFileChecker.isAudioFile(file);
	}

	// 获取音乐文件所在文件夹
	public static void getPath(String title, int location) {
		// The walk ends when location reaches the last character or no '/' follows it.
		if (title != null && location < (title.length() - 1)) {
			// With title "/mnt/sdcard/Music/a.mp3" and location 2, the first '/' found is at 4, so
			// "/mnt" is checked, then "/mnt/sdcard", then "/mnt/sdcard/Music".
			int slash = title.indexOf("/", location);
			if (slash > 0) {
				String folder = title.substring(0, slash);
				File file = new File(folder);
				// listFiles gives null for a path that is not a readable directory; that counts as
				// not found, and the walk goes one level deeper.
				File[] files = file.listFiles();
				boolean found = false;
				if (files != null) {
					for (int i = 0; i < files.length && !found; i++) {
						// Only direct files count, so a folder that holds audio only in its
						// subfolders is passed over.
						if (files[i].isFile()) {
							if (isAudioFile(files[i].getPath())) {
								musicFolder = folder;
								found = true;// 代表已经获取
							}
						}
					}
				}
				if (!found)
					getPath(title, slash + 1);
			}
		}
	}

	/**
	 * Get album art for specified album, falling back to the artwork read
	 * directly from the file.
	 */
	public static Bitmap getArtwork(Context context, long song_id, long album_id,
			boolean allowDefault) {
		// With no album id only the song id can be used, and null comes back if that is negative
		// too.
		if (album_id < 0) {
			// This is something that is not in the database, so get the album
			// art directly
			// from the file.
			if (song_id >= 0) {
				Bitmap bm = getArtworkFromFile(context, song_id, -1);
				if (bm != null) {
					return bm;
				}
			}
			return null;
		}

		ContentResolver res = context.getContentResolver();
		Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
		if (uri != null) {
			InputStream in = null;
			try {
				in = res.openInputStream(uri);
				// The stream is left for the finally block to close, which also runs on this
				// return.
				return BitmapFactory.decodeStream(in, null, null);
			} catch (FileNotFoundException ex) {
				// The album art thumbnail does not actually exist.
				Bitmap bm = getArtworkFromFile(context, song_id, album_id);
				// The fallback receives the same non-negative album id, so it opens the same album
				// art URI again, this time by file descriptor.
				if (bm != null) {
					// A bitmap with no config is copied to RGB_565.
					if (bm.getConfig() == null) {
						bm = bm.copy(Bitmap.Config.RGB_565, false);
						if (bm == null && allowDefault) {
							return null;
						}
					}
				} else if (allowDefault) {
					bm = null;
				}
				return bm;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ex) {
				}
			}
		}

		return null;
	}

	/**
	 * Get album art for specified file
	 */
	private static Bitmap getArtworkFromFile(Context context, long songid,
			long albumid) {
		Bitmap bm = null;

		// getArtwork never reaches this, because it passes a non-negative album id or checks
		// song_id before calling.
		if (albumid < 0 && songid < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			FileDescriptor fd = null;
			ParcelFileDescriptor pfd;
			if (albumid < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/"
						+ songid + "/albumart");
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
				}
			} else {
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					fd = pfd.getFileDescriptor();
				}
			}
			// The descriptor has to stay open until decoding finishes, so pfd is closed only after
			// this line.
			bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
			if (pfd != null) {
				pfd.close();
			}
		} catch (IOException ex) {
		}
		// FileNotFoundException is an IOException, so a missing entry ends in the catch above and
		// null is returned.
		return bm;
	}

	private static Bitmap getDefaultArtwork(Context context) {
		return BitmapFactory.decodeStream(
				context.getResources().openRawResource(R.raw.music_moren));
	}

}
