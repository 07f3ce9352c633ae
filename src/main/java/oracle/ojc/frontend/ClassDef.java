package oracle.ojc.frontend;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.symtab.ArrayTyp;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassFile;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Mangle;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Queue;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Switches;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;
import oracle.ojc.symtab.VarObj;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

/** Tree node for a class or interface definition.
 */
class ClassDef extends Def {

    /* -- data fields ------------------------------------------------------ */

    AST extending;              // inherited class; null if none given
    AST[] implementing;         // inherited interfaces
    Block body;                 // members of the class
    Vector codeCoachInfo;       // CodeCoach info, attributes of class
    String sourceDebugExtension; // SourceDebugExtension attribute

    /** alternative out dir for this class */
    String altOutDir;

    /** Additional variable definitions that needs to be inserted
     *  at the beginning of this class.
     */
    AST[] additionalVarDefs;

    /** If set, no default constructor is added to a class marked 0x40000.
     */
    boolean isClassDollarClass;

    /** Whether the real source name is recorded for this class.
     */
    boolean userCode;

    /** Local scope for pass 1 analysis.
     */
    Scope localScope;

    /** The method symbol for the class's static initializer.
     *  Set by attribute.
     */
    FunObj clinit;


    /* -- constructor ------------------------------------------------------- */

    ClassDef(int pos, Name name, int mods, AST extending,
             ASTS implementing, Block body) {
        super(pos, CLASSDEF, name, mods);
        this.extending = extending;
        this.implementing = implementing.shrink();
        this.body = body;
        isClassDollarClass = false;
        altOutDir = null;
        additionalVarDefs = null;
    }

    /* -- static error checking functions ------------------------------------ */

    /** The list of classes to compile (all classes that are entered but not
     *  yet compiled).
     */
    static Hashtable todo = new Hashtable();

    public static void initStatics() {
        todo = new Hashtable();
    }

    public static void clearStatics() {
        todo = null;
    }

    void addVarDef(AST varDef) {
        // Appends at the end, keeping insertion order; the array is copied on every call.
        final int length = (additionalVarDefs == null) ? 0 : additionalVarDefs.length;
        AST[] tmp = new AST[length + 1];
        tmp[length] = varDef;
        for (int i = 0; i < length; i++) {
            tmp[i] = additionalVarDefs[i];
        }
        additionalVarDefs = tmp;
    }

    /**
     * Inserts the pending variable definitions at the start of the body.
     */
    private void prependAdditionalVarDefs() {
        // Nulling the list afterwards keeps a later call from inserting the same definitions
        // again.
        if (additionalVarDefs != null && additionalVarDefs.length > 0) {
            for (int i = 0; i < additionalVarDefs.length; i++) {
                body.pushStat(additionalVarDefs[i], true);
            }
            additionalVarDefs = null;
        }
    }

    /* check whether all classes to be compiled are removed from the todo list.
     * used at the end of the run
     */
    public static void checkToDoList() {
        Enumeration e = todo.elements();
        while (e.hasMoreElements()) {
            ClassDef c = (ClassDef)e.nextElement();
            Report.error(0, CompilerErrors.unableToCompileClass, c.name.toString());
        }
    }

    /* Check that this class implements all abstract methods.
     */
    private Obj firstUndef(ClassObj c, Scope s, Hashtable implementingM) {
        // Walks the abstract methods declared in s. For each, the same-named members visible in c
        // are tried in lookup order until the scope declaring the abstract method is reached;
        // nothing from that scope onward counts. Returns the first abstract method left
        // unimplemented, or null.
        for (Obj sym = s.elements(); sym != null; sym = sym.sibling) {
            if (sym.obj.kind == FUN && (sym.obj.modifiers & ABSTRACT) != 0) {
                sym.obj.complete(pos); //!
                Obj impl = c.locals.lookup(sym.obj.name, pos);
                boolean implemented = false;
                while (impl.scope != null && impl.scope != s && !implemented) {
                    impl.obj.complete(pos); //!
                    // implementingM maps an implementation to the abstract method it first
                    // matched. If that method overrides sym, the same implementation covers sym
                    // too.
                    Obj already = (Obj)implementingM.get(impl.obj);
                    if (already != null &&
                        ((FunObj)already.obj).overrides(sym.obj)) {
                        implemented = true;
                    } else {
                        implemented = impl.obj.kind == FUN &&
                            (impl.obj.modifiers & ABSTRACT) == 0 &&
                            ((FunObj)impl.obj).overrides(sym.obj);
                        if (implemented) {
                            implementingM.put(impl.obj, sym.obj);
                        }
                    }
                    impl = impl.next(pos);
                }
                if (!implemented) return sym.obj;
            }
        }
        return null;
    }

    /**
     * Only abstract classes and interfaces are scanned: the class itself, then its superclass,
     * then each interface. The search stops at the first unimplemented method.
     */
    private Obj firstUndef(ClassObj c, ClassObj impl, Hashtable implementingM) {
        Obj first = null;
        if ((impl.modifiers & (ABSTRACT|INTERFACE)) != 0) {
            first = firstUndef(c, impl.locals, implementingM);
            if (first == null && impl.superclass != null)
                first = firstUndef(c, impl.superclass, implementingM);
            for (int i = 0; first == null && i < impl.interfaces.length; i++)
                first = firstUndef(c, impl.interfaces[i], implementingM);
        }
        return first;
    }

    private void checkNoDuplicate(ClassObj c) {
        // Compares unmangled short names, so a clash with any enclosing class is reported once, at
        // the nearest one found walking outward.
        Name name = Mangle.unmangleShort(c.name, c.fullname);
        Obj owner = c.owner;
        while (owner != null) {
            if (owner.kind == TYP &&
                Mangle.unmangleShort(owner.name, owner.fullName()) == name) {
                Report.error(pos, CompilerErrors.innerNameClash, name);
                break;
            }
            owner = owner.owner;
        }
    }

