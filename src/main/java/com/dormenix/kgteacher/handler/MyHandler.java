/*
 * A Handler bound to the Looper given to it, adding nothing else.
 */
package com.dormenix.kgteacher.handler;

import android.os.Handler;
import android.os.Looper;

public class MyHandler extends Handler {

    public MyHandler(Looper looper) {
        super(looper);
    }
}
