/*
 * Mutable holder for a single int action value, which starts at 0.
 */
package com.fenrivio.inode.ead;

public class SecAuthResult {
	public int action;
	
	public SecAuthResult(){
		this.action = 0;
	}
}
