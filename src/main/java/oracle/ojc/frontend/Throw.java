/*
 * A throw statement: attr checks that the thrown value is a Throwable, reports a checked exception
 * the environment neither catches nor declares, and records its type; gen loads the value and
 * emits ATHROW.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;

/** throw expr;
 */
class Throw extends AST {
    AST expr;

    Throw(int pos, AST expr) {
	super(pos, THROWSTAT);
	this.expr = expr;
    }

    /** expr must be a Throwable; a checked exception must be caught
     *  or declared.
     */
    Typ attr(Env env, int c, Typ pt) {
	Typ t = expr.attr(env, VAL, Proj.cur.throwableClass.typ);
	if (t.tag == CLASS) {
	    if (Attr.isChecked(t) && !Proj.cur.attributingFlattenClass &&
		!TypSet.contains(env.reported, t))
		Report.error(expr.pos, CompilerErrors.unreportedException, t);
	    // env.thrown is a one-slot holder; the thrown type joins the set in its first slot, and is
	    // not recorded when the holder is null.
	    if (env.thrown != null) env.thrown[0] = TypSet.incl(env.thrown[0], t);
	}
	return typ = Proj.cur.voidTyp;
    }

    int alive() {
	return DEAD_RETURN;
    }

    Item gen() {
	Gen.statBegin(pos);
	expr.genLoad();
	Gen.emitop(ByteCodes.ATHROW);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("throw ");
	expr.print();
    }
}
