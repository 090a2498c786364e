/*
 * Carries three title strings, for class, school and attendance, set together through the only
 * constructor with no setters. A sender that changes one title must still pass all three.
 */
package com.dormenix.kgteacher.event;

/**
 * TitleSetEvent
 * <p>
 * 当前 Activity 标题
 */

public class TitleSetEvent {

    private String classTitle;
    private String schoolTitle;
    private String attendenceTitle;

    public TitleSetEvent(String classTitle, String schoolTitle, String attendenceTitle) {
        this.classTitle = classTitle;
        this.schoolTitle = schoolTitle;
        this.attendenceTitle = attendenceTitle;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public String getSchoolTitle() {
        return schoolTitle;
    }

    public String getAttendenceTitle() {
        return attendenceTitle;
    }
}
