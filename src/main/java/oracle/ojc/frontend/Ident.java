package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** An identifier.
 */
class Ident extends IdRef {
    Ident(int pos, Name name) {
	super(pos, IDENT, name);
    }

    Name fullName() {
	return name;
    }

    /** Resolve the name among the kinds of kind; a method by the
     *  argument types of pt.  true, false and null are predefined.
     */
    Typ attr(Env env, int kind, Typ pt) {
	obj = Attr.resolveIdent(this, name, env, kind, pt.argTyps());
	if (obj.kind == VAR) {
	    VarObj v = (VarObj)obj;
	    if (v.owner.kind != TYP) TransInner.capture(env, pos, v);
	    /* a field of this class used in an initializer before its
	     * definition, but not as the left side of an assignment */
	    if (v.adr == -2 && kind != VAR && env.enclMeth == null && env.scope.owner != null &&
		v.owner == env.scope.owner.enclClass() &&
		((v.modifiers & STATIC) != 0) == env.isStatic)
		Report.error(pos, CompilerErrors.illegalForwardRef);
	    Attr.evalInit(v);
	    if ((v.modifiers & FINAL) != 0 && kind == VAR) {
		ErrorInfo err = Attr.frozen(env, v, CompilerErrors.finalCannotBeAssigned);
		if (err != null) Report.error(pos, err, v);
	    }
	}
	if (obj.kind == TYP) TransInner.uses(env, obj);
	if ((obj.modifiers & DEPRECATED) != 0)
	    Attr.warnDeprecated(env, this, obj, CompilerErrors.isDeprecatedWarning);
	typ = Attr.checkTyp(pos, obj.typ, pt);
	return typ;
    }

    Item gen() {
	if (typ.isConstant()) return ImmediateItem.make(typ.constValue());
	if (typ.tag == NULLTYP) return ImmediateItem.make(null);
	if (obj.kind == TYP) return Item.classItem;
	return genVar();
    }

    /** The item of the variable this identifier names (also of the
     *  method it names): a local, or a field of this object or class.
     */
    Item genVar() {
	if (obj.kind == VAR && obj.owner.kind != TYP)
	    return LocalItem.make(pos, ((VarObj)obj).adr);
	if ((obj.modifiers & STATIC) != 0)
	    return Item.classItem.select(pos, obj);
	return Item.thisItem().select(pos, obj);
    }

    /** Whether this is the predefined null or false. */
    boolean isZeroOrNullConstLiteral() {
	return obj != null && obj.owner == Proj.cur.rootClass &&
	    (typ.tag == NULLTYP || typ.isConstant() && ((ConstTyp)typ).intValue() == 0);
    }

    void print(int prec) {
	Report.print(name.toString());
    }
}
