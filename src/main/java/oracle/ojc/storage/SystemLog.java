/*
 * A Log that writes messages to standard error in "source:line: error #n: msg" form. When a
 * position is known, it follows the message with the offending source line and a caret under the
 * column. It counts errors and warnings and can stop after each one to ask on standard input
 * whether to resume or exit. The decoded bytes of the last source and the start of the last line
 * found are kept, so later messages for lines further down the same source scan forward from
 * there.
 */
package oracle.ojc.storage;

import java.io.IOException;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Convert;
import oracle.ojc.util.LocalConvert;

/**
 A class that implements the Log interface by printing
    to the standard error stream.

 */

public class SystemLog implements Log {
    int nwarnings;
    int nerrors;
    byte LF;
    byte FF;
    byte CR;

    /**
     * A static flag, so it switches prompting for every SystemLog at once.
     */
    public static boolean promptOnError = false;

    public void print(String s) {
        System.err.print(s);
        System.err.flush();
    }

    public void println(String s) {
        System.err.println(s);
        System.err.flush();
    }

    public static String composeErrMsg(Storage source, int pos, String msg) {
        if (source == null) return msg;
        // Position 0 means no location, so only the message is printed. Otherwise the source's
        // toString supplies the prefix.
        if (pos == 0) return msg;
        else return source + ":" + Position.line(pos) + ": " + msg;
    }
    public static String composeError(Storage source, int pos, ErrorInfo err) {
        return composeErrMsg(source, pos,
                             "error #" + err.getNumber() +
                             ": " + err.getMessage());
    }

    public static String composeWarning(Storage source, int pos, ErrorInfo err) {
        return composeErrMsg(source, pos,
                             "warning #" + err.getNumber() +
                             ": " + err.getMessage());
    }

    public void printError(Storage source, int pos, ErrorInfo err) {
        println(composeError(source, pos, err));
        // The source line is echoed only when there is both a source and a position.
        if (source != null && pos != 0)
            printErrLine(source, Position.line(pos), Position.column(pos));
        nerrors++;
        prompt();
    }

    public void printWarning(Storage source, int pos, ErrorInfo err) {
        println(composeWarning(source, pos, err));
        if (source != null && pos != 0)
            printErrLine(source, Position.line(pos), Position.column(pos));
        nwarnings++;
        prompt();
    }

    /**
     * This is the scan cache. lastPos is where the last requested line starts, lastLine is its
     * 0-based number, and lineEnd is where its terminator begins.
     */
    private Storage lastSource;
    private int lastLine;
    private int lastPos;
    private int lineEnd;
    private byte[] buf;

    public String encoding;


    public SystemLog (String enc) {
        encoding = enc;
    }

    private void printErrLine(Storage source, int line, int col) {
        // If reading the source fails, the echo is skipped without any message.
        try {
            int pos, l;
            if (lastSource != source) {
                buf = source.read();
                // The source is read and decoded once per source change, and the result is kept in
                // buf for later calls.
                buf = LocalConvert.local2source(buf, encoding);
                lastSource = source;
                pos = 0; l = 0;
            } else if (0 < lastLine && lastLine < line) {
                pos = lastPos; l = lastLine;
            } else {
                pos = 0; l = 0;
            }
            // If line is past the end, the loop stops at the end of the buffer and the last line
            // scanned is printed.
            while (pos < buf.length && l < line) {
                lastPos = pos;
                lastLine = l;
                // advance to the next CR, LF or FF
                while (pos < buf.length &&
                       buf[pos] != 13 && buf[pos] != 10 && buf[pos] != 12)
                    pos++;
                lineEnd = pos;
                if (pos < buf.length) pos++;
                // CR followed by LF counts as one terminator, while a lone CR, LF or FF each ends
                // a line.
                if (pos < buf.length && buf[pos-1] == 13 && buf[pos] == 10)
                    pos++;
                l++;
            }
            // buf holds UTF-8: decode the line so that its non-ASCII characters print as such
            String text = Convert.ascii2string(buf, lastPos, lineEnd - lastPos);
            println(text);
            // col is 1-based and must be at least 1. For col 4, three fill characters come before
            // '^' at index 3, and tabs are copied so the caret lines up under tabbed text.
            byte[] arr = new byte[col];
            for (int i = 0; i < col - 1; i++) {
                arr[i] = (byte)
                    (i < text.length() && text.charAt(i) == 9 ? 9 : 32);
                // copy a tab if it's a tab
            }
            arr[col-1] = 94; // write "^"
            println(Convert.makeString(arr, 0));
        } catch (IOException e) {
        }
    }

    // prompt for an input char

    private static void prompt() {
        // Reads characters until r/R resumes. Anything else, such as a newline, is skipped. On a/A
        // or end of input, the abort message is printed and the process exits with status 1. A
        // read failure instead leaves prompt as an Error.
        if (promptOnError)
            {
                 System.out.println("R)esume, A)bort>");
                 try
           {
         LOOP:
                       for (;;)
                           switch (System.in.read ())
                               {
                               case 'r':
                               case 'R':
                                   break LOOP;
                               case -1: // end of input: abort, not spin
                                   case 'a':
                               case 'A':
                                   throw new Error("user aborted...");
                               }
           }
                 catch (IOException e)
                     {
                         throw new Error("input read error");
                     }
                 catch (Error e)
                 {
                     System.out.println(e.getMessage());
                     System.exit(1); // Never return.
                 }
            }
    }

    public int nerrors() {
        return nerrors;
    }

    public int nwarnings() {
        return nwarnings;
    }
}
