/*
 * Symbol-table entry for classes, packages and imports. The factories choose the kind, and for
 * classes and packages attach a type of the matching tag; complete asks the project's class-file
 * reader to load a class still marked INCOMPLETE. subclass walks the superclass chain and, for
 * interface targets, the interfaces; the nesting queries use the owner chain and the project's
 * mangled-name table. Two lazily created tables record the classes behind final variables and
 * class literals this class refers to, and getRefs merges them into one enumeration.
 */
package oracle.ojc.symtab;

import java.util.Enumeration;

import oracle.ojc.interfaces.SymTags;
import oracle.ojc.util.Hashtable;
import oracle.ojc.util.Vector;

public
class ClassObj extends Obj {
  // Instance vars ------------------------------------------------
  public Name fullname;
  public long modDate = -1L;

  public  ClassObj superclass;
  public  ClassObj[] interfaces;
  public  Scope locals;
  public  Vector codeCoachInfo;
  public  String sourceDebugExtension;
  public  Name sourceName;
  public  Name sourcePath;
  public  Name realSource;

  public  Pool pool;

  private Hashtable   usedFinals;
  private Hashtable   usedDotClass;
  public  int    makerSession;

  public  int    nextlocalclassnum = 1; // next sequence number for
                                        // local class names
  public  int    nextanonclassnum  = 1; // next sequence number for anonymous
                                        // class names
  public  boolean readCode;          // method code loaded

  private static Name emptyS;

  // Maker and Cleaner methods ------------------------------------
  public static
  void clearStatics() { emptyS = null; }
  public static
  void initStatics() { emptyS = Name.fromString(""); }
  static{ initStatics(); }

  public
  ClassObj(int mods, int kind, Name name, Typ typ, Obj owner) {
    super(mods, kind, name, typ, owner);
    // The full name is formed from the simple name and the enclosing class of the owner, or from a
    // null owner for a top-level entry.
    this.fullname = Obj.formFullName(name, owner == null ? null : owner.enclClass());
    this.superclass = null;
    // interfaces starts as an empty array rather than null.
    this.interfaces = new ClassObj[0];
  }

  public static
  ClassObj newClass(int flags, Name name, Obj owner) {
    ClassObj c = new ClassObj(flags, SymTags.TYP, name, null, owner);
    // A new class begins with the current project's shared empty scope as its members.
    c.locals = Proj.cur.emptyScope;
    c.typ = Typ.newClassTyp(SymTags.CLASS, c);
    return c;
  }

  public static
  ClassObj newPackage(Name name, Obj owner) {
    ClassObj pkg = new ClassObj(0, SymTags.PCK, name, null, owner);
    pkg.typ = Typ.newClassTyp(SymTags.PACKAGETYP, pkg);
    return pkg;
  }

  public static
  ClassObj newImport(Name name, Obj owner) {
    ClassObj imp = new ClassObj(SymTags.INCOMPLETE, SymTags.IMP, name, null, owner);
    imp.locals = null;
    return imp;
  }

  public
  Obj complete(int needed) {
    // Loads only when both the INCOMPLETE flag and the TYP kind bit are set; this is returned
    // either way so callers can chain.
    if (
       (this.modifiers & SymTags.INCOMPLETE) != 0 &&
       (this.kind & SymTags.TYP) != 0
    ) {
      Proj.cur.classfile.completeClass(this,needed);
    }
    return this;
  }

  public
  Name fullName() { return this.fullname; }

  public
  String toString() {
    String kindname =
      this.kind == SymTags.PCK ? "package " :
      (this.modifiers & SymTags.INTERFACE) != 0 ? "interface " : "class ";
    return kindname + Mangle.unmangle(this.fullname);
  }

  public
  ClassObj cloneClass() {
    // The copy takes all listed fields; afterwards the original loses its pool and usedFinals, so
    // only the copy holds them.
    ClassObj c = new ClassObj(this.modifiers,this.kind,this.name,
      this.typ,this.owner);
    copyFields(c);
    this.pool = null;
    this.usedFinals = null;
    return c;
  }
    

  public
  void copyFields(ClassObj c) {
    // Fields not listed here, such as modDate, codeCoachInfo, the class counters and readCode,
    // keep whatever values c already has.
    c.modifiers        = this.modifiers;
    c.kind             = this.kind;
    c.name             = this.name;
    c.typ              = this.typ;
    c.owner            = this.owner;
    c.fullname         = this.fullname;
    c.superclass       = this.superclass;
    c.interfaces       = this.interfaces;
    c.locals           = this.locals;
    c.sourceName       = this.sourceName;
    c.sourcePath       = this.sourcePath;
    c.pool             = this.pool;
    c.realSource       = this.realSource;
    c.usedFinals       = this.usedFinals;
    c.usedDotClass     = this.usedDotClass;
    c.makerSession     = this.makerSession;
    c.sourceDebugExtension = this.sourceDebugExtension;
  }

