package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** A type.  tag is one of the type tags of SymTags; obj is the class
 *  symbol of a class, array or base type.
 */
public class Typ implements Forwardable {
    public int tag;
    public ClassObj obj;
    public int hashcode;

    /** A type with a class symbol of its own, named name.
     */
    public Typ(int tag, Name name) {
        this.tag = tag;
        this.obj = new ClassObj(SymTags.PUBLIC, SymTags.TYP, name, this, null);
        this.obj.locals = Proj.cur == null ? null : Proj.cur.emptyScope;
        this.hashcode = System.identityHashCode(this);
    }

    /** A type whose symbol is obj.
     */
    public Typ(int tag, ClassObj obj) {
        this.tag = tag;
        this.obj = obj;
        this.hashcode = System.identityHashCode(this);
    }

    public static Typ newClassTyp(int tag, ClassObj c) {
        return new Typ(tag, c);
    }

    public int tag() {
        return tag;
    }

    /** The parameter types of a method type, else null.
     */
    public Typ[] argTyps() {
        return null;
    }

    /** The result type of a method type, else null.
     */
    public Typ resTyp() {
        return null;
    }

    /** The exceptions of a method type, checked and as declared; else null.
     */
    public TypSet thrownExcs() {
        return null;
    }

    public TypSet originalThrownExcs() {
        return null;
    }

    public Typ baseTyp() {
        return this;
    }

    public String baseName() {
        return obj.name.toString();
    }

    public int dimension() {
        return 0;
    }

    public Typ elemTyp() {
        return null;
    }

    public Typ elementType() {
        return elemTyp();
    }

    public void complete(int needed) {
        if (tag == SymTags.CLASS) obj.complete(needed);
    }

    public boolean isConstant() {
        return false;
    }

    /** The value of a constant type, as the constant pool holds it.
     */
    public ConstTyp constValue() {
        throw new CompilerError("constValue " + this);
    }

    /** Whether this type is t, or a subtype of it.
     */
    public boolean subtype(Typ t) {
        if (this == t || tag == SymTags.ERRTYP || t.tag == SymTags.ERRTYP || t.tag == SymTags.ANYTYP) return true;
        if (tag == SymTags.NULLTYP) return t.tag == SymTags.CLASS || t.tag == SymTags.ARRAY || t.tag == SymTags.NULLTYP;
        if (tag == SymTags.CLASS && t.tag == SymTags.CLASS) {
            obj.complete(0);
            t.obj.complete(0);
            return obj.subclass(t.obj);
        }
        return tag == t.tag && tag < SymTags.CLASS;
    }

    /** The C type of a parameter of this type.
     */
    public String cParamDecl() {
        switch (tag) {
        case SymTags.VOID: return "void";
        case SymTags.CLASS:
            if (this == Proj.cur.objectTyp) return "jobject";
            if (this == Proj.cur.classTyp) return "jclass";
            if (this == Proj.cur.stringTyp) return "jstring";
            return "struct " + cName() + " *";
        case SymTags.ARRAY: return elemTyp().tag < SymTags.CLASS ? "j" + elemTyp().obj.name + "Array" : "jarray";
        default: return "j" + obj.name;
        }
    }

    /** The C declaration of this type.
     */
    public String cTypDecl() {
        return "struct " + cName();
    }

    private String cName() {
        return obj.fullName().toString().replace('.', '_').replace('$', '_');
    }

    public String toString() {
        if (tag == SymTags.CLASS) return Mangle.unmangle(obj.fullName());
        return obj == null ? "<type " + tag + ">" : obj.name.toString();
    }
}
