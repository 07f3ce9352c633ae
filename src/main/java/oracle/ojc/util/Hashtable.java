package oracle.ojc.util;

/** The compiler's own hash table: the java.util calls of the same names.
 */
public class Hashtable extends java.util.Hashtable {
    public Hashtable() {
        super();
    }

    public Hashtable(int initialCapacity) {
        super(initialCapacity);
    }
}
