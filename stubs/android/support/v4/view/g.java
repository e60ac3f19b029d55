/*
 * Stand-in for android.support.v4.view.g, an obfuscated class of a minified support library that
 * the served support library does not hold. b marks the refresh item as busy while a page loads
 * (disabled); a makes it the plain item again.
 */
package android.support.v4.view;

import android.view.MenuItem;

public final class g {
    private g() {
    }

    public static void a(MenuItem item) {
        item.setEnabled(true);
    }

    public static void b(MenuItem item) {
        item.setEnabled(false);
    }
}
