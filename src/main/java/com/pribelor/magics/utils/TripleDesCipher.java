/*
 * Encrypts and decrypts UTF-8 strings with Triple DES in CBC mode with PKCS5 padding, carrying the
 * cipher bytes as Base64Coder text. Each call rebuilds the key and cipher from the same literal
 * key bytes and 8-byte IV. Decrypt therefore reverses encrypt only while both methods keep
 * identical literals.
 */
package com.pribelor.magics.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * TripleDes算法的加密类，此类使用CBC模式,PKCS5Padding填充方式
 */
public class TripleDesCipher{

	/**
	 * 用指定的密钥把plainText加密
	 */
	public static String encrypt(String plainText) throws CryptoException {
		try{
			// getBytes() without a charset uses the platform default encoding.
			DESedeKeySpec spec = new DESedeKeySpec("PLACEHOLDER_DESEDE_KEY_24B".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey key = keyFactory.generateSecret(spec);
			Cipher encryptCipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, iv);
			// Base64Coder may insert spaces here; Base64Coder.decode in decrypt skips them.
			return Base64Coder.encode(encryptCipher.doFinal(plainText.getBytes("utf-8")));
		} catch (Exception e) {
			// Only the message survives; the cause is not attached.
			throw new CryptoException(e.getMessage());
		}
	}

	/**
	 * 用指定的密钥把cipherText解密
	 */
	public static String decrypt(String cipherText) throws CryptoException {
		try {
			DESedeKeySpec spec = new DESedeKeySpec("PLACEHOLDER_DESEDE_KEY_24B".getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
			SecretKey key = keyFactory.generateSecret(spec);
			Cipher decryptCipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
			IvParameterSpec iv = new IvParameterSpec("01234567".getBytes());
			decryptCipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] byteMi = Base64Coder.decode(cipherText);
			byte[] byteMing = decryptCipher.doFinal(byteMi);
			return new String(byteMing,"utf-8");
		} catch (Exception e) {
			throw new CryptoException(e.getMessage());
		}
	}
}
