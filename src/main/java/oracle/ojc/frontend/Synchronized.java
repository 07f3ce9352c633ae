package oracle.ojc.frontend;

import oracle.ojc.symtab.Typ;

/** synchronized (lock) body
 */
class Synchronized extends AST {
    AST lock;
    Block body;

    Synchronized(int pos, AST lock, Block body) {
	super(pos, SYNCSTAT);
	this.lock = lock;
	this.body = body;
    }

    Typ attr(Env env, int c, Typ pt) {
	throw new UnsupportedOperationException("issue 5: synchronized");
    }

    Item gen() {
	throw new UnsupportedOperationException("issue 5: synchronized");
    }

    void print(int prec) {
	Report.print("synchronized (");
	lock.print();
	Report.print(") ");
	body.print();
    }
}
