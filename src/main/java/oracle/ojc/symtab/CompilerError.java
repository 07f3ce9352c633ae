package oracle.ojc.symtab;

/** An internal error of the compiler.
 */
public class CompilerError extends Error {
    public CompilerError(String msg) {
        super(msg);
    }
}
