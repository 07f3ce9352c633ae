package oracle.ojc.frontend;

/** A type test: expr instanceof clazz.
 */
class InstanceOf extends AST {
    AST expr;
    AST clazz;

    InstanceOf(int pos, AST expr, AST clazz) {
	super(pos, TYPETEST);
	this.expr = expr;
	this.clazz = clazz;
    }

    void print(int prec) {
	Pretty.open(prec, Pretty.TESTPREC);
	expr.print(Pretty.TESTPREC);
	Report.print(" instanceof ");
	clazz.print();
	Pretty.close(prec, Pretty.TESTPREC);
    }
}
