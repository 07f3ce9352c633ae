package oracle.ojc.frontend;

/** throw expr;
 */
class Throw extends AST {
    AST expr;

    Throw(int pos, AST expr) {
	super(pos, THROWSTAT);
	this.expr = expr;
    }

    void print(int prec) {
	Report.print("throw ");
	expr.print();
    }
}
