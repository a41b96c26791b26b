/*
 * Checked exception holding only a message; TripleDesCipher throws it for every failure.
 */
package com.pribelor.magics.utils;

public class CryptoException extends Exception {

    public CryptoException(String msg) {
        super(msg);
    }
}
