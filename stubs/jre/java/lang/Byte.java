// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Byte extends Number {
    public static final byte MIN_VALUE = -128;
    public static final byte MAX_VALUE = 127;
    public static final Class TYPE = null;

    public Byte(byte value) {
    }

    public Byte(String s) throws NumberFormatException {
    }

    public static byte parseByte(String s) throws NumberFormatException {
        return 0;
    }

    public static Byte valueOf(String s) throws NumberFormatException {
        return null;
    }

    public static String toString(byte value) {
        return null;
    }

    public int intValue() {
        return 0;
    }

    public long longValue() {
        return 0;
    }

    public float floatValue() {
        return 0;
    }

    public double doubleValue() {
        return 0;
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
