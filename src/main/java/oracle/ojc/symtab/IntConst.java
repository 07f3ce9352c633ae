/*
 * Holds an int-sized constant whose tag decides how stringValue shows it. Equality compares the
 * value only, so a char 65 and an int 65 are equal and hash alike.
 */
package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** A constant of type int, or of a type that the pool holds as int:
 *  byte, char, short, boolean.
 */
public class IntConst extends ConstTyp {
    public int value;

    private IntConst(int tag, int value) {
        super(tag);
        this.value = value;
    }

    public static IntConst make(int tag, int value) {
        return new IntConst(tag, value);
    }

    public ConstTyp constValue() {
        // Retags a constant of another tag as INT; e.g. a char 65 becomes an int 65.
        return tag == SymTags.INT ? this : make(SymTags.INT, value);
    }

    public int intValue() { return value; }
    public long longValue() { return value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }

    public String stringValue() {
        switch (tag) {
        // A char prints as its character, 65 as "A", and a boolean is false only for 0.
        case SymTags.CHAR: return String.valueOf((char) value);
        case SymTags.BOOLEAN: return String.valueOf(value != 0);
        default: return String.valueOf(value);
        }
    }

    public boolean equals(Object other) {
        // The tag is ignored here, only the value counts.
        return other instanceof IntConst && ((IntConst) other).value == value;
    }

    public int hashCode() {
        return value;
    }
}
