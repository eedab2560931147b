// Stand-in for the Android port of java.awt.Color that the iText Android build uses; on the JVM's
// iText 2.1.7 it is the JDK's own colour class.
package harmony.java.awt;

public class Color extends java.awt.Color {
    private static final long serialVersionUID = 1L;

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
