// Stand-in for the fir.im crash-report SDK, which no registry serves: a Bundle or a Map as a JSONObject.
package im.fir.sdk.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class j {
    private j() {
    }

    static JSONObject a(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.get(key));
        }
        return json;
    }

    static JSONObject a(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object key : map.keySet()) {
            json.put(String.valueOf(key), map.get(key));
        }
        return json;
    }
}
