package com.dormenix.kgteacher.handler;

import android.os.Handler;

/**
 * Adds nothing to android.os.Handler and behaves exactly like it.
 */
public class MyHandler extends Handler {
}
