package oracle.ojc.frontend;

import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** synchronized (lock) body: the monitor of lock is held while body
 *  runs and released on every way out (Jump.finalisation for jumps, a
 *  handler of any exception).
 */
class Synchronized extends AST {
    AST lock;
    Block body;
    LocalItem lockVar;      // the local that keeps the lock
    Try.Ranges ranges;      // the code that holds the monitor

    Synchronized(int pos, AST lock, Block body) {
	super(pos, SYNCSTAT);
	this.lock = lock;
	this.body = body;
    }

    Typ attr(Env env, int c, Typ pt) {
	Attr.checkObjectTyp(lock.pos, lock.attr(env, VAL, Predef.anyTyp));
	body.attr(new Env(env, this), VAL, pt);
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	return body.alive();
    }

    Item gen() {
	Gen.statBegin(pos);
	int limit = Gen.nextLocal();
	lock.genLoad();
	Gen.emitop(ByteCodes.DUP);
	lockVar = Try.tempLocal(pos, Proj.cur.objectTyp);
	lockVar.store(Proj.cur.objectTyp);
	Gen.emitop(ByteCodes.MONITORENTER);
	ranges = new Try.Ranges();
	ranges.open();
	body.genDrop();
	ranges.close();
	Label exit = null;
	if (Gen.alive) {
	    genExit();
	    exit = Gen.branch(ByteCodes.GOTO);
	}
	if (ranges.n > 0) {
	    ranges.addCatches(ranges.n, 0);
	    Try.genRethrow(this);
	}
	Gen.resolve(exit);
	Gen.endScopes(limit);
	return Item.voidItem;
    }

    /** Release the monitor. */
    void genExit() {
	lockVar.load(Proj.cur.objectTyp);
	Gen.emitop(ByteCodes.MONITOREXIT);
    }

    void print(int prec) {
	Report.print("synchronized (");
	lock.print();
	Report.print(") ");
	body.print();
    }
}
