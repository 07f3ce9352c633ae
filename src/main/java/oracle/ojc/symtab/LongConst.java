/*
 * Holds a long constant.
 */
package oracle.ojc.symtab;

/** A constant of type long.
 */
public class LongConst extends ConstTyp {
    public long value;

    private LongConst(int tag, long value) {
        super(tag);
        this.value = value;
    }

    public static LongConst make(int tag, long value) {
        return new LongConst(tag, value);
    }

    public ConstTyp constValue() { return this; }
    /**
     * Keeps the low 32 bits only; e.g. 4294967297L gives 1.
     */
    public int intValue() { return (int) value; }
    public long longValue() { return value; }
    /**
     * May round large values; e.g. 16777217L gives 16777216.0f.
     */
    public float floatValue() { return value; }
    public double doubleValue() { return value; }
    public String stringValue() { return String.valueOf(value); }

    public boolean equals(Object other) {
        return other instanceof LongConst && ((LongConst) other).value == value;
    }

    public int hashCode() {
        // Folds the high half into the low half, so equal values hash alike.
        return (int) (value ^ (value >>> 32));
    }
}
