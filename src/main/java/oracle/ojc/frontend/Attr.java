package oracle.ojc.frontend;

import java.util.Enumeration;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.LoadError;
import oracle.ojc.symtab.Mangle;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;
import oracle.ojc.symtab.VarObj;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

/** The checks and the name resolution that the tree nodes share.
 *  A lookup that fails returns an error symbol (kind BAD and above):
 *  a NameError, an AccessError or an AmbiguityError, which access()
 *  reports; resolveIdent and resolveConstructor report themselves and
 *  return Predef.errObj.
 */
class Attr implements Constants {

    /** The kind bit of a value that is no variable (VAL without VAR). */
    static final int VALUE = VAL - VAR;

    /** A symbol found, but not accessible from here. */
    static class AccessError extends Obj {
	Obj sym;
	AccessError(Obj sym) {
	    super(0, HIDDEN, sym.name, Predef.errTyp, null);
	    this.sym = sym;
	}
    }

    /** Two symbols that a name may stand for. */
    static class AmbiguityError extends Obj {
	Obj sym1, sym2;
	AmbiguityError(Obj sym1, Obj sym2) {
	    super(0, AMBIGUOUS, sym1.name, Predef.errTyp, null);
	    this.sym1 = sym1;
	    this.sym2 = sym2;
	}
    }

    /** The final fields whose initializers are not attributed yet:
     *  VarObj -> { VarDef, Env } (noteInit, evalInit). */
    static Hashtable inits = new Hashtable();

    public static void clearStatics() {
	inits = new Hashtable();
    }

    /* -- checks ------------------------------------------------------------ */

    /** Whether the kind found is among those expected in c; VAL (20)
     *  found is a value that is no variable.  Report if not.
     */
    static boolean checkKind(int pos, int kind, int c) {
	if (kind >= BAD) return false;
	int k = kind == VAR ? VAL : kind == VAL ? VALUE : kind;
	if ((k & c) != 0) return true;
	Report.error(pos, CompilerErrors.differentKindRequired, kindNames(c), kindNames(kind));
	return false;
    }

