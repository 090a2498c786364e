/*
 * Callbacks that ClassTypePresenter makes on the main thread; the message passed to onFail may be
 * null.
 */
package com.dormenix.kgteacher.mvp;

import com.dormenix.kgteacher.bean.StudentClassInfo;

public interface ClassTypeView {

    void onFail(String message);
    void returnAllClassTypes(StudentClassInfo allClasses);
    void onTokenInvalid();
}
