/*
 * The window wraps the given content at its own size and is focusable. showPopup needs anchorView
 * assigned first; otherwise showAsDropDown gets a null anchor.
 */
package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A menu shown in a PopupWindow below its anchor view. */
public class MenuPopup {

    public final PopupWindow window;
    public View anchorView;

    public MenuPopup(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /**
     * Shows the popup at anchorView, moved by x and y when useOffsets is set. With showTitle the
     * anchor's content description becomes the window's title for accessibility.
     */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        if (showTitle) {
            window.getContentView().setContentDescription(anchorView.getContentDescription());
        }
        // Without useOffsets both offsets are 0, so showPopup(10, 20, false, false) drops the
        // window flush below the anchor's bottom-left corner.
        window.showAsDropDown(anchorView, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
