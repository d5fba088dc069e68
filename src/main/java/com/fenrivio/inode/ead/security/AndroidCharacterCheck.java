/*
 * Holds the results of three device-setting checks (location service, Bluetooth, and auto lock
 * after repeated wrong passwords), each with an action and a need flag. Each check method marks
 * the object as checked, flags its item as required and stores the live state read through
 * FuncUtil. Callers run the checks they need and then read the flags and states.
 */
package com.fenrivio.inode.ead.security;

import android.content.Context;

import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;

/**
 * <p>Title: AndroidCharacterCheck.java</p>
 * <p>Description:系统属性检查项 </p>
 */
public class AndroidCharacterCheck implements Cloneable
{

	/**
	 * 位置服务是否开启
	 */
	public boolean autoLocation;

	/**
	 * 密码连续过错锁定
	 */
	public boolean autoLock;

	/**
	 * 是否需要检查位置服务(false不检查,true需要检查)
	 */
	public boolean isNeedLocationChk;

	/**
	 * 是否需要检查密码连续过错锁定(false不检查,true需要检查)
	 */
	public boolean isNeedAutoLockChk;

	/**
	 * 位置服务检查项，处置动作
	 */
	public int locationChkAction = ActionConstants.ACTION_PASS;

	/**
	 * 密码连续过错锁定检查项，处置动作
	 */
	public int autoLockChkAction = ActionConstants.ACTION_PASS;

	/**
	 * 是否检查系统属性
	 */
	public boolean ifCheck;

	/**
	 * 蓝牙是否开启
	 */
	public boolean blueTooth; 

	/**
	 * 是否需要检查BlueTooth(false不检查,true需要检查)
	 */
	public boolean isNeedBlueToothChk;

	/**
	 * BlueTooth检查项，处置动作
	 */
	public int blueToothChkAction = ActionConstants.ACTION_PASS;

	/**
	 * 系统属性检查项提示信息
	 */
	public String tip = "";
	
	/**
	 * 获取位置服务是否开启
	 */
	public boolean isAutoLocation() {
		return autoLocation;
	}

	/**
	 * 设置位置服务是否开启
	 */
	public void setAutoLocation(boolean autoLocation) {
		// The setters change only the stored state, not ifCheck or the need flags.
		this.autoLocation = autoLocation;
	}

	/**
	 * 获取密码连续过错锁定是否开启
	 */
	public boolean isAutoLock() {
		return autoLock;
	}

	/**
	 * 设置密码连续过错锁定是否开启
	 */
	public void setAutoLock(boolean autoLock) {
		this.autoLock = autoLock;
	}
	
	/**
	 * 获取蓝牙是否开启
	 */
	public boolean isBlueTooth() {
		return blueTooth;
	}

	/**
	 * 设置蓝牙是否开启
	 */
	public void setBlueTooth(boolean blueTooth) {
		this.blueTooth = blueTooth;
	}

	/**
	 * 位置检查
	 */
	public void LocationCheck(Context mContext) 
	{
		// ifCheck and the need flags are only ever set to true, and nothing in this class clears
		// them, so a reused instance keeps items flagged from earlier runs.
		ifCheck = true;
		isNeedLocationChk = true;
		autoLocation = FuncUtil.isLocationServiceEnable(mContext);
	}

	/**
	 * 蓝牙检查
	 */
	public void BlueToothCheck() 
	{
		ifCheck = true;
		isNeedBlueToothChk = true;
		// Unlike the other two checks, this one reads the Bluetooth state without a Context.
		blueTooth = FuncUtil.isVBluetoothEnable();
	}

	/**
	 * 密码连续过错锁定检查
	 */
	public void AutoLockCheck(Context mContext) 
	{
		ifCheck = true;
		isNeedAutoLockChk = true;
		autoLock = FuncUtil.isAutoLockEnable(mContext);
	}

}
