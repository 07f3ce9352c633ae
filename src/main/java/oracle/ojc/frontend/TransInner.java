package oracle.ojc.frontend;

import java.util.Enumeration;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.ThisDollarObj;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

/** Turns nested, local and anonymous classes into classes of their own,
 *  after attribution: a class and the classes nested in it (its nest)
 *  are translated, then generated one after the other.
 *
 *  An inner class gets a field this$n (n: its depth) for its enclosing
 *  instance, passed to its constructors as first parameter; a local or
 *  anonymous class gets a field val$x for each local x of an enclosing
 *  method it uses, passed as last parameters.  Outer.this, members of
 *  enclosing instances and such locals become trees that load them; a
 *  private member used from another class of the nest is read or called
 *  through a static method access$n00 of its class, and assigned or made
 *  (constructors) with its private bit cleared.
 */
class TransInner implements Constants {

    /** The locals of enclosing methods that a class uses (ClassObj ->
     *  Vector of VarObj), filled by attr. */
    private static Hashtable captured = new Hashtable();

    /** The classes that name a local class (ClassObj -> Vector of
     *  ClassObj), filled by attr: they make or extend it, and so copy
     *  the locals it copies. */
    private static Hashtable users = new Hashtable();

    /** The fields this$n (ClassObj -> VarObj) and val$x (ClassObj ->
     *  Hashtable: VarObj -> VarObj). */
    private static Hashtable outerFields = new Hashtable();
    private static Hashtable valFields = new Hashtable();

    /** The synthetic parameters of a constructor (FunDef -> Hashtable:
     *  the field it initializes -> the parameter). */
    private static Hashtable ctorParams = new Hashtable();

    /** The access methods (Obj -> FunObj), their number in each class
     *  (ClassObj -> int[]), and their definitions to add to each class
     *  (ClassObj -> Vector). */
    private static Hashtable access = new Hashtable();
    private static Hashtable superAccess = new Hashtable();
    private static Hashtable protectedAccess = new Hashtable();
    private static Hashtable accessCount = new Hashtable();
    private static Hashtable accessDefs = new Hashtable();

    public static void clearStatics() {
	captured = new Hashtable();
	users = new Hashtable();
	outerFields = new Hashtable();
	valFields = new Hashtable();
	ctorParams = new Hashtable();
	access = new Hashtable();
	superAccess = new Hashtable();
	protectedAccess = new Hashtable();
	accessCount = new Hashtable();
	accessDefs = new Hashtable();
    }

    /* -- attribution ----------------------------------------------------- */

    /** The parameter types of a constructor of class c: for an inner
     *  class, its enclosing instance comes first.
     */
    static Typ[] outerArg(ClassObj c, Typ[] argtyps) {
	return c.isInner() ? prepend(outerClass(c).typ, argtyps) : argtyps;
    }

    private static Typ[] prepend(Typ t, Typ[] ts) {
	Typ[] res = new Typ[ts.length + 1];
	res[0] = t;
	System.arraycopy(ts, 0, res, 1, ts.length);
	return res;
    }

    /** The local v, used at pos in env: if it belongs to a method of an
     *  enclosing class, it must be final, and each class from env out
     *  to that one keeps a copy.
     */
    static void capture(Env env, int pos, VarObj v) {
	ClassObj decl = v.owner.enclClass();
	if (env.enclClass == null || env.enclClass.obj == decl || v.typ.isConstant()) return;
	if ((v.modifiers & FINAL) == 0) {
	    Report.error(pos, CompilerErrors.localNotFinal, v.name);
	    return;
	}
	for (Env e = env; e != null && e.enclClass != null && e.enclClass.obj != decl; e = e.outer) {
	    Vector vs = (Vector)captured.get(e.enclClass.obj);
	    if (vs == null) captured.put(e.enclClass.obj, vs = new Vector());
	    if (vs.indexOf(v) < 0) vs.addElement(v);
	}
    }