    /**
     * A local class returns its name before the anonymous case is checked. An anonymous class gets
     * its name field assigned here, which enter then relies on.
     */
    private Name computeFullName(Env localEnv, ClassObj owner) {
        if ((mods & LOCAL_CLASS) != 0) // local class
            return localEnv.toplevel.formLocalFullName(name, owner);
        if (name == null) // anonymous class
            name = localEnv.toplevel.formAnonFullName(owner);
        return Mangle.formFullName(name, owner);
    }

    /* -- pass1 functions -------------------------------------------------- */


    /* Create symbol and enter into into symbol table in env.
     * Also add symbol to the compiled list.
     * Name of symbol is mangled to reflect nesting.
     */
    void enter(Env localEnv) {
        // An erroneous tree gets the error symbol; nothing is entered or queued.
        if (tag == ERRONEOUS) {
            obj = Predef.errObj;
            return;
        }
        ClassObj packge = localEnv.toplevel.packge;
        Obj owner = localEnv.scope == null
            ? (Obj)packge : localEnv.scope.owner;
        Name longname = Basic.shortName(
            computeFullName(localEnv, owner.enclClass()));
        name = name == null ? longname : name;
        ClassObj c = ClassObj.newClass(0, longname, packge);
        c.owner = owner;
        c.codeCoachInfo = this.codeCoachInfo;
        c.sourceDebugExtension = this.sourceDebugExtension;

        boolean memberOfInterface = (owner.modifiers & INTERFACE) != 0;
        // Interface members get the fixed bits 9 before checkMods checks them. The masks cover, in
        // order, local classes in interfaces, other local classes, members and top-level classes.
        if (memberOfInterface) {
            mods |= PUBLIC | STATIC;
        }

        c.modifiers = mods; // for checkMods

        c.modifiers = Attr.checkMods(pos, c.modifiers,
                                     c.isLocal() ? (memberOfInterface ? LocalClassMods | PUBLIC | STATIC : LocalClassMods) :
                                     owner.kind == TYP ? InnerClassMods : ClassMods, true);

        // Set after checkMods, so the mask check does not apply to it.
        // an anonymous class in this(...) or super(...) arguments has no enclosing instance
        if (localEnv.isStatic || localEnv.isSelfCall) {
            // static nested and local classes...
            c.modifiers |= STATIC;
        }

        // We may get called on a class that has already been entered
        // earlier.  If so, reuse the earlier entered class.
        ClassObj earlier = (ClassObj) Proj.cur.classes.get(c.fullname);
        // With nesting off, a copy of the earlier class goes to restorable before its fields
        // change. In both modes the earlier object is reused and takes only the checked modifiers
        // and owner.
        if (earlier != null) {
            if ( !Proj.cur.switches.classesNest ) {
                // Keep a copy of the earlier class so that it can be restored.
                ClassObj newclass =
                    new ClassObj(earlier.modifiers, earlier.kind, earlier.name, earlier.typ, earlier.owner);

                earlier.copyFields(newclass);

                Proj.cur.restorable.append(newclass);
            }
            // take over the checked modifiers and the owner
            earlier.modifiers = c.modifiers;
            earlier.owner = c.owner;
            c = earlier;
        }

        // A reused class also gets a fresh scope, so members from its earlier entry are dropped,
        // and numbers its anonymous classes from 1 again.
        c.locals = new Scope(null, c);
        c.nextanonclassnum = 1;
        c.pos = pos;
        // realSource is null when the top level has none and the empty name for non-user code.
        c.sourceName = Name.fromString(localEnv.toplevel.source.getName());
        c.sourcePath = Name.fromString(localEnv.toplevel.source.getPath());
        // the real source name is recorded only for user code
        c.realSource = (localEnv.toplevel.realSource != null) ?
            (userCode ? Name.fromString(localEnv.toplevel.realSource)
                      : Name.fromString("")) : null;

        // if class is top-level then check correspondence with filename.
        if (c.owner.kind == PCK && (c.modifiers & (PUBLIC | PROTECTED)) != 0) {
            Attr.checkSourceFile(this, c);
        }
        // With nesting off, nested classes are also queued under their owner's full name, for
        // attr to enter them into the owner's scope.
        if (owner.kind != PCK) {
            if (!Proj.cur.switches.classesNest) {
                Queue qu = (Queue)Proj.cur.innerClasses.get(owner.fullName());
                if ( qu == null ) {
                    qu = new Queue();
                    Proj.cur.innerClasses.put(owner.fullName(), qu);
                }
                qu.append(c);
            }

            /* A nested, local or anonymous class.  Add a proxy symbol to
               the enclosing scope, so that it is not used again,
               and the proxy's name is what it was before mangling.
            */
            Proj.cur.mangled.put(c.fullname,
                                 new Mangle(owner.enclClass(),
                                            name,
                                            c.modifiers));
            Obj proxy = c.proxy(name);
            Obj prev = localEnv.scope.lookup(name, pos);
            // checkNoDuplicate runs only when the proxy was entered, so a name clash already in
            // scope is reported once; a second class of the same name reuses the first's symbol.
            if (prev.scope == localEnv.scope && prev.obj == proxy.obj && prev.kind == proxy.kind) {
                Report.error(pos, CompilerErrors.alreadyDefined, Attr.describe(proxy),
                             Attr.describe(localEnv.scope.owner));
            } else if (Attr.checkUnique(pos, proxy, localEnv.scope)) {
                localEnv.scope.enter(proxy);

                checkNoDuplicate(c);
            }
        } else {
            // A name already in this scope is a duplicate; with nesting on, so is a full name
            // already compiled. Only a non-duplicate goes into compiled and the scope.
            if (localEnv.scope.lookup(name, pos).scope == localEnv.scope) {
                Report.error(pos, CompilerErrors.duplicateClass, c.name);
            } else {
                // if class nesting is enabled then any duplicate class names are an error
                if (Proj.cur.switches.classesNest &&
                    (Proj.cur.compiled.get(c.fullname) != null)  ) {
                    Report.error(pos, CompilerErrors.duplicateClass, c.fullname);
                }
                else {
                    Proj.cur.compiled.put(c.fullname, c);
                    localEnv.scope.enter(c);
                }
            }
            if ( !Proj.cur.switches.classesNest ) {
                // if we have a "shared" inner class we need to preserve the
                // moved name
                Mangle m = (Mangle)Proj.cur.mangled.get( c.fullname );
                if ( m != null ) {
                    // enterIfAbsent keeps a repeated entry of the same class from adding the proxy
                    // twice.
                    m.owner.locals.enterIfAbsent( c.proxy(m.name) );
                }
            }
        }
        // A reused class is already registered.
        if ( earlier == null ) {
            Proj.cur.classes.put(c.fullname, c);
        }

        // if there is already an import entry
        // for the class, don't add another
        if (packge.locals.lookup(c.name, pos).scope != packge.locals) {
            // Enter class into package scope so that its name is
            // available globally.
            packge.locals.enter(ClassObj.newImport(c.name, packge));
        }

        obj = c;
        // The member environment starts non-static and not in a self-call, with outer pointing at
        // the entering environment.
        this.localEnv = new Env(localEnv, this, c.locals);
        this.localEnv.enclClass = this;
        this.localEnv.outer = localEnv;
        this.localEnv.isStatic = false;
        this.localEnv.isSelfCall = false;

        // Enter the members, then put this ClassDef into the todo list
        // so that enterFields will be called on it.
        for (int i = 0; i < body.stats.length; i++) {
            body.stats[i].enter(this.localEnv);
        }
        todo.put(c, this);
    }


