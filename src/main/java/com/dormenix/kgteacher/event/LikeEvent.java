/*
 * Pairs an int liked value with a position that is kept as a String rather than an int index;
 * neither value changes after construction.
 */
package com.dormenix.kgteacher.event;

/**
 * LikeEvent
 * <p>
 * 点赞事件
 */

public class LikeEvent {

    private int liked;
    private String position;

    public LikeEvent(int liked, String position) {
        this.liked = liked;
        this.position = position;
    }

    public int getLiked() {
        return liked;
    }

    public String getPosition() {
        return position;
    }
}
