/*
 * Unpacks EAD packets received from the server. parserEadPkg copies the raw bytes, reads the
 * 28-byte big-endian header, and decrypts and/or inflates the body according to the header title.
 * It then passes the XML text to ParseServerMessages and keeps the resulting ServerMessage for
 * getSvrMessage. The static verifyEadPkg separately checks the MD5 seal made by EadPkgCreator and
 * uses no parser state. Each call overwrites the header and message fields, and bCompress and
 * bEncrypt are only ever set to true.
 */
package com.fenrivio.inode.ead.common;

import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.ead.xml.server.ServerMessage;
import com.fenrivio.inode.ead.xml.server.parser.ParseServerMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Inflater;

/**
 * 
 * EAD数据包解析<br>
 * 
 */
public class EadPkgParser {
	
	/**原始数据包*/
	private byte[] oriEadPkg = new byte[0];
	
	/**原始数据包的包头*/
	private   EadPkgHeader header = new EadPkgHeader();
	
	/**未加密的xml数据体*/
	private  byte[] xmlData = new byte[0];

	/**客户端解析后的返回数据*/
	private ServerMessage svrMessage = null;

	/**原始数据包压缩了，当前数据未压缩*/
	private boolean bCompress = false;
	
	/**原始数据包加密了，当前数据未加密*/
	private boolean bEncrypt = false;
	
	/**不带参数的构造函数*/
	public EadPkgParser(){
		
	}

	
	/**
	 * 客户机接收服务器返回的EAD数据后，解包获得ServerMessage。<p>
	 * 注意：该函数每次获取数据后都要先检查返回是否为null来判断是否获得新数据<br>
	 * 否则有可能出现上次获得的数据进入本次处理状态
	 * 
	 * @return 接收到完整的ead svrMessage后，返回SvrMessage<br>
	 *         解析不成功返回：null<br>
	 *         未接收到完整的ead svrMessage：null
	 *         
	 */
	public ServerMessage getSvrMessage() {
		return svrMessage;
	}

