// Stand-in for Cling UPnP library (not served): a MIME type/subtype pair (obfuscated name kept).
package org.teleal.a.h;

public class g {
	private final String type;
	private final String subtype;

	public g(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	@Override
	public String toString() {
		return type + "/" + subtype;
	}
}