    /** T.class in interface cd or its classes: the cache fields and
     *  class$ go into a class Iface$1 of it (Select finds it there).
     */
    static void addClassDollarHolder(ClassDef cd) {
	ClassObj c = (ClassObj)cd.obj;
	if ((c.modifiers & INTERFACE) == 0) return;
	for (int i = 0; i < cd.body.stats.length; i++)
	    if (cd.body.stats[i].tag == CLASSDEF && ((ClassDef)cd.body.stats[i]).isClassDollarClass)
		return;
	// the next anonymous class number: an anonymous class may have taken 1
	ClassDef h = new ClassDef(cd.pos, cd.localEnv.toplevel.formAnonFullName(c), STATIC,
				  null, ASTS.make(), new Block(cd.pos, cd.pos, ASTS.make()));
	h.isClassDollarClass = true;
	cd.body.pushStat(h, false);
	h.enter(cd.localEnv);
	h.mods |= SYNTHETIC;
	h.obj.modifiers |= SYNTHETIC;
	h.enterFields(cd.localEnv);
    }

    static void uses(Env env, Obj k) {
	if (env.enclClass == null || !(k instanceof ClassObj) || !k.isLocal() ||
	    env.enclClass.obj == k) return;
	Vector us = (Vector)users.get(k);
	if (us == null) users.put(k, us = new Vector());
	if (us.indexOf(env.enclClass.obj) < 0) us.addElement(env.enclClass.obj);
    }

    /** Let each class that names a local class copy the locals that one
     *  copies, as do the classes between it and the locals' class.
     */
    private static void closeCaptured() {
	boolean changed = true;
	while (changed) {
	    changed = false;
	    for (Enumeration e = users.keys(); e.hasMoreElements(); ) {
		ClassObj k = (ClassObj)e.nextElement();
		Vector caps = (Vector)captured.get(k);
		Vector us = (Vector)users.get(k);
		for (int i = 0; caps != null && i < caps.size(); i++) {
		    VarObj v = (VarObj)caps.elementAt(i);
		    ClassObj decl = v.owner.enclClass();
		    for (int j = 0; j < us.size(); j++)
			for (ClassObj c = (ClassObj)us.elementAt(j); c != decl && c.owner.kind != PCK;
			     c = outerClass(c)) {
			    Vector cs = (Vector)captured.get(c);
			    if (cs == null) captured.put(c, cs = new Vector());
			    if (cs.indexOf(v) < 0) {
				cs.addElement(v);
				changed = true;
			    }
			}
		}
	    }
	}
    }

    /* -- symbols ----------------------------------------------------------- */

    /** The class whose instance encloses an instance of c. */
    static ClassObj outerClass(ClassObj c) {
	return c.owner.enclClass();
    }

    /** The field this$n of inner class c. */
    static VarObj outerField(ClassObj c) {
	VarObj f = (VarObj)outerFields.get(c);
	if (f == null) {
	    int depth = -1;
	    for (ClassObj k = c; k.owner.kind != PCK; k = outerClass(k)) depth++;
	    f = new ThisDollarObj(FINAL | SYNTHETIC, Name.fromString("this$" + depth),
				  outerClass(c).typ, c);
	    c.locals.enter(f);
	    outerFields.put(c, f);
	}
	return f;
    }

    /** The field val$x of class c for the local v. */
    static VarObj valField(ClassObj c, VarObj v) {
	Hashtable fs = (Hashtable)valFields.get(c);
	if (fs == null) valFields.put(c, fs = new Hashtable());
	VarObj f = (VarObj)fs.get(v);
	if (f == null) {
	    // not SYNTHETIC: ClassFile writes such val$ names without their v
	    f = new VarObj(FINAL, Name.fromString("val$" + v.name), v.typ, c);
	    c.locals.enter(f);
	    fs.put(v, f);
	}
	return f;
    }

    /** The parameter of constructor fd that initializes field f, or null. */
    static VarObj param(FunDef fd, VarObj f) {
	Hashtable ps = fd == null ? null : (Hashtable)ctorParams.get(fd);
	return ps == null ? null : (VarObj)ps.get(f);
    }

