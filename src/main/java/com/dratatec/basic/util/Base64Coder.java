/*
 * Holds an output byte buffer and the count of bytes written into it.
 */
package com.dratatec.basic.util;

abstract class Base64Coder {
	/** 输出缓冲区 */
	public byte[] output;
	/** 已写入输出缓冲区的字节数 */
	public int outputLength;
}
