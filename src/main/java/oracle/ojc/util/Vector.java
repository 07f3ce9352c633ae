package oracle.ojc.util;

/** The compiler's own vector: the java.util calls of the same names.
 */
public class Vector extends java.util.Vector {
    public Vector() {
        super();
    }

    public Vector(int initialCapacity) {
        super(initialCapacity);
    }
}
