/*
 * Same reply handling as c, but the follow-up is a g built from the context held by the d owner
 * rather than from a context kept here.
 */
package im.fir.sdk.utils;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload callback for one log; the follow-up gets the owner's context and the log name.
 */
final class e extends FIRResultCallback {
    final d owner;
    final String logName;

    e(d owner, String logName) {
        this.owner = owner;
        this.logName = logName;
    }

    @Override
    public final void onSuccess(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            i.a("send crash success" + result);
            // Status "ok" and errors "request_id repeated" both start g. Any other reply, or text
            // that is not JSON, starts nothing.
            if (reply.has("status") && reply.getString("status").equals("ok")) {
                (new Thread(new g(this.owner.context, this.logName))).start();
            } else if (reply.has("errors") && reply.getString("errors").equals("request_id repeated")) {
                (new Thread(new g(this.owner.context, this.logName))).start();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public final void onFailure(String result, int resultCode) {
        // Failure codes up to 500 start g as well: 404 does, 503 does not.
        if (resultCode <= 500) {
            (new Thread(new g(this.owner.context, this.logName))).start();
        }

    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
