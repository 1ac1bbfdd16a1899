/*
 * head is an empty sentinel that toString skips, so only entries linked after it print,
 * comma-separated. For example, name "X" with values 1 and "a" gives "X{1, a}", and no entries
 * gives "X{}".
 */
package text;

import app.tasks.ValueEntry;

/** Builds "SimpleName{value, ...}" from a chain of values appended at tail. */
public final class ToStringBuilder {

    private final String name;
    private final ValueEntry head = new ValueEntry();
    public ValueEntry tail = head;

    public ToStringBuilder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder(name).append('{');
        for (ValueEntry entry = head.next; entry != null; entry = entry.next) {
            builder.append(entry.value).append(entry.next != null ? ", " : "");
        }
        return builder.append('}').toString();
    }
}
