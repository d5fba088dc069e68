/*
 * Builds outgoing EAD packets from a ClientMessage. The XML text is encoded, optionally deflated,
 * optionally encrypted with TeaEncrypt, and prefixed by a 28-byte EadPkgHeader. The packet is then
 * sealed with an MD5 digest written into the header's checksum bytes. Callers set the message
 * through the constructor or setMessage and choose compression and encryption before calling
 * getEadPkg. Failures show up as a zero-length array rather than an exception. The message ID
 * counter is static, so every instance shares it.
 */
package com.fenrivio.inode.ead.common;

import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.ead.xml.MessageType;
import com.fenrivio.inode.ead.xml.client.ClientMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.Deflater;

/**
 * 
 * EAD数据包创建类<br>
 * 	支持压缩数据包，支持加密数据包<br>
 * 
 */
public class EadPkgCreator {
	
	
	//EAD 包类型定义
	/**未压缩的数据包*/
	final public static int COMMON_EAD_TITLE = 710775;
	/**压缩，未加密的数据包*/
	final public static int COMPRESS_EAD_TITLE = 710776;
	/**压缩，加密的数据包*/
	final public static int COMPRESS_ENCRYPT_EAD_TITLE = 710777;
	/**压缩消息的最小大小，不小于此值将被压缩*/
	final public static int SECPKT_COMPRESS_LEN = 3000;

	/**计算数据包MD5摘要时附加的共享密钥*/
	final public static String ShareKey = "SHARE_KEY_PLACEHOLDER";
	
	/**数据包编号*/
	private static int msgID = (new Random()).nextInt(Integer.MAX_VALUE);
	
	/**是否支持压缩传输，默认不支持*/
	private boolean bSupCompress = false;
	
	/**是否加密，默认使用加密方式*/
	private boolean bEncrypt = true;

	/**消息类型*/
	private short msgType = 0;
	
	/**消息数据*/
	private ClientMessage clientMessage = null;
	
	
	/**
	 * 默认构造函数，无参数
	 *
	 */
	public EadPkgCreator(){ 
		
	}
	
	/**
	 * 构造函数：根据指定参数创建数据包
	 * 
	 * @param type <br>
	 * 			消息类型
	 * @param msg<br>
	 * 			消息数据
	 */
	public EadPkgCreator(short type, ClientMessage msg)
	{
		setMessage(type, msg);
	}
	
	/**
	 * 设置消息数据信息
	 * 
	 * @param type
	 * 			消息类型
	 * @param msg
	 * 			消息数据
	 */
	public void setMessage(short type, ClientMessage msg)
	{
		msgType = type;
		clientMessage = msg;
	}
	
	/**
	 * 设置是否压缩传输数据
	 * 
	 * @param bCompress
	 * 			是否压缩
	 */
	public void setSupCompress(boolean bCompress)
	{
		bSupCompress = bCompress;
	}
	
	/**
	 * 得到是否压缩传输数据
	 * 
	 * @return <br>
	 * 		如果压缩，返回true，不压缩返回false
	 */
	public boolean getSubCompress()
	{
		return bSupCompress;
	}
	
	/**
	 * 设置数据是否加密
	 * 
	 * @param bEncrypt<br>
	 *         true 加密，false不加密
	 *        
	 */
	public void setEncrypt(boolean bEncrypt)
	{
		this.bEncrypt = bEncrypt;
	}
	
	/**
	 * 得到数据加密信息
	 * 
	 * @return<br>
	 * 			true 加密，false 不加密
	 */
	public boolean getEncrypt()
	{
		return bEncrypt;
	}
	
	/**
	 * 设置消息编号
	 * @param msgid <br>
	 *       消息编号
	 */
	public static void setMsgID(int msgid)
	{
		// Replaces the counter shared by all instances; the next getMsgID call returns exactly
		// this value.
		msgID = msgid;
	}
	
	/**
	 * 取得消息编号
	 * 
	 * @return <br>
	 *       消息编号
	 */
	public int getMsgID(){
		// Returns the current counter, then advances it, so two calls yield n and n+1; past
		// Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
		return msgID++;
	}
	
