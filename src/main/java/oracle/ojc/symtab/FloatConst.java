/*
 * Holds a float constant; its equality and hash follow the value's bit pattern.
 */
package oracle.ojc.symtab;

/** A constant of type float.
 */
public class FloatConst extends ConstTyp {
    public float value;

    private FloatConst(int tag, float value) {
        super(tag);
        this.value = value;
    }

    public static FloatConst make(int tag, float value) {
        return new FloatConst(tag, value);
    }

    public ConstTyp constValue() { return this; }
    /**
     * Uses Java's casts: NaN gives 0 and values out of range clamp to the int limits.
     */
    public int intValue() { return (int) value; }
    public long longValue() { return (long) value; }
    public float floatValue() { return value; }
    public double doubleValue() { return value; }
    public String stringValue() { return String.valueOf(value); }

    public boolean equals(Object other) {
        // Comparing bits makes NaN equal to NaN and keeps 0.0f and -0.0f apart.
        return other instanceof FloatConst &&
            Float.floatToIntBits(((FloatConst) other).value) == Float.floatToIntBits(value);
    }

    public int hashCode() {
        // Uses the same bits that equals compares, so equal constants hash alike.
        return Float.floatToIntBits(value);
    }
}
