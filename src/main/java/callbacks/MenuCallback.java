/*
 * A single callback that the caller receives when its menu changes.
 */
package callbacks;

/** Implemented by the caller to hear about its menu. */
public interface MenuCallback {

    void onMenuChanged();
}
