/*
 * Pairs an average score string with the list of comment rows.
 */
package com.quavozo.treasure.api.impl.entity;

import java.util.List;

public class MyCommentResult {

    public String avgScore;
    public List<MyCommentList> commentList;
}