	/**
	 * 得到打包后的数据
	 * @return <br>
	 *         成功返回数据包字节数组，失败返回0字节的数组
	 */
	public byte[] getEadPkg(){
	
		byte[] xmlBytes = null;
		byte[] eadPkg = null; 
		
		// A type of 0 or a null message counts as no usable data, so an empty array is returned
		// instead of a packet.
		if((msgType==0)||(clientMessage==null))
			//设置消息信息失败
			eadPkg = new byte[0];
		else{
		    try{
			    // GBK is the charset EadPkgParser also tries first when reading the server's
			    // replies.
			    xmlBytes = clientMessage.toXML().getBytes("GBK");
			
			    eadPkg = createEadPkg(msgType, xmlBytes);
		    }
		    catch(Exception e){
		    	Logger.writeLog("ead", Logger.Warn, "[EadPkgCreator::getEadPkg]" + e.getMessage());
		    	// Any failure in the GBK attempt repacks the text using the platform default
		    	// charset; anything thrown during this retry is not caught here and reaches the
		    	// caller.
		    	eadPkg = createEadPkg(msgType, clientMessage.toXML().getBytes());
		    }		
		
		    
		}
		
		return eadPkg;		
	}
	
	
	/*/
	 ***********************************************************************************************************
	**************************			Function Area				*************************************
	 ***********************************************************************************************************
	 */	
	
