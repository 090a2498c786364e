/*
 * Carries a single int count that is fixed at construction and has no setter.
 */
package com.dormenix.kgteacher.event;

/**
 * RedPointChangeEvent
 * <p>
 * 修改班级圈红点数量
 */

public class RedPointChangeEvent {

    private int count;

    public RedPointChangeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
