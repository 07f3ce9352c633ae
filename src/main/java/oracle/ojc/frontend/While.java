/*
 * A while loop: attr checks the condition as a boolean and the body in an Env made for this loop,
 * and alive and gen hand cond and body to the inherited loopAlive and genLoop.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** while (cond) body
 */
class While extends JumpTarget {
    AST cond;
    AST body;

    While(int pos, AST cond, AST body) {
	super(pos, WHILESTAT);
	this.cond = cond;
	this.body = body;
    }

    Typ attr(Env env, int c, Typ pt) {
	Env loopEnv = new Env(env, this);
	cond.attr(loopEnv, VAL, Proj.cur.booleanTyp);
	body.attr(loopEnv, VAL, pt);
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	return loopAlive(cond, body);
    }

    Item gen() {
	genLoop(cond, body, new AST[0], true);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("while (");
	cond.print();
	Report.print(")");
	Pretty.body(body);
    }
}
