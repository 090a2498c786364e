package com.ixvafen.imagepicker.bean;

import android.graphics.ColorMatrix;

/**
 * One filter tile: its name and colour matrix (null for the original).
 */
public class ColorFilterItem {
    private String name;
    private ColorMatrix colorMatrix;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
