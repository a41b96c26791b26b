/*
 * Hook that AppUtils.shutdown runs after finishing all tracked activities.
 */
package com.dratatec.basic.util;

public interface CleanupCallback {
    void cleanup();
}