  // Query methods ------------------------------------------------
  public
  boolean subclass(Obj other) {
    // Reflexive, then the superclass chain is searched recursively before any interface.
    if (this == other ||
        (this.superclass != null && this.superclass.subclass(other)))
      return true;
    // interfaces are only searched when other is an interface
    if ((other.modifiers & SymTags.INTERFACE) != 0 && this.interfaces != null) {
      for (int i = 0; i < this.interfaces.length; i++)
        if (this.interfaces[i].subclass(other))
          return true;
    }
    return false;
  }

  /** The outermost class that this class is nested in, or itself.
   */
  public
  ClassObj outermostClass() {
    ClassObj c = this;
    // Climbs owners until one is a package or missing, so a top-level class returns itself.
    while (c.owner != null && c.owner.kind != SymTags.PCK)
      c = c.owner.enclClass();
    return c;
  }

  public
  boolean isRoot() { return this.fullname == Basic.javaLangObjectS; }

  public
  boolean isInner() {
    // A class is inner only if nesting is on, its owner is not a package, it lacks STATIC, and its
    // mangled entry also lacks STATIC.
    if (!Proj.cur.switches.classesNest ||
        this.owner.kind == SymTags.PCK ||
        ((this.modifiers & SymTags.STATIC) != 0)) {
      // package top-levels may not be inners,
      // inners may not be static.
      return false;
    }
    Mangle it = (Mangle)Proj.cur.mangled.get(this.fullname);
    // A class with no mangled entry is never treated as inner.
    if (it == null)
      return false;
    return ((it.mods & SymTags.STATIC) == 0);
  }

  public
  boolean isStaticInner() {
    if (!Proj.cur.switches.classesNest ||
        this.owner.kind == SymTags.PCK) {
      // package top-levels may not be inners.
      return false;
    }
    Mangle it = (Mangle)Proj.cur.mangled.get(this.fullname);
    // Any non-top-level class with a mangled entry counts, whatever its STATIC flag.
    return (it != null);
  }

  public
  boolean isLocal() {
    if ((this.modifiers & SymTags.LOCAL_CLASS) != 0)
      return true;
    return super.isLocal();
  }

  private
  void refObject(Obj initiator, Hashtable table) {
    // First climbs the owner chain to the nearest type entry, then unwraps array types to their
    // element class.
    Obj referent = initiator;

    while(referent != null && referent.kind != SymTags.TYP){
      referent = referent.owner;
    }

    while(referent!= null && referent.typ != null && referent.typ .tag == SymTags.ARRAY){
      referent = ((ArrayTyp)referent.typ).elemtyp.obj;
    }
    // Only class types are recorded; key and value are the same object, so the table works as a
    // set.
    if (referent != null && referent.typ != null &&
        referent.typ.tag == SymTags.CLASS)
      table.put(referent, referent);
  }

  public
  void refFinal(Obj var) {
    if (this.usedFinals == null)
      this.usedFinals = new Hashtable();
    refObject(var, this.usedFinals);
  }

  public
  void refDotClass(Obj cls) {
    if (this.usedDotClass == null)
      this.usedDotClass = new Hashtable();
    refObject(cls, this.usedDotClass);
  }

  public
  void removeRef(Obj cls) {
    // The referenced class is removed from whichever of the two tables holds it.
    if (this.usedFinals != null) {
      if (this.usedFinals.get(cls) != null)
        this.usedFinals.remove(cls);
    }
    if (this.usedDotClass != null) {
      if (this.usedDotClass.get(cls) != null)
        this.usedDotClass.remove(cls);
    }
  }

  // merge together the usedFinals and usedDotClass info into one
  // enumeration; if only one of them exists, no extra empty hash
  // is made to iterate over.
  public
  Enumeration getRefs() {
    Enumeration merge;
    if (this.usedFinals != null) {
      if (this.usedDotClass != null) {
        merge = this.usedDotClass.elements();
        while(merge.hasMoreElements()) {
          Object tmp = merge.nextElement();
          if (this.usedFinals.get(tmp) == null)
            this.usedFinals.put(tmp, tmp);
        }
        // usedDotClass is now merged into usedFinals.
        this.usedDotClass.clear();
        // Once merged, usedDotClass is dropped, so a later refDotClass starts a new table while
        // the merged entries stay in usedFinals.
        this.usedDotClass = null;
      }
      merge = this.usedFinals.elements();
    }
    else if (this.usedDotClass != null)
      merge = this.usedDotClass.elements();
    else
      merge = null;
    // Null when neither table exists, so callers must check before iterating.
    return merge;
  }
}
