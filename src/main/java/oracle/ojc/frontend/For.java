package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** for (init; cond; step) body; init holds VarDefs or Execs, step
 *  Execs; cond may be null.
 */
class For extends JumpTarget {
    AST[] init;
    AST cond;
    AST[] step;
    AST body;

    For(int pos, ASTS init, AST cond, ASTS step, AST body) {
	super(pos, FORSTAT);
	this.init = init.shrink();
	this.cond = cond;
	this.step = step.shrink();
	this.body = body;
    }

    /** Print the expressions of statements ts, or the variables of
     *  one declaration.
     */
    static void printList(AST[] ts) {
	for (int i = 0; i < ts.length; i++) {
	    if (i > 0) Report.print(", ");
	    if (ts[i].tag == EXEC) {
		((Exec)ts[i]).expr.print();
	    } else if (i == 0) {
		ts[i].print();
	    } else {
		VarDef v = (VarDef)ts[i];
		Report.print(v.name.toString());
		/* the brackets after the name that the first has not */
		for (AST t = v.vartype; t != ((VarDef)ts[0]).vartype && t.tag == TYPEARRAY;
		     t = ((Array)t).elemtype)
		    Report.print("[]");
		if (v.init != null) {
		    Report.print(" = ");
		    v.init.print();
		}
	    }
	}
    }

    /** The variables of init have a scope of their own. */
    Typ attr(Env env, int c, Typ pt) {
	Env loopEnv = new Env(env, this, env.scope.duplicate());
	for (int i = 0; i < init.length; i++) init[i].attr(loopEnv, VAL, pt);
	if (cond != null) cond.attr(loopEnv, VAL, Proj.cur.booleanTyp);
	for (int i = 0; i < step.length; i++) step[i].attr(loopEnv, VAL, pt);
	body.attr(loopEnv, VAL, pt);
	loopEnv.scope.leave();
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	return loopAlive(cond, body);
    }

    Item gen() {
	int limit = Gen.nextLocal();
	genStats(init);
	genLoop(cond, body, step, true);
	Gen.endScopes(limit);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("for (");
	printList(init);
	Report.print("; ");
	if (cond != null) cond.print();
	Report.print("; ");
	printList(step);
	Report.print(")");
	Pretty.body(body);
    }
}
