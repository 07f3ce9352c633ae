package oracle.ojc.frontend;

/** return expr;
 */
class Return extends Jump {
    AST expr;
    AST enclBlock;   // the method that it returns from

    Return(int pos, AST expr) {
	super(pos, 26);
	this.expr = expr;
    }

    void print(int prec) {
	Report.print("return");
	if (expr != null) {
	    Report.print(" ");
	    expr.print();
	}
    }
}
