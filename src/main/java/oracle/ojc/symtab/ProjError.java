package oracle.ojc.symtab;

import oracle.ojc.interfaces.ErrorInfo;

/** An error that ends the whole build, with its message.
 */
public class ProjError extends RuntimeException {
    public ErrorInfo errorInfo;

    public ProjError(ErrorInfo errorInfo) {
        super(errorInfo.getMessage());
        this.errorInfo = errorInfo;
    }
}
