package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;
import oracle.ojc.storage.Position;

/** A symbol: a package, class, variable or method, of kind PCK, TYP,
 *  VAR or FUN (a kind of 256 and more is a failed lookup).  An Obj is
 *  also an entry of a scope: obj is the symbol it stands for (itself
 *  for a symbol), scope the scope it was found in (null: not found),
 *  sibling the next entry of its scope.
 */
public class Obj implements Forwardable {
    public int kind;
    public int modifiers;
    public Name name;
    public Typ typ;
    public Obj owner;
    public int pos;

    // as a scope entry
    public Obj obj;
    public Scope scope;
    public Obj sibling;
    Obj shadowed;        // the entry of the same name entered before, in the same scope
    Obj nextFound;       // the next entry that the lookup which found this one found

    /** Obj keeps no statics; these are here for JavaBuilder.closeGraph.
     */
    public static void clearStatics() {
    }

    public static void initStatics() {
    }

    public Obj(int mods, int kind, Name name, Typ typ, Obj owner) {
        this.modifiers = mods;
        this.kind = kind;
        this.name = name;
        this.typ = typ;
        this.owner = owner;
        this.obj = this;
    }

    /** The full name of a symbol name owned by owner: owner's full name
     *  and name joined by a dot.
     */
    public static Name formFullName(Name name, Obj owner) {
        if (owner == null) return name;
        Name prefix = owner.fullName();
        if (prefix == null || prefix.len == 0) return name;
        return prefix.append(Name.fromString(".")).append(name);
    }

    public Name fullName() {
        return name;
    }

    /** The innermost class or package around this symbol, or itself.
     */
    public ClassObj enclClass() {
        Obj o = this;
        while (o != null && !(o instanceof ClassObj && (o.kind & (SymTags.PCK | SymTags.TYP)) != 0))
            o = o.owner;
        return (ClassObj) o;
    }

    /** The name that native code knows this symbol by; a method's
     *  includes its class (Java_p_C_m in JNI).
     */
    public Name linkName() {
        Name n = kind == SymTags.FUN ? formFullName(name, owner) : fullName();
        String s = n.toString().replace('.', '_').replace('$', '_');
        return Name.fromString(s);
    }

    /** Where this symbol is defined, for messages.
     */
    public String location() {
        ClassObj c = owner == null ? null : owner.enclClass();
        return c == null ? "" : c.toString();
    }

    public Obj complete(int needed) {
        return this;
    }

    public Obj complete() {
        return complete(0);
    }

    public boolean subclass(Obj other) {
        return false;
    }

    /** Whether this symbol is defined in a method.
     */
    public boolean isLocal() {
        return owner != null && (owner.kind & (SymTags.VAR | SymTags.FUN)) != 0;
    }

    public int line() {
        return Position.line(pos);
    }

    /** An entry that stands for this symbol under name.
     */
    public Obj proxy(Name name) {
        Obj p = new Obj(modifiers, kind, name, typ, owner);
        p.obj = this.obj;
        p.pos = pos;
        return p;
    }

    /** The next entry of this entry's name, after this one.
     */
    public Obj next(int pos) {
        return nextFound != null ? nextFound : Scope.notFound;
    }

    /** The modifier keywords of mods, each followed by a blank.
     */
    public static String modNames(int mods) {
        String[] names = { "public", "private", "protected", "static", "final",
                           "synchronized", "volatile", "transient", "native",
                           null, "abstract", "strictfp" };
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++)
            if ((mods & (1 << i)) != 0 && names[i] != null)
                sb.append(names[i]).append(' ');
        return sb.toString();
    }

    public String toString() {
        return name == null ? "" : name.toString();
    }
}
