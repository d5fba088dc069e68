/*
 * Encrypts and decrypts byte arrays in independent 8-byte blocks with a 16-round TEA-style
 * routine. The key is either a caller-supplied 4-int array or one of the two class arrays, key and
 * damKey. The public methods pad or check the length, then call teaCipher once per block.
 * teaCipher reads the block as two little-endian ints through getInt, runs the rounds, and writes
 * the ints back through getByteFromInt. Blocks are not chained, so identical 8-byte plaintext
 * blocks produce identical ciphertext.
 */
package com.fenrivio.inode.ead.common;

public class TeaEncrypt {
	
	/**
	 * Used by encrypt(byte[]) and dencrypt.
	 */
	private final static int[] key = { 0, 0, 0, 0 };
	/**
	 * Used only by damEncrypt and damDencrypt.
	 */
	private final static int[] damKey = { 0, 0, 0, 0 };
	/**
	 * The same 32-bit pattern as 0x9E3779B9, written as a negative int.
	 */
	private final static int DELTA_VALUE = -0x61C88647;
	//0x9E 3779 B9
	private final static int INT_BYTE_LENTH = 4;
	private final static int BYTE_IN_BIT_LENTH = 8;
	/**
	 * 8 * 4 / 4 = 8 bytes per block, matching the two ints that teaCipher processes.
	 */
	private final static int BYTE_PART_LENTH = BYTE_IN_BIT_LENTH * INT_BYTE_LENTH / 4;
	private final static int CRYPT_LOOP =0x10;

	
	/**
	 * Returns a new object on every call; instances hold no state of their own.
	 */
	public static TeaEncrypt getInstance(){
		return new TeaEncrypt();
	}
	
	/**
	 * 加密
	 * @param content
	 * @param key
	 * @return
	 */
	public byte [] encrypt(byte[] content , int[] key){
		// Pads with zero bytes up to a multiple of 8: 13 bytes become 16, giving 2 blocks.
		// Decryption never removes the padding, so the caller must remember the original length.
		// The key must have at least 4 entries, because the rounds index 0 to 3.
		if(content == null ||content.length == 0){
			return null;
		}
		int iHashLen = content.length;
		if(content.length % BYTE_PART_LENTH != 0){
			iHashLen += BYTE_PART_LENTH - content.length%BYTE_PART_LENTH ;
		}
		byte[] entemp = new byte[iHashLen];
		System.arraycopy(content, 0, entemp, 0, content.length);
		int n = iHashLen / BYTE_PART_LENTH ;
		
		for(int i = 0 ; i < n ; i++){
			teaCipher(entemp, i * BYTE_PART_LENTH , key , CRYPT_LOOP , true);
		}
		return entemp;
	}
	
	/**
	 * 加密
	 * @param content
	 * @return
	 */
	public byte [] encrypt(byte[] content ){
		if(content == null ||content.length == 0){
			return null;
		}
		int iHashLen = content.length;
		if(content.length % BYTE_PART_LENTH != 0){
			iHashLen += BYTE_PART_LENTH - content.length%BYTE_PART_LENTH ;
		}
		byte[] entemp = new byte[iHashLen];
		System.arraycopy(content, 0, entemp, 0, content.length);
		int n = iHashLen / BYTE_PART_LENTH ;
		
		for(int i = 0 ; i < n ; i++){
			teaCipher(entemp, i * BYTE_PART_LENTH , key , CRYPT_LOOP , true);
		}
		return entemp;
	}

	/**
	 * 解密，直接修改传入的数组
	 * @param content
	 */
	public void dencrypt(byte[] content){
		// Works in place. A length that is not a multiple of 8 returns silently with the data
		// unchanged.
		if(content == null ||content.length == 0){
			return ;
		}
		if(content.length % BYTE_PART_LENTH != 0){
			return ;
		}
		int n = content.length / BYTE_PART_LENTH;
		for(int i = 0 ; i < n ; i++){
			teaCipher(content, i * BYTE_PART_LENTH , key ,CRYPT_LOOP, false);
		}
	}
	
