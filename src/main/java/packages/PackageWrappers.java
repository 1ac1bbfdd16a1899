/*
 * of() wraps a context without caching. isInstantApp() asks that context's PackageManager on every
 * call, which needs API level 26 or later.
 */
package packages;

import android.content.Context;

/** Package facts about a context's app. */
public final class PackageWrappers {

    private final Context context;

    private PackageWrappers(Context context) {
        this.context = context;
    }

    public static PackageWrappers of(Context context) {
        return new PackageWrappers(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