	/**
	 * 校验数据包的MD5校验码
	 * @param eadPkg 待校验的完整数据包
	 * @return 校验通过返回true，否则返回false
	 */
	public static boolean verifyEadPkg(byte[] eadPkg){
		String funName = "verifyEadPkg:";
		boolean bRet = true;

		if(eadPkg != null){

			Logger.writeLog("ead", Logger.Debug, funName + "ead package length " + eadPkg.length);
			
			// The digest input is the packet followed by the ShareKey, mirroring what
			// EadPkgCreator hashed.
			byte[] sendTmpData = new byte[eadPkg.length+EadPkgCreator.ShareKey.length()];
			
			//去掉字段，取原始的计算，先将包的内容拷贝至新创建的数组内
			System.arraycopy(eadPkg, 0, sendTmpData, 0, eadPkg.length);
			
			//再将ShareKey字段加到后面		
			System.arraycopy(EadPkgCreator.ShareKey.getBytes(), 0, sendTmpData, 
					eadPkg.length, EadPkgCreator.ShareKey.length());
			
			//保留原始的md5值，留着做对比
			byte[] orgMd5Data = new byte[16];
			
			// The received checksum at offset 6 is saved before it is zeroed in the copy, because
			// the sender computed its digest while those 16 bytes were zero.
			System.arraycopy(eadPkg, 6, orgMd5Data, 0, 
					16);
			
			//将MD5摘要留空待计算
			for(int i=0; i<16; i++)
				sendTmpData[i+6] = 0;
			
			//计算MD5摘要
			try {
				// A fresh MD5 instance per call keeps this static method free of shared digest
				// state.
				MessageDigest  md = MessageDigest.getInstance("MD5");
				
				//注意：sendTmpdata里面的填入的md5值是0
				byte[] md_result = md.digest( sendTmpData );
				
				if( (md_result==null) || (md_result.length!=16) )
				{
					//计算摘要失败，校验不通过
					Logger.writeLog("ead", Logger.Error, funName + "MD5 Calculate failed");
					bRet = false;
				}
				else{
					//判断MD5摘要是否正确，按字节比较
					if(!MessageDigest.isEqual(orgMd5Data, md_result)){
						Logger.writeLog("ead", Logger.Error, funName + "md5 check failed!");
						bRet = false;
					}else{
						bRet = true;
					}
				}				
				
			} catch (NoSuchAlgorithmException e) {
				// 异常，校验不通过
				Logger.writeLog("ead", Logger.Error, funName + "NoSuchAlgorithmException: " + e.getMessage());
				bRet = false;
			}	
			
		}
		else{
			bRet = false;
			Logger.writeLog("ead", Logger.Error, funName + "param is null");
		}
	    
	    return bRet;
	}
	/**
	 * 解析服务器返回的ead包信息
	 * 
	 * @param eadPkg<br>
	 *         从服务器中获得的原始数据包
	 * @return      <br>
	 *            参数错误或解析异常，返回false<br>
	 *            成功解析包，返回true<br>
	 */
	public boolean parserEadPkg(byte[] eadPkg)
	{
		String  func = "parserEadPkg: ";
		boolean bParsedSuccess = false;
		
		// Null or empty input fails at once without touching earlier results, so getSvrMessage
		// still returns the previous message.
		if((null==eadPkg)||(eadPkg.length==0)){
			bParsedSuccess = false;
			Logger.writeLog("ead", Logger.Error, func + "eadPkg is null");
		}
		else{		    
		    //默认为成功
		    bParsedSuccess = true;
		    
		    //记录原始数据包
		    setOriEadPkg(eadPkg);
	
		    //读包头，使用DataInputStream读入
		    ByteArrayInputStream bin = null;
		    DataInputStream din = null;
		    
		    try{
		        // Reading from the private copy means later changes to the caller's array cannot
		        // affect the parse.
		        bin = new ByteArrayInputStream(oriEadPkg);
		        din = new DataInputStream(bin);
			
		        //解包头
		        header.msgHead = din.readInt();
		        header.msgLen  = din.readShort();
		        // The checksum is copied directly from offset 6, so the stream must then skip
		        // those same 16 bytes to stay aligned with msgID at offset 22.
		        System.arraycopy(
		        		oriEadPkg, 6, header.checkSum, 0, 16);
		        // A packet too short to hold the checksum skips fewer than 16 bytes and is
		        // rejected here.
		        if(16 != din.skipBytes(16)){
		        	Logger.writeLog("ead", Logger.Error, func + "read ead package header Error");
					return false;
		        }
		        
		        header.msgID   = din.readInt();
		        header.msgType = din.readShort();
		    }
		    catch(IOException ie){
		    	Logger.writeLog("ead", Logger.Error, func + "IOException " + ie.getMessage());
				// Input that ends partway through a header field raises EOFException, an
				// IOException, and fails here.
				return false;
		    }
	
		   //跳过包头28位，直接入真正的上报信息
		    byte[] eadPkgData = new byte[oriEadPkg.length-EadPkgHeader.EAD_PKG_HEADER_LEN];
		    // The body is everything after byte 28, so a 528-byte packet gives a 500-byte body
		    // whatever msgLen says.
		    System.arraycopy(oriEadPkg, EadPkgHeader.EAD_PKG_HEADER_LEN, eadPkgData, 0, eadPkgData.length);
			
		    //根据包头标识判断包的压缩和加密方式
			
		    if(header.msgHead==EadPkgCreator.COMMON_EAD_TITLE)
		    {
		    	//未加密的数据以<data>开头，否则需要先解密
		    	byte[] checkBytes = new byte[6];
		    	System.arraycopy(eadPkgData, 0, checkBytes, 0, checkBytes.length);
		    	// COMMON_EAD_TITLE covers both plain and encrypted uncompressed bodies, so a body
		    	// that does not start with the six characters <data> is treated as encrypted.
		    	if(!new String(checkBytes).equals("<data>"))
		    	{
		    		//加密的包
		    		TeaEncrypt  encrypt = TeaEncrypt.getInstance();
		    		encrypt.dencrypt(eadPkgData);
		    		bEncrypt = true;
		    	}
		    	
		    	//数据没有经过压缩，只有解密的过程就可以
		    	xmlData = new byte[eadPkgData.length];
		    	
		    	System.arraycopy(eadPkgData, 0, xmlData, 0, eadPkgData.length);
		    }
		    else if(header.msgHead==EadPkgCreator.COMPRESS_EAD_TITLE){
		    	//未加密
		    	xmlData = decompressData(eadPkgData);
		        //解压缩服务器返回的数据包
		        bCompress =true;
		    }
		    else if(header.msgHead==EadPkgCreator.COMPRESS_ENCRYPT_EAD_TITLE){
		    	//加密并压缩的包
		    	
		        //解密包内信息
		        TeaEncrypt  encrypt = TeaEncrypt.getInstance();
		        // Decryption comes before inflating, reversing the sender's compress-then-encrypt
		        // order.
		        encrypt.dencrypt(eadPkgData);   
		        
		        //解压缩服务器返回的数据包
		        xmlData = decompressData(eadPkgData);
		        
		        //解压缩失败
		        if(xmlData == null){
		        	Logger.writeLog("ead", Logger.Error, func + "decompressData failed and return null");
		        	// Returns without parsing, leaving svrMessage from any earlier call in place.
		        	return false;
		        }
	
		        bCompress =true;
		        bEncrypt = true;
		    }
	
		    //解析xml数据包
		    ParseServerMessages parser = new ParseServerMessages();
		    
		    //直接进行GBK编码转换
	    	try{
	    		// GBK is tried first, matching the charset EadPkgCreator uses when sending.
	    		svrMessage = parser.parserServerMessage(header.msgType, new String(xmlData, "GBK"));
	    		if(null==svrMessage){
	    			Logger.writeLog("ead", Logger.Error, func + "parser xml message failed by GBK");
	    			bParsedSuccess = false;
	    		}
	    	}
	    	catch(Exception e){
	    		Logger.writeLog("ead", Logger.Error, func + "Exception " + e.getMessage());
	    		bParsedSuccess = false;
	    	}	  
	    	
		    //GBK解析失败时使用默认编码再解析一次
		    if(!bParsedSuccess){
		    	// The flag is reset to true before the retry, so the result depends only on the
		    	// default-charset attempt.
		    	bParsedSuccess = true;
		    	try{
		    		svrMessage = parser.parserServerMessage(header.msgType, new String(xmlData));
		    		if(null==svrMessage){
		    			Logger.writeLog("ead", Logger.Error, func + "parser xml message failed");
		    			bParsedSuccess = false;
		    		}
		    	}
		    	catch(Exception e){
		    		Logger.writeLog("ead", Logger.Error, func + "Exception " + e.getMessage());
		    		bParsedSuccess = false;
		    	}	
		    }		    
    	}
		
		return bParsedSuccess;
	}
	
	
	/**
	 * 得到包头内容信息
	 * @return<br>
	 *         EadPkgHeader对象的引用
	 */
	public EadPkgHeader getEadPkgHeader(){
		return header;
	}
	
