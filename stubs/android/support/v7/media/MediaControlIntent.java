// Stand-in for Android Support mediarouter-v7 (not served): route control categories.
package android.support.v7.media;

public final class MediaControlIntent {
	public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";
}
