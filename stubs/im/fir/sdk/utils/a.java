// Stand-in for the fir.im crash-report SDK, which no registry serves: uploads every log of files/count.
package im.fir.sdk.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

final class a {
    private a() {
    }

    static void a(d owner) {
        HashMap logs = b.e(owner.context);
        im.fir.sdk.data.a.a();
        for (Object entry : logs.entrySet()) {
            Map.Entry log = (Map.Entry) entry;
            try {
                im.fir.sdk.data.a.a(owner.context, new StringEntity((String) log.getValue(), "utf-8"),
                        new e(owner, (String) log.getKey()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
