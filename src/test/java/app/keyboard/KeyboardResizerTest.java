/*
 * Checks that the content view, once KeyboardResizer is attached and observing layout, gets the
 * visible frame's height only while more than a quarter of the root view is covered, and the full
 * root height otherwise.
 */
package app.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardResizerTest {

    @Test
    public void contentFitsTheVisibleFrameWhileMoreThanAQuarterIsCovered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rect frame = new Rect();
        // The window frame the keyboard leaves visible, as the system would report it
        View content = new View(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(frame);
            }
        };
        activity.setContentView(content);
        // Runs pending layout so the root view has a height before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        int root = content.getRootView().getHeight();
        KeyboardResizer.attach(activity).observeLayout();

        assertEquals(root * 3 / 5, heightWithVisible(content, frame, root * 3 / 5));
        // The covered part here is root/4 rounded down, never more than a quarter, so the full
        // height is expected.
        assertEquals(root, heightWithVisible(content, frame, root - root / 4));
        // One third covered is more than a quarter, so the content is expected to shrink to the
        // visible two thirds.
        assertEquals(root * 2 / 3, heightWithVisible(content, frame, root * 2 / 3));
        assertEquals(root, heightWithVisible(content, frame, root));
    }

    /**
     * Sets the reported frame to the given height, forces a layout pass and returns the content's
     * layout-param height.
     */
    private static int heightWithVisible(View content, Rect frame, int visible) {
        frame.set(0, 0, 100, visible);
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return content.getLayoutParams().height;
    }
}
