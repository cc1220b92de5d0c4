// Stand-in for Android Support mediarouter-v7 (not served): playback state, position and duration of an item.
package android.support.v7.media;

/**
 * Unlike the library, this stub lacks the canceled, invalidated and error playback states, and it
 * keeps no timestamp or extras.
 */
public final class MediaItemStatus {
	public static final int PLAYBACK_STATE_PENDING = 0;
	public static final int PLAYBACK_STATE_PLAYING = 1;
	public static final int PLAYBACK_STATE_PAUSED = 2;
	public static final int PLAYBACK_STATE_BUFFERING = 3;
	public static final int PLAYBACK_STATE_FINISHED = 4;

	private final int playbackState;
	private final long contentPosition;
	private final long contentDuration;

	MediaItemStatus(int playbackState, long contentPosition, long contentDuration) {
		this.playbackState = playbackState;
		this.contentPosition = contentPosition;
		this.contentDuration = contentDuration;
	}

	public int getPlaybackState() {
		return playbackState;
	}

	public long getContentPosition() {
		return contentPosition;
	}

	public long getContentDuration() {
		return contentDuration;
	}

	@Override
	public String toString() {
		return "MediaItemStatus{ playbackState=" + playbackState + ", contentPosition=" + contentPosition
				+ ", contentDuration=" + contentDuration + " }";
	}

	public static final class Builder {
		private final int playbackState;
		private long contentPosition = -1;
		private long contentDuration = -1;

		public Builder(int playbackState) {
			this.playbackState = playbackState;
		}

		public Builder setContentPosition(long position) {
			contentPosition = position;
			return this;
		}

		public Builder setContentDuration(long duration) {
			contentDuration = duration;
			return this;
		}

		public MediaItemStatus build() {
			return new MediaItemStatus(playbackState, contentPosition, contentDuration);
		}
	}
}
