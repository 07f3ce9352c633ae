package oracle.ojc.symtab;

/** A class file that cannot be read.
 */
public class LoadError extends java.io.IOException {
    public LoadError(String msg) {
        super(msg);
    }
}
