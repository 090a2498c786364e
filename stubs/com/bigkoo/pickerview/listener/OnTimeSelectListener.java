// Stand-in for the PickerView library's OnTimeSelectListener, written for this app (the library is
// not available from any registry here).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Hears the date the user confirms in a TimePickerView.
 */
public interface OnTimeSelectListener {

    /** date is the chosen moment; v is the confirm button. */
    void onTimeSelect(Date date, View v);
}
