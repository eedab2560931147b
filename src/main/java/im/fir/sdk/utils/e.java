package im.fir.sdk.utils;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload callback for one log; the follow-up gets the owner's a_3 and the log name.
 */
final class e extends FIRResultCallback {
    final d b_2;
    final String a;

    e(d owner, String logName) {
        this.b_2 = owner;
        this.a = logName;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject e = new JSONObject(result);
            i.a("send crash success" + result);
            // "ok" and "request_id repeated" are handled alike. The server already has a repeated
            // id.
            if (e.has("status") && e.getString("status").equals("ok")) {
                (new Thread(new g(this.b_2.a_3, this.a))).start();
            } else if (e.has("errors") && e.getString("errors").equals("request_id repeated")) {
                (new Thread(new g(this.b_2.a_3, this.a))).start();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void onFailure(String result, int resultCode) {
        // Codes above 500 skip the follow-up.
        if (resultCode <= 500) {
            (new Thread(new g(this.b_2.a_3, this.a))).start();
        }

    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