    /** The static method of class c that reads field sym or calls
     *  method sym (nonvirtual: as c.super.sym) for another class of the
     *  nest: access$000, access$100, ... of c.
     */
    static FunObj accessMethod(Obj sym, ClassObj c, boolean nonvirtual) {
	Hashtable table = access;
	if (nonvirtual || sym.owner != c) {
	    Hashtable all = nonvirtual ? superAccess : protectedAccess;
	    table = (Hashtable)all.get(c);
	    if (table == null) all.put(c, table = new Hashtable());
	}
	FunObj f = (FunObj)table.get(sym);
	if (f != null) return f;
	Typ[] args = sym.kind == FUN ? ((FunTyp)sym.typ).argtyps : new Typ[0];
	if ((sym.modifiers & STATIC) == 0) args = prepend(c.typ, args);
	FunTyp ft = sym.kind == FUN
	    ? FunTyp.make(args, ((FunTyp)sym.typ).restyp, sym.typ.thrownExcs(),
			  ((FunTyp)sym.typ).originalThrownExcs())
	    : FunTyp.make(args, sym.typ, null, null);
	f = newAccess(sym, c, ft, nonvirtual, null);
	table.put(sym, f);
	return f;
    }

    /** A new access method of class c, of type ft, for sym: it does op,
     *  an assignment or ++/-- of field sym, if not null.
     */
    static FunObj newAccess(Obj sym, ClassObj c, FunTyp ft, boolean nonvirtual, AST op) {
	int[] n = (int[])accessCount.get(c);
	if (n == null) accessCount.put(c, n = new int[1]);
	Name name = Name.fromString("access$" + (n[0] == 0 ? "000" : String.valueOf(n[0] * 100)));
	n[0]++;
	FunObj f = new FunObj(STATIC | SYNTHETIC, name, ft, c);
	f.pos = sym.pos;
	c.locals.enter(f);
	Vector ds = (Vector)accessDefs.get(c);
	if (ds == null) accessDefs.put(c, ds = new Vector());
	AccessDef d = new AccessDef(f, sym, nonvirtual);
	d.op = op;
	ds.addElement(d);
	return f;
    }

    /* -- the nest ---------------------------------------------------------- */

    /** Translate class top and the classes nested in it, then generate
     *  them into outdir; the number of classes generated.
     */
    static int gen(ClassDef top, Storage outdir) {
	Vector nest = new Vector();
	closeCaptured();
	addNested(nest, top);
	for (int i = 0; i < nest.size(); i++)
	    new TransInner((ClassDef)nest.elementAt(i), nest).translate();
	for (int i = 0; i < nest.size(); i++) {
	    ClassDef cd = (ClassDef)nest.elementAt(i);
	    Vector ds = (Vector)accessDefs.get(cd.obj);
	    if (ds != null)
		for (int j = 0; j < ds.size(); j++)
		    cd.body.stats = TransUtil.append(cd.body.stats, (AST)ds.elementAt(j));
	    // a nested class is written as a protected one is public, a
	    // private one has package access; InnerClasses keeps its own
	    int mods = cd.obj.modifiers;
	    if (i > 0) {
		if ((mods & PROTECTED) != 0) cd.obj.modifiers |= PUBLIC;
		cd.obj.modifiers &= ~(PRIVATE | PROTECTED | STATIC);
	    }
	    cd.gen(outdir);
	    cd.obj.modifiers = mods;
	}
	return nest.size();
    }

    /** Add class cd to the nest, with the synthetic parameters of its
     *  constructors: the enclosing instance first, the copies of locals
     *  last (also in the type of the constructor).
     */
    static void addNested(Vector nest, ClassDef cd) {
	nest.addElement(cd);
	ClassObj c = (ClassObj)cd.obj;
	Vector caps = (Vector)captured.get(c);
	boolean inner = c.isInner();
	if (!inner && caps == null) return;
	AST[] stats = cd.body.stats;
	for (int i = 0; i < stats.length; i++) {
	    if (stats[i].tag != FUNDEF || !((FunDef)stats[i]).isConstructor()) continue;
	    FunDef fd = (FunDef)stats[i];
	    FunObj f = (FunObj)fd.obj;
	    Hashtable ps = new Hashtable();
	    ctorParams.put(fd, ps);
	    if (inner)
		fd.params = prepend(newParam(fd, outerField(c), ps), fd.params);
	    if (caps == null) continue;
	    FunTyp ft = (FunTyp)f.typ;
	    Typ[] args = new Typ[ft.argtyps.length + caps.size()];
	    System.arraycopy(ft.argtyps, 0, args, 0, ft.argtyps.length);
	    VarDef[] params = new VarDef[fd.params.length + caps.size()];
	    System.arraycopy(fd.params, 0, params, 0, fd.params.length);
	    for (int j = 0; j < caps.size(); j++) {
		VarObj v = (VarObj)caps.elementAt(j);
		args[ft.argtyps.length + j] = v.typ;
		params[fd.params.length + j] = newParam(fd, valField(c, v), ps);
	    }
	    fd.params = params;
	    FunTyp nt = FunTyp.make(args, ft.restyp, ft.thrown, ft.originalThrown);
	    nt.obj = ft.obj;
	    f.typ = nt;
	}
    }

