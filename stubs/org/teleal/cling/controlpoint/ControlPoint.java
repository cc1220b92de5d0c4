// Stand-in for Cling UPnP library (not served): the control point of a UPnP service.
package org.teleal.cling.controlpoint;

import org.teleal.cling.registry.Registry;

public interface ControlPoint {
	Registry getRegistry();

	void search();
}
