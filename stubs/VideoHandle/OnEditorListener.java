/*
 * Stand-in for EpMedia's OnEditorListener (package VideoHandle), written for this app: how an edit
 * ended, called on the editor's worker thread.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** Progress from 0 to 1. */
    void onProgress(float progress);
}
