// Stand-in for the fir.im crash-report SDK, which no registry serves: the app part of an upload.
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {
    /** versionCode */
    public static String b;
    /** versionName */
    public static String c;
    /** package name */
    public static String d;

    private a() {
    }

    public static JSONObject a() throws JSONException {
        JSONObject app = new JSONObject();
        app.put("package_name", d);
        app.put("version_code", b);
        app.put("version_name", c);
        return app;
    }
}