    /* -- pass2 functions ---------------------------------------------------- */

    static final int BOUNDS = 0, EXTENDS = 1, IMPLEMENTS = 2;

    static ClassObj classRef(Env localEnv, AST t, int mode) {
        // Returns the class even after reporting, so callers can continue. The checks run only for
        // type tag 11; in BOUNDS mode only the final check applies.
        ClassObj c =
            (Attr.checkObjectTyp(t.pos, t.attr(localEnv, TYP, Predef.anyTyp))).obj;
        if (c.typ.tag == CLASS) {
            if (mode == EXTENDS && (c.modifiers & INTERFACE) != 0) {
                Report.error(t.pos, CompilerErrors.noInterfaceAllowed);
                return Proj.cur.objectClass;   // no follow-on errors of the interface as superclass
            } else if (mode == IMPLEMENTS && (c.modifiers & INTERFACE) == 0) {
                Report.error(t.pos, CompilerErrors.notInterface);
            } else if ((c.modifiers & FINAL) != 0) {
                Report.error(t.pos, CompilerErrors.finalCannotBeInherited, c);
            }
        }
        return c;
    }

    /** Add generated empty constructor if ClassDef contains no
     *  constructor. Do nothing if class is an interface, or if it is
     *  a class-dollar class marked 0x40000.  Called from enterFields.
     */
    private void ensureConstructor() {
        // The default constructor takes the class's modifier bits masked by 7, with no parameters
        // or throws and an empty body. A class-dollar class goes without it only when it also
        // carries 0x40000.
        if ((mods & INTERFACE) == 0 && !body.hasConstructors() &&
            ( !isClassDollarClass || ((mods & SYNTHETIC) == 0) ) ) {
            // add synthetic FunDef to scope symbol.
            FunDef initdef = new FunDef(pos, FUNDEF, Basic.initS, obj.modifiers & AccessMods,
                                        null, ASTS.make(), ASTS.make(), new Block(pos, pos, ASTS.make()));
            body.pushStat(initdef);
        }
    }

    /** Generate a tree of selections from a name.
     *  @param pos     The position to be used for all nodes in the tree.
     *  @param name    The postfix expression.
     *  @param dotSubst flag whether '$' also separates the name's parts
     */
    static AST toAST(int pos, Name name, boolean dotSubst) {
        // Splits at the last '.', or at a later '$' when dotSubst is set and no flatten class is
        // being attributed. The recursive call passes false, so only the last segment can split at
        // '$'. Example: "p.A$B" with dotSubst gives Select(Select(Ident p, A), B); without it the
        // result is Select(Ident p, A$B).
        int i = name.lastPos((byte) '.');

        if (!Proj.cur.attributingFlattenClass && dotSubst) {
            int j = name.lastPos((byte) '$');
            if (j > i) i = j;
        }
        if (i >= 0) {
            return new Select(pos,
                              toAST(pos,
                                    name.subName(0, i),
                                    false),
                              name.subName(i+1, name.len));
        } else return new Ident(pos, name);
    }

    /** Generate a tree of selections from a type.
     *  @param pos    The position to be used for all nodes in the tree.
     *  @param t      The type.
     */
    static AST toAST(int pos, Typ t) {
        // An array type wraps its element type's tree. '$' counts as a separator only when the
        // owner's kind has bit 2 set.
        if (t.tag == ARRAY) {
            return new Array(pos, toAST(pos, ((ArrayTyp) t).elemtyp));
        } else {
            return toAST(pos, t.obj.fullName(),
                  (t.obj.owner != null && ((t.obj.owner.kind & TYP) != 0)));
        }
   }

    /** Add an abstract method to current class.
     *  Used when an abstract class doesn't define some methods
     *  declared in its superinterface.
     */
    private void addAbstractMethod(FunObj um) {
        // Parameters are named x0, x1, and so on by position, and the method has no body. It is
        // entered at once so that later lookups in this class find it.
        FunTyp ft = (FunTyp)um.typ;
        ASTS args = ASTS.make();
        for (int i = 0; i < ft.argtyps.length; i++)
            args.append(new VarDef(pos, Name.fromString("x" + i), 0,
                                   toAST(pos, ft.argtyps[i]), null));
        ASTS throwss = ASTS.make();
        for (TypSet t = ft.thrownExcs(); t != null; t = t.next)
            throwss.append(toAST(pos, t.typ));
        if (Switches.checks) {
            Basic.Assert((um.modifiers & STATIC) == 0, "dfs402");
        }
        if (Switches.checks) {
            Basic.Assert(um.name != Basic.clinitS, "dfs404");
        }
        AST fd = new FunDef(pos, FUNDEF, um.name, PUBLIC | ABSTRACT | IABSTRACT,
                               toAST(pos, ft.restyp), args, throwss, null);
        body.pushStat(fd);
        fd.enterFields(localEnv);
    }

