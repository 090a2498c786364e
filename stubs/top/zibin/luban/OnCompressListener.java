// Stand-in for the Luban image compression library's OnCompressListener, written for this app
// (the library is not available from any registry here).
package top.zibin.luban;

import java.io.File;

/**
 * Hears one compression; every call arrives on the main thread.
 */
public interface OnCompressListener {

    /** The compression is about to start. */
    void onStart();

    /** The compressed copy, in the app's cache. */
    void onSuccess(File file);

    /** The image could not be read or written. */
    void onError(Throwable e);
}
