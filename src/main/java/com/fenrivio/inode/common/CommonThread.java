/*
 * A Thread base class whose run flag starts false, is set by subclasses, is cleared by stopThread
 * and is read by isRunning.
 */
package com.fenrivio.inode.common;

public class CommonThread extends Thread {

	public CommonThread() {
		super();		
	}
	
	public void stopThread() {
		bThreadRun = false;		
	}
	
	public boolean isRunning() {
		return bThreadRun;
	}
	
	protected boolean bThreadRun = false;

}
