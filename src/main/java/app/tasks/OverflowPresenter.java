/*
 * Holds the state of an overflow menu: its model, its view, its popup and any open that is waiting
 * to run.
 */
package app.tasks;

import android.view.View;

/**
 * Presents a menu's overflow items. A pending open is the type-0 TaskRunnable waiting to show
 * overflowPopup.
 */
public class OverflowPresenter {

    public menu.MenuModel menuModel;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpen;
}
