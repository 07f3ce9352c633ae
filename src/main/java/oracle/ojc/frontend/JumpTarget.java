package oracle.ojc.frontend;

import oracle.ojc.symtab.Bits;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Proj;

/** A statement that a break or continue may leave.
 */
class JumpTarget extends AST {
    Label exit;          // the jumps that leave the statement
    Label cont;          // the jumps of continue to the loop's next round
    boolean exited;      // whether a break leaves it
    boolean continued;   // whether a continue goes to it
    boolean eliminated;  // whether no code is generated for it

    JumpTarget(int pos, int tag) {
	super(pos, tag);
    }

    /** Whether cond is missing or the constant true. */
    static boolean isTrue(AST cond) {
	return cond == null || cond.typ.isConstant() && cond.typ.tag == BOOLEAN &&
	    ((ConstTyp)cond.typ).intValue() != 0;
    }

    /** Whether cond is the constant false. */
    static boolean isFalse(AST cond) {
	return cond != null && cond.typ.isConstant() && cond.typ.tag == BOOLEAN &&
	    ((ConstTyp)cond.typ).intValue() == 0;
    }

    /** How a while or for loop completes (JLS 14.20).
     */
    int loopAlive(AST cond, AST body) {
	if (isFalse(cond)) Report.error(body.pos, CompilerErrors.unreachableStatement);
	else body.alive();
	return isTrue(cond) && !exited ? DEAD_OTHER : ALIVE;
    }

    /** Take the state in which cond holds, for a body generated before
     *  its test: cond is generated silently and its code dropped.
     */
    private static void assumeTrue(AST cond) {
	int cp = Gen.code.cp, adr = Gen.code.nextadr, reg = Gen.code.nextreg, lines = Gen.code.nlines;
	int stack = Gen.stacksize;
	boolean silent = Report.silent;
	Report.silent = true;
	Gen.alive = true;
	Label t = cond.gen().mkCond().jumpTrue();
	Report.silent = silent;
	Gen.alive = false;
	Gen.resolve(t);
	Gen.code.cp = cp;
	Gen.code.nextadr = adr;
	Gen.code.nextreg = reg;
	Gen.code.nlines = lines;
	Gen.stacksize = stack;
	Gen.alive = false;
    }

    /** Generate a loop: the test cond (null: none) then body then step,
     *  round again while cond holds.  testFirst for while and for: the
     *  test goes at the bottom after a jump to it, or at the top with
     *  -noloopoptimization.  Breaks and continues are resolved.
     */
    void genLoop(AST cond, AST body, AST[] step, boolean testFirst) {
	exit = null;
	cont = null;
	eliminated = !Gen.alive;
	if (eliminated) return;
	Bits entry = Gen.uninits.dup();
	if (testFirst && Proj.cur.switches.noLoopOptimization) {
	    int start = Gen.entryPoint();
	    Label exitChain = null;
	    if (cond != null) {
		Gen.statBegin(cond.pos);
		CondItem c = cond.gen().mkCond();
		exitChain = c.jumpFalse();
		Gen.resolve(c.trueJumps);
	    }
	    body.genDrop();
	    Gen.resolve(cont);
	    genStats(step);
	    Gen.resolve(Gen.branch(ByteCodes.GOTO), start, entry, pos);
	    Gen.resolve(exitChain);
	} else {
	    Label toTest = testFirst && !isTrue(cond) ? Gen.branch(ByteCodes.GOTO) : null;
	    if (toTest != null) assumeTrue(cond);
	    int start = Gen.entryPoint();
	    body.genDrop();
	    Gen.resolve(cont);
	    genStats(step);
	    Gen.resolve(toTest);
	    if (cond == null) {
		Gen.resolve(Gen.branch(ByteCodes.GOTO), start, entry, pos);
	    } else {
		Gen.statBegin(cond.pos);
		CondItem c = cond.gen().mkCond();
		Gen.resolve(c.jumpTrue(), start, entry, pos);
		Gen.resolve(c.falseJumps);
	    }
	}
	Gen.resolve(exit);
	exit = null;
	cont = null;
    }

    static void genStats(AST[] stats) {
	for (int i = 0; i < stats.length; i++) stats[i].genDrop();
    }
}
