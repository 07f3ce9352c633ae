package oracle.ojc.frontend;

import oracle.ojc.symtab.FunTyp;

/** A method call.
 */
class Apply extends AST {
    AST fn;
    AST[] args;

    Apply(int pos, AST fn, ASTS args) {
	super(pos, 5);
	this.fn = fn;
	this.args = args.shrink();
    }

    /** Load the arguments, each converted to the parameter's type.
     */
    static void loadArgs(FunTyp ft, AST[] args) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void print(int prec) {
	fn.print(Pretty.POSTFIXPREC);
	Report.print("(");
	printSeq(args);
	Report.print(")");
    }

    public static void clearStatics() {
    }
}
