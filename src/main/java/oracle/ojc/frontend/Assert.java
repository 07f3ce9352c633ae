package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** assert cond : detail; detail may be null (-source 1.4).  It runs as
 *
 *    if (!$ad && !cond) throw new AssertionError(detail);
 *
 *  where the class's static final $ad is set in its
 *  <clinit> to !Outermost.class.desiredAssertionStatus().
 */
class Assert extends AST {
    AST cond;
    AST detail;
    Obj disabled;      // the field $ad

    Assert(int pos, AST cond, AST detail) {
	super(pos, ASSERTSTAT);
	this.cond = cond;
	this.detail = detail;
    }

    Typ attr(Env env, int c, Typ pt) {
	cond.attr(env, VAL, Proj.cur.booleanTyp);
	if (detail != null)
	    Attr.checkNonVoid(detail.pos, env, detail.attr(env, VAL, Predef.anyTyp));
	disabled = disabledField(env.enclClass);
	return typ = Proj.cur.voidTyp;
    }

    /** The field $ad of the class of cd, added if none. */
    private Obj disabledField(ClassDef cd) {
	ClassObj c = (ClassObj)cd.obj;
	Obj e = c.locals.lookup(Basic.dollarAssertionsDisabledS, pos);
	if (e.scope == c.locals) return e.obj;
	Name outer = Basic.shortName(c.outermostClass().fullName());
	AST status = new Apply(pos, new Select(pos, new Select(pos, new Ident(pos, outer), Basic.classS),
					       Basic.desiredAssertionStatusS), ASTS.make());
	VarDef vd = new VarDef(pos, Basic.dollarAssertionsDisabledS, STATIC | FINAL | SYNTHETIC,
			       new TypeIdent(pos, BOOLEAN), new Unop(pos, NOT, status));
	cd.addVarDef(vd);
	vd.attr(cd.localEnv, VAL, Proj.cur.voidTyp);
	return vd.obj;
    }

    Item gen() {
	Gen.statBegin(pos);
	Item.classItem.select(pos, disabled).load(Proj.cur.booleanTyp);
	CondItem on = Item.stackItem.mkCond();
	Label skip = on.jumpTrue();
	Gen.resolve(on.falseJumps);
	CondItem holds = cond.gen().mkCond();
	skip = Gen.mergeLabels(skip, holds.jumpTrue());
	Gen.resolve(holds.falseJumps);
	ClassObj ae = Attr.loadClass(pos, Name.fromString("java.lang." + Basic.assertionErrorS));
	Gen.genCodeToCreateClassObject(pos, ae);
	if (detail != null) detail.genLoad();
	/* the constructor of the detail's primitive type, or of Object */
	Typ at = detail == null ? null : detail.typ.tag > BOOLEAN ? Proj.cur.objectTyp : detail.typ;
	Gen.genCodeToCallMethod(pos, ae, Basic.initS, at);
	Gen.emitop(ByteCodes.ATHROW);
	Gen.resolve(skip);
	return Item.voidItem;
    }

    void print(int prec) {
	Report.print("assert ");
	cond.print();
	if (detail != null) {
	    Report.print(" : ");
	    detail.print();
	}
    }
}
