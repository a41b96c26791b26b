/*
 * Stand-in for the Easemob chat SDK 2.x (com.easemob.chat.EMChatConfig): the service environment
 * setting.
 */
package com.easemob.chat;

public class EMChatConfig {
    public enum EMEnvMode {
        EMSandboxMode,
        EMProductMode
    }
}
