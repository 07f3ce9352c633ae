// A stand-in of the Java class library for the compiler to compile against:
// only the members that generated code and simple programs call. At run time
// the JVM's own classes are used.

package java.io;

public interface Serializable {
}
