package oracle.ojc.frontend;

/** do body while (cond);
 */
class Do extends JumpTarget {
    AST body;
    AST cond;

    Do(int pos, AST body, AST cond) {
	super(pos, DOSTAT);
	this.body = body;
	this.cond = cond;
    }

    void print(int prec) {
	Report.print("do");
	Pretty.body(body);
	Pretty.after(body, "while (");
	cond.print();
	Report.print(")");
    }
}
