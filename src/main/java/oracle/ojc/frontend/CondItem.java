/*
 * Stands for a pending conditional jump: an opcode plus chains of true and false jumps. Instances
 * are pooled: make takes one from the free list and pushes it on busy, and release returns every
 * busy item to free. An item must not be used after release.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.Typ;

class CondItem extends Item {
    Label trueJumps;
    Label falseJumps;
    int opcode;

    /** Link to next element; for free list
     */
    private CondItem next;

    /** Free list of CondItems.
     */
    private static CondItem free = null;

    /** CondItems needing release.
     */
    private static CondItem busy = null;

    CondItem() {
	super(12);
    }

    static CondItem make(int opcode, Label trueJumps, Label falseJumps) {
	CondItem cond = free;
	if (cond != null) free = cond.next;
	else cond = new CondItem();
	cond.next = busy;
	cond.opcode = opcode;
	cond.trueJumps = trueJumps;
	cond.falseJumps = falseJumps;
	busy = cond;
	return cond;
    }

    static CondItem make(int opcode) {
	return make(opcode, null, null);
    }

    /** Release all CondItems
     */
    static void release() {
	while (busy != null) {
	    CondItem temp = busy.next;
	    busy.next = free;
	    free = busy;
	    busy = temp;
	}
    }

    public static void clearStatics() {
	free = null;
	busy = null;
    }
    /**
     * Turns the condition into an int: the false branch (falseJumps plus a negated branch) pushes
     * 0, and the fall-through or true jumps push 1 and skip past it. The 1 path is skipped when
     * there are no true jumps and opcode is DONTGOTO.
     */
    void load(Typ type) {
	/* check if we can just fall into a load of 0 or 1 (i.e. trueJumps == null) */
	Label toEnd = null;
	Label toFalse = jumpFalse();
	if (trueJumps != null || opcode != DONTGOTO) {
	    Gen.resolve(trueJumps);
	    Gen.emitop(ICONST_0 + 1);
	    toEnd = Gen.branch(GOTO);
	}

	if (toFalse != null) {
	    Gen.resolve(toFalse);
	    Gen.emitop(ICONST_0);
	}
	Gen.resolve(toEnd);
    }

    void duplicate(Typ type) {
	load(type);
	stackItem.duplicate(type);
    }

    void drop(Typ type) {
	load(type);
	Item.stackItem.drop(type);
    }

    void stash(Typ type, int width) {
	throw new CompilerError("stash");
    }

/*------------------ Optimization functions ---------------------*/

    int width() {
	// The width is the negated stack change of opcode, which is the number of operands the branch
	// pops.
	return -Gen.getStackdiff(opcode);
    }

    CondItem mkCond() {
	return this;
    }

    Label jumpTrue() {
	return Gen.mergeLabels(trueJumps, Gen.branch(opcode));
    }

    /**
     * Emits a branch on the negated opcode and merges it with falseJumps. Control falls through
     * here when the condition holds.
     */
    Label jumpFalse() {
	return Gen.mergeLabels(falseJumps,
			       Gen.branch(Gen.negate(opcode)));
    }

    /**
     * Swapping the chains together with negating the opcode keeps every recorded jump valid for
     * the inverted condition.
     */
    CondItem negate() {
	return make(Gen.negate(opcode), falseJumps, trueJumps);
    }

}