    /** Implement all methods of the interfaces of i in current class
     *  by adding abstract methods to the class.
     */
    private void implementInterfaceMethods(ClassObj i) {
        ClassObj c = (ClassObj)obj;
        for (int j = 0; j < i.interfaces.length; j++) {
            ClassObj i1 = i.interfaces[j];
            for (Obj sym = i1.locals.elems; sym != null; sym = sym.sibling) {
                // Static interface members are skipped. If nothing in the class's lookup chain
                // overrides the method, an abstract one is added. If an override exists but its
                // return type is a different object, the clash is reported. Deeper superinterfaces
                // are handled by recursion after each direct one.
                if (sym.obj.kind == FUN && (sym.obj.modifiers & STATIC) == 0) {
                    sym.obj.complete(pos); //!
                    Obj impl = c.locals.lookup(sym.obj.name, pos);
                    while (impl.scope != null &&
                           (impl.obj.kind != FUN ||
                            !((FunObj)impl.obj.complete(pos)).overrides(sym.obj)))
                        impl = impl.next(pos);
                    if (impl.scope == null) {
                        addAbstractMethod((FunObj)sym.obj);
                    } else if (((FunTyp)impl.obj.typ).restyp !=
                               ((FunTyp)sym.obj.typ).restyp) {
                        Report.error(pos, CompilerErrors.differentReturnImplement,
                                     impl.obj, impl.obj.location(),
                                     sym.obj, sym.obj.location(),
                                     ((FunTyp)sym.obj.typ).restyp);
                    }
                }
            }
            implementInterfaceMethods(i1);
        }
    }

    /** Check that all interface methods are overridden properly in current class.
     */
    private void checkInterfaceMethods(ClassObj i) {
        ClassObj c = (ClassObj)obj;
        for (int j = 0; j < i.interfaces.length; j++) {
            ClassObj i1 = i.interfaces[j];
            for (Obj sym = i1.locals.elems; sym != null; sym = sym.sibling) {
                // Every member is completed, but only methods are checked.
                sym.obj.complete(pos); //!
                if (sym.obj.kind == FUN) {
                    Obj impl = c.locals.lookup(sym.obj.name, pos);
                    while (impl.scope != null &&
                        (impl.obj.kind != FUN ||
                        !((FunObj)impl.obj.complete(pos)).overrides(sym.obj)))
                        impl = impl.next(pos);
                    // inherited abstract methods need not agree on what they throw
                    if (impl.scope != null && (impl.obj.owner.modifiers & INTERFACE) == 0 &&
                        (impl.obj.modifiers & IABSTRACT) == 0) {
                        FunDef.checkOverridden(pos, impl.obj, sym.obj);
                    }
                }
            }
            checkInterfaceMethods(i1);
        }
    }

    /** Check the methods declared in c against the superclass methods
     *  they override.
     */
    private void checkSuperclassMethods(ClassObj c) {
        for (Obj sym = c.locals.elements(); sym != null; sym = sym.sibling) {
            if (sym.obj.kind != FUN || sym.obj.owner != c || sym.obj.name == Basic.initS) continue;
            Obj other = c.locals.lookup(sym.obj.name, pos);
            while (other.scope != null && (other.obj.owner == c || other.obj.kind != FUN ||
                   (other.obj.owner.modifiers & INTERFACE) != 0 ||
                   // a package member of another package is not inherited
                   (other.obj.modifiers & AccessMods) == 0 && Attr.packageOf(other.obj) != Attr.packageOf(c) ||
                   !((FunObj)sym.obj).overrides(other.obj.complete(pos))))
                other = other.next(pos);
            if (other.scope != null)
                FunDef.checkOverridden(sym.obj.pos, sym.obj, other.obj);
        }
    }

    /** Mark the superclass fields and member classes that have the name
     *  of an inherited interface field or member class as hidden.
     */
    private void checkInterfaceFields(ClassObj i) {
        ClassObj c = (ClassObj)obj;
        for (int j = 0; j < i.interfaces.length; j++) {
            ClassObj i1 = i.interfaces[j];
            for (Obj sym = i1.locals.elems; sym != null; sym = sym.sibling) {
                sym.obj.complete(pos); //!
                if (sym.obj.kind == VAR || sym.obj.kind == TYP) {
                    Name n = Basic.classNameOnly(sym.obj.name);
                    // Looks only in the superclass scope for a member of the same kind, using the
                    // class-name-only form of the name.
                    Obj impl = c.superclass.locals.lookup(n, pos);
                    while (impl.scope != null &&
                        impl.obj.kind != sym.obj.kind)
                        impl = impl.next(pos);
                    if (impl.scope != null) {
                        impl.obj.modifiers |= POT_AMBI;
                    }
                }
             }
             checkInterfaceFields(i1);
        }
    }

    /* Make sure that FunDef nextConstructor doesn't
     * produce cycles.
     */
    void checkConstructorsNonCyclic(AST[] stats) {
        Hashtable hm = null;

        // Build table of "connected" FunDefs
        for (int i = 0 ; i < stats.length ; i++) {
            if (stats[i].tag == FUNDEF) {
                FunDef fd = (FunDef)stats[i];
                // Only links to constructors owned by this class can form a cycle; links into
                // other classes are left out.
                if (fd.nextConstructor != null && fd.nextConstructor.owner == obj) {
                    if ( hm == null ) {
                        hm = new Hashtable();
                    }
                    hm.put( fd.obj, fd.nextConstructor);
                }
            }
        }

        // No FunDef links to another constructor of this class, so no cycle is possible.
        if ( hm == null ) return;

        // Check for cycles -- don't bother to check for
        // the specific cycle.
        Object y = null;
        // This is a tortoise-and-hare walk over the map from constructor to next constructor: x
        // moves one link per round, y two. If they meet, the chain loops; if y reaches null, this
        // chain ends without a cycle.
        search:
        for (Enumeration e = hm.keys(); e.hasMoreElements(); ) {
            Object x = e.nextElement();
            y = hm.get(x);
            // Example with a→b and b→a: x starts at a and y at b. After one round x is b and y is
            // b, so the next test finds the cycle.
            while ( true ) {
                if ( x == y ) {
                    break search;
                }
                if (y == null) {
                    break;
                }
                x = hm.get(x);
                y = hm.get(y);
                if (y == null) {
                    break;
                }
                y = hm.get(y);
            }
        }

        // Bail if no cycle was found.
        if ( y == null ) return;

        // Cycle was found.
        FunObj fo = (FunObj)y;
        // y stays non-null only after the break out of search, so it lies on the cycle. The error
        // names that one constructor without tracing the whole cycle.
        Report.error( fo.pos, CompilerErrors.cyclicConstructors, Attr.describe(fo));
    }


