/*
 * Static helpers shared across the app. The static initializer picks a storage root: external
 * storage when it is mounted, otherwise the app's private data directory. It then creates the
 * notify and version directories, makes sure the notify history file exists and rewrites
 * InnerVersion.txt with INNER_VERSION. The remaining methods are stateless conversions between
 * primitives and big-endian byte arrays, IPv4 addresses in int, byte and string form, MAC strings
 * and hex dumps, plus Wi-Fi checks, a custom toast and shutdown helpers. The flags exit and
 * isServerIpChanged are mutable process-wide state.
 */
package com.fenrivio.inode.common;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivio.inode.R;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.portal.PortalConnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * 
 * 通用工具类
 * 
 * 
 */
public class CommonUtil {

	public static final String TRUE = "true";
	public static final String FALSE = "false";
	/**
	 * Set once by the static initializer, under external storage when it is mounted and under the
	 * app data directory otherwise.
	 */
	public static String LOG_DIR;
	/**
	 * Full path of the notification history file, not a directory; the static initializer creates
	 * it empty if it is absent.
	 */
	public static String HISTORY_NOTIFY_DIR;
	/**
	 * Process-wide exit flag, set to true by exitProgram through setExit.
	 */
	public static boolean exit = false;
	public static final String SERVER_VERSION="iMCV500R003B04D001";
	public static final String INNER_VERSION="iNode (MCADR)V500R003B03D002";
	public static boolean isServerIpChanged = false;
	static {
		String filePath=null;
		// External storage is used only when it is mounted; any other state, such as removed or
		// read-only, falls back to the private data path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filePath=Environment.getExternalStorageDirectory().getAbsolutePath();
			// Guarantees exactly one separator before "iNode" so the joined paths are well formed.
			if(!filePath.endsWith(File.separator)){
				filePath+=File.separator;
			}
			LOG_DIR=filePath+"iNode"+File.separator+"document"+File.separator+"log";
			HISTORY_NOTIFY_DIR=filePath+"iNode"+File.separator+"document"+File.separator+
					"notify"+File.separator+"NotifyInfo.txt";
			File notifyfile=new File(filePath+"iNode"+File.separator+"document"+File.separator+
					"notify");
			
			// The mkdirs result is ignored; if it fails, createNewFile below throws and the error
			// is only logged.
			notifyfile.mkdirs();
			
			// From here filePath points at the version directory, and the block below writes
			// InnerVersion.txt into it.
			filePath=filePath+"iNode"+File.separator+"document"+File.separator+"version";
			
			File versionFile=new File(filePath);
			
			versionFile.mkdirs();
		}else{
			LOG_DIR="/data/data/com.fenrivio.inode/log";
			HISTORY_NOTIFY_DIR="/data/data/com.fenrivio.inode/notify"+File.separator+"NotifyInfo.txt";
			File notifyfile=new File("/data/data/com.fenrivio.inode/notify");
			
			notifyfile.mkdirs();
			
			filePath="/data/data/com.fenrivio.inode/version";
			
			File versionFile=new File(filePath);
			
			versionFile.mkdirs();
		}
		
		File file=new File(HISTORY_NOTIFY_DIR);
		
		// An existing history file is kept; only a missing file is created.
		if(file.exists()==false){
			try {
				file.createNewFile();
				Runtime.getRuntime().exec("chmod 644 "+HISTORY_NOTIFY_DIR);
			} catch (Exception e) {
				Logger.writeLog("ead",Logger.Error,e.toString());
			}
		}
		
