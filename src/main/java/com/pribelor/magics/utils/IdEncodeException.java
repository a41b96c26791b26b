package com.pribelor.magics.utils;

/**
 * An id could not be encoded or decoded.
 */
public class IdEncodeException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdEncodeException(Throwable cause) {
		super(cause);
	}
}