    private static VarDef newParam(FunDef fd, VarObj field, Hashtable ps) {
	VarDef p = new VarDef(fd.pos, field.name, FINAL | SYNTHETIC, null, null);
	p.obj = new VarObj(FINAL | SYNTHETIC, field.name, field.typ, fd.obj);
	ps.put(field, p.obj);
	return p;
    }

    private static VarDef[] prepend(VarDef p, VarDef[] ps) {
	VarDef[] res = new VarDef[ps.length + 1];
	res[0] = p;
	System.arraycopy(ps, 0, res, 1, ps.length);
	return res;
    }

    /** Store the synthetic parameters of constructor fd into their
     *  fields, before anything else, unless it calls this(...).
     */
    static void genPrologue(FunDef fd) {
	Hashtable ps = (Hashtable)ctorParams.get(fd);
	if (ps == null || fd.nextConstructor != null) return;
	for (Enumeration e = ps.keys(); e.hasMoreElements(); ) {
	    VarObj f = (VarObj)e.nextElement();
	    VarObj p = (VarObj)ps.get(f);
	    Item field = Item.thisItem().select(fd.pos, f);
	    LocalItem.make(fd.pos, p.adr).load(p.typ);
	    field.store(f.typ);
	}
    }

    /* -- the trees of a class ---------------------------------------------- */

    private ClassDef cdef;      // the class translated
    private ClassObj cls;       // its symbol
    private FunDef constr;      // the constructor translated, or null
    private Vector nest;        // the classes of the nest

    private TransInner(ClassDef cdef, Vector nest) {
	this.cdef = cdef;
	this.cls = (ClassObj)cdef.obj;
	this.nest = nest;
    }

    /** Take the member classes out of the body (into the nest) and
     *  translate the other members.
     */
    private void translate() {
	AST[] stats = cdef.body.stats;
	ASTS rest = ASTS.make();
	for (int i = 0; i < stats.length; i++)
	    if (stats[i].tag == CLASSDEF) addNested(nest, (ClassDef)stats[i]);
	for (int i = 0; i < stats.length; i++) {
	    AST t = stats[i];
	    if (t.tag == CLASSDEF) continue;
	    if (t.tag == FUNDEF) {
		FunDef fd = (FunDef)t;
		constr = fd.isConstructor() ? fd : null;
		fd.body = (Block)tr(fd.body);
		constr = null;
	    } else {
		t = tr(t);
	    }
	    rest.append(t);
	}
	cdef.body.stats = rest.shrink();
    }

    private AST[] trs(AST[] ts) {
	if (ts != null)
	    for (int i = 0; i < ts.length; i++) ts[i] = tr(ts[i]);
	return ts;
    }

