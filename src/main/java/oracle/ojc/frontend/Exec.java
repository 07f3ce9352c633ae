package oracle.ojc.frontend;

/** An expression statement.
 */
class Exec extends AST {
    AST expr;

    Exec(int pos, AST expr) {
	super(pos, EXEC);
	this.expr = expr;
    }

    void print(int prec) {
	expr.print();
    }
}
