package oracle.ojc.frontend;

/** A unary operation.
 */
class Unop extends AST {
    AST operand;

    Unop(int pos, int tag, AST operand) {
	super(pos, tag);
	this.operand = operand;
    }

    void print(int prec) {
	if (tag >= POSTINC) {
	    Pretty.open(prec, Pretty.POSTFIXPREC);
	    operand.print(Pretty.POSTFIXPREC);
	    Report.print(tag == POSTINC ? "++" : "--");
	    Pretty.close(prec, Pretty.POSTFIXPREC);
	} else {
	    Pretty.open(prec, Pretty.PREFIXPREC);
	    String op = mnem[tag - POS];
	    Report.print(op);
	    /* no "- -x" printed as "--x" */
	    if ((op.charAt(0) == '+' || op.charAt(0) == '-') && startsWith(operand, op.charAt(0)))
		Report.print(" ");
	    operand.print(Pretty.PREFIXPREC);
	    Pretty.close(prec, Pretty.PREFIXPREC);
	}
    }

    /** The prefix operators, by tag - POS. */
    static final String[] mnem = { "+", "-", "!", "~", "++", "--" };

    /** Whether the print of t starts with char c.
     */
    static boolean startsWith(AST t, char c) {
	if (t instanceof Literal) return c == '-' && ((Literal)t).isNegative();
	return t.tag >= POS && t.tag <= PREDEC && mnem[t.tag - POS].charAt(0) == c;
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
