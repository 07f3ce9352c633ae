package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** The type of a method: its parameter and result types and the
 *  exceptions it throws (thrown: as checked; originalThrown: as declared,
 *  for the Exceptions attribute).
 */
public class FunTyp extends Typ {
    public Typ[] argtyps;
    public Typ restyp;
    public TypSet thrown;
    public TypSet originalThrown;

    private static Name funName;

    public static void clearStatics() {
        funName = null;
    }

    public static void initStatics() {
        funName = Name.fromString("<method>");
    }

    static { initStatics(); }

    private FunTyp(Typ[] argtyps, Typ restyp, TypSet thrown, TypSet originalThrown) {
        super(SymTags.FUNCTION, (ClassObj) null);
        this.argtyps = argtyps;
        this.restyp = restyp;
        this.thrown = thrown;
        this.originalThrown = originalThrown;
    }

    public static FunTyp make(Typ[] argtyps, Typ restyp, TypSet thrown, TypSet originalThrown) {
        return new FunTyp(argtyps, restyp, thrown, originalThrown);
    }

    public Typ[] argTyps() { return argtyps; }
    public Typ resTyp() { return restyp; }
    public TypSet thrownExcs() { return thrown; }
    public TypSet originalThrownExcs() { return originalThrown; }

    public String baseName() { return funName.toString(); }

    /** Whether both have the same parameter types.
     */
    public boolean sameArgs(FunTyp other) {
        if (argtyps.length != other.argtyps.length) return false;
        for (int i = 0; i < argtyps.length; i++) {
            Typ a = argtyps[i], b = other.argtyps[i];
            // an array's baseTyp is its element type: char[] is not char
            if (a != b && (a.tag == SymTags.ARRAY || b.tag == SymTags.ARRAY || a.baseTyp() != b.baseTyp())) return false;
        }
        return true;
    }

    public boolean subtype(Typ t) {
        return this == t || t.tag == SymTags.ERRTYP || t.tag == SymTags.ANYTYP;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("(");
        for (int i = 0; i < argtyps.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(argtyps[i]);
        }
        sb.append(")");
        return sb.toString();
    }
}
