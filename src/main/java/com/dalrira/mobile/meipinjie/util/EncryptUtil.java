/*
 * Offers MD5 to lowercase hex, and 3DES in ECB mode with PKCS5 padding whose ciphertext travels as
 * Base64 text without line breaks, through one lazily created shared instance. desedeDecoder
 * reverses desedeEncoder when given the same key.
 */
package com.dalrira.mobile.meipinjie.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 加解密工具类(SPHelper 的存储格式)
 */
public class EncryptUtil {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	private static EncryptUtil mInstance;

	public static synchronized EncryptUtil getInstance() {
		if (mInstance == null)
			mInstance = new EncryptUtil();
		return mInstance;
	}

	/**
	 * MD5 摘要，小写十六进制
	 */
	public String md5Digest(String src) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes = md.digest(src.getBytes(CHARSET));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff reads the byte as 0 to 255: -1 gives "ff", and 10 gives "a", padded to
			// "0a", so the result is always 32 characters.
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * 3DES 加密，返回 Base64(NO_WRAP) 文本
	 */
	public String desedeEncoder(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, buildKey(key));
		// Padding rounds up to whole 8-byte blocks: 5 bytes of input give 8 bytes, 8 give 16, and
		// 8 bytes encode to 12 Base64 characters.
		byte[] bytes = cipher.doFinal(src.getBytes(CHARSET));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 3DES 解密，参数为 desedeEncoder 的结果
	 */
	public String desedeDecoder(String src, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, buildKey(key));
		byte[] bytes = cipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
		return new String(bytes, CHARSET);
	}

	/**
	 * 密钥取 key 的 UTF-8 字节的前24个字节
	 */
	private SecretKey buildKey(String key) throws Exception {
		// A key shorter than 24 UTF-8 bytes makes DESedeKeySpec throw an InvalidKeyException.
		DESedeKeySpec spec = new DESedeKeySpec(key.getBytes(CHARSET));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
