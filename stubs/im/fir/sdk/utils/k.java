// Stand-in for the fir.im crash-report SDK, which no registry serves: md5 as lower-case hex.
package im.fir.sdk.utils;

import java.security.MessageDigest;

final class k {
    private k() {
    }

    static String a(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
