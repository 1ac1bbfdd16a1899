/*
 * A single shared instance, with no state, passed where a context is required.
 */
package helpers;

/** The context of work that names none. */
public final class DefaultContext {

    public static final DefaultContext instance = new DefaultContext();
}
