/*
 * Models a break statement. attr resolves the jump target from the Env, alive marks that target as
 * exited, and gen runs any pending finalizers before emitting the goto.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Typ;

class Break extends Jump {
    Name label;


    JumpTarget target;

    Break(int pos, Name label) {
	super(pos, BREAKSTAT);
	this.label = label;
    }

/*------------------ Name Resolution and Type Checking ---------------------*/
    Typ attr(Env env, int c, Typ pt) {
	finalizers = null;
	target = findTarget(env, label);
	typ = pt;
	return typ;
    }

    /**
     * DEAD_OTHER makes Block.alive flag any statement after the break as unreachable.
     */
    int alive() {
	if (target!=null) target.exited = true;
	return DEAD_OTHER;
    }

/*------------------------ Code Generation Functions ------------------------*/

    Item gen() {
	Gen.statBegin(pos);
	finalisation();
	// The new goto joins the target's exit chain, to be resolved where the target's code ends. An
	// eliminated target gets no jump.
	if (!target.eliminated)
	    target.exit = Gen.mergeLabels(target.exit, Gen.branch(ByteCodes.GOTO));
	return Item.voidItem;
    }

    void print(int indent) {
	Report.print("break");
	if (label!=null) Report.print(" " + label);
    }
}
