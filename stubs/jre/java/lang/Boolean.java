// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Boolean implements java.io.Serializable {
    public static final Boolean TRUE = null;
    public static final Boolean FALSE = null;
    public static final Class TYPE = null;

    public Boolean(boolean value) {
    }

    public static Boolean valueOf(boolean b) {
        return null;
    }

    public static String toString(boolean b) {
        return null;
    }

    public boolean booleanValue() {
        return false;
    }

    public boolean equals(Object obj) {
        return false;
    }

    public int hashCode() {
        return 0;
    }

    public String toString() {
        return null;
    }
}
