package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** A cast: (clazz)expr.
 */
class TypeCast extends AST {
    AST clazz;
    AST expr;

    TypeCast(int pos, AST clazz, AST expr) {
	super(pos, TYPECAST);
	this.clazz = clazz;
	this.expr = expr;
    }

    /** Casting conversion (JLS 5.5); a constant cast to a primitive
     *  type or String stays a constant.
     */
    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAL, kind)) return typ;
	Typ ctyp = Attr.checkNonVoid(clazz.pos, env, clazz.attr(env, TYP, Predef.anyTyp));
	Typ etyp = Attr.checkNonVoid(expr.pos, env, expr.attr(env, VAL, Predef.anyTyp));
	if (!Attr.canCast(etyp, ctyp)) {
	    Report.error(pos, CompilerErrors.inconvertibleTypes,
			 etyp.isConstant() ? etyp.baseTyp() : etyp, ctyp);
	    return typ;
	}
	typ = ctyp;
	if (etyp.isConstant() && (ctyp.tag <= BOOLEAN || ctyp == Proj.cur.stringTyp))
	    typ = ((ConstTyp)etyp).constValue(ctyp.tag);
	return typ = Attr.checkTyp(pos, typ, pt);
    }

    /** A primitive conversion, or checkcast unless the type widens.
     */
    Item gen() {
	if (typ.isConstant()) return ImmediateItem.make(typ.constValue());
	Item item = expr.gen();
	if (typ.tag <= BOOLEAN) return item.coerce(expr.typ, typ);
	item.load(expr.typ);
	if (!Attr.isConvertible(expr.typ, typ))
	    Gen.emitop2(CHECKCAST, Gen.mkref(typ));
	return Item.stackItem;
    }

    void print(int prec) {
	Pretty.open(prec, Pretty.PREFIXPREC);
	Report.print("(");
	clazz.print();
	Report.print(")");
	/* a cast to a class type takes no operand that starts with + or - */
	if (clazz.tag != TYPEIDENT && (Unop.startsWith(expr, '+') || Unop.startsWith(expr, '-')))
	    expr.print(Pretty.POSTFIXPREC);
	else
	    expr.print(Pretty.PREFIXPREC);
	Pretty.close(prec, Pretty.PREFIXPREC);
    }
}
