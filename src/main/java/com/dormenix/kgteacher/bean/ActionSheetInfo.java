package com.dormenix.kgteacher.bean;

import java.util.List;

/**
 * Bottom action sheet options from the page. btns is null until set.
 */
public class ActionSheetInfo {
    /**
     * Button titles in display order. Only lists of one to three entries get a layout.
     */
    private List<String> btns;
    private String cancelBtn;

    public List<String> getBtns() {
        return btns;
    }

    public void setBtns(List<String> btns) {
        this.btns = btns;
    }

    public String getCancelBtn() {
        return cancelBtn;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }
}
