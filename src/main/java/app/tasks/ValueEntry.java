/*
 * A singly linked node that holds one value and the entry after it.
 */
package app.tasks;

/** One value in a text.ToStringBuilder's chain. */
public final class ValueEntry {

    public ValueEntry next;
    public Object value;
}
