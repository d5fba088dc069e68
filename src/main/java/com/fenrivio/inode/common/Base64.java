/*
 * Wraps java.util.Base64: encode gives the standard alphabet with padding and no line breaks, and
 * decode uses the MIME decoder.
 */
package com.fenrivio.inode.common;

/**
 * 标准Base64编解码
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Line breaks and other whitespace in the input are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
