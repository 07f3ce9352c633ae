package oracle.ojc.storage;

/** Thrown by ExceptionLog for an error in the program compiled.
 */
public class ProgramError extends RuntimeException {
    public ProgramError(String msg) {
        super(msg);
    }
}
