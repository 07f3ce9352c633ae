package oracle.ojc.frontend;

/** while (cond) body
 */
class While extends JumpTarget {
    AST cond;
    AST body;

    While(int pos, AST cond, AST body) {
	super(pos, WHILESTAT);
	this.cond = cond;
	this.body = body;
    }

    void print(int prec) {
	Report.print("while (");
	cond.print();
	Report.print(")");
	Pretty.body(body);
    }
}
