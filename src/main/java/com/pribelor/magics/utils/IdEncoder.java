package com.pribelor.magics.utils;

/**
 * Ids as the service sends them (3DES-encrypted, as in the friend table) and back.
 */
public class IdEncoder {

	public static String encode(String id) throws IdEncodeException {
		try {
			return TripleDesCipher.encrypt(id);
		} catch (CryptoException e) {
			throw new IdEncodeException(e);
		}
	}

	public static String decode(String encodedId) throws IdEncodeException {
		try {
			return TripleDesCipher.decrypt(encodedId);
		} catch (CryptoException e) {
			throw new IdEncodeException(e);
		}
	}
}
