package com.ixtevel.bean;

import org.teleal.cling.support.model.item.MusicTrack;

/**
 * The earlier UI's names for a TrackItem: the title holds the file path, start and end times the
 * song and album ids (see MusicMode.getMusicData).
 */
public interface MusicEntry {
	String getTitle();
	MusicTrack getTrack();
	long getStartTime();
	long getEndTime();

	default String getPath() {
		return getTitle();
	}

	default MusicTrack getMusicTrack() {
		return getTrack();
	}

	default long getSongId() {
		return getStartTime();
	}

	default long getAlbumId() {
		return getEndTime();
	}
}
