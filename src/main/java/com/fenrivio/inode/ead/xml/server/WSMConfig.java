package com.fenrivio.inode.ead.xml.server;

public class WSMConfig
{
	private String serverIp;
	private int listenPort;
	private int intervalTime;
	private int scanNumber;
	/**
	 * @return the serverIp
	 */
	public String getServerIp()
	{
		return serverIp;
	}
	/**
	 * @param serverIp the serverIp to set
	 */
	public void setServerIp(String serverIp)
	{
		this.serverIp = serverIp;
	}
	/**
	 * @return the listenPort
	 */
	public int getListenPort()
	{
		return listenPort;
	}
	/**
	 * @param listenPort the listenPort to set
	 */
	public void setListenPort(int listenPort)
	{
		this.listenPort = listenPort;
	}
	/**
	 * @return the intervalTime
	 */
	public int getIntervalTime()
	{
		return intervalTime;
	}
	/**
	 * @param intervalTime the intervalTime to set
	 */
	public void setIntervalTime(int intervalTime)
	{
		this.intervalTime = intervalTime;
	}
	
	/**
	 * @return the scanNumber
	 */
	public int getScanNumber()
	{
		return scanNumber;
	}
	/**
	 * @param scanNumber the scanNumber to set
	 */
	public void setScanNumber(int scanNumber)
	{
		this.scanNumber = scanNumber;
	}
	/**
	 * @param wsmConfig "serverIp;listenPort;intervalTime;scanNumber"
	 */
	public WSMConfig(String wsmConfig)
	{
		String configs[] = wsmConfig.split(";");
		if(configs.length >= 4)
		{
			serverIp = configs[0];
			listenPort = Integer.parseInt(configs[1]);
			intervalTime = Integer.parseInt(configs[2]);
			scanNumber = Integer.parseInt(configs[3]);
		}
	}
}
