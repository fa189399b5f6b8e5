/*
 * Shrinks the activity's content view to the window's visible area when something covers more than
 * a quarter of the root view, and gives it the full root height otherwise. attach builds a new
 * instance and stores it in the static field. observeLayout must run after the activity's content
 * is set, because it takes the first child of the content frame and registers a global layout
 * listener that calls adjustHeight on every layout pass. adjustHeight resizes only when the
 * visible height differs from the one it last handled.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {

    public  View contentView;

    public FrameLayout.LayoutParams contentLayoutParams;

    public Activity activity;
    public int lastVisibleHeight;
    public static KeyboardResizer instance;

    public KeyboardResizer(Activity activity)
    {
        this.activity = activity;
    }
    public static KeyboardResizer attach(Activity activity)
    {
        instance = new KeyboardResizer(activity);
        return instance;
    }
    public  void observeLayout()
    {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // The content frame must already hold a child here, otherwise contentView is null and the
        // next line throws.
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustHeight();
            }
        });
        // Assigned after the listener is added, which works because the listener only runs on a
        // later layout pass.
        contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }


    // Fits the content to the visible area while more than a quarter of the root height is covered
    public final void adjustHeight() {
        // adjustHeight needs observeLayout to have run first, since it uses both contentView and
        // contentLayoutParams.
        int visibleHeight = getVisibleHeight();
        if (visibleHeight != lastVisibleHeight) {
            int rootHeight = contentView.getRootView().getHeight();
            int diff = rootHeight - visibleHeight;
            // With a root of 2000 and a visible height of 1200, diff is 800, which is above 500,
            // so the height becomes 1200; with a visible height of 1700, diff is 300, so the
            // height goes back to 2000.
            if (diff > rootHeight / 4) {
                contentLayoutParams.height = rootHeight - diff;
            } else {
                contentLayoutParams.height = rootHeight;
            }
            contentView.requestLayout();
            // Stored after requestLayout, so the layout pass this triggers sees the same visible
            // height and changes nothing.
            lastVisibleHeight = visibleHeight;
        }
    }

    public final int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Height in pixels of the part of the window that is still visible on screen.
        return r.bottom - r.top;
    }
}
