package com.dormenix.kgteacher.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Under SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN the window no longer shrinks for the soft keyboard, so the
 * keyboard covers the page's input. This watches the visible part of the window and gives the
 * activity's content view the height above the keyboard. While the editor's pane stands in for the
 * keyboard (setPanShow(true)), the content keeps that height; otherwise it gets the full height
 * back once the keyboard is down.
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private boolean mPanShow;

    public AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    /** Whether the editor's pane is shown in the keyboard's place. */
    public void setPanShow(boolean panShow) {
        mPanShow = panShow;
    }

    /**
     * Sets the content's height: the visible height when the keyboard takes more than a quarter of
     * the window, the current height while the pane is shown, otherwise the full height.
     */
    public void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visible);
        int usableHeight = visible.bottom;
        int fullHeight = mChildOfContent.getRootView().getHeight();
        ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
        int height;
        if (fullHeight - usableHeight > fullHeight / 4) {
            height = usableHeight;
        } else if (mPanShow) {
            height = params.height;
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (params.height != height) {
            params.height = height;
            mChildOfContent.requestLayout();
        }
    }
}
