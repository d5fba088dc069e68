/*
 * Defines the security states as int constants 0 to 15 and maps each value back to its constant
 * name as text.
 */
package com.fenrivio.inode.ead;

/**
 * Holds only static constants; they are plain ints, so nothing limits callers to this range.
 */
public class EnumSecState {
    /*
     * The security internal state.
     */
    public final static int SS_PENDING = 0;
    public final static int SS_QUITING = 1;
    public final static int SS_READY = 2;
    public final static int SS_START = 3;
    public final static int SS_PARSING = 4;
    public final static int SS_WAITACL = 5;
    public final static int SS_DONE = 6;
    public final static int SS_COLLECT = 7;
    public final static int SS_WAIT = 8;
    public final static int SS_REPAIRING = 9;
    public final static int SS_TORETRY = 10;
    public final static int SS_ISOLATE = 11;
    public final static int SS_ISOLATING = 12;
    public final static int SS_OUTKICKING = 13;
    public final static int SS_PASSED = 14;
    public final static int SS_MONITOR = 15;

	/**
	 * Returns the constant's name, for example 3 gives "SS_START"; any value outside 0 to 15
	 * matches no case and returns an empty string.
	 */
	public static String toString(int e) {
		String s = "";
		switch (e) {
		case SS_PENDING:
			s = "SS_PENDING";
			break;
		case SS_QUITING:
			s = "SS_QUITING";
			break;
		case SS_READY:
			s = "SS_READY";
			break;
		case SS_START:
			s = "SS_START";
			break;
		case SS_PARSING:
			s = "SS_PARSING";
			break;
		case SS_WAITACL:
			s = "SS_WAITACL";
			break;
		case SS_DONE:
			s = "SS_DONE";
			break;
		case SS_COLLECT:
			s = "SS_COLLECT";
			break;
		case SS_WAIT:
			s = "SS_WAIT";
			break;
		case SS_REPAIRING:
			s = "SS_REPAIRING";
			break;
		case SS_TORETRY:
			s = "SS_TORETRY";
			break;
		case SS_ISOLATE:
			s = "SS_ISOLATE";
			break;
		case SS_ISOLATING:
			s = "SS_ISOLATING";
			break;
		case SS_OUTKICKING:
			s = "SS_OUTKICKING";
			break;
		case SS_PASSED:
			s = "SS_PASSED";
			break;
		case SS_MONITOR:
			s = "SS_MONITOR";
			break;
		}
		return s;
	}

}
