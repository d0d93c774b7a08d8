// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core library), which no reachable registry
// serves. On API 23 and later the real one hands permission requests to the activity, as here.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    protected ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