    /* Return TRUE if the class is so messed up so as
     * to make enterFields() punch out prematurely.  If this happens, the later passes
     * should punch out as well
     */
    private boolean fatallyFlawed( ClassObj c ) {
        // Type tag 0 on the superclass or an interface makes enterFields skip member entry, and
        // attr then skips attribution.
        if ( c.superclass != null && c.superclass.typ.tag == ERRTYP ) return true;
        for ( int i = 0; i < c.interfaces.length; i++ )
            if (c.interfaces[i].typ.tag == ERRTYP) return true;
        return false;
    }

    /* Enter all symbols of this class in the localEnv scope.
     */
    void enterFields(Env env) {

        // Flatten classes resolve names specially; mark that one is
        // being processed.
        boolean old = Proj.cur.attributingFlattenClass;

        // The flag is OR-ed in, so nested calls stay in flatten mode while a flatten class is
        // processed. The saved value is restored at the end.
        Proj.cur.attributingFlattenClass |=
            (mods & 0x40000000) != 0;

        if (tag != ERRONEOUS && todo.get(obj) != null ) {
            // Find the source file for the ClassDef and install it.
            // This ensures that errors are printed relative to the right source.
            Storage newSource = localEnv.toplevel.realSource != null ?
                new PlainFile(new File(localEnv.toplevel.realSource)) :
                   localEnv.toplevel.source;
            Storage oldSource = Report.useSource(newSource);
            Storage oldContext = Proj.cur.setContext(newSource);

            ClassObj c = (ClassObj)obj;
            // Cleared before resolving supertypes, so a recursive call that reaches this class
            // sees no stale supertypes.
            c.superclass = null; // avoid cycles
            c.interfaces = null;
            if (localScope != null) {
                Report.error(pos, CompilerErrors.cyclicInheritance, c);
                c.superclass = Proj.cur.objectClass;
                c.interfaces = new ClassObj[0];
            } else {
                try {
                    // A non-null localScope marks this class as being processed.
                    localScope = new Scope(null, null);

                    if (extending != null) {
                        ClassObj extendedClass = classRef(localEnv, extending, EXTENDS);
                        // A recursive call that found a cycle may already have set the superclass;
                        // that value is kept.
                        if ( c.superclass == null ) {
                            c.superclass = extendedClass;
                        }
                        ClassObj superclass = extendedClass;
                        // Fields are entered along the whole superclass chain, so inherited
                        // members are complete before this class's own members are entered.
                        while (superclass != null) {
                            enterFields(superclass);
                            superclass = superclass.superclass;
                        }
                    } else if (c.isRoot()) {
                        c.superclass = null;
                    } else {
                        c.superclass = Proj.cur.objectClass;
                        enterFields(c.superclass);
                    }

                    // report an interface that is named twice
                    ClassObj[] interfaces = new ClassObj[implementing.length];
                    for (int i = 0; i < interfaces.length; i++) {
                        ClassObj i1 = classRef(localEnv, implementing[i], IMPLEMENTS);
                        enterFields(i1);
                        if (i < interfaces.length) {
                            interfaces[i] = i1;
                            for (int j = 0; j < i; j++) {
                                if (i1 == interfaces[j] && (i1.typ.tag == CLASS)) {
                                    Report.error(implementing[i].pos, CompilerErrors.repeatedInheritance,
                                                 i1);
                                    break;
                                }
                            }
                        }
                    }


                    // As with the superclass, interfaces already set by a cyclic re-entry are
                    // kept.
                    if (c.interfaces == null) {
                        c.interfaces = interfaces;
                    }

                    Attr.fixupScope(pos, c);

                    if ( ( c.modifiers & INTERFACE ) == 0  ) {
                        checkInterfaceFields(c);
                    }
                }
                finally {
                    // We are done with this ClassDef -- so remove it.
                    todo.remove( c );
                }

                ensureConstructor();

                // Enter the members unless the superclass or an interface
                // is erroneous.
                if ( !fatallyFlawed( c ) ) {
                    // all members except nested classes first
                    for (int i = 0; i < body.stats.length; i++) {
                        AST t = body.stats[i];

                        if ( t.tag != CLASSDEF ) {
                            t.enterFields(localEnv);
                        }
                    }

                    // now the nested classes, and check for statics in
                    // non-static inner classes
                    boolean transparentInner = ( (c.owner.kind != PCK) &&
                                                 ( (c.modifiers & INTERFACE ) == 0) &&
                                                 ( (this.mods & STATIC) == 0 ) );
                    // Nested classes are entered only after all other members. In an inner class
                    // that is not top level, not an interface and not declared with bit 8, only
                    // static final fields with an initializer are allowed. Other static members
                    // and static blocks are reported.
                    for (int i = 0; i < body.stats.length; i++) {
                        AST t = body.stats[i];
                        if ( t.tag == CLASSDEF )
                            t.enterFields(localEnv);
                        // a member interface is implicitly static
                        if (transparentInner && t instanceof Def && (((Def) t).mods & (t.tag == CLASSDEF ? INTERFACE | STATIC : STATIC)) != 0 &&
                            (!(t instanceof VarDef) || ( (((VarDef) t).mods & FINAL) == 0  ) ||
                             ((VarDef) t).init == null ||    // a constant is primitive or a String
                             ((VarDef) t).obj.typ.tag > lastBaseTag && ((VarDef) t).obj.typ != Proj.cur.stringTyp)  ) {
                            Report.error(t.pos, CompilerErrors.innerCannotHaveStatics);
                        } else if (t instanceof Block &&
                                   (((Block) t).mods & STATIC) != 0 && transparentInner) {
                            Report.error(t.pos, CompilerErrors.innerCannotHaveStatics);
                        }
                    }

                    // Add abstract methods for all inherited interface methods
                    // if class is an abstract class.
                    if ((c.modifiers & (ABSTRACT | INTERFACE)) == ABSTRACT) {
                        implementInterfaceMethods(c);
                    }

                    // Only a top-level class can collide with a single-type import of its file.
                    if ( c.owner.kind == PCK ) {
                        Obj namedImport = env.toplevel.namedImportScope.lookup(name, pos);
                        if ( namedImport.scope == env.toplevel.namedImportScope )
                            // named import collision
                            Report.error(pos, CompilerErrors.clashWithImport, name, namedImport.obj);
                    }
                }
            }

            // Restore the previous source and context.
            Report.useSource(oldSource);
            Proj.cur.setContext(oldContext);
        }


        // Restore the variable
        Proj.cur.attributingFlattenClass = old;
    }


