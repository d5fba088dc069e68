/*
 * Sends EAD client messages as UDP packets to one server address. createConnect records the server
 * IP and port and opens the underlying connection. sendEadMessage then packs each message with the
 * current compression and encryption flags and sends it to that address, so createConnect must run
 * first or the empty IP and port 0 are used.
 */
package com.fenrivio.inode.ead;

import com.fenrivio.inode.common.UDPConnection;
import com.fenrivio.inode.ead.common.EadPkgCreator;
import com.fenrivio.inode.ead.xml.client.ClientMessage;

public class EadConnectionHandler extends UDPConnection {
	private boolean bSupCompress = false;
	private boolean bEncrypt = false;
	private String  eadServerIP = "";
	private int		eadServerPort = 0;           // IP port as Sent to

	public EadConnectionHandler(){
		super();
		logFilename = "ead";
	}

	public void setSupCompress(boolean SupCompress){		
		bSupCompress = SupCompress;
	}
	public void setEncrypt(boolean Encrypt){		
		bEncrypt = Encrypt;
	}

    public boolean createConnect(String addr, int port,String eadServerIp,int eadServerPort){
    	if(eadServerIp != null)
    		eadServerIP = eadServerIp;
    	this.eadServerPort = eadServerPort;
    	boolean brt = super.createConnect(addr, port,1000);
    	return brt;
    }
   
   public boolean sendEadMessage(short msgType, int msgID, ClientMessage clientMsg)
    {
	boolean brt;
	if(clientMsg == null) {
		brt = false;
	}else{
		EadPkgCreator eadPCr = new EadPkgCreator();
		eadPCr.setEncrypt(bEncrypt);
		eadPCr.setSupCompress(bSupCompress);
		eadPCr.setMessage(msgType, clientMsg);
		// The message ID is set on the class rather than on this instance, before getEadPkg builds
		// the bytes.
		EadPkgCreator.setMsgID(msgID);

		byte[] bEadPkg = eadPCr.getEadPkg();
	
		brt = super.sendData(bEadPkg,eadServerIP,eadServerPort);

	}
      return brt;
    }
}
