// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public class Throwable implements java.io.Serializable {
    public Throwable() {
    }

    public Throwable(String message) {
    }

    public Throwable(String message, Throwable cause) {
    }

    public Throwable(Throwable cause) {
    }

    public String getMessage() {
        return null;
    }

    public Throwable getCause() {
        return null;
    }

    public Throwable initCause(Throwable cause) {
        return null;
    }

    public String toString() {
        return null;
    }

    public void printStackTrace() {
    }
}
