package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;
import oracle.ojc.symtab.VarObj;

/** A method or constructor definition.
 */
class FunDef extends Def {
    AST restype;          // null for a constructor
    VarDef[] params;
    AST[] thrown;
    Block body;           // null for an abstract or native method
    FunObj nextConstructor; // the constructor that this(...) calls

    FunDef(int pos, int tag, Name name, int mods, AST restype,
	   ASTS params, ASTS thrown, Block body) {
	super(pos, tag, name, mods);
	this.restype = restype;
	AST[] ps = params.shrink();
	this.params = new VarDef[ps.length];
	System.arraycopy(ps, 0, this.params, 0, ps.length);
	this.thrown = thrown.shrink();
	this.body = body;
    }

    boolean isConstructor() {
	return name == Basic.initS;
    }

    /** Enter the method's symbol into the class scope.
     */
    void enterFields(Env env) {
	ClassObj c = (ClassObj)env.enclClass.obj;
	boolean inInterface = (c.modifiers & INTERFACE) != 0;
	if (inInterface) mods |= ABSTRACT | PUBLIC;
	int mask = inInterface ? InterfaceMethMods :
	    isConstructor() ? ConstrMods : MethMods;
	mods = Attr.checkMods(pos, mods, mask | (DEPRECATED | SELF_DEPRECATED) | SYNTHETIC | IABSTRACT, false);
	Typ res = restype == null ? Proj.cur.voidTyp :
	    restype.attr(env, TYP, Predef.anyTyp);
	Typ[] argtyps = new Typ[params.length];
	for (int i = 0; i < params.length; i++)
	    argtyps[i] = params[i].vartype.attr(env, TYP, Predef.anyTyp);
	if (isConstructor()) argtyps = TransInner.outerArg(c, argtyps);
	TypSet throwns = null;
	for (int i = thrown.length - 1; i >= 0; i--)
	    throwns = new TypSet(Attr.checkObjectTyp(thrown[i].pos,
				 thrown[i].attr(env, TYP, Predef.anyTyp)), throwns);
	FunObj f = new FunObj(mods, name, FunTyp.make(argtyps, res, throwns, throwns), c);
	f.pos = pos;
	obj = f;
	if (Attr.checkUnique(pos, f, env.scope))
	    env.scope.enter(f);
    }

    /** Attribute the body: the parameters are entered into a scope of
     *  the method's own.
     */
    Typ attr(Env env, int c, Typ pt) {
	if (obj == null) enterFields(env);
	FunObj f = (FunObj)obj;
	localEnv = new Env(env, this, env.scope.duplicate());
	localEnv.scope.owner = f;
	localEnv.enclFun = this;
	localEnv.enclMeth = this;
	localEnv.isStatic = (f.modifiers & STATIC) != 0;
	localEnv.reported = ((FunTyp)f.typ).thrownExcs();
	localEnv.thrown = new TypSet[1];
	for (int i = 0; i < thrown.length; i++)
	    Attr.checkTyp(thrown[i].pos, thrown[i].typ, Proj.cur.throwableClass.typ);
	for (int i = 0; i < params.length; i++)
	    params[i].attr(localEnv, VAL, Proj.cur.voidTyp);
	if (body != null && isConstructor() && !((ClassObj)f.owner).isRoot() && selfCall() == null)
	    body.pushStat(new Exec(body.pos, new Apply(body.pos, new Self(body.pos, SELFSUPER, null),
						       ASTS.make())));
	if (body != null) {
	    if ((f.modifiers & (ABSTRACT | NATIVE)) != 0)
		Report.error(pos, CompilerErrors.abstractMethodWithBody);
	    body.attr(localEnv, VAL, Proj.cur.voidTyp);
	} else if ((f.modifiers & (ABSTRACT | NATIVE)) == 0) {
	    Report.error(pos, CompilerErrors.missingMethodBody);
	}
	Self self = body != null && isConstructor() ? selfCall() : null;
	if (self != null && self.tag == SELFTHIS && self.constructor instanceof FunObj)   // not when unresolved
	    nextConstructor = (FunObj)self.constructor;
	return typ = Proj.cur.voidTyp;
    }

    /** A method body that can complete normally needs a void result.
     */
    int alive() {
	if (body != null && body.alive() == ALIVE &&
	    ((FunTyp)obj.typ).restyp.tag != VOID && ((FunTyp)obj.typ).restyp.tag != ERRTYP)
	    Report.error(body.endpos, CompilerErrors.missingReturn);
	return ALIVE;
    }

    void print(int prec) {
	Report.print(Obj.modNames(mods));
	if (restype != null) {
	    restype.print();
	    Report.print(" " + name);
	} else {
	    Report.print(String.valueOf(Pretty.className));
	}
	Report.print("(");
	printSeq(params);
	Report.print(")");
	if (thrown.length > 0) {
	    Report.print(" throws ");
	    printSeq(thrown);
	}
	if (body != null) {
	    Report.print(" ");
	    body.print();
	} else {
	    Report.print(";");
	}
    }

