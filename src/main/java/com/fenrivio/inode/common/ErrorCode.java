/*
 * Shared integer result codes: 0 success, -1 generic failure, 2xx network errors.
 */
package com.fenrivio.inode.common;

public class ErrorCode {
	public static final int SUCCESS=0;
	public static final int ERROR=-1;
	public static final int NETWORK_ERROR=200;
	public static final int RECEIVE_DATA_ERROR=204;
	public static final int PARSE_DATA_ERROR=205;
}
