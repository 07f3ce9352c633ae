/*
 * Represents a do-while loop: it attributes the body and the boolean condition in an environment
 * that makes this node the target of break and continue, works out whether the loop can complete,
 * and emits code through the shared loop generator.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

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

    Typ attr(Env env, int c, Typ pt) {
	Env loopEnv = new Env(env, this);
	body.attr(loopEnv, VAL, pt);
	cond.attr(loopEnv, VAL, Proj.cur.booleanTyp);
	return typ = Proj.cur.voidTyp;
    }

    /** The test is reached if the body completes or continues. */
    int alive() {
	int b = body.alive();
	// The loop completes if a break exits it, or if the test is reached by falling through or
	// continuing and cond is not isTrue.
	if (exited || (b == ALIVE || continued) && !isTrue(cond)) return ALIVE;
	return b == ALIVE || continued ? DEAD_OTHER : b;
    }

    Item gen() {
	// There are no step statements in a do loop, so an empty array is passed.
	genLoop(cond, body, new AST[0], false);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("do");
	Pretty.body(body);
	Pretty.after(body, "while (");
	cond.print();
	Report.print(")");
    }
}