    /** Continue incomplete enterFields operation for class with given type.
     *  Do this by calling enterFields for the class's
     *  ClassDef node, but only if it represents a pending class.
     *  A class is pending if it exists as a key in todo.
     *  The enclosing class or toplevel is completed first.
     */
    static void enterFields(ClassObj c) {
        // Completes on demand. The enclosing class or the top-level file is completed first,
        // because that may itself finish this class.
        ClassDef def = (ClassDef)todo.get(c);
        if (def != null) {
            if (c.owner.kind == TYP) {
                enterFields((ClassObj)c.owner);
            } else if (c.owner.kind == PCK) {
                enterFields(c.sourcePath, c);
            }
            if (todo.get(c) != null) {
                def.enterFields(def.localEnv.next);
            }
        }
    }

    /**
     * Parsed files are looked up in toplevels and partly processed ones in incomplete. A path in
     * neither does nothing, and the class stays pending.
     */
    private static void enterFields(Name sourcePath, ClassObj c) {
        TopLevel toplevel = (TopLevel)TopLevel.toplevels.get(sourcePath);
        if (toplevel != null) {
            toplevel.enterFields(null, c);
        } else {
            TopLevel incomplete = (TopLevel)TopLevel.incomplete.get(sourcePath);
            if (incomplete != null) {
                incomplete.completeEnterFields(c);
            }
        }
    }

    private boolean isVarDefOrStaticBlock(AST v) {
        // Tag 3 trees are VarDefs and tag 17 trees are Blocks, as the casts in normalize show;
        // only blocks with bit 8 count.
        return (v.tag == VARDEF || (v.tag == BLOCK && (((Block) v).mods&STATIC) !=0 ));
    }

    /* Attribute all member definitions of this class.
     */
    Typ attr(Env localEnv, int mode, Typ pt) {
        boolean old = Proj.cur.attributingFlattenClass;
        Proj.cur.attributingFlattenClass |= (mods & 0x40000000) != 0;

        // Handles classes not yet entered, such as local and anonymous ones, which are entered
        // here first. It also handles entered classes whose localScope is still set. Clearing
        // localScope at the end makes a later call do nothing.
        if (tag != ERRONEOUS && (this.localEnv == null || this.localScope != null)) {
            boolean oldSilent = Report.silent;
            // Errors in the class body are reported even when the caller runs silenced; the
            // previous setting is restored afterwards.
            Report.silent = false;
            if (this.localEnv == null) { //a.k.a anonymous ClassDef, local ClassDefs
                enter(localEnv);
                enterFields(localEnv);
            }

            ClassObj c = (ClassObj)obj;
            if (!fatallyFlawed( c ) ) {
                // clinit is created for every attributed class. It joins the class scope only in
                // normalize, and only when a class initializer method is emitted.
                clinit = new FunObj(STATIC, Basic.clinitS, FunTyp.make(new Typ[0], Proj.cur.voidTyp, null, null), c);
                clinit.pos = body.pos;
                if ((c.modifiers & (ABSTRACT | INTERFACE)) == 0) {
                    // Neither bit 0x400 nor 0x200 is set here, so this XOR sets 0x400. The
                    // two-argument firstUndef only scans classes carrying one of those bits, so
                    // this lets it examine this class's own inherited abstract methods; the second
                    // XOR below clears the bit again.
                    c.modifiers ^= ABSTRACT;
                    Hashtable undefimpl = new Hashtable();
                    Obj undef = firstUndef(c, c, undefimpl);
                    undefimpl.clear();
                    if (undef != null) {
                        Report.error(pos, CompilerErrors.shouldBeAbstract,
                                     c, undef, undef.location());
                    }
                    // This must pair with the XOR above, or the class would stay marked with
                    // 0x400.
                    c.modifiers ^= ABSTRACT;
                }
                if ((c.modifiers & INTERFACE) == 0) {
                    checkInterfaceMethods(c);
                    checkSuperclassMethods(c);
                }
                if ((c.modifiers & (INTERFACE | ABSTRACT)) == ABSTRACT && Proj.cur.switches.targetMajorVersion < ClassFile.JAVA_MAJOR_VERSION_1_2)
                    Attr.addInterfaceMethods(pos, c, c);
                if ( Proj.cur.switches.classesNest )
                    c.modifiers |= NOTHIS0;
                if (c.owner.kind != PCK) {
                    localEnv.toplevel.nestedClasses = true;
                }

                body.typ = Proj.cur.voidTyp;

                /* Attribute variable definitions and static blocks first,
                   then the remaining members.
                */
                prependAdditionalVarDefs();
                // Variable definitions and static blocks are attributed before all other members.
                // Pending definitions from addVarDef are flushed before each pass and after the
                // last, because attribution may add more.
                int i = 0;
                // fields not yet defined: adr -2 marks them for the forward reference check
                for (i = 0; i < body.stats.length; i++)
                    if (body.stats[i].tag == VARDEF && ((VarDef)body.stats[i]).obj != null)
                        ((VarObj)((VarDef)body.stats[i]).obj).adr = -2;
                for (i = 0; i < body.stats.length; i++) {
                    AST last = body.stats[i];
                    if (isVarDefOrStaticBlock(last)) {
                        last.attr(this.localEnv, VAL, Proj.cur.voidTyp);
                        if (last.tag == VARDEF) ((VarObj)((VarDef)last).obj).adr = -1;
                        if (last.alive() != ALIVE && last.tag == BLOCK)
                            Report.error(last.pos, CompilerErrors.initializerCantComplete);
                    }
                }
                // Picks up definitions added while attributing variable definitions and static
                // blocks, before the other members are attributed.
                prependAdditionalVarDefs();

                i = 0;
                for (i = 0; i < body.stats.length; i++) {
                    AST last = body.stats[i];
                    if ( !isVarDefOrStaticBlock(last) ) {
                        last.attr(this.localEnv, VAL, Proj.cur.voidTyp);
                        if (last.alive() != ALIVE && last.tag == BLOCK)
                            Report.error(last.pos, CompilerErrors.initializerCantComplete);
                    }
                }
                // Flushes definitions added by the second pass; this method does not attribute
                // them.
                prependAdditionalVarDefs();

                checkConstructorsNonCyclic(body.stats);

                if ( ! Proj.cur.switches.classesNest ) {
                    // if we move innerclass names instead of moving the class
                    // then our symbol table needs to contain
                    // the inner class so we can resolve types by the
                    // user's name.
                    Queue qu = (Queue)Proj.cur.innerClasses.get(c.fullname);
                    if ( qu != null ) {
                        // enter the inner classes into the scope of the
                        // enclosing class
                        while ( ! qu.isEmpty() ) {
                            // Draining the queue enters each inner class only once; enterIfAbsent
                            // leaves an existing entry in place.
                            c.locals.enterIfAbsent( (ClassObj) qu.next() );
                        }
                    }
                }
                this.localScope = null;
            }
            Report.silent = oldSilent;
        }
        Proj.cur.attributingFlattenClass = old;

        return (this.typ = pt);
    }

