// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public final class StringBuffer implements java.io.Serializable {
    public StringBuffer() {
    }

    public StringBuffer(int length) {
    }

    public StringBuffer(String str) {
    }

    public int length() {
        return 0;
    }

    public char charAt(int index) {
        return 0;
    }

    public StringBuffer append(Object obj) {
        return this;
    }

    public StringBuffer append(String str) {
        return this;
    }

    public StringBuffer append(char[] str) {
        return this;
    }

    public StringBuffer append(boolean b) {
        return this;
    }

    public StringBuffer append(char c) {
        return this;
    }

    public StringBuffer append(int i) {
        return this;
    }

    public StringBuffer append(long l) {
        return this;
    }

    public StringBuffer append(float f) {
        return this;
    }

    public StringBuffer append(double d) {
        return this;
    }

    public StringBuffer insert(int offset, String str) {
        return this;
    }

    public StringBuffer reverse() {
        return this;
    }

    public String toString() {
        return null;
    }
}
