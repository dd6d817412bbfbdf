/*
 * Converts strings and byte arrays between UTF-8 text, Base64, gzip and lowercase hex. Each public
 * method returns null for null or empty input. The string methods also return null when the
 * encoding or stream step throws, after printing the stack trace. bytesToHex and hexToBytes form a
 * matching pair.
 */
package com.evvotix.yoyo.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class EncodeUtil {

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Only the digits 0-9 and lowercase a-f are recognised; any other character, including
	 * uppercase, yields -1.
	 */
	private static byte hexCharToByte(char ch) {
		return (byte) "0123456789abcdef".indexOf(ch);
	}

	/**
	 * base64 encode utf-8 string
	 */
	public static String base64Encode(String str) {
	    if(str == null || str.length() == 0){
            return null;
        }
		String encodedData = null;
		try {
			byte[] bytes;
			bytes = str.getBytes("UTF-8");
			// Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
			encodedData = new String(Base64.encode(bytes, 0, bytes.length,
					Base64.DEFAULT), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedData;
	}

	/**
	 * bytes to hexadecimal String
	 */
	public static String bytesToHex(byte[] bs) {
		StringBuilder builder = new StringBuilder("");
		String digit = "";
		if (null == bs || bs.length <= 0)
			return null;
		for (byte b : bs) {
			// &0xFF bit operation
			digit = Integer.toHexString(b & 0xFF);
			if (digit.length() < 2)
				builder.append(0);
			builder.append(digit);
		}

		return builder.toString();
	}

	/**
	 * base64 decode utf-8 string
	 */
	public static String base64Decode(String str) {
	    if(str == null || str.length() == 0){
            return null;
        }
		String decodedData = null;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			decodedData = new String(Base64.decode(bytes, 0, bytes.length,
					Base64.DEFAULT), "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decodedData;
	}

	/**
	 * gzip compress a String
	 * 
	 * @return byte[]
	 */
	public static byte[] gzipCompress(String str) {
	    if(str == null || str.length() == 0){
            return null;
        }
		byte[] ret = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipOs = new GZIPOutputStream(baos);
			gzipOs.write(str.getBytes("UTF-8"));
			// The gzip stream must be closed before toByteArray so that its trailer is written
			// into baos.
			gzipOs.close();
			ret = baos.toByteArray();
			baos.flush();
			baos.close();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * gzip decompress a String
	 * 
	 * @return String
	 */
	public static String gzipDecompress(String str) {
	    if(str == null || str.length() == 0){
            return null;
        }
		String ret = null;
		try {
			// The input's UTF-8 bytes are read as a gzip stream. If they are not valid gzip data,
			// the IOException is caught and null is returned.
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(
					str.getBytes("UTF-8")));
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytes_read = 0;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while ((bytes_read = gis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				baos.write(buffer, 0, bytes_read);
			}
			gis.close();
			baos.flush();
			byte[] bytes_baos = baos.toByteArray();
			baos.close();
			ret = new String(bytes_baos, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * hexadecimal String to bytes
	 * 
	 * @return byte[]
	 */
	public static byte[] hexToBytes(String hexString) {
		if ((hexString == null) || (hexString.equals(""))) {
			return null;
		}

		// Characters are taken in pairs, so the last character of an odd-length string is ignored.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// Each pair is combined high nibble then low, so "0aff" gives the bytes 10 and -1,
			// undoing bytesToHex.
			d[i] = (byte) (hexCharToByte(hexChars[pos]) << 4 | hexCharToByte(hexChars[pos + 1]));
		}

		return d;
	}
}
