package oracle.ojc.interfaces;

/** A compiler message: its number, its text (place holders %1..%5
 *  still open or already filled in) and its help context.
 */
public class ErrorInfo {
    private int number;
    private String message;
    private String helpContext;

    /** warning: whether it is a warning.  It is not kept: Report prints
     *  a message as the error or the warning it was issued as.
     */
    public ErrorInfo(int number, String message, String helpContext, boolean warning) {
        this.number = number;
        this.message = message;
        this.helpContext = helpContext;
    }

    public int getNumber() { return number; }

    public String getMessage() { return message; }

    public String getHelpContext() { return helpContext; }

    public String toString() { return message; }
}
