package oracle.ojc.frontend;

/** Indentation and parentheses for printing trees.
 */
class Pretty {
    static int width = 4;   // the columns of one level
    static int lmargin = 0;

    static void indent() {
	lmargin += width;
    }

    static void undent() {
	lmargin -= width;
    }

    static void align() {
	for (int i = 0; i < lmargin; i++) Report.print(" ");
    }

    /** Open a parenthesis if the context's precedence contextPrec
     *  binds tighter than the operator's ownPrec.
     */
    static void open(int contextPrec, int ownPrec) {
	if (ownPrec < contextPrec) Report.print("(");
    }

    static void close(int contextPrec, int ownPrec) {
	if (ownPrec < contextPrec) Report.print(")");
    }
}
