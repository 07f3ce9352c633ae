/*
 * Covers both the conditional expression and the if statement; attr, gen, alive and print each
 * check for IFSTAT and switch to the statement form. attr must run first, because gen reads the
 * typ it sets, including a folded constant. Both forms generate code the same way: cond becomes a
 * CondItem, its true jumps are resolved to fall into the then part, its false jumps lead to the
 * else part, and a GOTO carries the then part past the else part.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** cond ? thenpart : elsepart, and the if statement (other tag).
 */
class Conditional extends AST {
    AST cond;
    AST thenpart;
    AST elsepart;

    Conditional(int pos, int tag, AST cond, AST thenpart, AST elsepart) {
	super(pos, tag);
	this.cond = cond;
	this.thenpart = thenpart;
	this.elsepart = elsepart;
    }

    /** cond ? thenpart : elsepart (this tag only): the type of JLS
     *  15.25; folded if all three are constants.
     */
    Typ attr(Env env, int kind, Typ pt) {
	if (tag == IFSTAT) return attrStat(env, pt);
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	Typ ctyp = cond.attr(env, VAL, Proj.cur.booleanTyp);
	Typ t1 = Attr.checkNonVoid(thenpart.pos, env, thenpart.attr(env, VAL, Predef.anyTyp));
	Typ t2 = Attr.checkNonVoid(elsepart.pos, env, elsepart.attr(env, VAL, Predef.anyTyp));
	typ = Attr.condTyp(pos, t1, t2);
	// Folding happens only if the result type is valid. A nonzero condition picks t1's constant
	// and zero picks t2's, and constValue converts the chosen constant to the result type's tag.
	if (typ.tag != ERRTYP && ctyp.isConstant() && t1.isConstant() && t2.isConstant())
	    typ = ((ConstTyp)(((ConstTyp)ctyp).intValue() != 0 ? t1 : t2)).constValue(typ.tag);
	return typ = Attr.checkTyp(pos, typ, pt);
    }

    Item gen() {
	if (tag == IFSTAT) return genStat();
	// A folded expression becomes a single immediate value, and code for neither branch is
	// emitted.
	if (typ.isConstant()) return ImmediateItem.make(typ.constValue());
	CondItem c = cond.gen().mkCond();
	Label elseJumps = c.jumpFalse();
	Gen.resolve(c.trueJumps);
	// Each branch is coerced to the common type before it is loaded, so both paths leave the same
	// kind of value for stackItem.
	thenpart.gen().coerce(thenpart.typ, typ).load(typ);
	Label exit = Gen.branch(ByteCodes.GOTO);
	Gen.resolve(elseJumps);
	elsepart.gen().coerce(elsepart.typ, typ).load(typ);
	Gen.resolve(exit);
	return Item.stackItem;
    }

    /** The if statement (tag IFSTAT). */
    Typ attrStat(Env env, Typ pt) {
	cond.attr(env, VAL, Proj.cur.booleanTyp);
	thenpart.attr(env, VAL, pt);
	if (thenpart.tag == SKIP) Report.warning(thenpart, CompilerErrors.emptyStatementAfterIf);
	if (elsepart != null) elsepart.attr(env, VAL, pt);
	return typ = Proj.cur.voidTyp;
    }

    /** The if statement completes normally if a branch does. */
    int alive() {
	if (tag != IFSTAT) return ALIVE;
	// thenpart.alive() runs even when the else part is missing, because alive also records facts,
	// such as Continue marking its target as continued.
	int t = thenpart.alive();
	// Without an else the if can always complete, since the condition may be false.
	if (elsepart == null) return ALIVE;
	int e = elsepart.alive();
	if (t == ALIVE || e == ALIVE) return ALIVE;
	// If neither branch completes, the result is DEAD_RETURN only when both branches return or
	// throw; a return in one branch and a break in the other gives DEAD_OTHER.
	return t == DEAD_RETURN && e == DEAD_RETURN ? DEAD_RETURN : DEAD_OTHER;
    }

    Item genStat() {
	Gen.statBegin(pos);
	CondItem c = cond.gen().mkCond();
	Label elseChain = c.jumpFalse();
	Gen.resolve(c.trueJumps);
	thenpart.genDrop();
	if (elsepart != null) {
	    Label exit = Gen.branch(ByteCodes.GOTO);
	    Gen.resolve(elseChain);
	    elsepart.genDrop();
	    Gen.resolve(exit);
	} else {
	    Gen.resolve(elseChain);
	}
	return Item.voidItem;
    }

    void print(int prec) {
	if (tag == IFSTAT) {
	    Report.print("if (");
	    cond.print();
	    Report.print(")");
	    if (elsepart != null && thenpart.tag != BLOCK) {
		/* braces, lest the else go to an if in thenpart */
		Report.print(" {\n");
		Pretty.indent();
		Pretty.align();
		Pretty.stat(thenpart);
		Pretty.undent();
		Report.print("\n");
		Pretty.align();
		Report.print("} else");
	    } else {
		Pretty.body(thenpart);
		if (elsepart != null) Pretty.after(thenpart, "else");
	    }
	    if (elsepart != null) {
		if (elsepart.tag == IFSTAT) {
		    Report.print(" ");
		    elsepart.print();
		} else {
		    Pretty.body(elsepart);
		}
	    }
	} else {
	    Pretty.open(prec, Pretty.CONDPREC);
	    cond.print(Binop.opprec[0]);
	    Report.print(" ? ");
	    thenpart.print(Pretty.CONDPREC);
	    Report.print(" : ");
	    elsepart.print(Pretty.CONDPREC);
	    Pretty.close(prec, Pretty.CONDPREC);
	}
    }
}
