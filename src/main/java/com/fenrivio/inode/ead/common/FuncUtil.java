/*
 * Static helpers for the client: DES encryption and decryption of strings to and from Base64 text,
 * building a web address that carries encrypted user details, parsing delimited server strings and
 * version strings, and reading device state through Android services (installed packages, Wi-Fi
 * scans, Bluetooth, GPS, screen-lock settings). getOpenUrl encrypts through the private
 * encrypt(String, String) with a caller-supplied key. The public encrypt and decryptData each use
 * their own class key field. decryptData keeps its cipher in a static field that later calls
 * reuse, so the crypto methods are synchronized on the class.
 */
package com.fenrivio.inode.ead.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenrivio.inode.common.Base64;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.entity.SoftInfo;
import com.fenrivio.inode.entity.WebURLItem;
import com.fenrivio.inode.wsm.ScanAPInfo;
import com.drarotix.android.oesis.AppManager;
import com.drarotix.android.oesis.Application;
import com.drarotix.local.exceptions.NotImplementedException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class FuncUtil {
	/**
	 * Built on the first decryptData call and reused afterwards; a Cipher is not safe for
	 * concurrent use, which is why decryptData is synchronized.
	 */
	private static Cipher decryptDesCipher;
	/**
	 * Key bytes for the public encrypt(String); DESKeySpec reads the first 8 bytes.
	 */
	private static final byte[] USER_PASSWORD_KEY = { 0, 0, 0, 0, 0,
	0, 0, 0 };
	/**
	 * Key bytes for decryptData; getBytes() uses the platform default charset.
	 */
	private static final byte[] PASSWORD_KEY = "CHANGEME".getBytes();
	public static boolean isForceChangePwd = false;
	public static  boolean isClientUpdate = false;
	/**
	 * Builds a fresh DES key and ECB/PKCS5 cipher on every call, then Base64-encodes the
	 * ciphertext. Padding always rounds up to the next 8-byte multiple: a 5-byte input gives 8
	 * bytes of ciphertext, and an 8-byte input gives 16. Any exception, including a null strTxt,
	 * is swallowed and null is returned.
	 */
	public static synchronized String encrypt(String strTxt) {
		String s = null;

		try {
			DESKeySpec desKeySpec = new DESKeySpec(USER_PASSWORD_KEY);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);

			Cipher encryptDesCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			encryptDesCipher.init(Cipher.ENCRYPT_MODE, desSecretKey);

			// Default-charset bytes, so the decrypting side must use the same charset to get the
			// text back.
			byte[] cruptoText = encryptDesCipher.doFinal(strTxt.getBytes());

			if (cruptoText != null) {
				s = new String(Base64.encode(cruptoText));
			}
		} catch (Exception e) {
		}

		return s;
	}
	/**
	 * Reverses the Base64-plus-DES path with PASSWORD_KEY. Returns null when cipher setup fails,
	 * when Base64 decoding yields null, or when doFinal throws, for example on a length that is
	 * not a multiple of 8 or on bad padding. A null cryptoText throws NullPointerException,
	 * because getBytes is called outside any try block.
	 */
	public static synchronized String decryptData(String cryptoText) {
		if (decryptDesCipher == null) {
			try {
				DESKeySpec desKeySpec = new DESKeySpec(PASSWORD_KEY);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);

				decryptDesCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				decryptDesCipher.init(Cipher.DECRYPT_MODE, desSecretKey);
			} catch (InvalidKeyException e) {
				return null;
			} catch (NoSuchAlgorithmException e) {
				return null;
			} catch (InvalidKeySpecException e) {
				return null;
			} catch (NoSuchPaddingException e) {
				return null;
			}
		}

		byte[] decVal = Base64.decode(cryptoText.getBytes());
		if (decVal == null) {
			return null;
		}

		byte[] plainText = null;
		try {
			// doFinal returns the cipher to its initialized state, which lets the cached cipher
			// serve the next call without another init.
			plainText = decryptDesCipher.doFinal(decVal);
		} catch (Exception e) {
			return null;
		}

		if (plainText != null) {
			return new String(plainText);
		}

		return null;
	}

	/**
	 * 从以"||"分隔的列表中取第一个不含"click"的项
	 * @param iTWebDoors
	 * @return 没有可打开的项时返回null
	 */
	public static WebURLItem getOpenWebURLItem(String iTWebDoors) {
		// Each "||" item must have at least 7 ";"-separated fields, otherwise
		// ArrayIndexOutOfBoundsException is thrown. Field 2 must parse as an integer. Example:
		// "a;b;3;c;d;e;f" gives WebURLItem("a", "f", "c", "b", 3). An item is skipped when it
		// contains "click" in any letter case.
		String[] items = iTWebDoors.split("\\|\\|");
		for (String item : items) {
			if (item.toLowerCase().indexOf("click") != -1) {
				continue;
			}
			String[] attrs = item.split(";");
			String runType = attrs[1];
			Integer priority = Integer.parseInt(attrs[2]);
			return new WebURLItem(attrs[0], attrs[6], attrs[3], runType, priority);
		}
		return null;
	}

	/***
	 * 生成带加密用户信息的访问地址
	 * 说明：
	 * username、password先Base64编码，与时间戳拼接后用share key以DES Cipher的ECB模式加密，
	 * 再进行Base64编码和URL编码。
	 * 
	 * @param username，登录用户名
	 * @param password，用户口令
	 * @param shareKey，数据加密密钥
	 * @param curServTime，当前服务器时间
	 * @param uri，Base64编码的地址
	 * @return 返回URL地址
	 */
  	public static String getOpenUrl(String username, String password,
  			String shareKey, long curServTime,String uri) {
  		try {
  			String userinfo = null;
  			// A null or empty password leaves the password field out of the encrypted text
  			// entirely.
  			if (password == null || password.equals("")) {
  				userinfo = ("username=" + new String(Base64.encode(username.getBytes()), "UTF-8")
  							+ ", timestamp=" + curServTime);
  			} else {
  				userinfo = ("username=" + new String(Base64.encode(username.getBytes()), "UTF-8")
  						+ ", password=" + new String(Base64.encode(password.getBytes()), "UTF-8")
  						+ ", timestamp=" + curServTime);
  			}
  			// URL-encoding keeps the Base64 ciphertext intact as a query value. If encrypt returns
  			// null, URLEncoder throws NullPointerException, which the catch below does not handle.
  			userinfo = URLEncoder.encode(encrypt(userinfo, shareKey), "UTF-8");
  			// uri is Base64 text. It is decoded with the default charset and trimmed, and
  			// "?userinfo=" is appended, so the decoded address must not already carry a query
  			// string.
  			return (new String(Base64.decode(uri.getBytes())).trim())
  					+ "?userinfo=" + userinfo;
  		} catch (UnsupportedEncodingException e) {
  			// Only an unsupported charset is caught here; it is logged and the method returns
  			// null.
  			Logger.writeLog("ead", Logger.Info, e.toString());
  		}
  		return null;
  	}


  	/**
  	 * Passes a null password, so the encrypted text holds only the username and timestamp.
  	 */
  	public static String getOpenUrl(String username, String shareKey,
  			long curServTime,String uri) {
  		return getOpenUrl(username, null, shareKey, curServTime,uri);
  	}
  
  	/**
  	 * 获取应用程序列表
  	 * @param callerContext
  	 * @return
  	 */
  	public static Vector<SoftInfo> getInstalledApps(Context callerContext) {
  		// Flags 0 request only basic PackageInfo; packages without applicationInfo are skipped
  		// because no label can be read for them.
  		Vector<SoftInfo> appList = new Vector<SoftInfo>();
  		PackageManager packeMng = callerContext.getPackageManager();

  		List<PackageInfo> installPacketList = packeMng.getInstalledPackages(0);
  		for (PackageInfo pInfo : installPacketList) {
  			if (pInfo.applicationInfo != null) {
  				String appLabel = packeMng.getApplicationLabel(
  						pInfo.applicationInfo).toString();
  				SoftInfo appInfo = new SoftInfo(appLabel, pInfo.packageName,
  						pInfo.versionCode, pInfo.versionName);
  				appList.add(appInfo);
  			}
  		}

  		return appList;
  	}
  
	/**
	 * 获取AV软件信息
	 * 
	 * @return
	 */
	public static List<Application> getAllAvSoftware(Context callerContext) {
		// Keeps only apps whose capability list contains exactly "Antivirus". Apps whose
		// getCapabilities throws NotImplementedException are silently left out.
		List<Application> apps = new AppManager(callerContext).openAllApps("");

		List<Application> avApps = new ArrayList<Application>();
		for (Application app : apps) {
			try {
				if (app.getCapabilities().contains("Antivirus")) {
					avApps.add(app);
				}
			} catch (NotImplementedException e) {
			}
		}
		return avApps;
	}

	/**
	 * 获取AS软件信息
	 * 
	 * @return
	 */
	public static List<Application> getAllAsSoftware(Context callerContext) {
		// Same filter as getAllAvSoftware, but it matches the "Monitoring Tool" capability.
		List<Application> apps = new AppManager(callerContext).openAllApps("");

		List<Application> asApps = new ArrayList<Application>();
		for (Application app : apps) {
			try {
				if (app.getCapabilities().contains("Monitoring Tool")) {
					asApps.add(app);
				}
			} catch (NotImplementedException e) {
			}
		}
		return asApps;
	}
	 /**
     * 封装线程的休眠
     */
    public static void sleep(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
    }

	 /**
	  * 判断是否为中文系统
	  * 
	  * @return
	  */
	 public static boolean isChinese() {
		 // Compares display names in the default locale's language. PRC and TAIWAN share the
		 // Chinese language, so the two checks match the same name.
		 String Lang = Locale.getDefault().getDisplayLanguage();
		 boolean ret = false;
		 if (Lang != null) {
			 ret = Lang.equalsIgnoreCase(Locale.PRC.getDisplayLanguage()) || Lang.equalsIgnoreCase(Locale.TAIWAN.getDisplayLanguage());
		 }
		 return ret;
	 }
	 /**
	  * 转换成16进制
	  * @return
	  */
	 public static String toHexString(final byte[] bf) {
		// Two lowercase hex digits per byte. The & 0xFF stops a negative byte from turning into
		// "ffffffff", so (byte)0xFF gives "ff" and 0x0A gives "0a". A newline follows every 16th
		// byte, so 16 bytes yield 32 characters plus a trailing "\n". A null array gives "".
		if (bf != null) {
	    	StringBuilder ret = new StringBuilder();
	    	for (int i = 0; i < bf.length; i++) {
				String one = Integer.toHexString(((int) bf[i]) & 0xFF);
				if (one.length() == 1) one = "0" + one;
				ret.append(one);
				if ((i + 1) % 16 == 0 ) ret.append("\n");
	    		}
	    	return ret.toString();
	 		}
			return "";
		}
	 /**
	  * 判断蓝牙是否开启
	  * @return
	  */
	 public static boolean isVBluetoothEnable() {
		 // getDefaultAdapter returns null on devices that have no Bluetooth.
		 BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		 return btAdapter != null && btAdapter.isEnabled();
	 }
	 	
	 
	 /**
	  * 判断地理位置信息服务是否开启
	  * @param mContext
	  * @return
	  */
	 public static boolean isLocationServiceEnable(Context mContext)
	 {
		 LocationManager locationManager  = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE );
		 // Checks only the GPS provider; network-based location does not count.
		 return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	 }
     
	 /**
	  * 获取无线网卡的相关信息
	  * @param mContext
	  * @return
	  */
	 public static WifiInfo getWifiInfo(Context mContext) {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return wifiManager.getConnectionInfo();
	 }
	 /**
	  * 扫描无线网络
	  * @param mContext
	  * @param scanNumber
	  * @return
	  */
	 public static List<ScanAPInfo> scanAPInfo(Context mContext, int scanNumber) {
	 		// Reads the cached scan results scanNumber times without starting a new scan, and
	 		// merges the entries by BSSID. A repeated BSSID halves toward the newest level: -60,
	 		// then -70, then -80 gives (-70 + -60) / 2 = -65, then (-80 + -65) / 2 = -72 after
	 		// integer truncation. A scanNumber of 0 or less returns an empty list. A null result
	 		// list returns whatever has been gathered so far.
	 		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	 		if (wifiManager != null) {
	 			Map<String, ScanAPInfo> scanRstMap = new HashMap<String, ScanAPInfo>();
	 			for (int i = 1; i <= scanNumber; i++) {
	 				List<ScanResult> scanRstList = wifiManager.getScanResults();
	 				if (scanRstList == null){
	 					return new ArrayList<ScanAPInfo>(scanRstMap.values());
	 				}
	 				for (ScanResult scanRst : scanRstList) {
	 					if (scanRstMap.containsKey(scanRst.BSSID)) {
	 						ScanAPInfo scanRstTemp = scanRstMap.get(scanRst.BSSID);
	 						scanRstTemp.RSSI = (scanRst.level + scanRstTemp.RSSI)/2;
	 					} else {
	 						scanRstMap.put(scanRst.BSSID,new ScanAPInfo(scanRst));
	 					}
	 				}	
	 			}
	 			return new ArrayList<ScanAPInfo>(scanRstMap.values());
	 		}
	 		return new ArrayList<ScanAPInfo>();
	 	}

	 /**
	  * 判断自动锁屏是否开启
	  * @param mContext
	  * @return
	  */
	 public static boolean isAutoLockEnable(Context mContext) {
		 try {
			 // Pattern auto-lock defaults to 0 when the setting is missing, so only a stored 1
			 // counts as enabled.
			 int pattern = android.provider.Settings.System.getInt(mContext.getContentResolver(), "lock_pattern_autolock", 0); //图案锁检查
			 if(1 == pattern){  
				 return true;
			 }else{  
				 // Unlike the pattern check, this read has no default; a missing key throws
				 // SettingNotFoundException, which is logged and leads to false. Only the two type
				 // values below count as enabled.
				 long lock = Settings.Secure.getLong(
						 mContext.getContentResolver(), 
						 "lockscreen.password_type"); //锁屏密码类型检查
                if (lock == 131072 || lock == 262144) {
                    return  true; 
                }
   	         }  
		 }catch (Settings.SettingNotFoundException e) {  
			 Logger.writeLog("ead", Logger.Error, e.toString());
		 }  
		 return false;  
	 }
	 
     /**
      * 解析更新信息
      * @param updateInfo
      * @return
      */
     public static String[] parseUpdateInfo(String updateInfo) {
    	 // Splits on ";" and keeps only the first two parts, each with its first two characters
    	 // removed: "v=12;u=ab;x" gives {"12", "ab"}. Fewer than two parts gives two empty
    	 // strings. A part shorter than two characters throws StringIndexOutOfBoundsException.
    	 String[] info = updateInfo.split(";");
    		if (info.length < 2) {
    			info = new String[2];
    			info[0] = "";
    			info[1] = "";
    		} else {
    			info[0] = info[0].substring(2);
    			info[1] = info[1].substring(2);
    			info = new String[] { info[0], info[1] };
    		}
    		return info;
     }
     /**
      * 客户端更新号的比较
      * @param csmVer
      * @param acpVer
      * @return 大于返回正数，等于返回0，小于或版本号无效返回负数
      */
 	public static int clientVersionCheck(String csmVer, String acpVer) {
 		// Both strings need at least 13 characters, otherwise the result is -1. The first 3
 		// characters are ignored and the rest is compared case-insensitively, character by
 		// character. The sign gives the order, but the size is the gap between the first differing
 		// characters, so digits compare correctly only when both versions have the same width.
 		if (csmVer == null || csmVer.length() < 13) {
 			return -1;
 		}
 		if (acpVer == null || acpVer.length() < 13) {
 			return -1;
 		}
 		String a = csmVer.substring(3);
 		String b = acpVer.substring(3);
 		return a.compareToIgnoreCase(b);
 	}
 	
	 /**
	  * Same DES/ECB/PKCS5 path as the public encrypt, but the key comes from shareKey's
	  * default-charset bytes. DESKeySpec needs at least 8 bytes, so a shorter key throws. That
	  * exception, like every other failure here, is swallowed and null is returned.
	  */
	 private static synchronized String encrypt(String strTxt, String shareKey) {
			String s = null;
			try {

				DESKeySpec desKeySpec = new DESKeySpec(shareKey.getBytes());
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
				SecretKey desSecretKey = keyFactory.generateSecret(desKeySpec);

				Cipher encryptDesCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				encryptDesCipher.init(Cipher.ENCRYPT_MODE, desSecretKey);

				byte[] cruptoText = encryptDesCipher.doFinal(strTxt.getBytes());

				if (cruptoText != null) {
						 s = new String(Base64.encode(cruptoText), "UTF-8");
				}

			} catch (Exception e) {
			}
			return s;
		}
	}
