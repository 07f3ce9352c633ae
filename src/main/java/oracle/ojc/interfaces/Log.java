/*
 * Declares the sink for the compiler's plain text and for errors and warnings tied to a Storage
 * and an int position.
 */
package oracle.ojc.interfaces;

/** Where the compiler's messages go.
 */
public interface Log {
    void print(String s);
    void println(String s);
    void printError(Storage source, int pos, ErrorInfo err);
    void printWarning(Storage source, int pos, ErrorInfo err);
    int nerrors();
    int nwarnings();
}
