package com.ixtevel.behavior;

import java.io.Serializable;

import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Serializable holder for a played track's title, track and start and end times.
 */
public class TrackItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * Serialization throws NotSerializableException unless this non-transient field's runtime
	 * class is serializable or the field is null.
	 */
	private MusicTrack track;
	private long startTime;
	private long endTime;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the track
	 */
	public MusicTrack getTrack() {
		return track;
	}

	/**
	 * @param track the track to set
	 */
	public void setTrack(MusicTrack track) {
		this.track = track;
	}

	/**
	 * @return the startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
