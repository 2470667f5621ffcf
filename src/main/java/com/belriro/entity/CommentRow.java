/*
 * Immutable holder for one comment row: author uid, nickname, content, time text and the upsNum
 * count. It is set once in the constructor and only read afterwards.
 */
package com.belriro.entity;

/**
 * A comment as the comment lists show it.
 */
public class CommentRow {

    private final String uid;
    private final String nickname;
    private final String content;
    private final String time;
    private final int upsNum;

    public CommentRow(String uid, String nickname, String content, String time, int upsNum) {
        this.uid = uid;
        this.nickname = nickname;
        this.content = content;
        this.time = time;
        this.upsNum = upsNum;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getUpsNum() {
        return upsNum;
    }
}
