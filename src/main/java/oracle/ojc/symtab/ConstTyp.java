/*
 * Serves as the abstract base of compile-time constants. The tag picks the constant's base type in
 * Proj.cur.typOfTag, and subclasses supply the value in each numeric form and as a string, which
 * constValue uses to convert a constant to another tag.
 */
package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** The type of a constant: its tag is the constant's base type.
 */
public abstract class ConstTyp extends Typ {

    protected ConstTyp(int tag) {
        // Looks up the tag's type object, so Proj.cur and its typOfTag table must be set up before
        // any constant is made.
        super(tag, Proj.cur.typOfTag[tag].obj);
    }

    public boolean isConstant() {
        return true;
    }

    public abstract int intValue();
    public abstract long longValue();
    public abstract float floatValue();
    public abstract double doubleValue();
    public abstract String stringValue();

    /** The same value as a constant of type tag.
     */
    public ConstTyp constValue(int tag) {
        // Narrowing casts wrap as Java's do; e.g. 300 to BYTE gives 44, and BOOLEAN keeps the int
        // value unchanged. Any tag not listed, primitive or not, makes a string constant from
        // stringValue.
        switch (tag) {
        case SymTags.BYTE: return IntConst.make(tag, (byte) intValue());
        case SymTags.CHAR: return IntConst.make(tag, (char) intValue());
        case SymTags.SHORT: return IntConst.make(tag, (short) intValue());
        case SymTags.INT: case SymTags.BOOLEAN: return IntConst.make(tag, intValue());
        case SymTags.LONG: return LongConst.make(tag, longValue());
        case SymTags.FLOAT: return FloatConst.make(tag, floatValue());
        case SymTags.DOUBLE: return DoubleConst.make(tag, doubleValue());
        default: return StringConst.make(tag, stringValue());
        }
    }

    /** The base type of this constant.
     */
    public Typ baseTyp() {
        return Proj.cur.typOfTag[tag];
    }

    public Typ elemTyp() {
        // A constant has no element type.
        return null;
    }

    public String toString() {
        return Proj.cur.typOfTag[tag].toString();
    }
}
