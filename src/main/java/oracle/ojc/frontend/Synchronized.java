package oracle.ojc.frontend;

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

    void print(int prec) {
	Report.print("synchronized (");
	lock.print();
	Report.print(") ");
	body.print();
    }
}
