/*
 * Holds one comment with its creation time, the author's id, guid, logo, mobile and sex, and an
 * integer score.
 */
package com.quavozo.treasure.api.impl.entity;

public class SpecialCommentInfo {
    public String comment;
    public String createTime;
    public String guid;
    public String userLogo;
    public String mobile;
    public String userId;
    public String sex;
    /**
     * As an int, score reads 0 when never set.
     */
    public int score;

    @Override
    public String toString() {
        return "SpecialCommentInfo [comment=" + comment + ", createTime=" + createTime + ", guid=" + guid + ", userLogo=" + userLogo + ", mobile=" + mobile + ", userId=" + userId + ", sex=" + sex + ", score=" + score + "]";
    }
}