    /** The tree t translated. */
    private AST tr(AST t) {
	if (t == null) return null;
	switch (t.tag) {
	case IDENT:
	    return ident((Ident)t, false);
	case SELECT:
	    return select((Select)t, false);
	case APPLY:
	    return apply((Apply)t);
	case NEWOBJ:
	    return newClass((NewClass)t);
	case SELFTHIS: case SELFSUPER:
	    return self((Self)t);
	case CLASSDEF:
	    addNested(nest, (ClassDef)t);
	    return new Skip(t.pos);
	case PREINC: case PREDEC: case POSTINC: case POSTDEC:
	    ((Unop)t).operand = target(((Unop)t).operand);
	    return accessWrite(t, ((Unop)t).operand, null);
	}
	if (t instanceof Block) {
	    trs(((Block)t).stats);
	} else if (t instanceof VarDef) {
	    ((VarDef)t).init = tr(((VarDef)t).init);
	} else if (t instanceof Exec) {
	    ((Exec)t).expr = tr(((Exec)t).expr);
	} else if (t instanceof Conditional) {
	    Conditional c = (Conditional)t;
	    c.cond = tr(c.cond);
	    c.thenpart = tr(c.thenpart);
	    c.elsepart = tr(c.elsepart);
	} else if (t instanceof While) {
	    ((While)t).cond = tr(((While)t).cond);
	    ((While)t).body = tr(((While)t).body);
	} else if (t instanceof Do) {
	    ((Do)t).body = tr(((Do)t).body);
	    ((Do)t).cond = tr(((Do)t).cond);
	} else if (t instanceof For) {
	    For f = (For)t;
	    trs(f.init);
	    f.cond = tr(f.cond);
	    trs(f.step);
	    f.body = tr(f.body);
	} else if (t instanceof Labelled) {
	    ((Labelled)t).body = tr(((Labelled)t).body);
	} else if (t instanceof Switch) {
	    Switch s = (Switch)t;
	    s.selector = tr(s.selector);
	    for (int i = 0; i < s.cases.length; i++) trs(s.cases[i].stats);
	} else if (t instanceof Return) {
	    ((Return)t).expr = tr(((Return)t).expr);
	} else if (t instanceof Throw) {
	    ((Throw)t).expr = tr(((Throw)t).expr);
	} else if (t instanceof Try) {
	    Try y = (Try)t;
	    tr(y.body);
	    for (int i = 0; i < y.catchers.length; i++) tr(y.catchers[i].body);
	    tr(y.finalizer);
	} else if (t instanceof Synchronized) {
	    ((Synchronized)t).lock = tr(((Synchronized)t).lock);
	    tr(((Synchronized)t).body);
	} else if (t instanceof Assert) {
	    ((Assert)t).cond = tr(((Assert)t).cond);
	    ((Assert)t).detail = tr(((Assert)t).detail);
	} else if (t instanceof Binop) {
	    ((Binop)t).left = tr(((Binop)t).left);
	    ((Binop)t).right = tr(((Binop)t).right);
	} else if (t instanceof Assignop) {
	    ((Assignop)t).left = target(((Assignop)t).left);
	    ((Assignop)t).right = tr(((Assignop)t).right);
	    return accessWrite(t, ((Assignop)t).left, ((Assignop)t).right);
	} else if (t instanceof Unop) {
	    ((Unop)t).operand = tr(((Unop)t).operand);
	} else if (t instanceof TypeCast) {
	    ((TypeCast)t).expr = tr(((TypeCast)t).expr);
	} else if (t instanceof InstanceOf) {
	    ((InstanceOf)t).expr = tr(((InstanceOf)t).expr);
	} else if (t instanceof Index) {
	    ((Index)t).indexed = tr(((Index)t).indexed);
	    ((Index)t).index = tr(((Index)t).index);
	} else if (t instanceof NewArray) {
	    trs(((NewArray)t).dims);
	    trs(((NewArray)t).elems);
	}
	return t;
    }

    /** A variable assigned: accessWrite does it through an access
     *  method if need be.
     */
    private AST target(AST t) {
	if (t.tag == IDENT) return ident((Ident)t, true);
	if (t.tag == SELECT) return select((Select)t, true);
	return tr(t);
    }

    private boolean foreignPrivate(Obj sym) {
	return (sym.modifiers & PRIVATE) != 0 && sym.owner != cls && sym.owner.kind == TYP;
    }

    /** The class enclosing cls through which cls reaches sym, a
     *  protected member of a class of another package that cls does
     *  not extend; null if cls reaches sym itself.
     */
    private ClassObj protectedHost(Obj sym) {
	if ((sym.modifiers & PROTECTED) == 0 || sym.owner.kind != TYP || cls.subclass(sym.owner) ||
	    Attr.packageOf(sym.owner) == Attr.packageOf(cls)) return null;
	for (ClassObj k = outerClass(cls); k != null && k.kind == TYP; k = outerClass(k))
	    if (k.subclass(sym.owner)) return k;
	return null;
    }

