// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Class implements java.io.Serializable {
    private Class() {
    }

    public static Class forName(String className) throws ClassNotFoundException {
        return null;
    }

    public String getName() {
        return null;
    }

    public Class getComponentType() {
        return null;
    }

    public boolean desiredAssertionStatus() {
        return false;
    }

    public String toString() {
        return null;
    }
}
