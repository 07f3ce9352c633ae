package oracle.ojc.frontend;

import oracle.ojc.symtab.Bits;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;
import oracle.ojc.symtab.VarObj;

/** try body catchers finally finalizer; finalizer may be null.
 *  The finally part is generated inline at every exit: after the body
 *  and each catch, at each jump out (Jump.finalisation) and in a
 *  handler of any exception that rethrows it.
 */
class Try extends AST {
    Block body;
    Catch[] catchers;
    Block finalizer;
    Ranges ranges;       // the code that the handlers cover

    /** The code ranges that a try or synchronized statement guards:
     *  its parts less the exits generated inline.
     */
    static class Ranges {
	int[] pcs = new int[8];  // start and end of each range
	int n;                   // the number of ranges
	int start = -1;          // where the open range begins, or -1

	void open() {
	    start = Gen.code.cp;
	}

	void close() {
	    if (start >= 0 && Gen.code.cp > start) {
		if (2 * n == pcs.length) {
		    int[] newpcs = new int[2 * pcs.length];
		    System.arraycopy(pcs, 0, newpcs, 0, pcs.length);
		    pcs = newpcs;
		}
		pcs[2 * n] = start;
		pcs[2 * n + 1] = Gen.code.cp;
		n++;
	    }
	    start = -1;
	}

	/** Let the handler at the current pc catch type (0: any) in the
	 *  ranges from 0 to end; the handler starts with the exception on
	 *  the stack.
	 */
	void addCatches(int end, int type) {
	    int handler = Gen.entryPoint(1);
	    for (int i = 0; i < end; i++)
		Gen.code.addCatch(pcs[2 * i], pcs[2 * i + 1], handler, type);
	}
    }

    Try(int pos, Block body, ASTS catchers, Block finalizer) {
	super(pos, TRYSTAT);
	this.body = body;
	AST[] cs = catchers.shrink();
	this.catchers = new Catch[cs.length];
	System.arraycopy(cs, 0, this.catchers, 0, cs.length);
	this.finalizer = finalizer;
    }

    /** The body may throw what the catches catch; a catch of a checked
     *  exception needs a body that can throw it.  What the body throws
     *  and no catch catches is thrown on, unless the finally part
     *  cannot complete (JLS 14.19.2): then body and catches may throw
     *  anything.
     */
    Typ attr(Env env, int c, Typ pt) {
	Env bodyEnv = new Env(env, this);
	bodyEnv.thrown = new TypSet[1];
	if (finalizer != null) {
	    finalizer.attr(env, VAL, pt);
	    boolean silent = Report.silent;
	    Report.silent = true;
	    if (finalizer.alive() != ALIVE)
		bodyEnv.reported = new TypSet(Proj.cur.throwableClass.typ, null);
	    Report.silent = silent;
	}
	TypSet reported = bodyEnv.reported;
	for (int i = 0; i < catchers.length; i++) {
	    Catch cr = catchers[i];
	    Env catchEnv = new Env(env, this, env.scope.duplicate());
	    catchEnv.reported = reported;
	    cr.env = catchEnv;
	    cr.param.attr(catchEnv, VAL, Proj.cur.voidTyp);
	    Typ ct = Attr.checkTyp(cr.param.pos, cr.param.obj.typ, Proj.cur.throwableClass.typ);
	    if (ct.tag == CLASS) bodyEnv.reported = TypSet.incl(bodyEnv.reported, ct);
	}
	body.attr(bodyEnv, VAL, pt);
	TypSet thrown = bodyEnv.thrown[0];
	for (int i = 0; i < catchers.length; i++) {
	    Catch cr = catchers[i];
	    Typ ct = cr.param.obj.typ;
	    if (ct.tag == CLASS && ct.subtype(Proj.cur.throwableClass.typ) && !Proj.cur.attributingFlattenClass) {
		for (int j = 0; j < i; j++)
		    if (ct.subtype(catchers[j].param.obj.typ)) {
			Report.error(cr.pos, CompilerErrors.exceptionAlreadyCaught, ct);
			break;
		    }
		if (Attr.isChecked(ct) && !Proj.cur.runtimeExceptionClass.typ.subtype(ct) &&
		    !Proj.cur.errorClass.typ.subtype(ct) && !mayThrow(thrown, ct))
		    Report.error(cr.pos, CompilerErrors.exceptionNeverThrown, ct);
	    }
	    cr.body.attr(cr.env, VAL, pt);
	    cr.env.scope.leave();
	}
	for (TypSet ts = thrown; ts != null && env.thrown != null; ts = ts.next)
	    if (!caught(ts.typ)) env.thrown[0] = TypSet.incl(env.thrown[0], ts.typ);
	return typ = Proj.cur.voidTyp;
    }

