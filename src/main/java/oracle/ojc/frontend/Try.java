package oracle.ojc.frontend;

import oracle.ojc.symtab.Typ;

/** try body catchers finally finalizer; finalizer may be null.
 */
class Try extends AST {
    Block body;
    Catch[] catchers;
    Block finalizer;

    Try(int pos, Block body, ASTS catchers, Block finalizer) {
	super(pos, TRYSTAT);
	this.body = body;
	AST[] cs = catchers.shrink();
	this.catchers = new Catch[cs.length];
	System.arraycopy(cs, 0, this.catchers, 0, cs.length);
	this.finalizer = finalizer;
    }

    Typ attr(Env env, int c, Typ pt) {
	throw new UnsupportedOperationException("issue 5: try");
    }

    Item gen() {
	throw new UnsupportedOperationException("issue 5: try");
    }

    void print(int prec) {
	Report.print("try ");
	body.print();
	for (int i = 0; i < catchers.length; i++) {
	    Report.print(" ");
	    catchers[i].print();
	}
	if (finalizer != null) {
	    Report.print(" finally ");
	    finalizer.print();
	}
    }
}
