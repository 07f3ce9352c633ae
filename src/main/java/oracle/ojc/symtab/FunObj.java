package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** A method or constructor, with its code once generated.
 */
public class FunObj extends Obj {
    public Code code;

    private static Name initS;

    public static void clearStatics() {
        initS = null;
    }

    public static void initStatics() {
        initS = Name.fromString("<init>");
    }

    static { initStatics(); }

    public FunObj(int mods, Name name, Typ typ, Obj owner) {
        super(mods, SymTags.FUN, name, typ, owner);
    }

    public boolean isConstructor() {
        return name == initS;
    }

    /** Whether native code calls it through the virtual table.
     */
    public boolean declareVirtual() {
        return (modifiers & (SymTags.PRIVATE | SymTags.STATIC | SymTags.FINAL)) == 0 && !isConstructor() &&
            (owner.modifiers & SymTags.FINAL) == 0;
    }

    /** Whether this method has the name and parameter types of other,
     *  and so overrides or implements it.
     */
    public boolean overrides(Obj other) {
        return other.kind == SymTags.FUN && other.name == name && this != other.obj &&
            ((FunTyp) typ).sameArgs((FunTyp) other.typ) ||
            this == other;
    }
}