    /** The class whose access method cls uses for member sym: its own
     *  for a private member of another class, protectedHost's for a
     *  protected one; null if none is needed.
     */
    private ClassObj accessHost(Obj sym) {
	return foreignPrivate(sym) ? (ClassObj)sym.owner : protectedHost(sym);
    }

    /** t, an assignment or ++/-- (rhs null) of lhs: a call of an access
     *  method doing it if lhs is a private field of another class or a
     *  protected field reached through an enclosing class.
     */
    private AST accessWrite(AST t, AST lhs, AST rhs) {
	Obj sym = lhs instanceof IdRef ? ((IdRef)lhs).obj : null;
	ClassObj host = sym == null || sym.kind != VAR ? null : accessHost(sym);
	boolean isStatic = host != null && (sym.modifiers & STATIC) != 0;
	if (host == null || !isStatic && (lhs.tag != SELECT || ((Select)lhs).struc == null)) return t;
	AST qual = isStatic ? null : ((Select)lhs).struc;
	Typ[] args = new Typ[0];
	if (rhs != null)
	    args = new Typ[] { t.tag == ASSIGN ? sym.typ : rhs.typ.isConstant() ? rhs.typ.baseTyp()
			       : rhs.typ.tag == NULLTYP ? Proj.cur.objectTyp : rhs.typ };
	if (!isStatic) args = prepend(host.typ, args);
	FunObj f = newAccess(sym, host, FunTyp.make(args, t.typ, null, null), false, t);
	return new Lowered(t.pos, Lowered.ACCESS, t.typ, f, qual,
			   rhs == null ? new AST[0] : new AST[] { rhs });
    }

    /** A local of an enclosing method, a member of an enclosing
     *  instance or a private member of another class.
     */
    private AST ident(Ident id, boolean write) {
	Obj sym = id.obj;
	if (sym == null || id.typ != null && (id.typ.isConstant() || id.typ.tag == NULLTYP))
	    return id;
	if (sym.kind == VAR && sym.owner.kind != TYP) {
	    if (sym.owner.enclClass() == cls) return id;
	    return new Lowered(id.pos, Lowered.LOCAL, sym.typ, (VarObj)sym, null, null);
	}
	if ((sym.kind != VAR && sym.kind != FUN) || sym.owner.kind != TYP) return id;
	if ((sym.modifiers & STATIC) != 0) return member(id, null, write);
	Select s = new Select(id.pos, outerThis(id.pos, (ClassObj)sym.owner, false), id.name);
	s.obj = sym;
	s.typ = id.typ != null ? id.typ : sym.typ;
	if (s.struc.typ.obj == cls && !foreignPrivate(sym)) return id;
	return member(s, s.struc, write);
    }

    private AST select(Select s, boolean write) {
	if (s.expr != null) {
	    s.expr = tr(s.expr);
	    return s;
	}
	s.struc = tr(s.struc);
	if (s.obj == null || s.typ != null && s.typ.isConstant()) return s;
	return member(s, (s.obj.modifiers & STATIC) == 0 ? s.struc : null, write);
    }

    /** ref, the member of qual (null: a static one), read through its
     *  access method if it is a private field of another class.
     */
    private AST member(AST ref, AST qual, boolean write) {
	Obj sym = ((IdRef)ref).obj;
	ClassObj host = sym.kind == VAR && !write ? accessHost(sym) : null;
	if (host == null) return ref;
	return new Lowered(ref.pos, Lowered.ACCESS, ref.typ, accessMethod(sym, host, false),
			   qual, new AST[0]);
    }

