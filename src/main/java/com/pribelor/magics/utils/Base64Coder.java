/*
 * Converts bytes to Base64 text with '=' padding, and back again. encode packs every 3 bytes into
 * 24 bits and emits four 6-bit indexes into the alphabet, adding a space after each 15 groups.
 * decodeToStream skips whitespace and control characters before each 4-character group and maps
 * the characters back through decodeChar, so encode's output decodes to the original bytes.
 */
package com.pribelor.magics.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 编码解码的实用类。
 */
public class Base64Coder {
    /*
     * BASE 64 静态编码表
     */
    private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    /**
     * Inverse of the alphabet: 'a' gives 26 and '5' gives 57. '=' gives 0 so that padded groups
     * still compute, and any other character throws RuntimeException.
     */
    private static int decodeChar(char c) {
        int index = 0;
        if(c >='A'&& c <= 'Z') {
            index = c - 'A';
        }else if (c >= 'a' && c <= 'z') {
            index = c - 'a' + 26;
        }else if (c >= '0' && c <= '9') {
            index = c - '0' + 26 + 26;
        }else {
            switch (c) {
                case '+':
                    index = 62;
                    break;
                case '/':
                    index = 63;
                    break;
                case '=':
                    index = 0;
                    break;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
        }
        return index;
    }

    /**
     * 不换行的base64的字符串编码
     */
    public static String encode(byte[] bytes) {
        int len = bytes.length;
        StringBuffer buf = new StringBuffer(bytes.length * 3 / 2);
        int resetCount = 0;
        int i = 0;
        // Covers complete 3-byte groups only; the 1 or 2 bytes left over are handled after the
        // loop.
        for (; i <= len - 3; i+=3) {
            int v = ((bytes[i] & 255) << 16) | ((bytes[i + 1] & 255) << 8) | ((bytes[i + 2]) & 255);
            buf.append(alphabet[(v >> 18) & 63]);
            buf.append(alphabet[(v >> 12) & 63]);
            buf.append(alphabet[(v >> 6) & 63]);
            buf.append(alphabet[v & 63]);
            resetCount++;
            // Adds a space after every 60 characters; decoding skips it because it falls between
            // groups.
            if(resetCount >= 15){
                resetCount = 0;
                buf.append(" ");
            }
        }
        // Leftover bytes are padded. The two bytes "Ma" (0x4D, 0x61) pack to 0x4D6100 and give
        // "TWE=". One byte gives two characters and "==", and empty input gives "".
        if (i == 0 + len -2) {
            int v = ((bytes[i] & 255) << 16) | ((bytes[i + 1] & 255) << 8);
            buf.append(alphabet[(v >> 18) & 63]);
            buf.append(alphabet[(v >> 12) & 63]);
            buf.append(alphabet[(v >> 6) & 63]);
            buf.append("=");
        } else if (i == 0 + len -1) {
            int v = (bytes[i] & 255) << 16;
            buf.append(alphabet[(v >> 18) & 63]);
            buf.append(alphabet[(v >> 12) & 63]);
            buf.append("==");
        }
        return buf.toString();
    }

    private static void decodeToStream(String bytes, OutputStream out)throws IOException
    {
        int i = 0, len = bytes.length();
        while (true) {
            while (i < len && bytes.charAt(i) <= ' ') i++;
            if (i == len) break;
            // Four characters must remain after the skipped whitespace, or charAt throws
            // StringIndexOutOfBoundsException.
            int tri = (decodeChar(bytes.charAt(i)) << 18) + (decodeChar(bytes.charAt(i+1)) << 12) + (decodeChar(bytes.charAt(i + 2)) << 6) + (decodeChar(bytes.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // Padding ends decoding: "TWE=" writes 0x4D and 0x61, then stops and ignores anything
            // after it.
            if (bytes.charAt(i + 2) == '=') break;
            out.write((tri >> 8) & 255);
            if (bytes.charAt(i + 3) == '=') break;
            out.write(tri & 255);
            i += 4;
        }
    }

    public static byte[] decode(String bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeToStream(bytes, out);
        }catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = out.toByteArray();
        try {
            out.close();
        }catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }
}
