/*
 * Holds one comment row: text, creation time, score and user name, all as strings.
 */
package com.quavozo.treasure.api.impl.entity;

public class MyCommentList {

    public String comment;
    public String createTime;
    public String score;
    public String userName;


}
