package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** How a nested class was named in its source: Proj.mangled maps the
 *  full name of a nested, local or anonymous class (Outer$Inner) to
 *  its Mangle: the class it is in, its own name and its modifiers.
 */
public class Mangle {
    public ClassObj owner;
    public Name name;
    public int mods;

    private static Name dollarS;

    public static void clearStatics() {
        dollarS = null;
    }

    public static void initStatics() {
        dollarS = Name.fromString("$");
    }

    static { initStatics(); }

    public Mangle(ClassObj owner, Name name, int mods) {
        this.owner = owner;
        this.name = name;
        this.mods = mods;
    }

    /** Whether the class has no name of its own.
     */
    public boolean isAnonymous() {
        Name n = Basic.shortName(name);
        int i = n.lastPos((byte) '$');
        return n.len > i + 1 && n.sub(i + 1) >= '0' && n.sub(i + 1) <= '9';
    }

    /** The full name of class name in owner: Outer$name for a class in
     *  a class, pkg.name for a class in a package.
     */
    public static Name formFullName(Name name, Obj owner) {
        if (owner == null || owner.kind == SymTags.PCK) return Obj.formFullName(name, owner);
        return owner.fullName().append(dollarS).append(name);
    }

    /** The name as the source writes it: Outer.Inner for Outer$Inner.
     */
    public static String unmangle(Name fullname) {
        if (Proj.cur == null) return fullname.toString();
        Mangle m = (Mangle) Proj.cur.mangled.get(fullname);
        if (m == null || m.owner == null || m.isAnonymous())
            return fullname.toString();
        if ((m.mods & SymTags.LOCAL_CLASS) != 0) return m.name.toString();   // a local class
        return unmangle(m.owner.fullName()) + "." + m.name;
    }

    /** The short name as the source writes it (an anonymous class has
     *  none: its own short name, Outer$1).
     */
    public static Name unmangleShort(Name name, Name fullname) {
        if (Proj.cur == null) return name;
        Mangle m = (Mangle) Proj.cur.mangled.get(fullname);
        return m == null || m.name == null || m.isAnonymous() ? name : m.name;
    }
}