	/**
	 * 得到包的压缩型信息
	 * 
	 * @return <br>
	 *          返回包是否在服务器端压缩了
	 */
	public boolean getIsCompress(){
		return bCompress;
	}
	
	/**
	 * 得到包的加密信息
	 * 
	 * @return <br>
	 *         返回包是否在服务器上加密了
	 */
	public boolean getIsEncrypt(){
		return bEncrypt;
	}
	
	/*/
	 ***********************************************************************************************************
	**************************			Function Area				*************************************
	 ***********************************************************************************************************
	 */	
	/**
	 * 将压缩字节数组解压缩
	 * 
	 * @param oriData <br>
	 *        待处理的数据
	 * @return  解压缩后的字节数组<br>
	 *          失败返回null
	 */
	private byte[] decompressData(byte[] oriData)
	{
		String func = "decompressData: ";
		byte[] unzipData = null;
				
		//输入参数检查，失败返回null
		if(null==oriData)
		{
			Logger.writeLog("ead", Logger.Error, func + "param is null");
			unzipData = null;
		}
		else{
		
			//解压缩输出流
			ByteArrayOutputStream bos = null;
			
			//输出的字节缓冲
		    byte[] cmpData = new byte[4096];
		       
		    int nGetDataLen = 0;
		    
		    //压缩存放区
		    Inflater decompresser = new Inflater();
		    // The whole body is given as input at once, and output is drained in 4096-byte chunks
		    // until the end of the stream.
		    decompresser.setInput(oriData, 0, oriData.length);
		    
		    //解压缩输出保存区
		    bos = new ByteArrayOutputStream();
		    
		    try{
		    	while(!decompresser.finished())
		    	{
		    		nGetDataLen = decompresser.inflate(cmpData);
		    		
		    		// inflate returns 0 when it needs more input or a preset dictionary; breaking
		    		// here returns what was inflated so far instead of looping forever.
		    		if(nGetDataLen <= 0)
		    			break;
		    		
		    		bos.write(cmpData, 0, nGetDataLen);
		    	}
		    	
		    	decompresser.end();
		    	
		    	unzipData = bos.toByteArray();
		    }
		    catch(Throwable t){
		    	//捕获所有解压缩异常
		    	Logger.writeLog("ead", Logger.Error, func + "Throwable " + t.getMessage());
		    	// end() also runs on failure so the native inflater memory is released; a corrupt
		    	// stream lands here as DataFormatException and yields null.
		    	decompresser.end();
		    	unzipData = null;
		    }
		}
		return  unzipData;
		
		
	}	
	/**
	 * 将原始数据包拷贝，用于数据备份
	 * 
	 * @param oriEadPkg <br>
	 *            是待备份的数据源，会在oriEadPkg中复制一份完整的包
	 */
	private void setOriEadPkg(byte[] oriEadPkg){
		String func = "setOriEadPkg: ";
		if(null==oriEadPkg)
			Logger.writeLog("ead", Logger.Error, func + "param is null");
		else{
			// A copy is kept, so the header and body are always read from this snapshot rather
			// than the caller's array.
			this.oriEadPkg = new byte[oriEadPkg.length];
			System.arraycopy(oriEadPkg, 0, this.oriEadPkg, 0, oriEadPkg.length);
		}
	}
	
}
