/*
 * Holds only the callback, which stays null until assigned.
 */
package menu;

/** A menu's items, with the callback told when the menu changes. */
public class MenuModel {

    public callbacks.MenuCallback callback;
}
