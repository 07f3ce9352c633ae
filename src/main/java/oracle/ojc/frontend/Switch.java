/*
 * Checks, generates and prints a switch statement. attr types the selector and all cases in one
 * shared scope, and stores the value of each valid label in that case's val. gen collects those
 * values as keys for Gen.switchStart. It then emits each case body after its label, and it adds a
 * default when none is written.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** switch (selector) { cases }
 */
class Switch extends JumpTarget {
    AST selector;
    Case[] cases;

    Switch(int pos, AST selector, ASTS cases) {
	super(pos, SWITCHSTAT);
	this.selector = selector;
	AST[] cs = cases.shrink();
	this.cases = new Case[cs.length];
	System.arraycopy(cs, 0, this.cases, 0, cs.length);
    }

    /** The selector is an int (or narrower); the labels are distinct
     *  constants that fit its type.  The cases share one scope.
     */
    Typ attr(Env env, int c, Typ pt) {
	Typ seltyp = selector.attr(env, VAL, Proj.cur.intTyp);
	// A constant selector is checked by its base type, so the labels are matched against that type
	// and not against the single value.
	if (seltyp.isConstant()) seltyp = seltyp.baseTyp();
	Env switchEnv = new Env(env, this, env.scope.duplicate());
	boolean hasDefault = false;
	for (int i = 0; i < cases.length; i++) {
	    Case cs = cases[i];
	    cs.attr(switchEnv, VAL, pt);
	    if (cs.pat == null) {
		if (hasDefault) Report.error(cs.pos, CompilerErrors.duplicateDefaultLabel);
		hasDefault = true;
	    } else if (cs.pat.typ.tag != ERRTYP && seltyp.tag != ERRTYP) {
		if (!(cs.pat.typ instanceof IntConst)) {
		    Report.error(cs.pat.pos, CompilerErrors.constExprRequired);
		} else if (Attr.checkTyp(cs.pat.pos, cs.pat.typ, seltyp).tag != ERRTYP) {
		    cs.val = ((IntConst)cs.pat.typ).value;
		    // Each label is compared with every earlier constant label, so in case 1: ... case 1:
		    // only the second is reported.
		    for (int j = 0; j < i; j++)
			if (cases[j].pat != null && cases[j].pat.typ instanceof IntConst &&
			    cases[j].val == cs.val) {
			    Report.error(cs.pat.pos, CompilerErrors.duplicateCaseLabel);
			    break;
			}
		}
	    }
	}
	switchEnv.scope.leave();
	return typ = Proj.cur.voidTyp;
    }

    /** It completes if the last group does, if there is no default, or
     *  if a break leaves it.
     */
    int alive() {
	int res = ALIVE;
	boolean hasDefault = false;
	for (int i = 0; i < cases.length; i++) {
	    res = cases[i].alive();
	    if (cases[i].pat == null) hasDefault = true;
	}
	// res holds only the last group's state. Without a default the selector may match no case, and
	// a break sets exited, so either case makes the switch complete.
	return exited || !hasDefault ? ALIVE : res;
    }

    Item gen() {
	exit = null;
	int limit = Gen.nextLocal();
	Gen.statBegin(pos);
	selector.genLoad();
	int n = 0;
	for (int i = 0; i < cases.length; i++)
	    if (cases[i].pat != null) n++;
	int[] keys = new int[n];
	n = 0;
	for (int i = 0; i < cases.length; i++)
	    if (cases[i].pat != null) keys[n++] = cases[i].val;
	Label sw = Gen.switchStart(keys);
	boolean hasDefault = false;
	for (int i = 0; i < cases.length; i++) {
	    if (cases[i].pat == null) {
		hasDefault = true;
		Gen.switchDefault(sw);
	    } else {
		Gen.switchCase(sw, cases[i].val);
	    }
	    cases[i].gen();
	}
	// Without a written default, the default target is placed after the last case, so unmatched
	// values go straight to the exit.
	if (!hasDefault) Gen.switchDefault(sw);
	Gen.resolve(exit);
	exit = null;
	Gen.endScopes(limit);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("switch (");
	selector.print();
	Report.print(") {\n");
	for (int i = 0; i < cases.length; i++) cases[i].print();
	Pretty.align();
	Report.print("}");
    }
}