    /** The words for the kinds in c. */
    static String kindNames(int c) {
	if ((c & VALUE) != 0) return "value";
	String[] names = { "package", "class", "variable", "method" };
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < names.length; i++)
	    if ((c & (1 << i)) != 0) {
		if (sb.length() > 0) sb.append(" or ");
		sb.append(names[i]);
	    }
	return sb.toString();
    }

    /** Report the modifiers of mods outside mask and the illegal
     *  combinations; return the legal ones.  The bits above the
     *  modifier keywords pass.
     */
    static int checkMods(int pos, int mods, int mask, boolean isClass) {
	int illegal = mods & ~mask & ((1 << Nmods) - 1);
	if (illegal != 0) {
	    Report.error(pos, CompilerErrors.modNotAllowed, Obj.modNames(illegal & -illegal).trim());
	    mods &= ~illegal;
	}
	mods = checkDisjoint(pos, mods, PUBLIC, PRIVATE | PROTECTED);
	mods = checkDisjoint(pos, mods, PRIVATE, PROTECTED);
	if (isClass && (mods & INTERFACE) != 0) {
	    mods = checkDisjoint(pos, mods, INTERFACE, FINAL);
	    mods |= ABSTRACT;     // every interface is abstract
	}
	mods = checkDisjoint(pos, mods, ABSTRACT, FINAL |
			     (isClass ? 0 : PRIVATE | STATIC | NATIVE | SYNCHRONIZED | ACC_STRICT));
	if (!isClass)
	    mods = checkDisjoint(pos, mods, FINAL, VOLATILE);
	return mods;
    }

    /** If mods has set1 and one of set2, report it and drop that one.
     */
    private static int checkDisjoint(int pos, int mods, int set1, int set2) {
	int both = mods & set2;
	if ((mods & set1) != 0 && both != 0) {
	    Report.error(pos, CompilerErrors.illegalModCombination,
			 set1 == INTERFACE ? "interface" : Obj.modNames(set1).trim(),
			 Obj.modNames(both & -both).trim());
	    mods &= ~(both & -both);
	}
	return mods;
    }

    /** super.m() of an abstract m.
     */
    static void checkNonAbstract(int pos, Obj sym) {
	if (sym.kind == FUN && (sym.modifiers & ABSTRACT) != 0)
	    Report.error(pos, CompilerErrors.abstractCantBeAccessed, describe(sym), ownerName(sym));
    }

    static Typ checkNonVoid(int pos, Env env, Typ t) {
	if (t.tag != VOID) return t;
	Report.error(pos, CompilerErrors.voidNotAllowed);
	return Predef.errTyp;
    }

    /** t, if a class or array type; else report and return errTyp.
     */
    static Typ checkObjectTyp(int pos, Typ t) {
	if (t.tag == CLASS || t.tag == ARRAY || t.tag == ANYTYP) return t;
	if (t.tag != ERRTYP)
	    Report.error(pos, CompilerErrors.differentKindRequired, "class or array", t);
	return Predef.errTyp;
    }

    /** A public top-level class must be in a file of its name.
     */
    static void checkSourceFile(ClassDef tree, ClassObj c) {
	if ((c.modifiers & PUBLIC) == 0 || c.sourceName == null) return;
	String file = c.sourceName.toString();
	if (file.endsWith(".java") && !file.equals(c.name + ".java"))
	    Report.error(tree.pos, CompilerErrors.publicClassFile, c.name, c.name);
    }

    /** A variable or method named through its class must be static.
     */
    static void checkStatic(int pos, Obj sym) {
	if ((sym.kind == VAR || sym.kind == FUN) && (sym.modifiers & STATIC) == 0)
	    Report.error(pos, CompilerErrors.staticRef, kindNames(sym.kind) + " " + describe(sym));
    }

    /** found, if assignable to req (JLS 5.2: identity, widening, and
     *  a constant int narrowed to byte, short or char that holds its
     *  value); anyTyp accepts all.  A method type is checked by its
     *  result, unless void is required.  Else report and return errTyp.
     */
    static Typ checkTyp(int pos, Typ found, Typ req) {
	if (req.tag == ANYTYP || found.tag == ERRTYP) return found;
	if (req.tag == ERRTYP) return req;
	if (found.tag == FUNCTION) {
	    Typ res = req.resTyp();
	    if (res == null || res.tag == VOID || checkTyp(pos, found.resTyp(), res).tag != ERRTYP)
		return found;
	    return Predef.errTyp;
	}
	if (req.isConstant()) req = req.baseTyp();
	if (isAssignable(found, req)) return found;
	Typ f = found.isConstant() ? found.baseTyp() : found;
	if (isNumeric(f) && isNumeric(req))
	    Report.error(pos, CompilerErrors.possibleLossOfPrecision, f, req);
	else
	    Report.error(pos, CompilerErrors.incompatibleTypes, f, req);
	return Predef.errTyp;
    }

    static boolean isNumeric(Typ t) {
	return t.tag >= BYTE && t.tag <= DOUBLE;
    }

    /** Assignment conversion (JLS 5.2).
     */
    static boolean isAssignable(Typ found, Typ req) {
	if (found.isConstant() && found.tag >= BYTE && found.tag <= INT &&
	    req.tag >= BYTE && req.tag <= SHORT) {
	    int v = ((ConstTyp) found).intValue();
	    if (req.tag == BYTE ? v == (byte) v : req.tag == CHAR ? v == (char) v : v == (short) v)
		return true;
	}
	return isConvertible(found, req);
    }

    /** Method invocation conversion (JLS 5.3): identity, widening
     *  primitive and widening reference conversion.
     */
    static boolean isConvertible(Typ from, Typ to) {
	if (from.tag == ERRTYP || to.tag == ERRTYP || from.tag == ANYTYP || to.tag == ANYTYP)
	    return true;
	if (from.tag <= BOOLEAN || to.tag <= BOOLEAN || from.tag == VOID || to.tag == VOID)
	    return from.tag == to.tag || widens(from.tag, to.tag);
	if (from.obj == to.obj && from.tag == to.tag) return true;
	if (to.tag == CLASS && to.obj == Proj.cur.objectClass) return true;
	if (from.tag == CLASS) complete(0, from.obj);   // a class of a later source
	return from.subtype(to);
    }

    /** Widening primitive conversion from tag f to tag t (JLS 5.1.2).
     */
    private static boolean widens(int f, int t) {
	return f >= BYTE && f < t && t >= INT && t <= DOUBLE || f == BYTE && t == SHORT;
    }

    /** Whether sym is already defined in s, or for a local in the scopes
     *  of the same method around s; report it.
     */
    static boolean checkUnique(int pos, Obj sym, Scope s) {
	for (Obj e = s.lookup(sym.name, pos); e.scope != null; e = e.next(pos)) {
	    if (e.obj == sym.obj || e.obj.kind != sym.kind || !sameOwner(e.scope, s)) continue;
	    if (sym.kind == FUN && !((FunTyp) sym.typ).sameArgs((FunTyp) e.obj.typ)) continue;
	    Report.error(pos, CompilerErrors.alreadyDefined, describe(sym), describe(s.owner));
	    return false;
	}
	return true;
    }

    /** Whether found is s or a scope around s of the same owner.
     */
    private static boolean sameOwner(Scope found, Scope s) {
	for (Scope t = s; t != null && t.owner == s.owner; t = t.next)
	    if (t == found) return true;
	return false;
    }

    /** Report the checked exceptions that ft throws and reported does
     *  not cover.
     */
    static void checkHandled(int pos, Typ ft, TypSet reported) {
	if (Proj.cur.attributingFlattenClass) return;
	for (TypSet ts = ft.thrownExcs(); ts != null; ts = ts.next)
	    if (isChecked(ts.typ) && !TypSet.contains(reported, ts.typ))
		Report.error(pos, CompilerErrors.unreportedException, ts.typ);
    }

    /** Whether exception type t must be caught or declared.
     */
    static boolean isChecked(Typ t) {
	if (t.tag == CLASS) complete(0, t.obj);
	return t.tag == CLASS &&
	    !t.subtype(Proj.cur.runtimeExceptionClass.typ) && !t.subtype(Proj.cur.errorClass.typ);
    }

    /** Add the exceptions that ft throws to thrown[0].
     */
    static void includeThrown(Typ ft, TypSet[] thrown) {
	if (thrown == null) return;
	for (TypSet ts = ft.thrownExcs(); ts != null; ts = ts.next)
	    thrown[0] = TypSet.incl(thrown[0], ts.typ);
    }

    /** Casting conversion (JLS 5.5).
     */
    static boolean canCast(Typ from, Typ to) {
	if (from.tag == ERRTYP || to.tag == ERRTYP || from.tag == ANYTYP || to.tag == ANYTYP)
	    return true;
	if (from.tag == VOID || to.tag == VOID) return false;
	boolean fp = from.tag <= BOOLEAN, tp = to.tag <= BOOLEAN;
	if (fp || tp) return fp && tp && (from.tag == BOOLEAN) == (to.tag == BOOLEAN);
	if (from.tag == NULLTYP) return true;
	if (to.tag == NULLTYP) return false;
	if (from.tag == ARRAY && to.tag == ARRAY) {
	    Typ fe = from.elemTyp(), te = to.elemTyp();
	    if (fe.tag <= BOOLEAN || te.tag <= BOOLEAN) return fe.tag == te.tag;
	    return canCast(fe, te);
	}
	if (from.tag == ARRAY || to.tag == ARRAY) {
	    ClassObj c = (from.tag == ARRAY ? to : from).obj;
	    return c == Proj.cur.objectClass || c == Proj.cur.cloneableClass ||
		c == Proj.cur.serializableClass;
	}
	if (isConvertible(from, to) || isConvertible(to, from)) return true;
	ClassObj s = from.obj, t = to.obj;
	s.complete();
	t.complete();
	boolean si = (s.modifiers & INTERFACE) != 0, ti = (t.modifiers & INTERFACE) != 0;
	if (si && ti) return true;
	if (ti) return (s.modifiers & FINAL) == 0;
	if (si) return (t.modifiers & FINAL) == 0;
	return false;
    }

    /** The type of cond ? e1 : e2 whose operands have types t1 and t2
     *  (JLS 15.25); if they do not agree, reported and errTyp.
     */
    static Typ condTyp(int pos, Typ t1, Typ t2) {
	if (t1.tag == ERRTYP || t2.tag == ERRTYP) return Predef.errTyp;
	Typ b1 = t1.isConstant() ? t1.baseTyp() : t1, b2 = t2.isConstant() ? t2.baseTyp() : t2;
	if (b1 == b2) return b1;
	if (isNumeric(b1) && isNumeric(b2)) {
	    if (b1.tag == BYTE && b2.tag == SHORT || b1.tag == SHORT && b2.tag == BYTE)
		return Proj.cur.shortTyp;
	    /* an int constant that fits the other operand's byte, short or char */
	    if (b1.tag < INT && t2.isConstant() && b2.tag == INT && isAssignable(t2, b1)) return b1;
	    if (b2.tag < INT && t1.isConstant() && b1.tag == INT && isAssignable(t1, b2)) return b2;
	    return Proj.cur.typOfTag[Math.max(INT, Math.max(b1.tag, b2.tag))];
	}
	if (b1.tag > BOOLEAN && b2.tag > BOOLEAN && b1.tag != VOID && b2.tag != VOID) {
	    if (isConvertible(b1, b2)) return b2;
	    if (isConvertible(b2, b1)) return b1;
	}
	Report.error(pos, CompilerErrors.incompatibleTypes, b1, b2);
	return Predef.errTyp;
    }

    /** The type of a statement sequence: that of its last statement.
     */
    static Typ join(int pos, Typ t1, Typ t2) {
	return t2;
    }

    /* -- constants --------------------------------------------------------- */

    /** Remember the initializer of final field v, defined by tree in
     *  the class environment env, for evalInit and frozen.
     *  VarDef.enterFields calls it.
     */
    static void noteInit(VarObj v, VarDef tree, Env env) {
	if ((v.modifiers & FINAL) != 0 && tree.init != null)
	    inits.put(v, new Object[] { tree, env, null });
    }

    /** Attribute the initializer of final field v now, once, so that v's
     *  type becomes a constant type if the initializer is constant.
     *  Messages wait for the initializer's own attribution.
     */
    static void evalInit(VarObj v) {
	Object[] def = (Object[]) inits.get(v);
	if (def == null || def[2] != null || v.typ.isConstant() ||
	    v.typ.tag > BOOLEAN && v.typ != Proj.cur.stringTyp) return;
	def[2] = Boolean.TRUE;    // once, also in a cycle
	boolean silent = Report.silent;
	Report.silent = true;
	try {
	    ((VarDef) def[0]).attr((Env) def[1], VAL, Proj.cur.voidTyp);
	} finally {
	    Report.silent = silent;
	}
    }

    /** Whether no instance of class c is at hand in env: a static
     *  context or a static class lies between.
     */
    static boolean existsStatic(Env env, ClassObj c) {
	for (Env e = env; e != null && e.enclClass != null; e = e.outer) {
	    if (e.isStatic) return true;
	    ClassObj ec = (ClassObj) e.enclClass.obj;
	    if (ec == c) return false;
	    if ((ec.modifiers & STATIC) != 0) return true;
	}
	return false;
    }

    /** Complete c: read it from its class file, or enter the members
     *  of a class compiled from source if not entered yet (and not
     *  being entered).
     */
    static void complete(int pos, ClassObj c) {
	c.complete(pos);
	ClassDef def = ClassDef.todo == null ? null : (ClassDef) ClassDef.todo.get(c);
	if (def != null && def.localScope == null) ClassDef.enterFields(c);
    }

    /** Make the scope of c see the members of its superclass and
     *  interfaces, after completing them.
     */
    static void fixupScope(int pos, ClassObj c) {
	complete(pos, c);
	Scope s = c.locals;
	if (s == null || s == Proj.cur.emptyScope) return;
	s.supers = new Scope[0];   // no cycles
	int n = c.interfaces == null ? 0 : c.interfaces.length;
	Vector supers = new Vector();
	for (int i = -1; i < n; i++) {
	    ClassObj sc = i < 0 ? c.superclass : c.interfaces[i];
	    if (sc == null) continue;
	    complete(pos, sc);
	    if (sc.locals == null || sc.locals == Proj.cur.emptyScope) continue;
	    if (sc.locals.supers == null) fixupScope(pos, sc);
	    supers.addElement(sc.locals);
	}
	Scope[] ss = new Scope[supers.size()];
	supers.copyInto(ss);
	s.supers = ss;
    }

    /** err, if final variable v may not be assigned in env; null if it
     *  may: a blank final field in a constructor or initializer of its
     *  class, or a local (Gen checks that it is assigned once).
     */
    static ErrorInfo frozen(Env env, VarObj v, ErrorInfo err) {
	if (v.owner == null) return null;
	// a final local of an enclosing method, as an inner class sees it
	if (v.owner.kind != TYP)
	    return env.enclClass != null && v.owner.enclClass() != env.enclClass.obj ? err : null;
	if (inits.get(v) != null || v.typ.isConstant()) return err;
	if (env.enclClass == null || env.enclClass.obj != v.owner) return err;
	boolean isStatic = (v.modifiers & STATIC) != 0;
	if (env.enclFun == null) return isStatic == env.isStatic ? null : err;
	return !isStatic && ((FunObj) env.enclFun.obj).isConstructor() ? null : err;
    }

    /* -- packages and classes ---------------------------------------------- */

    /** The class or else the package of full name fullname, or a
     *  NameError (not reported).
     */
    static Obj loadPackage(int pos, Env env, Name fullname) {
	try {
	    ClassObj owner = Proj.cur.classfile.loadPackage(Basic.packagePart(fullname));
	    ClassObj c = listedClass(pos, owner, Basic.shortName(fullname));
	    if (c != null) return c;
	    ClassObj p = Proj.cur.classfile.loadPackage(fullname);
	    if (packageExists(p)) return p;
	} catch (LoadError e) {
	}
	return NameError.typeNotFound;
    }

    /** Class name of package p, if p's directory lists it, completed;
     *  else null.
     */
    private static ClassObj listedClass(int pos, ClassObj p, Name name) {
	TopLevel.loadDirectory(p);
	Obj e = p.locals.lookup(name, pos);
	if (e.scope != p.locals || e.obj.kind != IMP && e.obj.kind != TYP) return null;
	return loadClass(pos, Obj.formFullName(name, p));
    }

    /** Whether package p has classes or a package of it is known.
     */
    static boolean packageExists(ClassObj p) {
	TopLevel.loadDirectory(p);
	if (p.locals != null && p.locals.elems != null) return true;
	for (Enumeration e = Proj.cur.packages.elements(); e.hasMoreElements();)
	    if (((Obj) e.nextElement()).owner == p) return true;
	return false;
    }

    /** The class of full name fullname, completed; null if none.
     */
    static ClassObj loadClass(int pos, Name fullname) {
	ClassObj c = (ClassObj) Proj.cur.classes.get(fullname);
	if (c == null) {
	    try {
		c = Proj.cur.classfile.enterClass(fullname);
	    } catch (LoadError e) {
		return null;
	    }
	}
	c.complete(pos);
	return c;
    }

    /* -- access ------------------------------------------------------------ */

    /** The package that sym is in.
     */
    static Obj packageOf(Obj sym) {
	while (sym != null && sym.kind != PCK) sym = sym.owner;
	return sym;
    }

    /** Whether sym, a class or a member selected from class site (null:
     *  unqualified or super.), may be used in env (JLS 6.6).
     */
    static boolean isAccessible(Obj sym, ClassObj site, Env env) {
	if ((sym.modifiers & PUBLIC) != 0 || sym.owner == Proj.cur.rootClass ||
	    env == null || env.toplevel == null ||
	    Proj.cur.switches.evalExpr) return true;   // read by reflection
	ClassObj encl = env.enclClass == null ? null : (ClassObj) env.enclClass.obj;
	if ((sym.modifiers & PRIVATE) != 0) {
	    ClassObj c = sym.kind == TYP ? (ClassObj) sym : sym.owner.enclClass();
	    return encl != null && c != null && c.outermostClass() == encl.outermostClass();
	}
	Obj p = packageOf(sym.kind == TYP ? sym.owner : sym);
	if (p == env.toplevel.packge || p == null) return true;
	if ((sym.modifiers & PROTECTED) != 0) {
	    /* an instance member through a subclass of the class using it */
	    boolean anySite = site == null || (sym.modifiers & STATIC) != 0 || sym.kind == TYP;
	    for (Env e = env; e != null && e.enclClass != null; e = e.outer) {
		ClassObj ec = (ClassObj) e.enclClass.obj;
		if (ec.subclass(sym.owner) && (anySite || site.subclass(ec))) return true;
	    }
	}
	return false;
    }

    /** sym, if it was found; else report why not and return errObj.
     *  site is the class searched.
     */
    static Obj access(Obj sym, int pos, ClassObj site, Name name, Typ[] argtyps) {
	if (sym.kind < BAD) return sym;
	report(sym, pos, site, name, argtyps);
	return Predef.errObj;
    }

    /** The same for the name fullname selected from a package.
     */
    static Obj access(Obj sym, int pos, Name fullname) {
	return access(sym, pos, null, fullname, null);
    }

    private static void report(Obj sym, int pos, ClassObj site, Name name, Typ[] argtyps) {
	if (sym instanceof NameError) {
	    ((NameError) sym).report(pos, site, name, argtyps);
	} else if (sym instanceof AccessError) {
	    Obj s = ((AccessError) sym).sym;
	    ErrorInfo err = (s.modifiers & PRIVATE) != 0 ? CompilerErrors.privateAccess :
		(s.modifiers & PROTECTED) != 0 ? CompilerErrors.protectedAccess :
		CompilerErrors.notPublicAccess;
	    Report.error(pos, err, describe(s), ownerName(s));
	} else if (sym instanceof AmbiguityError) {
	    Obj s1 = ((AmbiguityError) sym).sym1, s2 = ((AmbiguityError) sym).sym2;
	    Report.error(pos, CompilerErrors.ambiguousRef, s1.name, kindNames(s1.kind) + " " + describe(s1),
			 ownerName(s1), kindNames(s2.kind) + " " + describe(s2), ownerName(s2));
	}
    }

    /** A symbol for messages: a method with its parameter types, a
     *  class by its full name.
     */
    static String describe(Obj sym) {
	if (sym == null) return "";
	if (sym.kind == TYP || sym.kind == PCK) return Mangle.unmangle(sym.fullName()).toString();
	if (sym.kind != FUN || sym.typ == null) return sym.name.toString();
	Name n = ((FunObj) sym).isConstructor() ? sym.owner.name : sym.name;
	return n + "(" + typsString(sym.typ.argTyps()) + ")";
    }

    /** The types ts, constants by their base type, joined by commas.
     */
    static String typsString(Typ[] ts) {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < ts.length; i++) {
	    if (i > 0) sb.append(",");
	    sb.append(ts[i].isConstant() ? ts[i].baseTyp() : ts[i]);
	}
	return sb.toString();
    }

    /** The class or package that sym is a member of, for messages.
     */
    static String ownerName(Obj sym) {
	Obj o = sym.owner;
	if (o != null && o.kind != PCK) o = o.enclClass();
	return o == null ? "" : Mangle.unmangle(o.fullName()).toString();
    }

    /* -- name resolution --------------------------------------------------- */

    /** Whether one of the entries from e on is of kind k.
     */
    private static boolean hasKind(Obj e, int k) {
	for (; e.scope != null; e = e.next(0))
	    if (e.obj.kind == k) return true;
	return false;
    }

    private static boolean hasError(Typ[] ts) {
	for (int i = 0; ts != null && i < ts.length; i++)
	    if (ts[i].tag == ERRTYP) return true;
	return false;
    }

    /** Whether method m can take arguments of types argtyps.
     */
    static boolean isApplicable(Obj m, Typ[] argtyps) {
	Typ[] ps = m.typ.argTyps();
	if (ps == null || ps.length != argtyps.length) return false;
	for (int i = 0; i < ps.length; i++)
	    if (!isConvertible(argtyps[i], ps[i])) return false;
	return true;
    }

    /** Whether m1 is more specific than m2 (JLS 15.12.2.2): its class
     *  and its parameter types convert to those of m2.
     */
    static boolean moreSpecific(Obj m1, Obj m2) {
	return isConvertible(m1.owner.typ, m2.owner.typ) && isApplicable(m2, m1.typ.argTyps());
    }

    /** The most specific of the methods among the entries from e on (of
     *  scope only, unless null) that are applicable to argtyps and
     *  accessible from env; or an error symbol.
     */
    static Obj selectBest(Obj e, Scope only, ClassObj site, Env env, Typ[] argtyps) {
	Vector cands = new Vector();
	Obj hidden = null;
	for (; e.scope != null; e = e.next(0)) {
	    Obj m = e.obj;
	    if (m.kind != FUN || only != null && e.scope != only || cands.contains(m)) continue;
	    m.complete();
	    if (!isApplicable(m, argtyps)) continue;
	    if (!isAccessible(m, site, env)) {
		if (hidden == null) hidden = new AccessError(m);
		continue;
	    }
	    cands.addElement(m);
	}
	if (cands.isEmpty()) return hidden != null ? hidden : NameError.funNotFound;
	Vector max = new Vector();
	for (int i = 0; i < cands.size(); i++) {
	    Obj m = (Obj) cands.elementAt(i);
	    boolean maximal = true;
	    for (int j = 0; j < cands.size() && maximal; j++) {
		Obj m2 = (Obj) cands.elementAt(j);
		maximal = m2 == m || !moreSpecific(m2, m) || moreSpecific(m, m2);
	    }
	    if (maximal) max.addElement(m);
	}
	/* of maximally specific methods of the same signature, a
	 * non-abstract one is taken, else the first */
	Obj best = (Obj) max.elementAt(0);
	for (int i = 1; i < max.size(); i++) {
	    Obj m = (Obj) max.elementAt(i);
	    if (!((FunTyp) m.typ).sameArgs((FunTyp) best.typ))    // named in source order
		return m.pos < best.pos ? new AmbiguityError(m, best) : new AmbiguityError(best, m);
	    if ((best.modifiers & ABSTRACT) != 0 && (m.modifiers & ABSTRACT) == 0) best = m;
	    else if ((best.modifiers & m.modifiers & ABSTRACT) != 0) best = throwingBoth(best, m);
	}
	return best;
    }

    /** Abstract m1 chosen among abstract methods with m2: it throws only
     *  what both throw (JLS 15.12.2.2).
     */
    private static Obj throwingBoth(Obj m1, Obj m2) {
	TypSet ts = TypSet.intersect(m1.typ.thrownExcs(), m2.typ.thrownExcs());
	FunTyp t = (FunTyp) m1.typ;
	FunObj f = new FunObj(m1.modifiers, m1.name, FunTyp.make(t.argtyps, t.restyp, ts, t.originalThrown), m1.owner);
	f.pos = m1.pos;
	return f;
    }

    /** The first accessible symbol of kind k among the entries from e
     *  on, or an AccessError, or null if none.
     */
    private static Obj firstOfKind(Obj e, int k, ClassObj site, Env env) {
	Obj hidden = null;
	for (; e.scope != null; e = e.next(0)) {
	    if (e.obj.kind != k) continue;
	    if (isAccessible(e.obj.complete(), site, env)) return e.obj;   // a member class of a class file: its flags
	    if (hidden == null) hidden = new AccessError(e.obj);
	}
	return hidden;
    }

    /** The symbol of a simple name (JLS 6.5, 15.12.1): the predefined
     *  names and operators, then variables, methods and types of the
     *  enclosing scopes and classes (env and env.outer), types of the
     *  imports and the package, and packages.  kind tells what is
     *  wanted; argtyps, for a method, its argument types.  A failed
     *  lookup is reported and gives errObj.
     */
    static Obj resolveIdent(AST tree, Name name, Env env, int kind, Typ[] argtyps) {
	int pos = tree.pos;
	if (hasError(argtyps)) return Predef.errObj;
	Obj e = Proj.cur.predefScope.lookup(name, pos);
	if (e.scope != null) {
	    if (argtyps != null && (kind & FUN) != 0) {
		Obj op = selectBest(e, null, null, env, argtyps);
		if (op.kind < BAD) return op;
		Report.error(pos, CompilerErrors.operatorCantBeApplied, name, typsString(argtyps));
		return Predef.errObj;
	    }
	    if ((kind & VAR) != 0 && e.obj.kind == VAR) return e.obj;
	}
	ClassObj encl = env.enclClass == null ? null : (ClassObj) env.enclClass.obj;
	Obj bad = null;
	if ((kind & VAR) != 0) {
	    for (Env e1 = env; e1 != null; e1 = e1.outer) {
		if (e1.scope == null) continue;
		Obj sym = firstOfKind(e1.scope.lookup(name, pos), VAR, null, env);
		if (sym != null && sym.kind < BAD) return checkInstance(pos, sym, env, e1);
		if (bad == null) bad = sym;
	    }
	}
	if ((kind & FUN) != 0 && argtyps != null) {
	    for (Env e1 = env; e1 != null; e1 = e1.outer) {
		if (e1.scope == null) continue;
		Obj en = e1.scope.lookup(name, pos);
		if (hasKind(en, FUN)) {
		    Obj m = selectBest(en, null, null, env, argtyps);
		    if (m.kind < BAD) return checkInstance(pos, m, env, e1);
		    return access(m, pos, e1.enclClass == null ? encl : (ClassObj) e1.enclClass.obj,
				  name, argtyps);
		}
	    }
	    return access(NameError.funNotFound, pos, encl, name, argtyps);
	}
	if ((kind & TYP) != 0) {
	    for (Env e1 = env; e1 != null; e1 = e1.outer) {
		if (e1.scope == null) continue;
		Obj sym = firstOfKind(e1.scope.lookup(name, pos), TYP, null, env);
		if (sym != null && sym.kind < BAD) return sym.complete(pos);
		if (bad == null) bad = sym;
	    }
	    Obj sym = findGlobalType(pos, env, name);
	    if (sym != null) return access(sym, pos, encl, name, null);
	}
	ClassObj p = findPackage(name, kind);
	if (p != null) return p;
	if (bad == null) bad = notFound(kind);
	return access(bad, pos, encl, name, null);
    }

    /** Report a member of a class used where no instance of it is at
     *  hand: found in the scopes of e1, used in env.
     */
    private static Obj checkInstance(int pos, Obj sym, Env env, Env e1) {
	if (sym.owner == null || sym.owner.kind != TYP || (sym.modifiers & STATIC) != 0)
	    return sym;
	boolean isStatic = false;
	for (Env e = env; e != null; e = e.outer) {
	    if (e.isStatic) isStatic = true;
	    if (e == e1) break;
	    if (e.enclClass != null && (e.enclClass.obj.modifiers & STATIC) != 0) isStatic = true;
	}
	if (isStatic)
	    Report.error(pos, CompilerErrors.staticRef, kindNames(sym.kind) + " " + describe(sym));
	else if (env.isSelfCall && e1 == env)
	    Report.error(pos, CompilerErrors.referenceBeforeSuper, describe(sym));
	return sym;
    }

    /** A class named name from the single-type imports, the package or
     *  the on-demand imports of env's compilation unit; null if none.
     */
    private static Obj findGlobalType(int pos, Env env, Name name) {
	TopLevel top = env.toplevel;
	if (top == null) return null;
	Obj e = top.namedImportScope.lookup(name, pos);
	if (e.scope != null) return e.obj.complete(pos);
	ClassObj c = listedClass(pos, top.packge, name);
	if (c != null) return c;
	Obj found = null;
	for (e = top.starImportScope.lookup(name, pos); e.scope != null; e = e.next(pos)) {
	    Obj sym = e.obj;
	    if (sym.kind == IMP) sym = loadClass(pos, sym.fullName());
	    if (sym == null || sym.kind != TYP || sym == found) continue;
	    sym.complete(pos);
	    if (!isAccessible(sym, null, env)) continue;
	    if (found != null) return new AmbiguityError(found, sym);
	    found = sym;
	}
	return found;
    }

    /** The member name of package pck, a class or (if kind allows) a
     *  package, one that exists if a variable may be meant; else a
     *  NameError.
     */
    static Obj resolveSelectFromPackage(int pos, ClassObj pck, Name name, Env env, int kind) {
	Name fullname = Obj.formFullName(name, pck);
	if ((kind & TYP) != 0) {
	    TopLevel.loadDirectory(pck);
	    Obj e = pck.locals.lookup(name, pos);
	    if (e.scope == pck.locals && (e.obj.kind == IMP || e.obj.kind == TYP) ||
		Proj.cur.classes.get(fullname) != null) {
		ClassObj c = loadClass(pos, fullname);
		if (c != null) return isAccessible(c, null, env) ? (Obj) c : new AccessError(c);
	    }
	}
	ClassObj p = findPackage(fullname, kind);
	return p != null ? (Obj) p : NameError.typeNotFound;
    }

    /** Package fullname, if kind has PCK and, should a variable be
     *  meant too, the package exists; else null.
     */
    private static ClassObj findPackage(Name fullname, int kind) {
	if ((kind & PCK) == 0) return null;
	try {
	    ClassObj p = Proj.cur.classfile.loadPackage(fullname);
	    if ((kind & VAR) == 0 || packageExists(p)) return p;
	} catch (LoadError e) {
	}
	return null;
    }

    /** The member name of class c: the most specific method for
     *  argtyps, if kind has FUN and argtyps are given; else a variable,
     *  else a member class.  Not found: an error symbol (not reported).
     */
    static Obj resolveSelectFromType(int pos, ClassObj c, Name name, Env env, int kind, Typ[] argtyps) {
	if (hasError(argtyps) || c.locals == null) return Predef.errObj;
	Obj e = c.locals.lookup(name, pos);
	ClassObj site = env != null && env.selectSuper ? null : c;
	if ((kind & FUN) != 0 && argtyps != null) return selectBest(e, null, site, env, argtyps);
	Obj bad = null;
	if ((kind & VAR) != 0) {
	    bad = firstOfKind(e, VAR, site, env);
	    if (bad != null && bad.kind < BAD) return bad;
	}
	if ((kind & TYP) != 0) {
	    Obj sym = firstOfKind(e, TYP, site, env);
	    if (sym != null && sym.kind < BAD) return sym.complete(pos);
	    if (bad == null) bad = sym;
	}
	return bad != null ? bad : notFound(kind);
    }

    /** The NameError of a failed lookup of kind.
     */
    private static Obj notFound(int kind) {
	return (kind & FUN) != 0 ? NameError.funNotFound :
	    (kind & VAR) != 0 ? NameError.varNotFound : NameError.typeNotFound;
    }

    /** The most specific constructor of c for argtyps; reported and
     *  errObj if none.
     */
    static Obj resolveConstructor(AST tree, ClassObj c, Env env, Typ[] argtyps) {
	if (hasError(argtyps) || c.typ.tag == ERRTYP) return Predef.errObj;
	complete(tree.pos, c);
	// new C(...) (tree names C) reaches a protected constructor only in C's package (JLS 6.6.2.2)
	ClassObj site = tree.tag == SELFTHIS || tree.tag == SELFSUPER || tree.tag == NEWOBJ ? null : c;
	Obj m = selectBest(c.locals.lookup(Basic.initS, tree.pos), c.locals, site, env, argtyps);
	if ((m.modifiers & DEPRECATED) != 0) warnDeprecated(env, tree, m, CompilerErrors.isDeprecatedWarning);
	return access(m, tree.pos, c, Basic.initS, argtyps);
    }

    /** Warn of the use of deprecated sym (switches.deprecation 1: of a
     *  class not compiled in this run, 2: of any class), but not in its
     *  own outermost class.
     */
    static void warnDeprecated(Env env, AST tree, Obj sym, ErrorInfo err) {
	int level = Proj.cur.switches.deprecation;
	if (level == 0 || sym.kind >= BAD) return;
	ClassObj c = sym.kind == TYP ? (ClassObj) sym : sym.owner == null ? null : sym.owner.enclClass();
	if (c == null || level == 1 && Proj.cur.compiled.get(c.fullname) != null) return;
	if (env.enclClass != null &&
	    ((ClassObj) env.enclClass.obj).outermostClass() == c.outermostClass()) return;
	Report.warning(tree, err, sym.kind == TYP ? describe(sym)
		       : kindNames(sym.kind) + " " + describe(sym) + " in " + describe(c));
    }

    /** -target 1.1: abstract class c gets an abstract method (IABSTRACT)
     *  for each method of the interfaces of i that no class among c and
     *  its superclasses declares; ClassFile writes them for 1.1 only.
     */
    static void addInterfaceMethods(int pos, ClassObj c, ClassObj i) {
	for (int j = 0; j < i.interfaces.length; j++) {
	    for (Obj e = i.interfaces[j].locals.elems; e != null; e = e.sibling) {
		if (e.obj.kind != FUN) continue;
		Obj m = e.obj.complete(pos);
		Obj impl = c.locals.lookup(m.name, pos);
		while (impl.scope != null && (impl.obj.kind != FUN ||
		       (impl.obj.owner.modifiers & INTERFACE) != 0 || !((FunObj)impl.obj).overrides(m)))
		    impl = impl.next(pos);
		if (impl.scope == null)
		    c.locals.enter(new FunObj(PUBLIC | ABSTRACT | IABSTRACT, m.name, m.typ, c));
		else if (impl.obj.owner == c && (impl.obj.modifiers & IABSTRACT) != 0)
		    impl.obj.typ = throwingBoth(impl.obj, m).typ;
	    }
	    addInterfaceMethods(pos, c, i.interfaces[j]);
	}
    }
}
