// Stand-in for MultiDex's install(Context) (androidx.multidex / support MultiDex), renamed here: on
// this host every class is on one class path, so there is nothing to install.
package support;

import android.content.Context;

public final class BaseView {

    private BaseView() {
    }

    /**
     * Does nothing in this stub, unlike MultiDex.install, which loads the secondary dex files on
     * runtimes before API 21.
     */
    public static void install(Context context) {
    }
}
