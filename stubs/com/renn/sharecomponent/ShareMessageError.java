/*
 * Stand-in for the Renren share component (com.renn.sharecomponent.ShareMessageError): why a share
 * to Renren failed.
 */
package com.renn.sharecomponent;

public class ShareMessageError {
    private final String message;

    public ShareMessageError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
