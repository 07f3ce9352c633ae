/*
 * A Log that turns each error into a thrown ProgramError, with a message worded for expression
 * evaluation. Warnings are dropped, both counts stay 0, and plain printing goes to standard
 * output.
 */
package oracle.ojc.storage;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;

/**
 A class that implements the Log interface by throwing
    exceptions.

 */

public class ExceptionLog implements Log {
    public void print (String s) {
        System.out.print(s);
        System.out.flush();
    }
    public void println (String s) {
        System.out.println(s);
    }

    private static String composeError(Storage source, int pos, ErrorInfo err) {
        if (source == null) return SystemLog.composeError(source, pos, err);   // no file: the message
        // A source named "<expr>" reports only the column, for example "error in expression
        // (column = 5): msg". Any other source gets SystemLog's "source:line: error #n" text
        // behind a prefix.
        if (source.getName().equals("<expr>")) {
            int column = Position.column(pos);
            return "error in expression (column = " + column + ")" + ": " + err.getMessage();
        }
        else return "cannot evaluate expression: error in source " + SystemLog.composeError(source, pos, err);
  }

    public void printError(Storage source, int pos, ErrorInfo err) {
        throw  new ProgramError(composeError(source, pos, err));
    }

    public void printWarning(Storage source, int pos, ErrorInfo err) {}

    public int nerrors() {
        return 0;
    }

    public int nwarnings() {
        return 0;
    }
}
