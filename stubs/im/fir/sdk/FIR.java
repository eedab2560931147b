// Stand-in for the fir.im crash-report SDK, which no registry serves: the app key that signs each
// upload and the custom values sent with a crash.
package im.fir.sdk;

import java.util.HashMap;
import java.util.Map;

public final class FIR {
    /** The app's key at the crash server; set by whoever starts the SDK. */
    public static String GENERAL_KEY = "";

    private static final Map<String, String> customizeValues = new HashMap<String, String>();

    private FIR() {
    }

    public static Map<String, String> getCustomizeValue() {
        return customizeValues;
    }
}
