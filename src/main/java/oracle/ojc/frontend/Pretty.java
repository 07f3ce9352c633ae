package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** Indentation and parentheses for printing trees.
 */
class Pretty implements Constants {
    static int width = 4;   // the columns of one level
    static int lmargin = 0;

    /* precedences: Binop.opprec gives 0 (||) to 9 (*) */
    static final int ASSIGNPREC = -3;  // an assignment; its operands are printed at -2
    static final int CONDPREC = -1;    // ?:
    static final int TESTPREC = 6;     // instanceof, as <
    static final int PREFIXPREC = 10;  // unary operators, casts, new
    static final int POSTFIXPREC = 11; // selections, calls, postfix operators

    /** The name of the class whose members are printed, for its
     *  constructors. */
    static Name className;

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

    /** Print a statement, with the ';' that ends it if it needs one.
     */
    static void stat(AST t) {
	t.print(ASSIGNPREC);
	switch (t.tag) {
	case VARDEF: case EXEC: case SKIP: case DOSTAT: case BREAKSTAT:
	case CONTINUESTAT: case RETURNSTAT: case THROWSTAT: case ASSERTSTAT:
	    Report.print(";");
	}
    }

    /** Print the body of a compound statement after its head: a block
     *  on the same line, another statement indented on the next.
     */
    static void body(AST t) {
	if (t.tag == BLOCK) {
	    Report.print(" ");
	    t.print();
	} else {
	    Report.print("\n");
	    indent();
	    align();
	    stat(t);
	    undent();
	}
    }

    /** Print what follows a body printed by body(AST): on the same
     *  line after a block, else on a new line.
     */
    static void after(AST body, String s) {
	if (body.tag == BLOCK) {
	    Report.print(" " + s);
	} else {
	    Report.print("\n");
	    align();
	    Report.print(s);
	}
    }
}
