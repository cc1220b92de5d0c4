// Stand-in for Cling UPnP library (not served): whether an object may be changed.
package org.teleal.cling.support.model;

public enum WriteStatus {
	/**
	 * Cling also defines WRITABLE, PROTECTED, UNKNOWN and MIXED.
	 */
	NOT_WRITABLE
}
