/*
 * Handles the server reply for one uploaded crash-log file and, for the outcomes noted below,
 * starts an f on a new thread with the saved context and file name.
 */
package im.fir.sdk.utils;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload callback for the crash-log file named by logName.
 */
final class c extends FIRResultCallback {
    final Context context;
    final String logName;

    c(Context context, String logName) {
        this.context = context;
        this.logName = logName;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            i.a("send crash success" + result);
            // A JSON reply with status "ok" and one with errors "request_id repeated" both lead to
            // the same follow-up. Any other reply, or text that is not JSON, leads to none.
            if (reply.has("status") && reply.getString("status").equals("ok")) {
                (new Thread(new f(this.context, this.logName))).start();
            } else if (reply.has("errors") && reply.getString("errors").equals("request_id repeated")) {
                (new Thread(new f(this.context, this.logName))).start();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void onFailure(String result, int resultCode) {
        // Failure codes up to 500 start the follow-up too: 404 or 500 do, 503 does not.
        if (resultCode <= 500) {
            (new Thread(new f(this.context, this.logName))).start();
        }

    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
