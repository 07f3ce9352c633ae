// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Float extends Number {
    public static final float MIN_VALUE = 1.4e-45f;
    public static final float MAX_VALUE = 3.4028235e+38f;
    public static final float POSITIVE_INFINITY = 1.0f / 0.0f;
    public static final float NEGATIVE_INFINITY = -1.0f / 0.0f;
    public static final float NaN = 0.0f / 0.0f;
    public static final Class TYPE = null;

    public Float(float value) {
    }

    public Float(String s) throws NumberFormatException {
    }

    public static float parseFloat(String s) throws NumberFormatException {
        return 0;
    }

    public static Float valueOf(String s) throws NumberFormatException {
        return null;
    }

    public static String toString(float value) {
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
