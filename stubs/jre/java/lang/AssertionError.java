// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public class AssertionError extends Error {
    public AssertionError() {
    }

    public AssertionError(Object detail) {
    }

    public AssertionError(boolean detail) {
    }

    public AssertionError(char detail) {
    }

    public AssertionError(int detail) {
    }

    public AssertionError(long detail) {
    }

    public AssertionError(float detail) {
    }

    public AssertionError(double detail) {
    }
}
