/*
 * Wraps a content view in a menu.MenuPopup that shows overflow items.
 */
package app.tasks;

import android.view.View;

/** The popup that lists a menu's overflow items. */
public class OverflowPopup extends menu.MenuPopup {

    public OverflowPopup(View content) {
        super(content);
    }
}