    /** A call: this(...) or super(...) gets the enclosing instance and
     *  copies of locals, a private method of another class is called
     *  through its access method.
     */
    private AST apply(Apply a) {
	trs(a.args);
	if (a.fn.tag == SELFTHIS || a.fn.tag == SELFSUPER) {
	    Self s = (Self)a.fn;
	    if (s.constructor != null) {
		a.args = constrArgs(a.pos, s.constructor, s.encl, a.args);
		s.encl = null;
		a.ftyp = (FunTyp)s.constructor.typ;
		return a;
	    }
	}
	if (a.fn.tag == SELECT && ((Select)a.fn).struc.tag == SELFSUPER) {
	    // C.super.m(...) from a class in C: through an access method of C
	    Self s = (Self)((Select)a.fn).struc;
	    Obj sym = ((Select)a.fn).obj;
	    if (s.encl != null && s.encl.typ.obj != cls && (sym.modifiers & STATIC) == 0) {
		ClassObj c = s.encl.typ.obj;
		return new Lowered(a.pos, Lowered.ACCESS, a.typ, accessMethod(sym, c, true),
				   outerThis(a.pos, c, true), a.args);
	    }
	}
	a.fn = tr(a.fn);
	if (!(a.fn instanceof IdRef)) return a;
	Obj sym = ((IdRef)a.fn).obj;
	ClassObj host = sym.kind == FUN ? accessHost(sym) : null;
	if (host == null) return a;
	AST qual = (sym.modifiers & STATIC) != 0 || a.fn.tag != SELECT ? null : ((Select)a.fn).struc;
	return new Lowered(a.pos, Lowered.ACCESS, a.typ, accessMethod(sym, host, false), qual, a.args);
    }

    /** new C(...): the enclosing instance, then the arguments, then the
     *  copies of locals; an anonymous class joins the nest.
     */
    private AST newClass(NewClass n) {
	trs(n.args);
	ClassObj c = n.typ.obj;
	if (n.def != null) {
	    // the qualifier of the superclass is among the arguments already
	    if (!c.isInner()) n.encl = null;
	    addNested(nest, (ClassDef)n.def);
	    n.def = null;
	}
	n.args = constrArgs(n.pos, n.constructor, n.encl, n.args);
	n.encl = null;
	return n;
    }

    /** The arguments of a call of constructor f of class c: encl, if c is
     *  inner, then args, then the locals c copies.
     */
    private AST[] constrArgs(int pos, Obj f, AST encl, AST[] args) {
	ClassObj c = (ClassObj)f.owner;
	if (foreignPrivate(f)) f.modifiers &= ~PRIVATE;
	if (encl != null && c.isInner()) args = TransUtil.append(tr(encl), args);
	Vector caps = (Vector)captured.get(c);
	for (int i = 0; caps != null && i < caps.size(); i++) {
	    VarObj v = (VarObj)caps.elementAt(i);
	    args = TransUtil.append(args, tr(new Lowered(pos, Lowered.LOCAL, v.typ, v, null, null)));
	}
	return args;
    }

    /** C.this, C.super (for a field): the enclosing instance of class C. */
    private AST self(Self s) {
	if (s.encl == null) return s;
	ClassObj c = s.encl.typ.obj;
	if (c == cls) {
	    s.encl = null;
	    return s;
	}
	return outerThis(s.pos, c, true);
    }

    /** The innermost enclosing instance (this included) of class c
     *  (exact) or of a subclass of it.
     */
    private AST outerThis(int pos, ClassObj c, boolean exact) {
	Lowered t = new Lowered(pos, Lowered.OUTER, null, c, null, null);
	t.exact = exact;
	ClassObj k = cls;
	while (exact ? k != c : !k.subclass(c)) k = outerClass(k);
	t.typ = k.typ;
	return t;
    }

    /** A tree made by the translation, generated directly: a local of an
     *  enclosing method (LOCAL), an enclosing instance (OUTER), a call of
     *  an access method (ACCESS).
     */
    class Lowered extends AST {
	static final int LOCAL = 0, OUTER = 1, ACCESS = 2;
	int kind;
	Obj sym;        // the local, the class, the access method
	AST qual;       // ACCESS: the object, or null
	AST[] args;     // ACCESS: the arguments
	boolean exact;  // OUTER: an instance of sym itself
	ClassObj in = cls;
	FunDef constrIn = constr;

	Lowered(int pos, int kind, Typ typ, Obj sym, AST qual, AST[] args) {
	    super(pos, LOWERED);
	    this.kind = kind;
	    this.typ = typ;
	    this.sym = sym;
	    this.qual = qual;
	    this.args = args;
	}

