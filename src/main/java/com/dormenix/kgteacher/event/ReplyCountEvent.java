/*
 * Carries a single int count that cannot change after construction.
 */
package com.dormenix.kgteacher.event;

/**
 * ReplyCountEvent
 * <p>
 * 班级圈评论数量
 */

public class ReplyCountEvent {

    private int count;

    public ReplyCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
