/*
 * Check-failure reply that adds a countdown to the next authentication on top of the parent's
 * attributes.
 */
package com.fenrivio.inode.ead.xml.server;

/**
 * 检测不通过消息
 */
public class CheckFail extends CheckResultRespond{

	
	/**
	 * 距下次认证的倒计数
	 */
	public int downCountForNextAuth = 0;

	public CheckFail() {
	}

	@Override
	public void setAttr(String attr, String value) 
	{
        if (attr != null && attr.length() != 0)
        {
        	super.setAttr(attr, value);
            if (attr.equals("downCountForNextAuth"))
            {
                // An empty value leaves 0, and non-numeric text makes parseInt throw.
                if (value.length() > 0)
                	downCountForNextAuth = Integer.parseInt(value);
            }
        }
	}
}
