/*
 * Holds one message for a receiving user, with its read state stored as text.
 */
package com.quavozo.treasure.api.impl.entity;

public class UserMessage {
    public String receiveUserId;
    public String title;
    public String content;
    public String isRead;
    public int id;
    public String createTime;

    /**
     * True for "true" in any letter case or for "1"; null, "0" and any other text give false.
     */
    public boolean isRead(){
        return "true".equalsIgnoreCase(isRead) || "1".equals(isRead);
    }

}
