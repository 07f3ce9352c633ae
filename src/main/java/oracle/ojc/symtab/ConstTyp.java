package oracle.ojc.symtab;

/** The type of a constant: its tag is the constant's base type.
 */
public abstract class ConstTyp extends Typ {

    protected ConstTyp(int tag) {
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
        switch (tag) {
        case 2: return IntConst.make(tag, (byte) intValue());
        case 4: return IntConst.make(tag, (char) intValue());
        case 5: return IntConst.make(tag, (short) intValue());
        case 6: case 10: return IntConst.make(tag, intValue());
        case 7: return LongConst.make(tag, longValue());
        case 8: return FloatConst.make(tag, floatValue());
        case 9: return DoubleConst.make(tag, doubleValue());
        default: return StringConst.make(tag, stringValue());
        }
    }

    /** The base type of this constant.
     */
    public Typ baseTyp() {
        return Proj.cur.typOfTag[tag];
    }

    public Typ elemTyp() {
        return null;
    }

    public String toString() {
        return Proj.cur.typOfTag[tag].toString();
    }
}
