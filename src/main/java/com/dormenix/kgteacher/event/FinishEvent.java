/*
 * Holds one flag, finishMain, which stays true unless a sender calls setFinishMain(false).
 */
package com.dormenix.kgteacher.event;

/**
 * FinishEvent
 * <p>
 * 结束MainActivity
 */

public class FinishEvent {

    private boolean finishMain = true;

    public boolean isFinishMain() {
        return finishMain;
    }

    public void setFinishMain(boolean finishMain) {
        this.finishMain = finishMain;
    }
}
