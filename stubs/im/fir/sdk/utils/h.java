// Stand-in for the fir.im crash-report SDK, which no registry serves: signs an upload: md5 of its timestamp and the app key.
package im.fir.sdk.utils;

final class h {
    private h() {
    }

    static String a(String ts, String key) {
        return k.a(ts + key);
    }
}
