// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

/**
 * Every body is empty or returns a fixed value: constructors keep no characters and most methods
 * give 0, false or null, unlike the JVM's String.
 */
public final class String implements java.io.Serializable, Comparable {
    public String() {
    }

    public String(String original) {
    }

    public String(char[] value) {
    }

    public String(char[] value, int offset, int count) {
    }

    public int length() {
        return 0;
    }

    public char charAt(int index) {
        return 0;
    }

    /**
     * Gives false even for itself, unlike the JVM's String, which compares characters.
     */
    public boolean equals(Object anObject) {
        return false;
    }

    public boolean equalsIgnoreCase(String anotherString) {
        return false;
    }

    public int compareTo(String anotherString) {
        return 0;
    }

    public int compareTo(Object o) {
        return 0;
    }

    public boolean startsWith(String prefix) {
        return false;
    }

    public boolean endsWith(String suffix) {
        return false;
    }

    public int hashCode() {
        return 0;
    }

    public int indexOf(int ch) {
        return 0;
    }

    public int indexOf(String str) {
        return 0;
    }

    public int lastIndexOf(int ch) {
        return 0;
    }

    public String substring(int beginIndex) {
        return null;
    }

    public String substring(int beginIndex, int endIndex) {
        return null;
    }

    public String concat(String str) {
        return null;
    }

    public String replace(char oldChar, char newChar) {
        return null;
    }

    public String toLowerCase() {
        return null;
    }

    public String toUpperCase() {
        return null;
    }

    public String trim() {
        return null;
    }

    public String toString() {
        return this;
    }

    public char[] toCharArray() {
        return null;
    }

    public String intern() {
        return null;
    }

    public static String valueOf(Object obj) {
        return null;
    }

    public static String valueOf(char[] data) {
        return null;
    }

    public static String valueOf(boolean b) {
        return null;
    }

    public static String valueOf(char c) {
        return null;
    }

    public static String valueOf(int i) {
        return null;
    }

    public static String valueOf(long l) {
        return null;
    }

    public static String valueOf(float f) {
        return null;
    }

    public static String valueOf(double d) {
        return null;
    }
}
