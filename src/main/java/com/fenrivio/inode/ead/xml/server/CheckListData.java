/*
 * Turns the checkList attribute text into flags that decide which antivirus and operating system
 * checks apply. parser only switches flags on, apart from Kill-Virus|none, so calling it again on
 * the same instance adds to the earlier result.
 */
package com.fenrivio.inode.ead.xml.server;

/**
 * 待检测列表
 * 每个profile 拥有该属性的存储容器
 */
public class CheckListData 
{
	/**
	 * 操作系统版本
	 */
	private static final String WINDOWS				= "Windows";
	/**
	 * 防病毒病毒库版本
	 */
	private static final String VIRUS_DEF_VERSION	= "Virus-Def-Version";
	/**
	 * 防病毒扫描引擎版本
	 */
	private static final String VIRUS_ENGINE_VERSION = "Virus-Engine-Version";
	/**
	 * 病毒清除检测项前缀
	 */
	private static final String VIRUS_KILL	= "Kill-Virus";
	/**
	 * 不需要检测到病毒是否清除
	 */
	private static final String VIRUS_KILL_NONE	= "none";
	/**
	 * 需要检测/清除文件病毒 且 清除完成
	 */
	private static final String VIRUS_KILL_ALL	= "all";
	/**
	 * 检测/清除文件病毒 但不清除内存病毒
	 */
	private static final String VIRUS_KILL_MEMORY	= "memory";
	/**
	 * 检测/清除文件病毒 但不清除系统文件病毒
	 */
	private static final String VIRUS_KILL_SYSTEM	= "system";
	
	/**
	 * 待检测列表属性，操作系统版本
	 */
	public boolean bChkOsPatches = false;
	
	/**
	 * 待检测列表属性，防病毒病毒库
	 */
	public boolean bChkAVVirusDefVersion = false;
	/**
	 * 待检测列表属性，防病毒爆发引擎
	 */
	public boolean bChkAVScanEngineVersion = false;
	/**
	 * 待检测列表属性，防病毒爆发范围
	 */
	public boolean bChkAVScanVirus = false;
	/**
	 * 待检测列表属性，防病毒是否清除病毒
	 */
	public String avScanVirusType = "";

	/**
	 * 解析待检测列表, 各项以;分隔
	 * value 例: Kill-Virus|system
	 */
	public void parser(String chkList)
	{
		// Null or empty input leaves every flag unchanged.
		if(chkList != null && chkList.length() != 0) 
		{
			// Items are compared whole and case-insensitively with no trimming, so an item with
			// surrounding spaces, or any unknown item, is skipped. Example:
			// Windows;Virus-Def-Version;Kill-Virus|memory sets bChkOsPatches,
			// bChkAVVirusDefVersion and bChkAVScanVirus, with avScanVirusType memory.
			String[] lists = chkList.split("\\;");
			for(int i = 0; i < lists.length; i++)
			{
				String item = lists[i];

				if( VIRUS_DEF_VERSION.equalsIgnoreCase(item) ) {
					bChkAVVirusDefVersion = true;
				} else if( VIRUS_ENGINE_VERSION.equalsIgnoreCase(item) ) {
					bChkAVScanEngineVersion = true;
				} else if( item.equalsIgnoreCase(VIRUS_KILL + "|" + VIRUS_KILL_NONE) ) {
					// Clears the flag but keeps avScanVirusType, so Kill-Virus|all;Kill-Virus|none
					// ends with the flag false and the type still all.
					bChkAVScanVirus = false;
				} else if( item.equalsIgnoreCase(VIRUS_KILL + "|" + VIRUS_KILL_ALL) ) {
					bChkAVScanVirus = true;
					avScanVirusType = VIRUS_KILL_ALL;
				} else if( item.equalsIgnoreCase(VIRUS_KILL + "|" + VIRUS_KILL_MEMORY) ) {
					bChkAVScanVirus = true;
					avScanVirusType = VIRUS_KILL_MEMORY;
				} else if( item.equalsIgnoreCase(VIRUS_KILL + "|" + VIRUS_KILL_SYSTEM) ) {
					bChkAVScanVirus = true;
					avScanVirusType = VIRUS_KILL_SYSTEM;
				} else if( item.equalsIgnoreCase(WINDOWS) ) {
					bChkOsPatches = true;
				}
				
			}
		}
	}
}
