package oracle.ojc.frontend;

import java.io.IOException;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.LoadError;
import oracle.ojc.symtab.Mangle;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Typ;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

/** A compilation unit: its package, imports and class definitions.
 */
class TopLevel extends AST {
    AST pid;              // the package name, or null
    AST[] defs;           // the imports and the class definitions
    Storage source;       // where it was read from
    String realSource;    // the source it stands for, if another
    ClassObj packge;      // the package symbol
    Scope namedImportScope; // the single-type imports
    Scope starImportScope;  // the on-demand imports
    boolean nestedClasses;  // whether it has nested classes
    Env env;              // the environment of its top level

    /** The compilation units, by source path: parsed, and those
     *  whose enterFields has started.
     */
    static Hashtable toplevels = new Hashtable();
    static Hashtable incomplete = new Hashtable();

    /** The number of classes generated. */
    static int __classCounter = 0;

    TopLevel(int pos, AST pid, ASTS defs, Storage source) {
	super(pos, TOPLEVEL);
	this.pid = pid;
	this.defs = defs.shrink();
	this.source = source;
    }

    /** The full name of the local class name in owner.
     */
    Name formLocalFullName(Name name, Obj owner) {
	Name full;
	int i = 1;
	while (localNames.get(full = Mangle.formFullName(Name.fromString(i + name.toString()), owner)) != null)
	    i++;
	localNames.put(full, full);
	return full;
    }

    /** The full names of the local classes formed: Outer$1L, Outer$2L, ... */
    private Hashtable localNames = new Hashtable();

    /** The name of the next anonymous class in owner, its number:
     *  ClassDef.enter makes the full name Owner$1 of it.
     */
    Name formAnonFullName(Obj owner) {
	return Name.fromString(String.valueOf(((ClassObj)owner).nextanonclassnum++));
    }

    /** Pass 1: make the package symbol and the scope of this unit, and
     *  enter its classes.
     */
    void enter() {
	try {
	    packge = pid == null ? Proj.cur.rootPackage
		: Proj.cur.classfile.loadPackage(pid.fullName());
	} catch (LoadError e) {
	    packge = Proj.cur.rootPackage;
	}
	loadDirectory(packge);
	env = new Env(null, this, new Scope(null, packge));
	env.toplevel = this;
	namedImportScope = new Scope(null, packge);
	starImportScope = new Scope(null, packge);
	toplevels.put(Name.fromString(source.getPath()), this);
	Storage old = Report.useSource(source);
	for (int i = 0; i < defs.length; i++)
	    if (defs[i].tag == CLASSDEF) defs[i].enter(env);
	Report.useSource(old);
    }

    /** Read the listing of package p once, so its classes are known.
     */
    static void loadDirectory(ClassObj p) {
	if (p.locals == null) {
	    try {
		Proj.cur.classfile.loadDirectory(p);
	    } catch (IOException e) {
	    }
	}
    }

    /** Enter the imports: single-type ones into namedImportScope, the
     *  packages of on-demand ones, java.lang first, as supers of
     *  starImportScope.
     */
    private void enterImports() {
	Vector pkgs = new Vector();
	ClassObj javaLang = null;
	try {
	    javaLang = Proj.cur.classfile.loadPackage(Name.fromString("java.lang"));
	} catch (LoadError e) {
	}
	loadDirectory(javaLang);
	pkgs.addElement(javaLang.locals);
	for (int i = 0; i < defs.length; i++) {
	    if (defs[i].tag == IMPORTDEF) {
		Import imp = (Import)defs[i];
		Select q = (Select)imp.qualid;
		Name qual = q.struc.fullName();
		if (q.name.len == 1 && q.name.sub(0) == '*') {
		    Obj p = Attr.loadPackage(imp.pos, env, qual);
		    if (p.kind == PCK) {
			loadDirectory((ClassObj)p);
			if (pkgs.indexOf(((ClassObj)p).locals) < 0)
			    pkgs.addElement(((ClassObj)p).locals);
		    } else if (p.kind < BAD) {
			// on-demand import of the member classes of a class
			pkgs.addElement(((ClassObj)p.complete(imp.pos)).locals);
		    } else {
			Report.error(q.struc.pos, CompilerErrors.packageNotFound, qual);
		    }
		} else {
		    Typ t = q.attr(env, TYP, Predef.anyTyp);
		    if (t.tag == CLASS &&
			namedImportScope.lookup(q.name, imp.pos).obj != t.obj)
			namedImportScope.enter(t.obj.proxy(q.name));
		}
	    }
	}
	starImportScope.supers = new Scope[pkgs.size()];
	pkgs.copyInto(starImportScope.supers);
    }

    /** Pass 2: enter the imports and the members of the classes; c, if
     *  not null, is the class that is asked for.
     */
    void enterFields(Env env0, ClassObj c) {
	toplevels.remove(Name.fromString(source.getPath()));
	incomplete.put(Name.fromString(source.getPath()), this);
	Storage old = Report.useSource(source);
	enterImports();
	Report.useSource(old);
	completeEnterFields(c);
    }

    /** Finish the enterFields that has started: enter the members of
     *  every class of this unit not entered yet.
     */
    void completeEnterFields(ClassObj c) {
	Storage old = Report.useSource(source);
	for (int i = 0; i < defs.length; i++)
	    if (defs[i].tag == CLASSDEF && ClassDef.todo.get(((ClassDef)defs[i]).obj) != null &&
		((ClassDef)defs[i]).localScope == null)   // not being entered
		defs[i].enterFields(env);
	Report.useSource(old);
    }

    /** Pass 3: attribute the classes.
     */
    void attr() {
	if (toplevels.get(Name.fromString(source.getPath())) == this)
	    enterFields(env, null);
	Storage old = Report.useSource(source);
	for (int i = 0; i < defs.length; i++)
	    if (defs[i].tag == CLASSDEF) {
		defs[i].attr(((ClassDef)defs[i]).localEnv.next, VAL, Proj.cur.voidTyp);
	    }
	Report.useSource(old);
    }

    /** Pass 4: generate the classes into outdir (null: beside the source).
     */
    void gen(Storage outdir) {
	Storage old = Report.useSource(source);
	for (int i = 0; i < defs.length; i++)
	    if (defs[i].tag == CLASSDEF) {
		__classCounter += TransInner.gen((ClassDef)defs[i], outdir);
	    }
	if (Proj.cur.switches.generateDepInfo)
	    DepInfo.addSource(source, defs);
	incomplete.remove(Name.fromString(source.getPath()));
	Report.useSource(old);
    }

    void print(int prec) {
	if (pid != null) {
	    Report.print("package ");
	    pid.print();
	    Report.print(";\n\n");
	}
	for (int i = 0; i < defs.length; i++) {
	    if (defs[i].tag != IMPORTDEF && i > 0) Report.print("\n");
	    defs[i].print();
	    Report.print("\n");
	}
    }

    public static void clearStatics() {
	toplevels = new Hashtable();
	incomplete = new Hashtable();
	__classCounter = 0;
    }
}
