package oracle.ojc.frontend;

/** assert cond : detail; detail may be null.
 */
class Assert extends AST {
    AST cond;
    AST detail;

    Assert(int pos, AST cond, AST detail) {
	super(pos, ASSERTSTAT);
	this.cond = cond;
	this.detail = detail;
    }

    void print(int prec) {
	Report.print("assert ");
	cond.print();
	if (detail != null) {
	    Report.print(" : ");
	    detail.print();
	}
    }
}
