// Stand-in for androidx.multidex.MultiDex (AndroidX MultiDex library), which no reachable registry
// serves. On API 21 and later the runtime (ART) loads every dex file of the app itself, so the real
// install() does nothing there but log that; this does the same.
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
    }
}
