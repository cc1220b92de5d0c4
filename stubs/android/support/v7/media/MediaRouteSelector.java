// Stand-in for Android Support mediarouter-v7 (not served): the control categories a route must support.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's category-based equals, so selectors compare by identity.
 */
public final class MediaRouteSelector {
	final List<String> categories;

	MediaRouteSelector(List<String> categories) {
		this.categories = categories;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			if (!categories.contains(category)) categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(categories));
		}
	}
}
