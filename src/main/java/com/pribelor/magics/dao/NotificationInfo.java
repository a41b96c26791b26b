/*
 * Plain holder for the notification summary that ChatNotifier builds.
 */
package com.pribelor.magics.dao;

public class NotificationInfo {
    public int senderCount;
    public int messageCount;
    public String content;
    public String fromName;
}