	/**
	 * 使用dam密钥加密
	 * @param content
	 * @return
	 */
	public byte[] damEncrypt(byte[] content){
		if(content == null ||content.length == 0){
			return null;
		}
		int iHashLen = content.length;
		if(content.length % BYTE_PART_LENTH != 0){
			iHashLen += BYTE_PART_LENTH - content.length%BYTE_PART_LENTH ;
		}
		byte[] entemp = new byte[iHashLen];
		System.arraycopy(content, 0, entemp, 0, content.length);
		int n = iHashLen / BYTE_PART_LENTH ;
		
		for(int i = 0 ; i < n ; i++){
			teaCipher(entemp, i * BYTE_PART_LENTH , damKey , CRYPT_LOOP , true);
		}
		return entemp;
	}
	
	/**
	 * 使用dam密钥解密
	 * @param content
	 * @return
	 */
	public byte[] damDencrypt(byte[] content){
		// Works on a copy and leaves the input untouched; a bad length returns null rather than
		// returning silently.
		if(content == null ||content.length == 0){
			return null;
		}
		if(content.length % BYTE_PART_LENTH != 0){
			return null ;
		}
		int n = content.length / BYTE_PART_LENTH;
		byte[] detemp = new byte[ content.length];
		System.arraycopy(content, 0, detemp, 0, content.length);
		for(int i = 0 ; i < n ; i++){
			teaCipher(detemp, i * BYTE_PART_LENTH , damKey ,CRYPT_LOOP, false);
		}
		return detemp;
	}
	
	/**
	 * Little-endian: in[offset] is the lowest byte, so bytes 01 02 03 04 give 0x04030201. len is
	 * capped at 4.
	 */
	private int getInt(byte[] in , int offset , int len){
		int ret = 0;
		int end = 0;
		if(len > INT_BYTE_LENTH){
			end = offset + INT_BYTE_LENTH;
		}else{
			end = offset + len;
		}
		for(int i = end-1 ; i >= offset ; i--){
			ret <<= BYTE_IN_BIT_LENTH ;
			ret += (in[i] & 0xff);
		}
		return ret;
	}
	
	/**
	 * The inverse of getInt: the lowest byte goes first.
	 */
	private byte[] getByteFromInt(int ll){
		byte [] bytelong = new byte[INT_BYTE_LENTH];
		bytelong[3] = (byte) (ll >> 24 & 0xff);
		bytelong[2] = (byte) (ll >> 16 & 0xff);
		bytelong[1] = (byte) (ll >> 8 & 0xff);
		bytelong[0] = (byte) (ll & 0xff);
		return bytelong;
	}
	
	/**
	 * Encryption counts sum up from 0 by the delta until it equals DELTA_VALUE*loop, relying on
	 * int wraparound, so it runs exactly loop rounds. Decryption starts at that product and undoes
	 * the rounds in reverse order. The >> shifts are signed, so switching them to >>> would change
	 * every output.
	 */
	private void teaCipher(byte[] array , int index , int[] key , int loop , boolean encript){
		int sum = (encript? 0 : DELTA_VALUE*loop);
		int y = getInt(array, index, INT_BYTE_LENTH);
		int z = getInt(array, index+INT_BYTE_LENTH, INT_BYTE_LENTH);
		
		if(encript){
			while(sum != DELTA_VALUE*loop) {
				y += (z << 4 ^ z >> 5) + (z ^ sum) + key[(byte) (sum & 3)];
				sum += DELTA_VALUE;
				z += (y << 4 ^ y >> 5) + (y ^ sum) + key[(byte) (sum >> 11 & 3)];
			}
		}else{
			while(sum != 0) {
				z -= (y << 4 ^ y >> 5) + (y ^ sum) + key[(byte) (sum >> 11 & 3)];
				sum -= DELTA_VALUE;
				y -= (z << 4 ^ z >> 5) + (z ^ sum) + key[(byte) (sum & 3)];
			}
		}
		
		System.arraycopy(getByteFromInt(y), 0, array, index, INT_BYTE_LENTH);
		System.arraycopy(getByteFromInt(z), 0, array, index+INT_BYTE_LENTH, INT_BYTE_LENTH);
	}
	
	
}
