package com.fenrivio.inode.ead.xml.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个检测项目的测试结果条目
 */
public class CheckResultItem 
{
	//valuestr格式，例检测AV，子项目，有如下格式
	//valueStr=SUBITEM|DriverVersion|ProductVersion
	/**
	 * 检测项目
	 */
	public String checkName;
	/**
	 * 检测结果子项目
	 */
	public List<SubItem> itemList = new ArrayList<SubItem>();
	
}
