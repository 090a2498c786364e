// Stand-in for the PickerView library's TimePickerBuilder, written for this app (the library is
// not available from any registry here). Only the members the app calls are provided.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the settings of a {@link TimePickerView} and builds it.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    /** Year, month, day, hours, minutes, seconds: which fields the picker shows. */
    private boolean[] type = {true, true, true, false, false, false};
    private Calendar startDate;
    private Calendar endDate;
    private int cancelColor = Color.GRAY;
    private int submitColor = Color.BLUE;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type.clone();
        return this;
    }

    /** True shows the picker in a dialog of its own (the only way this stand-in shows it). */
    public TimePickerBuilder isDialog(boolean dialog) {
        return this;
    }

    /** How many rows each wheel shows; the platform's NumberPicker keeps its own count. */
    public TimePickerBuilder setItemVisibleCount(int count) {
        return this;
    }

    /** The rows' spacing; the platform's NumberPicker keeps its own. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    /** Fading of the outer rows; the platform's NumberPicker always fades them. */
    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        return this;
    }

    /** The first and last moment that can be chosen (either may be null: no bound). */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        this.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        this.submitColor = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }

    public Context getContext() {
        return context;
    }

    public OnTimeSelectListener getListener() {
        return listener;
    }

    public boolean[] getType() {
        return type.clone();
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public int getCancelColor() {
        return cancelColor;
    }

    public int getSubmitColor() {
        return submitColor;
    }
}
