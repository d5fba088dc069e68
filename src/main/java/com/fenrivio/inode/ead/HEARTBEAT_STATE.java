/*
 * Package-private int constants for the heartbeat state, numbered 0 to 2.
 */
package com.fenrivio.inode.ead;

class HEARTBEAT_STATE {
	public final static int HB_IDLE = 0;
	public final static int HB_TRYING = 1;
	public final static int HB_MATCHED = 2;
}
