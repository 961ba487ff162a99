package com.dranovio.cpc.android.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from how much of the root view the window's
 * visible frame loses.
 */
public class SoftKeyboardStateManager {

    public interface SoftKeyboardStateListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public static ViewTreeObserver.OnGlobalLayoutListener subscribeToSoftKeyboardChanges(final View view, final SoftKeyboardStateListener listener) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                Rect visibleFrame = new Rect();
                view.getWindowVisibleDisplayFrame(visibleFrame);
                int rootHeight = view.getRootView().getHeight();
                // A keyboard takes well over a sixth of the screen; bars and insets take less.
                boolean shown = rootHeight - visibleFrame.bottom > rootHeight / 6;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        listener.onKeyboardShown();
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void unsubscribeToSoftKeyboardChanges(View view, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
