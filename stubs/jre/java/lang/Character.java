// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class Character implements java.io.Serializable {
    public static final char MIN_VALUE = '\u0000';
    public static final char MAX_VALUE = '\uffff';
    public static final Class TYPE = null;

    public Character(char value) {
    }

    public static String toString(char c) {
        return null;
    }

    public static boolean isDigit(char ch) {
        return false;
    }

    public static boolean isLetter(char ch) {
        return false;
    }

    public static char toUpperCase(char ch) {
        return 0;
    }

    public static char toLowerCase(char ch) {
        return 0;
    }

    public char charValue() {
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
