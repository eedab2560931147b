// Stand-in for the fir.im crash-report SDK, which no registry serves: the context an upload of files/count runs with.
package im.fir.sdk.utils;

import android.content.Context;

final class d {
    final Context context;

    d(Context context) {
        this.context = context;
    }
}