		// Both branches above assign filePath, so this block runs on every class load.
		if(filePath!=null){
			File versionFile=new File(filePath+File.separator+"InnerVersion.txt");
			
			// The file is deleted and recreated on each load so its content is exactly
			// INNER_VERSION.
			if(versionFile.exists()){
				versionFile.delete();
			}
			
			FileWriter fw=null;
			try {
				versionFile.createNewFile();
				Runtime.getRuntime().exec("chmod 644 "+HISTORY_NOTIFY_DIR);
				
				if(versionFile.exists()){
					fw=new FileWriter(versionFile);
					fw.write(INNER_VERSION);
				}
				
			} catch (Exception e) {
				Logger.writeLog("ead",Logger.Error,e.toString());
			}finally{
				if(fw!=null){
					try {
						// Closing also flushes the FileWriter; without it the version text might
						// never reach the file.
						fw.close();
					} catch (IOException e) {
						
					}
				}
			}
		}
	}

	/**
	 * 复制文件
	 * @param src 源文件
	 * @param dst 目标文件
	 */
	public static void copyFile(File src,File dst){
	   
		// Null arguments are a silent no-op. Other failures are logged and end the copy, possibly
		// leaving dst empty.
		if(src==null||dst==null){
			return;
		}
		
		// Any existing destination is replaced; if deletion fails, createNewFile returns false and
		// the method returns without copying.
		if(dst.exists()){
			dst.delete();
		}
		
		try{

			if(dst.createNewFile()==false){
				return;
			}
			
		}catch (IOException  e) {
			Logger.writeLog("ead",Logger.Error,e.toString());
			return;
		}
		
		RandomAccessFile fsrc=null,fdst=null;
		
		
		try{
			
			byte[] data=null;
			// The whole file goes into one buffer sized by length(), so it must fit in memory and
			// in an int.
			int dataLen=(int)src.length();
			
			data=new byte[dataLen];
			
			fsrc=new RandomAccessFile(src,"r");
			
			// A single read is made, and the count it returns, not the buffer size, decides how
			// many bytes are written.
			dataLen=fsrc.read(data);
	
			fdst=new RandomAccessFile(dst,"rw");
			
			// 空文件时read返回-1，无需写入
			if(dataLen>0){
				fdst.write(data,0,dataLen);
			}
		
			
		}catch (FileNotFoundException e) {
			Logger.writeLog("ead",Logger.Error,e.toString());
			return;
		}catch(IOException e){
			Logger.writeLog("ead",Logger.Error,e.toString());
			return;
		}finally {
			// Runs on success and after the early returns in the catch blocks, releasing whichever
			// files were opened.
			try {
				if(fsrc!=null){
					fsrc.close();
				}
				
				if(fdst!=null){
					fdst.close();
				}
			} catch (IOException e2) {
				Logger.writeLog("ead",Logger.Error,e2.toString());
			}
		}
		
	}
	/**
	 * 休眠时间（单位：毫秒）
	 * @param millisecond 时间
	 */
	public static void sleep(long millisecond) {
		// An interrupt is logged and swallowed, so the interrupted status stays cleared and the
		// method simply returns early.
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			Logger.writeLog("ead",Logger.Error,e.toString());
		}
	}
	
	/**
	 * 将long型转换为byte[]
	 * @param data long型数据
	 * @return byte[]
	 */
	public static byte[] longToBytes(long data){
		// Produces big-endian bytes through DataOutputStream; for example 1L gives seven zero
		// bytes followed by 0x01. ret stays null only if writing throws.
		ByteArrayOutputStream bao=null;
		DataOutputStream dos=null;
		

		byte[] ret=null;
		try{
			bao=new ByteArrayOutputStream();
			dos=new DataOutputStream(bao);
			dos.writeLong(data);
			dos.close();
			ret=bao.toByteArray();
		}catch(IOException e){
			
		}
		
		return ret;
	} 
	
	/**
	 * 将double型转换为byte[]
	 * @param data double型数据
	 * @return byte[]
	 */
	public static byte[] doubleToBytes(double data){
		// Writes the IEEE 754 bit pattern as 8 big-endian bytes.
		ByteArrayOutputStream bao=null;
		DataOutputStream dos=null;

		byte[] ret=null;
		try{
			bao=new ByteArrayOutputStream();
			dos=new DataOutputStream(bao);
			dos.writeDouble(data);
			dos.close();
			ret=bao.toByteArray();
		}catch(IOException e){
			
		}
		
		return ret;
	} 
	
	/**
	 * 将int型转换为byte[]
	 * @param data int型数据
	 * @return byte[]
	 */
	public static byte[] intToBytes(int data){
		// Produces 4 big-endian bytes; for example 258 gives 00 00 01 02.
		ByteArrayOutputStream bao=null;
		DataOutputStream dos=null;
		

		byte[] ret=null;
		try{
			bao=new ByteArrayOutputStream();
			dos=new DataOutputStream(bao);
			dos.writeInt(data);
			dos.close();
			ret=bao.toByteArray();
		}catch(IOException e){
			
		}
		return ret;
	} 
	
	/**
	 * 将short型转换为byte[]
	 * @param data short型数据
	 * @return byte[]
	 */
	public static byte[] shortToBytes(short data){
		// Produces 2 big-endian bytes; for example -1 gives FF FF.
		ByteArrayOutputStream bao=null;
		DataOutputStream dos=null;
		
		byte[] ret=null;
		try{
			bao=new ByteArrayOutputStream();
			dos=new DataOutputStream(bao);
			dos.writeShort(data);
			dos.close();
			ret=bao.toByteArray();
		}catch(IOException e){
			
		}
		
		return ret;
	} 
	
	/**
	 * 将byte[]转换为long
	 * @param data 待转换的数据
	 * @return long数据
	 */
	public static long bytesToLong(byte[] data){
		// Reads the first 8 bytes as big-endian. Extra bytes are ignored, and fewer than 8 give 0
		// because the EOFException is swallowed.
		ByteArrayInputStream bin=null;
		DataInputStream din=null;

		long ret=0;
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readLong();
		}catch(IOException e){
			
		}
		return ret;
	} 
	
	/**
	 * 将byte[]转换为int
	 * @param data 待转换的数据
	 * @return int数据
	 */
	public static int bytesToInt(byte[] data){
		// Reads the first 4 bytes as big-endian; a 3-byte array yields 0.
		ByteArrayInputStream bin=null;
		DataInputStream din=null;
		int ret=0;
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readInt();
		}catch(IOException e){
			
		}
		return ret;
	} 
	
	/**
	 * 将byte[]转换为short
	 * @param data 待转换的数据
	 * @return short数据
	 */
	public static short bytesToShort(byte[] data){
		// Reads the first 2 bytes as big-endian; shorter input yields 0.
		ByteArrayInputStream bin=null;
		DataInputStream din=null;

		short ret=0;
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readShort();
		}catch(IOException e){
			
		}
		
		return ret;
	} 
	
	/**
	 * 将byte[]转换为short
	 * @param databuf 待转换的数据源
	 * @param from 起始字节位置
	 * @return short数据
	 */
	public static short bytesToShort(byte[] databuf,int from){
		ByteArrayInputStream bin=null;
		DataInputStream din=null;
		
		short ret=0;
		
		// An empty buffer, or fewer than two bytes from from onward, returns 0. For example,
		// length 3 with from 2 fails because 3 < 4.
		if(databuf.length==0){
			return ret;
		}
		
		if(databuf.length<from+2){
			return ret;
		}
		
		// Copies exactly the bytes at from and from+1 so the stream cannot read past them.
		byte[] data=new byte[2];
		
		System.arraycopy(databuf, from, data, 0, 2);
		
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readShort();
		}catch(IOException e){
			
		}
		
		return ret;
	} 
	
	/**
	 * 将byte[]转换为int
	 * @param databuf 待转换的数据源
	 * @param from 起始字节位置
	 * @return int数据
	 */
	public static int bytesToInt(byte[] databuf,int from){
		ByteArrayInputStream bin=null;
		DataInputStream din=null;
		int ret=0;
		
		if(databuf.length==0){
			return ret;
		}
		
		// Needs the bytes at from through from+3; a 6-byte buffer accepts from values up to 2.
		if(databuf.length<from+4){
			return ret;
		}
		
		byte[] data=new byte[4];
		
		System.arraycopy(databuf, from, data, 0, 4);
		
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readInt();
		}catch(IOException e){
			
		}
		return ret;
	} 
	
	/**
	 * 将byte[]转换为long
	 * @param databuf 待转换的数据源
	 * @param from 起始字节位置
	 * @return long数据
	 */
	public static long bytesToLong(byte[] databuf,int from){
		ByteArrayInputStream bin=null;
		DataInputStream din=null;
		long ret=0;
		
		if(databuf.length==0){
			return ret;
		}
		
		// Needs 8 bytes starting at from; a 10-byte buffer accepts from values 0 to 2.
		if(databuf.length<from+8){
			return ret;
		}
		
		byte[] data=new byte[8];
		
		System.arraycopy(databuf, from, data, 0, 8);
		
		try{
			bin=new ByteArrayInputStream(data);
			din=new DataInputStream(bin);
			ret=din.readLong();
		}catch(IOException e){
			
		}
		return ret;
	} 
	
	/**
	 * 判断Ip地址是否有效
	 * @param addr Ip地址
	 * @return 如果Ip地址有效，返回true,否则返回false
	 */
	public static boolean ipv4IsValid(String addr){
		boolean ret=true;
		
		// The unspecified and loopback addresses are rejected before the pattern check, even
		// though they are well-formed dotted quads.
		if(addr==null||"".equals(addr)||"0.0.0.0".equals(addr)||"127.0.0.1".equals(addr)){
			ret=false;
		}else{
			ret=Pattern.matches("((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))", addr);
		}
		
		return ret;
	}
	
	
	
	/**
	 * 将整形Ip地址转换为字符型Ip地址
	 * @param ip 整形Ip地址
	 * @return 字符型Ip地址
	 */
	public static String convertIp(int ip){
		// Treats the int as high byte first, so 0xC0A80001 gives 192.168.0.1. The unsigned shift
		// keeps the first octet non-negative without a mask.
		return ""+(ip >>> 24)+"."+((ip >>> 16)&0xff)+"."+((ip >>> 8)&0xff)+"."+(ip&0xff);
	}
	
	/**
	 * 将wifi中的 ip（整形）转换为字符串
	 * @param ip
	 * @return
	 */
	public static String convertWifiIp(int ip){
		// Takes the lowest byte as the first octet, which is the order WifiInfo reports. For
		// example, 0x0100A8C0 gives 192.168.0.1.
		return ""+(ip&0xff)+"."+((ip>>8)&0xff)+"."+((ip>>16)&0xff)+"."+((ip>>24)&0xff);
	}
	
	/**
	 * 将ip地址转换为字符串形式
	 * @param ip Ip地址
	 * @return 字符串Ip地址
	 */
	public static String convertIp(byte[] ip){
		// Masks each byte with 0xff so values above 127 print unsigned; the array needs at least 4
		// bytes.
		return ""+(ip[0]&0xff)+"."+(ip[1]&0xff)+"."+(ip[2]&0xff)+"."+(ip[3]&0xff);
	}
	

	
	
	/**
	 * 将Ip地址转换成字节数组
	 * @param addr 字符型Ip地址
	 * @return
	 */
	public static byte[] convertIp(String addr){
		byte[] localHost;
		InetAddress inetHost;
		try{
			
			// A hostname may trigger a DNS lookup. A name that cannot be resolved yields an empty
			// array rather than null, and an IPv6 literal yields 16 bytes.
			inetHost=InetAddress.getByName(addr);
			
			localHost=inetHost.getAddress();
			
		}catch(IOException e){
			localHost=new byte[0];
		}
		
		return localHost;
	}
	
	

	
	/**
	 * 将字节数组转换成16进制字符串
	 * @param bf 字节数组
	 * @return 16进制字符串
	 */
	public static String toHexString(byte[] bf){
		if(bf==null){
			return "";
		}
		StringBuilder ret=new StringBuilder();
		for(int i=0;i<bf.length;i++){
			String one;
			// The mask keeps negative bytes to two digits, so -1 gives "ff"; single digits are
			// zero-padded.
			one=Integer.toHexString(0x00ff&(int)bf[i]);
			if(one.length()==1){
				one="0"+one;
			}
			ret.append(one);
			// Adds a newline after every 16th byte, so 32 bytes give two lines, each ending in a
			// newline.
			if((i+1)%16==0){
				ret.append("\n");
			}
		}
		
		return ret.toString();
	}
	
	/**
	 * Parses colon-separated hex pairs into bytes; for example "00:1A:ff" becomes 0x00, 0x1A,
	 * 0xFF. mac must not be null.
	 */
	public static byte[]  convert(String mac){
		String[] strs=mac.split(":");		
		
		byte[] bytes=new byte[strs.length];
		
		for(int i=0;i<strs.length;i++){
			String str=strs[i];
			if(str==null||str.length()==0){
				bytes[i]=0;
				continue;
			}
			
			str=str.toLowerCase();
		
			// Parts such as "a" or "abc" become 0 rather than being padded or truncated.
			if(str.length()!=2){
				bytes[i]=0;
				continue;
			}
			
			String s1=str.substring(0,1);
			String s2=str.substring(1,2);
			
			// Values up to 255 are cast, so "ff" becomes -1 as a signed byte.
			bytes[i]=(byte)((getByte(s1)*16+getByte(s2)));
		}
		return bytes;
	}
	/**
	 * Returns the position of hex in the digit string, or 0 if it is absent; callers pass a single
	 * lowercase character.
	 */
	public static byte getByte(String hex){  
		String MAC_STR="0123456789abcdef";
        return (byte)(MAC_STR.indexOf(hex)==-1?0x00:MAC_STR.indexOf(hex));  
    }  
	
    /**
     * 将时间转换成时间字符串(时:分:秒）
     * @param time 毫秒数
     * @return 时间字符串
     */
    public static String convertTimeToStr(long time){

    	// Negative input yields the zero time string.
    	if(time<0){
    		return "000:00:00";
    	}
    	String result;
    	long seconds=time/1000;
    	// Hours wrap at 1000 to fit three digits. For example, 3,723,000 ms is 3723 s, which gives
    	// 001:02:03.
    	int hour=(int)(seconds/3600)%1000;
    	int min=(int)((seconds%3600)/60);
    	int sec=(int)(seconds%60);    
    	
    	result=String.format("%1$03d", hour)+":"+String.format("%1$02d", min)+":"+String.format("%1$02d", sec);
    	
    	return result;
    }
    
    /**
     * 将字节数组信息位颠倒过来（高位为小数端）
     * @param bytes 待处理的字节数组
     * @return 结果
     */
    public static byte[] changByteIndex(byte[] bytes){
    	byte[] b;
    	
    	if(bytes==null){
    		b=null;
    	}else if(bytes.length==0||bytes.length==1){
    		b=bytes;
    	}else{
    		b=new byte[bytes.length];
    		for(int i=0;i<bytes.length;i++){
    			b[i]=bytes[bytes.length-i-1];
    		}
    	}
    	
    	return b;
    }
    
    
    
    /**
	 * 将url地址转换成ip格式
	 * @param url
	 * @return
	 */
	public static String getIpFromUrl(String url){
		String result;
		
		if(url==null||"".equals(url)){
			result="";
		}else{
		
			String subUrl=url;
			int pos=url.toUpperCase().indexOf("HTTP://");
			if(pos>=0){
				subUrl=url.substring(pos+"HTTP://".length());
			}
			
			pos=subUrl.indexOf("/");
			if(pos>0){
				subUrl=subUrl.substring(0,pos);
			}
			
			pos=subUrl.indexOf(":");
			if(pos>0){
				subUrl=subUrl.substring(0,pos);
			}
			
			if(!Pattern.matches("((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))", subUrl)){
				result="";
			}else{
				result=subUrl;
			}
		
		}
		
		return result;
	}
	
	/**
	 * 设置退出标志
	 * @param ifExit
	 */
	public static void setExit(boolean ifExit){
		exit=ifExit;
	}
	

	/**
	 * 判断wifi是否可用
	 * @param context
	 * @return ture Wifi可用，false Wifi不可用
	 */
	public static boolean isWifiEnable(Context context){
		WifiManager wManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		// The enabling state counts as enabled, so this can return true before the radio is fully
		// up.
		return wManager.isWifiEnabled()||wManager.getWifiState()==WifiManager.WIFI_STATE_ENABLING;
	}
	
	
	/**
	 * 判断wifi是否可用且已获取Ip地址
	 * @param context
	 * @return ture Wifi可用且已有Ip地址，false 否则
	 */
	public static boolean isAutoRunWifiEnable(Context context){
		WifiManager wManager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		boolean isEnable=(wManager.isWifiEnabled()||wManager.getWifiState()==WifiManager.WIFI_STATE_ENABLING);
		
		if(isEnable){
			WifiInfo wifiInfo=wManager.getConnectionInfo();
			// An address of 0 means no IP has been assigned yet, so an enabled but unconnected
			// radio reports false.
			if(wifiInfo==null||wifiInfo.getIpAddress()==0){
				isEnable=false;
			}
		}
		return isEnable;
	}
	
	/**
	 * 显示提示信息
	 * @param context
	 * @param msgInfo
	 */
	public static void showToast(Context context,String msgInfo){
		   LayoutInflater inflater=(LayoutInflater)context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
       // Inflated without a parent because the Toast hosts the view. The layout must contain a
       // TextView with id message, and the caller needs a Looper thread.
       final View v1 = inflater.inflate(R.layout.incoming_message_panel, null);
       TextView tv = (TextView)v1.findViewById(R.id.message);
       tv.setText(msgInfo);
       Toast toast = new Toast(context);
       toast.setView(v1);
       toast.setDuration(Toast.LENGTH_LONG);
       toast.show();
	}
	
	/**
	 * 服务器版本不低于SERVER_VERSION时才进行安全检查
	 */
	public static boolean ifSafeCheck(String currentVersion){
		// True when currentVersion compares equal to or above SERVER_VERSION under
		// clientVersionCheck.
		return com.fenrivio.inode.ead.common.FuncUtil.clientVersionCheck(currentVersion, SERVER_VERSION) >= 0;
	}
	/**
	 * 下线处理
	 * @param context
	 */
	public static void offline(Context context){
		// Goes offline at the portal, then stops the two services named by these actions.
		// setPackage restricts the intents to this app; the exit flag is left unchanged.
		PortalConnect.offline();
		context.stopService(new Intent("android.intent.action.PortalHeartBeatService").setPackage(context.getPackageName()));
		context.stopService(new Intent("android.intent.action.EadAuthManager").setPackage(context.getPackageName()));
	}
	
	/**
	 * 退出处理
	 * @param context
	 */
	public static void exitProgram(Context context){
		// Disconnects instead of going offline and also calls NotifyMessage.distory. The exit flag
		// is set last, after both services have been asked to stop.
		PortalConnect.disconnect();
		context.stopService(new Intent("android.intent.action.PortalHeartBeatService").setPackage(context.getPackageName()));
		context.stopService(new Intent("android.intent.action.EadAuthManager").setPackage(context.getPackageName()));
		NotifyMessage.distory();
		setExit(true);	
	}
}
