/*
 * Builds the client version strings from INNER_VERSION, with a CH or EN prefix chosen by
 * FuncUtil.isChinese(). It also makes two masked byte forms of that prefixed version.
 * getEncVersion XORs every byte with 109. getMixedProductVersion packs the masked version and a
 * random key into 20 bytes. Both start from getVerWithLang, which swaps the space after the prefix
 * for a fixed marker byte.
 */
package com.fenrivio.inode.common;

import com.fenrivio.inode.ead.common.FuncUtil;

import java.util.Random;

public class ClientVersion {
		public static final String INNER_VERSION = "V5.10-0001";
        public static final byte VERSION_TYPE = 0x00;
 
        public static final String ENCRYPT_VERSION_KEY = "ENCRYPT_VERSION_KEY_PLACEHOLDER";
        public static final String HP_JCODE = " (JF388A)";
        
        /**
         * Set once in the static block, so the language is read when the class loads and not on
         * later calls.
         */
        public static String DISPLAY_VERSION;
        static {
        	if (FuncUtil.isChinese()) {
        		DISPLAY_VERSION = "CH " + INNER_VERSION;
        	} else {
        		DISPLAY_VERSION = "EN " + INNER_VERSION;
        	}
        }
        
        public static final int VERSION_CONST_LEN = 11; 

        public static final int BYTES_PER_SECT = 5;
        public static final int VRF_RESULT_LEN = 16;
        public static final int VER_FAKE_LEN = 16;
        public static final int MIN_VRF_CODE_LEN = 6;
        public static final int MAX_VRF_CODE_LEN = 20;

        public static final int SECRET_KEY_LEN = 128;
        public static final int VRF_TOTAL_LEN = 256;
    	public static final String VER_MIX = "VER_MIX_PLACEHOLDER";

        
        public static String getNewEadVersion() {
        	String version = null;
        	if (FuncUtil.isChinese()) {
        		version = DISPLAY_VERSION;
        	} else {
        		version = DISPLAY_VERSION;
        	}
        	return version;
        }
        
        public static String getOldEadVersion() {
        	String version = null;
        	if (FuncUtil.isChinese()) {
        		version = "CH " + INNER_VERSION;
        	} else {
        		version = "EN " + INNER_VERSION;
        	}
        	return version;
        }

        public static String getEncVersion() {
        	return versionEncrypt(getVerWithLang());
        }
        
        public static String getDisplayVersion() {
        	return DISPLAY_VERSION;
        }
                
        private static byte[] getVerWithLang() {
        	byte language = 0;
        	byte version[];
        	// 255 − 95 + 0 = 160, which casts to the byte −96 (0xA0).
        	byte verInfo = (byte)(255 - 95 + language); //迷惑信息

        	if (FuncUtil.isChinese()) {
        		version = ("CH " + INNER_VERSION).getBytes();
        	} else {
        		version = ("EN " + INNER_VERSION).getBytes();
        	}
        	// Index 2 is the space after CH or EN.
        	version[2] = verInfo;
        	return version;
        }
        
    	public static byte[] getMixedProductVersion() {
    		// Bytes 0–15 take the masked version and bytes 16–19 the raw random key; then all 20
    		// bytes are masked once more with VER_MIX.
    		byte[] mixedVersion = new byte[20];
    		
    		// retry while the last byte is 0, giving up after 100 retries
    		int loop = 0;
    		while (true) {
        		Random r = new Random();
        		byte randKey[] = new byte[4];
        		r.nextBytes(randKey);
        		      		
        		Object[] obj = {randKey[0], randKey[1], randKey[2], randKey[3]};
        		// %02x prints a negative byte as its unsigned value, so the key string is always
        		// eight hex characters.
        		String strRandkey = String.format("%02x%02x%02x%02x", obj);
        		
        		byte[] version = getVerWithLang();
        		System.arraycopy(version, 0, mixedVersion, 0, version.length);
        		EOR_WithMix(strRandkey.getBytes(), mixedVersion, VER_FAKE_LEN);

        		System.arraycopy(randKey, 0, mixedVersion, VER_FAKE_LEN, randKey.length);
        		EOR_WithMix(VER_MIX.getBytes(), mixedVersion, 20);
        		
        		// A zero last byte triggers another attempt; once loop passes 100, an empty array
        		// is returned.
        		if (mixedVersion[mixedVersion.length-1 ] != 0x00 || loop > 100) {
        			break;
        		}
        		loop++;
    		}
    		
    		if (loop > 100)
    			return new byte[0];
    		else
    			return mixedVersion;
    	}
        
        private static String versionEncrypt(byte lpVer [])
        {
        	// An empty input returns an empty string without masking.
        	if (lpVer.length == 0) return "";
        	
        	byte   key = 109;

        	int index = 0;
        	while(index < lpVer.length)
        	{
        		// Masks the caller's array in place; getVerWithLang supplies a new array on each
        		// call.
        		lpVer[index] ^= key;
        		index++;
        	}

        	return new String(lpVer);
        }
        
    //将混合串和密码进行EOR操作
    private static void EOR_WithMix(byte[] randKey, byte[] input, int len){
    	// Repeats randKey to fill len bytes, then XORs input[j] with mixer[j] and afterwards with
    	// mixer[len−1−j]. With len 16 and an 8-byte key, the key is copied twice and the tail copy
    	// is zero bytes long. randKey must not be empty, and input must hold at least len bytes.
    	byte[] mixer = new byte[len];
    	int randKeyLen = randKey.length;
    	int i;
    	
    	for (i=0; i<len/randKeyLen; i++) {
    		System.arraycopy(randKey, 0, mixer, i*randKeyLen, randKeyLen);
    	}    	
		System.arraycopy(randKey, 0, mixer, i*randKeyLen, len - i*randKeyLen);
    	
    	for (i=0; i<len; i++) {
    		input[i] = (byte) (input[i] ^ mixer[i]);
    	}    	
    	for (i=0; i<len; i++) {
    		input[len-i-1] = (byte) (input[len-i-1] ^ mixer[i]);
    	}
    }
    
    public static void main(String args[]) {
        System.out.println(ClientVersion.getDisplayVersion());
        // println gets the byte array as an Object, so it prints the array reference, not the
        // text.
        System.out.println(getVerWithLang());
    }
}