    /** Whether an exception of one of the types thrown may be a ct. */
    private static boolean mayThrow(TypSet thrown, Typ ct) {
	for (TypSet ts = thrown; ts != null; ts = ts.next)
	    if (ts.typ.subtype(ct) || ct.subtype(ts.typ)) return true;
	return false;
    }

    /** Whether a catch catches every exception of type t. */
    private boolean caught(Typ t) {
	for (int i = 0; i < catchers.length; i++)
	    if (t.subtype(catchers[i].param.obj.typ)) return true;
	return false;
    }

    /** It completes if the body or a catch does, and the finally part
     *  does (JLS 14.20).
     */
    int alive() {
	int res = body.alive();
	for (int i = 0; i < catchers.length; i++)
	    if (catchers[i].body.alive() == ALIVE) res = ALIVE;
	if (finalizer != null) {
	    int f = finalizer.alive();
	    if (f != ALIVE) return f;
	}
	return res;
    }

    Item gen() {
	Bits inits = Gen.inits.dup();
	Bits uninits = Gen.uninits.dup();
	Bits outerTry = Gen.uninitsTry;
	Gen.uninitsTry = uninits.dup();
	ranges = new Ranges();
	ranges.open();
	body.genDrop();
	ranges.close();
	int nbody = ranges.n;
	/* the finally copies but the last are silent: its state is the
	 * weakest, its messages cover theirs */
	Label exit = genNormalExit(null, nbody == 0);
	for (int i = 0; i < catchers.length && nbody > 0; i++) {
	    Catch cr = catchers[i];
	    VarObj v = (VarObj)cr.param.obj;
	    handlerState(inits);
	    ranges.addCatches(nbody, Gen.mkref(v.typ));
	    ranges.open();
	    int limit = Gen.nextLocal();
	    Gen.newLocal(v);
	    Gen.statBegin(cr.pos);
	    LocalItem.make(cr.pos, v.adr).store(v.typ);
	    cr.body.genDrop();
	    Gen.endScopes(limit);
	    ranges.close();
	    exit = genNormalExit(exit, false);
	}
	if (finalizer != null && ranges.n > 0) {
	    handlerState(inits);
	    ranges.addCatches(ranges.n, 0);
	    genRethrow(finalizer);
	}
	Gen.resolve(exit);
	if (outerTry != null) outerTry.andSet(Gen.uninitsTry);
	Gen.uninitsTry = outerTry;
	return Item.voidItem;
    }

    /** The finally part (silent or not) and a jump to the exit, if the
     *  code before completes; the jumps to the exit so far are exit.
     */
    private Label genNormalExit(Label exit, boolean report) {
	if (!Gen.alive) return exit;
	if (finalizer != null) genFinalizer(report);
	return Gen.mergeLabels(exit, Gen.branch(ByteCodes.GOTO));
    }

    private void genFinalizer(boolean report) {
	boolean silent = Report.silent;
	Report.silent = silent || !report;
	try {
	    finalizer.genDrop();
	} finally {
	    Report.silent = silent;
	}
    }

    /** A handler's state: assigned what was before the try, unassigned
     *  what was all through.
     */
    private static void handlerState(Bits inits) {
	Gen.inits = inits.dup();
	Gen.uninits = Gen.uninitsTry.dup();
    }

    /** The handler of any exception at the current pc: keep the
     *  exception, generate t's exit code, throw the exception again.
     */
    static void genRethrow(AST t) {
	int limit = Gen.nextLocal();
	Typ et = Proj.cur.throwableClass.typ;
	LocalItem exc = tempLocal(t.pos, et);
	exc.store(et);
	if (t.tag == BLOCK) t.genDrop();
	else genExit(t);
	exc.load(et);
	Gen.emitop(ByteCodes.ATHROW);
	Gen.endScopes(limit);
    }

    /** A local of the compiler's own, of type t. */
    static LocalItem tempLocal(int pos, Typ t) {
	return LocalItem.make(pos, Gen.newTemp(t));
    }

    /** The code of leaving t, a statement that Jump.guards. */
    static void genExit(AST t) {
	if (t.tag == TRYSTAT) ((Try)t).genFinalizer(false);
	else ((Synchronized)t).genExit();
    }

    static Ranges ranges(AST t) {
	return t.tag == TRYSTAT ? ((Try)t).ranges : ((Synchronized)t).ranges;
    }

    /** The exit code of t that follows is not guarded by t. */
    static void gapBegin(AST t) {
	ranges(t).close();
    }

    static void gapEnd(AST t) {
	ranges(t).open();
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