    /** Check that method m may override other: same result type, no
     *  weaker access, no static/instance clash, no final overridden.
     */
    static void checkOverridden(int pos, Obj m, Obj other) {
	if (m == other || (other.modifiers & PRIVATE) != 0) return;
	if (((FunTyp)m.typ).restyp != ((FunTyp)other.typ).restyp)
	    Report.error(pos, CompilerErrors.differentReturnOverride, m, m.location(),
			 other, other.location());
	else if ((other.modifiers & FINAL) != 0)
	    Report.error(pos, CompilerErrors.finalCannotBeOverridden, m, m.location(),
			 other, other.location());
	else if ((m.modifiers & STATIC) != (other.modifiers & STATIC))
	    Report.error(pos, CompilerErrors.staticOverride, m, m.location(),
			 other, other.location());
	else if (accessRank(m.modifiers) < accessRank(other.modifiers))
	    Report.error(pos, CompilerErrors.weakerAccess, m, m.location(),
			 other, other.location());
	else
	    for (TypSet ts = m.typ.thrownExcs(); ts != null; ts = ts.next)
		if (Attr.isChecked(ts.typ) && !TypSet.contains(other.typ.thrownExcs(), ts.typ)) {
		    Report.error(pos, CompilerErrors.overriddenDoesNotThrow, m, m.location(),
				 other, other.location(), ts.typ);
		    break;
		}
    }

    /** private 0, package 1, protected 2, public 3.
     */
    private static int accessRank(int mods) {
	return (mods & PUBLIC) != 0 ? 3 : (mods & PROTECTED) != 0 ? 2 : (mods & PRIVATE) != 0 ? 0 : 1;
    }

    /** Add the instance initializers to a constructor that does not
     *  call this(...).
     */
    void normalize(AST[] inits) {
	if (!isConstructor() || body == null || nextConstructor != null) return;
	// the initializers run right after the superclass constructor call
	int first = selfCall() != null ? 1 : 0;
	AST[] stats = new AST[body.stats.length + inits.length];
	System.arraycopy(body.stats, 0, stats, 0, first);
	System.arraycopy(inits, 0, stats, first, inits.length);
	System.arraycopy(body.stats, first, stats, first + inits.length,
			 body.stats.length - first);
	body.stats = stats;
    }

    /** The this or super of the this(...) or super(...) call that the
     *  body starts with, or null.
     */
    private Self selfCall() {
	AST t = body.stats.length > 0 ? body.stats[0] : null;
	if (t == null || t.tag != EXEC || ((Exec)t).expr.tag != APPLY) return null;
	AST fn = ((Apply)((Exec)t).expr).fn;
	return fn.tag == SELFTHIS || fn.tag == SELFSUPER ? (Self)fn : null;
    }

    /** The addresses of the blank finals that the method being
     *  generated must assign. */
    static int finalsFrom, finalsTo;

    /** A constructor tracks the final instance fields of its class that
     *  are no constants, <clinit> the static ones; a constructor that
     *  calls this(...) finds them assigned.
     */
    private void trackFinals() {
	finalsFrom = finalsTo = Gen.nextLocal();
	boolean clinit = name == Basic.clinitS;
	if (!clinit && !isConstructor()) return;
	ClassObj c = (ClassObj)obj.owner;
	for (Obj e = c.locals.elements(); e != null; e = e.sibling)
	    if (isBlankFinal(e.obj, c, clinit)) Gen.newFinal((VarObj)e.obj);
	finalsTo = Gen.nextLocal();
	if (nextConstructor != null)
	    for (int adr = finalsFrom; adr < finalsTo; adr++) Gen.letInit(adr);
    }

    /** Whether v is a final field of c that code assigns: a static one
     *  in <clinit> (statics), else in the constructors.
     */
    static boolean isBlankFinal(Obj v, ClassObj c, boolean statics) {
	return v.kind == VAR && v.owner == c && !v.typ.isConstant() &&
	    (v.modifiers & (FINAL | STATIC | SYNTHETIC)) == (statics ? FINAL | STATIC : FINAL);
    }

    /** Whether c has a static final field that <clinit> must assign. */
    static boolean hasBlankStatics(ClassObj c) {
	for (Obj e = c.locals.elements(); e != null; e = e.sibling)
	    if (isBlankFinal(e.obj, c, true)) return true;
	return false;
    }

    /** Report the tracked blank finals not assigned on leaving at pos. */
    static void checkFinals(int pos) {
	for (int adr = finalsFrom; adr < finalsTo; adr++) Gen.checkInit(pos, adr);
    }

    /** Generate the method's code, unless it is abstract or native.
     */
    Item gen() {
	FunObj f = (FunObj)obj;
	if (body == null) return Item.voidItem;
	Gen.startMethod(f, (f.modifiers & STATIC) != 0);
	for (int i = 0; i < params.length; i++)
	    Gen.newParam((VarObj)params[i].obj);
	trackFinals();
	TransInner.genPrologue(this);
	body.gen();
	if (Gen.alive) {
	    // at the closing brace; for <clinit> or a default constructor at each field
	    checkFinals(body.endpos != pos && name != Basic.clinitS ? body.endpos : -1);
	    Gen.statBegin(body.endpos);
	    Gen.emitop(ByteCodes.RETURN);
	}
	Gen.endMethod();
	return Item.voidItem;
    }
}
