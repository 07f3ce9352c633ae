// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

import java.io.InputStream;
import java.io.PrintStream;

public final class System {
    private System() {
    }

    public static final InputStream in = null;
    public static final PrintStream out = null;
    public static final PrintStream err = null;

    public static native long currentTimeMillis();

    public static native void arraycopy(Object src, int srcPos, Object dest, int destPos, int length);

    public static void exit(int status) {
    }

    public static String getProperty(String key) {
        return null;
    }
}