    /** Normalize all definitions in current class.
     *  This consists of the following steps:
     *  <ul>
     *  <li> expand variable definitions to initialization assignments.
     *  <li> drop all proper statements, and append their expressions as
     *       statement.
     *  <li> add static and instance initializers resulting from 1. and 2. to
     *       constructors of the class.
     *  </ul>
     */
    void normalize() {
        ClassObj c = (ClassObj)obj;
        ASTS initss = ASTS.make();
        ASTS sinitss = ASTS.make();
        ASTS constrs = ASTS.make();

        // Step 1. Sort statements into constructors, static and
        //         instance initializers.
        for (int i = 0; i < body.stats.length; i++) {
            AST t = body.stats[i];
            switch (t.tag) {
            case VARDEF:
                VarDef vd = (VarDef)t;
                // The initializer becomes a separate assignment in two cases. One is when
                // local-variable debug info is on and the field is not static. The other is when
                // the field's type is not constant and either the initializer is not a zero or
                // null literal or the field is final. Example without the debug switch, for a type
                // that is not constant: a non-final "Object o = null;" keeps its initializer,
                // while "final Object o = null;" has it moved.
                if (vd.init != null &&
                    (((Proj.cur.switches.debugInfoLocalVariables()) &&
                      ((vd.obj.modifiers & STATIC) == 0)) ||
                     !vd.obj.typ.isConstant() &&
                     (!vd.init.isZeroOrNullConstLiteral() ||
                      (vd.obj.modifiers & FINAL) != 0))) {
                    AST alt = vd.initialAssignment();
                    vd.init = null;
                    // Static fields feed the class initializer; the others feed the instance
                    // initializers given to the FunDefs.
                    if ((vd.obj.modifiers & STATIC) != 0) {
                        sinitss.append(alt);
                    } else {
                        initss.append(alt);
                    }
                }
                // The declaration always stays in the body, with or without its initializer.
                constrs.append(vd);
                break;
            case BLOCK:
                if ((((Block) t).mods & STATIC)!= 0)
                    sinitss.append(t);
                else
                    initss.append(t);
                break;
            case FUNDEF:
                constrs.append(t);
                break;
            // Only variable definitions, blocks and FunDefs may remain at this point; any other
            // tree is an internal error.
            default:
                throw new CompilerError("normalize " + t.tag);
            }
        }

        // Step 2. Shrink body and add instance initializers
        //         to constructors
        if (initss.length != 0) {
            // The same array, in declaration order, is handed to every FunDef in the body.
            AST[] inits = initss.shrink();
            for (int i = 0; i < body.stats.length; i++) {
                AST t = body.stats[i];
                switch (t.tag) {
                case FUNDEF:
                    ((FunDef)t).normalize(inits);
                    break;
                }
            }
        }

        // Step 3. Add new method for class initializers, unless
        //     none are present and no native code is generated
        if (sinitss.length > 0 || Proj.cur.switches.nativ || FunDef.hasBlankStatics(c)) {
            // The method is placed at the first static initializer, or at the body start when it
            // exists only because native code is generated.
            int pos = (sinitss.length > 0) ? sinitss.elems[0].pos : body.pos;

            int endpos = body.endpos;
            FunDef cinitdef = new FunDef(
                pos, FUNDEF,
                clinit.name, STATIC,
                null, ASTS.make(), ASTS.make(),
                new Block(pos, endpos, sinitss));
            // With no static initializers the method still needs a body, so it gets a single
            // return at the end of the class.
            if ( sinitss.length == 0 ) {
                Return retVal = new Return( endpos, null);
                retVal.enclBlock = cinitdef;
                cinitdef.body.stats = new AST[] { retVal };
            }
            cinitdef.obj = clinit;
            cinitdef.typ = Proj.cur.voidTyp;
            constrs.append(cinitdef);
            c.locals.enter(clinit);
        }

        // Shrink members back into body
        body.stats = constrs.shrink();
    }

