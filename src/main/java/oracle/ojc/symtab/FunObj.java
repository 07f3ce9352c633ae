package oracle.ojc.symtab;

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
        super(mods, 8, name, typ, owner);
    }

    public boolean isConstructor() {
        return name == initS;
    }

    /** Whether native code calls it through the virtual table.
     */
    public boolean declareVirtual() {
        return (modifiers & (2 | 8 | 0x10)) == 0 && !isConstructor() &&
            (owner.modifiers & 0x10) == 0;
    }

    /** Whether this method has the name and parameter types of other,
     *  and so overrides or implements it.
     */
    public boolean overrides(Obj other) {
        return other.kind == 8 && other.name == name && this != other.obj &&
            ((FunTyp) typ).sameArgs((FunTyp) other.typ) ||
            this == other;
    }
}
