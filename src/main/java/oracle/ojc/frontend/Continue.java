/*
 * Handles continue. attr finds the labelled target and rejects one that is not a loop, alive marks
 * the target as continued, and gen chains a GOTO onto the target's cont label, which is resolved
 * later.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** continue label;
 */
class Continue extends Jump {
    Name label;
    JumpTarget target;

    Continue(int pos, Name label) {
	super(pos, CONTINUESTAT);
	this.label = label;
    }

    Typ attr(Env env, int c, Typ pt) {
	target = findTarget(env, label);
	if (target != null && !isLoop(target)) {
	    Report.error(pos, CompilerErrors.notLoopLabel, label);
	    // Clearing the target keeps alive from marking a non-loop statement as continued.
	    target = null;
	}
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	if (target != null) target.continued = true;
	return DEAD_OTHER;
    }

    Item gen() {
	Gen.statBegin(pos);
	// finalisation() comes first so that the code it emits runs before the GOTO leaves.
	finalisation();
	target.cont = Gen.mergeLabels(target.cont, Gen.branch(ByteCodes.GOTO));
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("continue");
	if (label != null) Report.print(" " + label);
    }
}