    /** Generate class.
     *  @param  inf   Output directory, null means: use input directory.
     */
    Item gen(Storage inf) {

        // alternative output directory
        if (altOutDir != null) {
            inf = new PlainFile(new File(altOutDir));
        }

        Storage outf;
        ClassObj c = (ClassObj)obj;

        c.pool = Gen.newPool();

        // The class is written only if normalize and code generation add no errors; errors from
        // earlier in the run don't block it.
        int nr_errors = Report.log.nerrors();
        normalize();

        // Generate code for all members.
        for (int i = 0; i < body.stats.length; i++)
            body.stats[i].genDrop();

        // write the class only if normalize and genDrop caused no errors
        if (nr_errors == Report.log.nerrors()) {
            try {

                // Create .h include file
                if (Switches.genInclude){
                    String incName = c.linkName() + ".h";
                    PlainFile incf = new PlainFile(
                        new File(Proj.cur.nativeOutdir.toString(), incName));
                    if (incf == null)
                        throw new IOException("cannot create include file");
                    Proj.cur.classfile.genInclude(c, incf);
                }

                // Create _stubs.cpp file
                if (Switches.genStubs){
                    String stubName = c.linkName() + "_stubs.cpp";
                    PlainFile stubf = new PlainFile(
                        new File(Proj.cur.nativeOutdir.toString(), stubName));
                    if (stubf == null)
                        throw new IOException("cannot create stub file");
                    Proj.cur.classfile.genStubs(c, stubf);
                }

                outf = null;
                long now = System.currentTimeMillis();
                // With nowrite set, outf stays null. No file is created, the verbose messages are
                // skipped and no modification date is taken.
                if (!Proj.cur.switches.nowrite) {
                    outf = outStore(inf, c);
                    if (outf == null)
                        throw new IOException("cannot create output file");
                }
                if (outf != null && Proj.cur.switches.verbose)
                    Report.print("[writing " + outf + " ");
                Proj.cur.classfile.writeClass(c, outf, Report.log);
                if (outf != null && Proj.cur.switches.verbose)
                    Report.println((System.currentTimeMillis() - now)
                                   + "ms]");

                Proj.cur.classfile.outClassNotify(outf, c, localEnv.toplevel.source);

                if (outf != null && Proj.cur.switches.generateDepInfo) {
                    c.modDate = outf.modDate();
                }

            } catch (IOException ex) {
                // An inf that exists but is not a directory is reported as a missing directory.
                // Every other I/O failure, including one with a null inf, is a write error.
                if ((inf != null) &&
                    (inf.isDirectory() == false)) {
                    Report.error(pos,
                                 CompilerErrors.missingDirectory,
                                 inf);
                } else {
                    Report.error(pos, CompilerErrors.writeError, this.obj, ex);
                }
            }
        }

        if(Proj.cur.switches.genXref) {
            for (Obj i = c.locals.elems; i != null; i = i.sibling) {
                Gen.mkref(i.obj.typ, i.obj.pos);
            }
            // A superclass reference is made only for an explicit extends clause.
            if (extending != null) {
                Gen.mkref(c.superclass.typ, c.pos);
            }
            for (int i = 0; i < c.interfaces.length; i++) {
                Gen.mkref(c.interfaces[i].typ, c.pos);
            }
        } else if ( !Proj.cur.switches.generateDepInfo ) {
            // The pool is kept when cross-references or dependency info may still use it.
            c.pool = null; // be gc friendly
        }
        return Item.voidItem;
    }

    /**
     * Creates one directory per dot-separated segment below inf and returns the class file in the
     * last one. Example: "a.b.C" creates "a", then "b", then "C.class". Empty segments, as from a
     * leading or doubled dot, create no directory.
     */
    static Storage openFull (Storage inf, String fullname) throws IOException {
        int start = 0, end = fullname.indexOf('.');

        while (end >= start) {
            if (end > start) {
                inf = inf.createDir(fullname.substring(start, end));
            }
            start = end+1;
            end = fullname.indexOf('.', start);
        }
        return inf.create(fullname.substring(start) + ".class");
    }


    Storage outStore(
        Storage        inf,
        ClassObj c
        ) throws IOException
    {
        Storage r;

        // Without an output directory the file goes next to the current source, named by c.name
        // with no package directories. A source with no parent puts it in the working directory.
        if (inf == null){

            String fullname = c.name + ".class";

            //
            // Always work relative to current source file
            //
            String sl = localEnv.toplevel.source.getParent();
            if (sl == null){
                r = new PlainFile(new File(fullname));
            } else {
                r = new PlainFile(new File(sl, fullname));
            }
        } else {
            //
            // Bind the output storage to the currently compiling top level,
            // making all paths relative to this context.
            //
            inf.setContext(localEnv.toplevel.source);
            // The context is bound first, so the relative paths resolve against the current top
            // level's source.
            r = openFull(inf, c.fullname.toString());
        }
        return r;
    }

    /** The tree's fullname.
     */
    Name fullName() {
        return obj.fullName();
    }

    /** pretty print tree on System.out.
     *  @param i     Indentation distance.
     */
    void print(int i) {
        // The interface bit is dropped from the modifier names because the keyword is printed
        // instead; superinterfaces follow "extends".
        if ((mods & INTERFACE) != 0) {
            System.out.print(Obj.modNames(mods ^ INTERFACE));
            System.out.print("interface " + name);
            if (implementing.length > 0) {
                System.out.print(" extends ");
                AST.printSeq(implementing);
            }
        } else {
            System.out.print(Obj.modNames(mods));
            System.out.print("class " + name);
            if (extending != null) {
                System.out.print(" extends ");
                extending.print();
            }
            if (implementing.length > 0) {
                System.out.print(" implements ");
                AST.printSeq(implementing);
            }
        }
        System.out.print(" ");
        Name outer = Pretty.className;
        Pretty.className = name;
        body.print();
        Pretty.className = outer;
    }

}
