/*
 * Stand-in for the XXPermissions library's OnPermission, written for this app.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** isAll: every asked permission was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: denied for good, so asking again shows no system dialog. */
    void noPermission(List<String> denied, boolean quick);
}
