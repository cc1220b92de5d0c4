// Stand-in for Cling UPnP library (not served): the base of content directory objects.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {
	private final String id;
	private final String parentID;
	private final String title;
	private final String creator;
	private final Class clazz;
	private final List<Res> resources = new ArrayList<Res>();
	private boolean restricted;
	private WriteStatus writeStatus;

	protected DIDLObject(String id, String parentID, String title, String creator, Class clazz, Res... resources) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.clazz = clazz;
		for (Res r : resources) {
			this.resources.add(r);
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only a setter exists, while Cling's DIDLObject also offers isRestricted, so this flag cannot
	 * be read back here.
	 */
	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public void setWriteStatus(WriteStatus writeStatus) {
		this.writeStatus = writeStatus;
	}

	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	public static class Class {
		private final String value;

		public Class(String value) {
			this.value = value;
		}
	}
}
