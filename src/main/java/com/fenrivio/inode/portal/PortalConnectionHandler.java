/*
 * UDP connection whose inherited logFilename is set to "portal".
 */
package com.fenrivio.inode.portal;

import com.fenrivio.inode.common.UDPConnection;

public class PortalConnectionHandler extends UDPConnection {

	public PortalConnectionHandler() {
		super();
		this.logFilename = "portal";
	}

}
