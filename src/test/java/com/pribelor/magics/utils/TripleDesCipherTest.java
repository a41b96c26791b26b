/*
 * Checks that TripleDesCipher.decrypt undoes encrypt for mixed ASCII and Chinese text, and that
 * decrypting an arbitrary string throws CryptoException.
 */
package com.pribelor.magics.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TripleDesCipherTest {

    @Test
    public void encryptsAndDecryptsBack() throws Exception {
        String cipher = TripleDesCipher.encrypt("HUID 10086 密码");
        // Guards against an encrypt that returns its input unchanged.
        assertNotEquals("HUID 10086 密码", cipher);
        assertEquals("HUID 10086 密码", TripleDesCipher.decrypt(cipher));
    }

    @Test(expected = CryptoException.class)
    public void textThatIsNotItsCipherFailsToDecrypt() throws Exception {
        TripleDesCipher.decrypt("bm90IGEgY2lwaGVy");
    }
}
