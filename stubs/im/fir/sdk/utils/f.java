// Stand-in for the fir.im crash-report SDK, which no registry serves: removes a sent log from files/crashLog.
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

final class f implements Runnable {
    private final Context context;
    private final String logName;

    f(Context context, String logName) {
        this.context = context;
        this.logName = logName;
    }

    @Override
    public void run() {
        new File(context.getFilesDir() + "/crashLog", logName).delete();
    }
}
