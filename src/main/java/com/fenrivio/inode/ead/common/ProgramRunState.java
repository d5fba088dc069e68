package com.fenrivio.inode.ead.common;

/**
 * 程序运行状态
 */
public class ProgramRunState {

    /**
     * 未知状态
     */
    public static final int UN_KNOW_STATE = -1;
}
