// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.lang;

public class ArithmeticException extends RuntimeException {
    public ArithmeticException() {
    }

    public ArithmeticException(String s) {
        super(s);
    }
}
