/*
 * Holds a double constant; its equality and hash follow the value's bit pattern rather than ==.
 */
package oracle.ojc.symtab;

/** A constant of type double.
 */
public class DoubleConst extends ConstTyp {
    public double value;

    private DoubleConst(int tag, double value) {
        super(tag);
        this.value = value;
    }

    public static DoubleConst make(int tag, double value) {
        return new DoubleConst(tag, value);
    }

    public ConstTyp constValue() { return this; }
    /**
     * Uses Java's casts: NaN gives 0 and values out of range clamp to the int limits.
     */
    public int intValue() { return (int) value; }
    public long longValue() { return (long) value; }
    public float floatValue() { return (float) value; }
    public double doubleValue() { return value; }
    public String stringValue() { return String.valueOf(value); }

    public boolean equals(Object other) {
        // Comparing bits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which == would not
        // do.
        return other instanceof DoubleConst &&
            Double.doubleToLongBits(((DoubleConst) other).value) == Double.doubleToLongBits(value);
    }

    public int hashCode() {
        // Hashes from the same bits equals compares, so equal constants hash alike.
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32));
    }
}