	/**
	 * 根据原始XML数据和数据包类型，生成ead数据包
	 * 
	 * @param pkgType <br>
	 *                 包类型
	 * @param oridata <br>
	 *                 原始xml流
	 * @return  成功：返回完整的ead数据包<br>
	 *              失败：返回长度为0的byte数组<br>
	 *              参数为null：返回null
	 */
	private byte[] createEadPkg(short pkgType, byte[] oridata)
	{
		byte[] eadPkgData = null;
		
		byte[] zipdata = null;
		
		byte[] encryData = null;
		
		if(null==oridata){
			eadPkgData = null;
		}
		else{
			EadPkgHeader eadPkgHeader = new EadPkgHeader();
			
			// Records whether compression actually ran; only this flag chooses between the two
			// compressed titles and COMMON_EAD_TITLE.
			boolean bComIndeed = false;
			
			//默认为不压缩
			zipdata = oridata;
			//类型3和7的数据包达到压缩长度时才压缩
			if(bSupCompress && 
					(pkgType==MessageType.SEC_CHECK_RESULT ||pkgType==MessageType.SEC_MONITOR_REPORT) &&
					(oridata.length>=SECPKT_COMPRESS_LEN))
			{
				
				// Reached only when compression is enabled, the type is SEC_CHECK_RESULT or
				// SEC_MONITOR_REPORT, and the XML has at least 3000 bytes; a 2999-byte report
				// stays uncompressed.
				zipdata = compressData(oridata);
				bComIndeed = true;
			}
			
			//压缩了，标识也要跟着改变
			if(bComIndeed == true){
				//选择加密方式还是不加密
				if(bEncrypt)
					eadPkgHeader.msgHead = COMPRESS_ENCRYPT_EAD_TITLE;
				else 
					eadPkgHeader.msgHead = COMPRESS_EAD_TITLE;
			}
			else 
				eadPkgHeader.msgHead = COMMON_EAD_TITLE;
				
			// The header takes the counter's current value; the counter is not advanced here, only
			// by getMsgID.
			eadPkgHeader.msgID = msgID;
			eadPkgHeader.msgType = pkgType;
			
			// Encryption applies to every type except 1. The title above depends only on
			// compression, so an encrypted uncompressed body still carries COMMON_EAD_TITLE, which
			// is why the parser probes the body for a leading <data>.
			if(bEncrypt && 1!=pkgType){
				//使用TeaEncrypt加密ead数据，类型1的数据包不加密 
				TeaEncrypt  encrypt = TeaEncrypt.getInstance();
				encryData = encrypt.encrypt(zipdata);
			}
			else{
				//不加密方式
				encryData = zipdata;
			}
			
			//填充包长字段，包头长度为28  
			eadPkgHeader.msgLen = (short)(encryData.length + EadPkgHeader.EAD_PKG_HEADER_LEN);
			
			// The length field counts the 28 header bytes plus the body, so a 500-byte body gives
			// 528. The header still carries the all-zero checksum from its constructor when it is
			// serialised.
			eadPkgData = combinePkg(eadPkgHeader, encryData);
			
			//计算ead信息包的MD5摘要，先放入程序里的ShareKey
			byte[] tmpdata = new byte[eadPkgData.length+ShareKey.getBytes().length];
			
			// The digest input is the whole packet, checksum bytes still zero, followed by the
			// ShareKey bytes; verifyEadPkg rebuilds this same input by zeroing those bytes again.
			System.arraycopy(eadPkgData, 0, tmpdata, 0, eadPkgData.length);
			
			System.arraycopy(ShareKey.getBytes(), 0, tmpdata, eadPkgData.length, ShareKey.getBytes().length);
			
			//计算MD5摘要
			try {
				MessageDigest  md = MessageDigest.getInstance("MD5");
				
				// The checksum starts at offset 6 (4 bytes of title plus 2 of length), which is
				// where the 16 digest bytes are copied.
				byte[] md_result = md.digest( tmpdata );
				
				if( (md_result==null) || (md_result.length!=16) )
				{
					//计算摘要失败，返回长度为0的字节数组
					Logger.writeLog("ead", Logger.Error, "MD5 Calculate failed");
					// An empty array reports failure the same way as a missing message does in
					// getEadPkg.
					eadPkgData = new byte[0];
				}
				else{
					//用摘要结果填充包头的校验字段(偏移6，长度16)
					System.arraycopy(md_result, 0, eadPkgData, 6, 16);
				}				
				
			} catch (NoSuchAlgorithmException e) {
				// 异常，创建长度为0的字节数组
				Logger.writeLog("ead", Logger.Error, "NoSuchAlgorithmException: " + e.getMessage());
				eadPkgData = new byte[0];
			}
			
		}
	
		return eadPkgData;
	}	
	
	
	
	
	/**
	 * 将原始的xml数据进行压缩<br>
	 * 
	 * @param oriData <br>
	 *                 待压缩的数据
	 * @return         压缩后的byte数组<br>
	 *                 如果参数为NULL或压缩失败，返回一个0大小的数组
	 */
	private byte[] compressData(byte[] oriData)
	{
		byte[] zipData = null;
				
		//输入参数检查，失败返回空字节数组
		if(null==oriData)
		{
			zipData = new byte[0];
		}
		else{
		
			//压缩输出流
			ByteArrayOutputStream bos = null;
			
			//输出的字节缓冲
		    byte[] cmpData = new byte[1024];
		    
		    int nGetDataLen = 0;
		    
		    //输入数据流
		    Deflater compresser = new Deflater();	    
		    // finish() must come before the loop so that deflate drains all input and finished()
		    // eventually becomes true; output is collected 1024 bytes at a time.
		    compresser.setInput(oriData);
		    compresser.finish();	    
		    
		    // Compress the data
		    bos = new ByteArrayOutputStream(); 
		    
		    try{
		    	while(!compresser.finished())
		    	{
		    		nGetDataLen = compresser.deflate(cmpData);
		    		
		    		// A zero return stops the loop instead of spinning; whatever was written so
		    		// far is kept.
		    		if(nGetDataLen <= 0)
		    			break;
		    		
		    		bos.write(cmpData, 0, nGetDataLen);
		    	}
		    	
		    	// Releases the native zlib memory held by the Deflater once all output has been
		    	// taken.
		    	compresser.end();
		    	
		    	zipData = bos.toByteArray();
		    }
		    catch(Throwable t){
		    	//任何问题都返回处理
		    	Logger.writeLog("ead", Logger.Error, "compressData: Throwable happend" + t.getMessage());
		    	zipData = new byte[0];
		    }
		}
		return  zipData;	  
	}
	
	
	/**
	 * 将包头和数据部分合并为一个字节流
	 * 
	 * @param  <b>header:</b>包头<br>
	 *         <b>data</b>:包数据体(已加密/解密)
	 * @return <br>
	 *         失败返回长度为0的字节数组<br>
	 *         成功返回合并后的字节数组
	 */
	private byte[] combinePkg(EadPkgHeader header, byte[] data)
	{
		ByteArrayOutputStream  bao = null;
		DataOutputStream dos = null;
		
		byte[] resultData = null;
		
		try{
			bao = new ByteArrayOutputStream();
			dos = new DataOutputStream(bao);
			
			// Writes big-endian fields in header order: 4-byte title, 2-byte length, 16 checksum
			// bytes, 4-byte ID, 2-byte type. That makes 28 bytes, followed by the body.
			dos.writeInt(header.msgHead);
			dos.writeShort(header.msgLen);
			dos.write(header.checkSum);
			dos.writeInt(header.msgID);
			dos.writeShort(header.msgType);
			dos.write(data);
			
			// Closing flushes the DataOutputStream before the backing array is copied out.
			dos.close();
			
			resultData = bao.toByteArray();			
		}
		catch(IOException ioe){
			// 合并失败，返回长度为0的数组
			Logger.writeLog("ead", Logger.Error, "combinePkg: IOException" + ioe.getMessage());
			resultData = new byte[0];
		}
		
		return resultData;
	}
	
}
