/*
 * Encrypts text with DES/CBC/PKCS5Padding and returns Base64 without line breaks; decryptDES
 * reverses this with the same key. Both build a fresh Cipher on each call from the key's UTF-8
 * bytes and the constant IV.
 */
package com.caldanor.travel.utils.encryption;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密（CBC 模式，PKCS5 填充），密文以 Base64 文本保存
 */
public class DES {

	/**
	 * DES in CBC mode needs an 8-byte IV, and both directions must use these same bytes or the
	 * first block decrypts wrongly.
	 */
	private static final byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * @param encryptKey 8 个字符的密钥
	 */
	public String encryptDES(String encryptString, String encryptKey) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, encryptKey);
		// An empty string still encrypts to one 8-byte padding block, which is 12 Base64
		// characters.
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
	}

	/**
	 * 解密 encryptDES 的结果；空串（尚未保存过）解密为空串
	 */
	public String decryptDES(String decryptString, String decryptKey) throws Exception {
		if (TextUtils.isEmpty(decryptString)) {
			return "";
		}
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, decryptKey);
		// Text not produced by encryptDES with this key usually fails here with a padding
		// exception, which propagates to the caller.
		byte[] decryptedData = cipher.doFinal(Base64.decode(decryptString, Base64.NO_WRAP));
		return new String(decryptedData, "UTF-8");
	}

	private Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// A key shorter than 8 UTF-8 bytes is rejected by init with an exception.
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"), new IvParameterSpec(iv));
		return cipher;
	}
}
