/*
 * Attributes and generates a type test: attr requires a value context, checks that both sides are
 * reference types and that the expression's type can be cast to the class, and yields boolean; gen
 * loads the expression and emits instanceof against the class's type, leaving the boolean result
 * on the stack.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** A type test: expr instanceof clazz.
 */
class InstanceOf extends AST {
    AST expr;
    AST clazz;

    InstanceOf(int pos, AST expr, AST clazz) {
	super(pos, TYPETEST);
	this.expr = expr;
	this.clazz = clazz;
    }

    /** Both sides are reference types, the one castable to the other.
     */
    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	Typ etyp = expr.attr(env, VAL, Predef.anyTyp);
	// The null type skips the reference-type check, so a null operand reaches the castability test
	// as it is.
	if (etyp.tag != NULLTYP) etyp = Attr.checkObjectTyp(expr.pos, etyp);
	Typ ctyp = Attr.checkObjectTyp(clazz.pos, clazz.attr(env, TYP, Predef.anyTyp));
	if (etyp.tag == ERRTYP || ctyp.tag == ERRTYP) return typ;
	if (!Attr.canCast(etyp, ctyp)) {
	    Report.error(pos, CompilerErrors.inconvertibleTypes, etyp, ctyp);
	    return typ;
	}
	return typ = Attr.checkTyp(pos, Proj.cur.booleanTyp, pt);
    }

    Item gen() {
	expr.genLoad();
	Gen.emitop2(INSTANCEOF, Gen.mkref(clazz.typ));
	return Item.stackItem;
    }

    void print(int prec) {
	Pretty.open(prec, Pretty.TESTPREC);
	expr.print(Pretty.TESTPREC);
	Report.print(" instanceof ");
	clazz.print();
	Pretty.close(prec, Pretty.TESTPREC);
    }
}
