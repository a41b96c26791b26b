/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.exceptions.EaseMobException): the checked
 * error of the synchronous chat calls, with the SDK's error code.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    private final int errorCode;

    public EaseMobException(String message) {
        this(-1, message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
