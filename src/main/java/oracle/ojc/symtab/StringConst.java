/*
 * A constant of type String holding its text; equals and hashCode go by that text, so Pool, which
 * matches constants by value, gives equal strings one entry.
 */
package oracle.ojc.symtab;

/** A constant of type String (tag 11).
 */
public class StringConst extends ConstTyp {
    public String value;

    private StringConst(int tag, String value) {
        super(tag);
        // Reads Proj.cur, so a project must be current whenever a constant is made; its String
        // class is the constant's symbol.
        this.obj = Proj.cur.stringClass;
        this.value = value;
    }

    public static StringConst make(int tag, String value) {
        return new StringConst(tag, value);
    }

    public ConstTyp constValue() { return this; }
    /**
     * A string has no numeric value, so each numeric accessor fails with an internal error.
     */
    public int intValue() { throw new CompilerError("intValue of a string"); }
    public long longValue() { throw new CompilerError("longValue of a string"); }
    public float floatValue() { throw new CompilerError("floatValue of a string"); }
    public double doubleValue() { throw new CompilerError("doubleValue of a string"); }
    public String stringValue() { return value; }

    public Typ baseTyp() {
        return Proj.cur.stringTyp;
    }

    public String toString() {
        return "String";
    }

    public boolean equals(Object other) {
        return other instanceof StringConst && ((StringConst) other).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
