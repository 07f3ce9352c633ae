/*
 * A labelled statement, label: body, that acts as a jump target: breaks to its label gather in the
 * inherited exit chain, which gen resolves just after the body.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** label: body
 */
class Labelled extends JumpTarget {
    Name label;
    AST body;

    Labelled(int pos, Name label, AST body) {
	super(pos, LABELLED);
	this.label = label;
	this.body = body;
    }

    Typ attr(Env env, int c, Typ pt) {
	// Walks outward through the enclosing environments up to the nearest method or class and
	// reports a label already used by an enclosing labelled statement; e.g. a: while (x) a: ; is
	// rejected.
	for (Env e = env; e != null && e.tree != null && e.tree.tag != FUNDEF && e.tree.tag != CLASSDEF; e = e.next)
	    if (e.tree.tag == LABELLED && ((Labelled)e.tree).label.equals(label))
		Report.error(pos, CompilerErrors.labelInUse, label);
	body.attr(new Env(env, this), VAL, pt);
	return typ = Proj.cur.voidTyp;
    }

    /** It completes if its body does or a break leaves it. */
    int alive() {
	int b = body.alive();
	return exited ? ALIVE : b;
    }

    Item gen() {
	exit = null;
	body.genDrop();
	Gen.resolve(exit);
	exit = null;
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print(label + ": ");
	Pretty.stat(body);
    }
}
