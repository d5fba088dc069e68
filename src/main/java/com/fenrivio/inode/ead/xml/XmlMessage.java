package com.fenrivio.inode.ead.xml;

/**
 * the abstract class of the datagram
 */
public abstract class XmlMessage
{
	/**
	 * Set only through setXml; toXML builds its output from the subclass fields.
	 */
	protected String xmlMsg;
	public void setXml(String xml)
	{
		this.xmlMsg = xml;
	}

	public abstract String toXML();
}
