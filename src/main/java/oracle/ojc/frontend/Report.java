package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.Proj;

//#
//# Defines utility functions for reporting compiler errors.
//#
//# Defines the high level interface (through static functions) to
//# compiler generated messages.
//#
//# The functions in this class are composed together to perform these
//# basic tasks:
//#
//#    1. Take an encoded compiler message and format an error/warning
//#           text string.
//#    2. Determine if, based on the switches and the message limit,
//#           the message is to be emitted.
//#    3. Emit the formated message through the log.
//#
//####################################################################
class Report implements Constants {

    //# The log to be used for error reporting.
    static Log log;

    //# The storage object that is used (through its name)
    //# for identification of where errors occurred.
    public static Storage source;

    //# True if messages are to be suppressed.
    public static boolean silent;

    //# Print a string through the log.
    //#
    static void print(String message) {
        log.print(message);
    }

    //# Print a string followed by a newline through the log.
    //#
    static void println(String message) {
        log.println(message);
    }

    //# Replace numeric place holders (%1,%2, ...) by corresponding strings.
    static String subst(String st, String x, int n) {
        // Only the first "%n" is replaced, and two characters are cut, so n must be a single
        // digit.
        int i = st.indexOf("%"+n);
        // subst("x %1 y", "A", 1) gives "x A y"; a string without the placeholder is returned
        // unchanged.
        if (i != -1) return st.substring(0, i) + x + st.substring(i+2);
        else return st;
    }

    //# The provided ErrorInfo is used to create an additional
    //# ErrorInfo where the message has been replaced.
    //#
    static ErrorInfo subst(ErrorInfo ei, String x, int n) {
        // A new ErrorInfo is built, so the shared message constants are never changed.
        return new ErrorInfo(ei.getNumber(),
                    subst(ei.getMessage(),
                           x,
                          n),
                    ei.getHelpContext(), false);
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.
    //#
    //# pos       -- The position in the source text where the
    //#                 error occurred
    //# ei        -- The basic ErrorInfo object describing the error.
    //#
    static void error(int pos, ErrorInfo ei) {
        // When silent is set, errors are dropped without being counted.
        if (!silent) {
           // Once the log holds msglimit errors, further errors are dropped.
           if (log.nerrors() < Proj.cur.switches.msglimit) {
              log.printError(source, pos, ei);
           }
        }
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.  This variation permits
    //# a single substitution to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void error(int pos,ErrorInfo ei,Object a1) {
        // Every argument is converted with toString(), so a null argument throws
        // NullPointerException.
        error(pos,subst(ei,a1.toString(),1));
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.  This variation permits
    //# a pair of substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void error(int pos,ErrorInfo ei,Object a1,Object a2) {
        // Placeholders are filled in order, so a "%2" inside the text of a1 would be replaced
        // instead of the one in the template.
        error(pos,subst(subst(ei,a1.toString(),1),a2.toString(),2));
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.  This variation permits
    //# three substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void error(int pos,ErrorInfo ei,Object a1,Object a2,Object a3) {
        error(pos,
                 subst(
                         subst(
                              subst(ei,
                                      a1.toString(),
                                      1),
                               a2.toString(),
                                      2),
                       a3.toString(),3));
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.  This variation permits
    //# four substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void error(int pos,ErrorInfo ei,Object a1,Object a2,Object a3,Object a4) {
        error(pos,
                 subst(
                         subst(
                               subst(
                                      subst(ei,
                                      a1.toString(),
                                      1),
                                      a2.toString(),
                                      2),
                                      a3.toString(),
                                      3),
                       a4.toString(),
                                      4));
    }

    //# Prepare and format an error message which will then be
    //# emitted through the log interface.  This variation permits
    //# five substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void error(int pos,ErrorInfo ei,Object a1,Object a2,Object a3,Object a4,Object a5) {
        error(pos,
                 subst(
                       subst(
                               subst(
                                     subst(
                                           subst(ei,
                                           a1.toString(),
                                           1),
                                            a2.toString(),
                                           2),
                                           a3.toString(),
                                           3),
                                           a4.toString(),
                                           4),
                                           a5.toString(),
                                           5));
    }

    //# Prepare and format an warning message which will then be
    //# emitted through the log interface.
    //#
    //# ast   -- The syntax tree node to which the warning applies
    //# ei    -- The basic ErrorInfo object describing the error.
    //#
    static void warning(AST ast,ErrorInfo ei) {
        // A warning is printed only if it is enabled for its number, taking the node's warningInfo
        // into account; a null node is allowed.
        if (!silent &&
                 Proj.cur.switches.getWarning(ei.getNumber(),
                                          (ast != null ? ast.warningInfo : null))) {
          // Warnings are limited separately from errors, using the same msglimit.
          if (log.nwarnings() < Proj.cur.switches.msglimit) {
              log.printWarning(source,
                         (ast != null)?ast.pos:0,ei);
          }
        }
    }

    //# Prepare and format a warning message which will then be
    //# emitted through the log interface.  This variation permits
    //# a single substitution to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void warning(AST ast,ErrorInfo ei,Object a1) {
        warning(ast,subst(ei,a1.toString(),1));
    }

    //# Prepare and format a warning message which will then be
    //# emitted through the log interface.  This variation permits
    //# a pair of substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void warning(AST ast,ErrorInfo ei,Object a1,Object a2) {
        warning(ast,subst(subst(ei,a1.toString(),1),a2.toString(),2));
    }

    //# Prepare and format a warning message which will then be
    //# emitted through the log interface.  This variation permits
    //# three substitutions to be done to the ErrorInfo message.
    //# (See above for variable definitions).
    //#
    static void warning(AST ast,ErrorInfo ei,Object a1,Object a2,Object a3) {
        warning(ast,subst(subst(subst(ei,a1.toString(),1),a2.toString(),2),a3.toString(),3));
    }

    //# Make c the source that reported messages refer to and
    //# return the previous one.
    //#
    static Storage useSource(Storage c) {
        // The previous source is returned so the caller can restore it afterwards.
        Storage prev = source;
        source = c;
        return prev;
    }

    //# Declare the log in which messages will be written,
    //# e.g. Report.init(myLog), and reset the source and the
    //# silent flag.
    //#
    static void init(Log logIn) {
        // Source and silent are reset, so each run starts with messages enabled and no source.
        source=null;
        silent=false;
        log=logIn;
    }

}
