package oracle.ojc.frontend;

/** An expression statement.
 */
class Exec extends AST {
    AST expr;

    Exec(int pos, AST expr) {
	super(pos, 12);
	this.expr = expr;
    }
}
