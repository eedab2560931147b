// Stand-in for the fir.im crash-report SDK, which no registry serves: posts a body to the crash
// server off the caller's thread and hands the answer to the callback.
package im.fir.sdk.data;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.i;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;

public final class a {
    /** The crash server's upload address; a run points it at its server. */
    public static String b;

    private static ExecutorService executor;

    private a() {
    }

    /** Makes sure the upload thread exists. */
    public static synchronized void a() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * A reply with a status code goes to onSuccess (200) or onFailure; with no reply at all (no
     * server) only start and finish are called.
     */
    public static void a(Context context, final StringEntity body, final FIRResultCallback callback) {
        a();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.start();
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(b).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = conn.getOutputStream();
                    body.writeTo(out);
                    out.close();
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                    String result = reply.toString("UTF-8");
                    if (code == HttpURLConnection.HTTP_OK) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(result, code);
                    }
                } catch (Exception e) {
                    i.c("crash upload failed: " + e);
                }
                callback.finish();
            }
        });
    }
}
