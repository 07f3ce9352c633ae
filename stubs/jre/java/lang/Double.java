// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Double extends Number {
    public static final double MIN_VALUE = 4.9e-324;
    public static final double MAX_VALUE = 1.7976931348623157e+308;
    public static final double POSITIVE_INFINITY = 1.0 / 0.0;
    public static final double NEGATIVE_INFINITY = -1.0 / 0.0;
    public static final double NaN = 0.0d / 0.0;
    public static final Class TYPE = null;

    public Double(double value) {
    }

    public Double(String s) throws NumberFormatException {
    }

    public static double parseDouble(String s) throws NumberFormatException {
        return 0;
    }

    public static Double valueOf(String s) throws NumberFormatException {
        return null;
    }

    public static String toString(double value) {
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