	Item gen() {
	    switch (kind) {
	    case LOCAL: {
		VarObj v = (VarObj)sym;
		if (v.owner.enclClass() == in) return LocalItem.make(pos, v.adr);
		VarObj f = valField(in, v);
		VarObj p = param(constrIn, f);
		return p != null ? LocalItem.make(pos, p.adr) : Item.thisItem().select(pos, f);
	    }
	    case OUTER: {
		// the constructor has the enclosing instance as a parameter
		Item item = Item.thisItem();
		for (ClassObj k = in; exact ? k != sym : !k.subclass(sym); k = outerClass(k)) {
		    VarObj f = outerField(k);
		    VarObj p = k == in ? param(constrIn, f) : null;
		    item = p != null ? LocalItem.make(pos, p.adr) : item.select(pos, f);
		}
		return item;
	    }
	    default: {
		FunTyp ft = (FunTyp)sym.typ;
		if (qual != null) qual.genLoad();
		int first = qual != null ? 1 : 0;
		for (int i = 0; i < args.length; i++)
		    args[i].gen().coerce(args[i].typ, ft.argtyps[first + i]).load(ft.argtyps[first + i]);
		Item.classItem.select(pos, sym).invoke();
		return ft.restyp.tag == VOID ? Item.voidItem : Item.stackItem;
	    }
	    }
	}
    }

    /** An access method: loads its parameters, reads the field or calls
     *  the method, returns the result.
     */
    static class AccessDef extends FunDef {
	Obj sym;
	boolean nonvirtual;   // a call of the superclass's method
	AST op;               // the assignment or ++/-- of field sym to do, or null

	AccessDef(FunObj f, Obj sym, boolean nonvirtual) {
	    super(f.pos, FUNDEF, f.name, f.modifiers, null, ASTS.make(), ASTS.make(), null);
	    this.obj = f;
	    this.sym = sym;
	    this.nonvirtual = nonvirtual;
	    typ = Proj.cur.voidTyp;
	}

	Item gen() {
	    FunObj f = (FunObj)obj;
	    FunTyp ft = (FunTyp)f.typ;
	    Gen.startMethod(f, true);
	    VarObj[] ps = new VarObj[ft.argtyps.length];
	    for (int i = 0; i < ps.length; i++) {
		ps[i] = new VarObj(0, Name.fromString("x" + i), ft.argtyps[i], f);
		Gen.newParam(ps[i]);
	    }
	    if (op != null) {
		genOp(ps, ft.restyp);
		Gen.endMethod();
		return Item.voidItem;
	    }
	    int first = 0;
	    Item m = Item.classItem;
	    if ((sym.modifiers & STATIC) == 0) {
		m = LocalItem.make(pos, ps[0].adr);
		first = 1;
	    }
	    if (nonvirtual) {
		m.load(f.owner.typ);
		m = BasedItem.make(pos, sym, true, false);
	    } else {
		m = m.select(pos, sym);
	    }
	    if (sym.kind == FUN) {
		for (int i = first; i < ps.length; i++)
		    LocalItem.make(pos, ps[i].adr).load(ps[i].typ);
		m.invoke();
	    } else {
		m.load(sym.typ);
	    }
	    Gen.emitop(ft.restyp.tag == VOID ? ByteCodes.RETURN
		       : ByteCodes.IRETURN + Gen.typecode(ft.restyp));
	    Gen.endMethod();
	    return Item.voidItem;
	}

	/** op on field sym of x0 (of the class if static) with x1, its
	 *  value returned. */
	private void genOp(VarObj[] ps, Typ restyp) {
	    int first = (sym.modifiers & STATIC) == 0 ? 1 : 0;
	    IdRef lhs = first == 1 ? (IdRef)new Select(pos, ref(ps[0]), sym.name) : new Ident(pos, sym.name);
	    lhs.obj = sym;
	    lhs.typ = sym.typ;
	    if (op instanceof Unop) {
		((Unop)op).operand = lhs;
	    } else {
		((Assignop)op).left = lhs;
		((Assignop)op).right = ref(ps[first]);
	    }
	    op.gen().load(restyp);
	    Gen.emitop(ByteCodes.IRETURN + Gen.typecode(restyp));
	}

	private Ident ref(VarObj p) {
	    Ident id = new Ident(pos, p.name);
	    id.obj = p;
	    id.typ = p.typ;
	    return id;
	}
    }
}
