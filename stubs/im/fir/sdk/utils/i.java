// Stand-in for the fir.im crash-report SDK, which no registry serves: log lines.
package im.fir.sdk.utils;

import android.util.Log;

public final class i {
    private static final String TAG = "FIR";

    private i() {
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void a(String message) {
        Log.i(TAG, message);
    }

    public static void b(String message) {
        Log.d(TAG, message);
    }

    public static void c(String message) {
        Log.e(TAG, message);
    }
}
