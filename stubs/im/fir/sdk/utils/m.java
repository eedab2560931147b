// Stand-in for the fir.im crash-report SDK, which no registry serves: network state and the device part of an upload.
package im.fir.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

final class m {
    private m() {
    }

    static boolean a(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static JSONObject c(Context context) throws JSONException {
        JSONObject device = new JSONObject();
        device.put("manufacturer", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("sdk_int", Build.VERSION.SDK_INT);
        return device;
    }
}
