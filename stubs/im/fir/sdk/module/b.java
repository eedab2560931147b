// Stand-in for the fir.im crash-report SDK, which no registry serves: the crash part of an upload.
package im.fir.sdk.module;

public final class b {
    /** title */
    public static String a;
    /** md5 of the trace and version */
    public static String b;
    /** stack trace */
    public static String c;
    /** manual commit flag */
    public static int d;

    private b() {
    }
}
