package oracle.ojc.frontend;

import oracle.ojc.symtab.Typ;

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

    Typ attr(Env env, int c, Typ pt) {
	throw new UnsupportedOperationException("issue 5: assert");
    }

    Item gen() {
	throw new UnsupportedOperationException("issue 5: assert");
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
