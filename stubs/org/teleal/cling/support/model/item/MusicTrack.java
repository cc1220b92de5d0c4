// Stand-in for Cling UPnP library (not served): a music item with album and artist.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {
	private final String album;
	private final PersonWithRole artist;

	public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
		super(id, parentID, title, creator, new DIDLObject.Class("object.item.audioItem.musicTrack"), resources);
		this.album = album;
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	/**
	 * Only one artist is stored here, unlike Cling's track, which holds a list.
	 */
	public PersonWithRole getFirstArtist() {
		return artist;
	}
}
