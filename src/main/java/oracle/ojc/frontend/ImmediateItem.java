package oracle.ojc.frontend;

import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Typ;

/** A constant value: a ConstTyp, or null for the null reference.
 */
class ImmediateItem extends Item {
    Object value;

    ImmediateItem() {
	super(2);
    }

    static ImmediateItem make(Object value) {
	ImmediateItem item = new ImmediateItem();
	item.value = value;
	return item;
    }

    /** Push the constant with the shortest instruction.
     */
    void load(Typ t) {
	if (value == null) {
	    Gen.emitop(ACONST_NULL);
	    return;
	}
	ConstTyp c = (ConstTyp)value;
	switch (c.tag) {
	case LONG:
	    long l = c.longValue();
	    if (l == 0 || l == 1) Gen.emitop(LCONST_0 + (int)l);
	    else Gen.emitop2(LDC2_W, Gen.mkconst(c));
	    break;
	case FLOAT:
	    float f = c.floatValue();
	    if (Float.floatToIntBits(f) == 0 || f == 1 || f == 2) Gen.emitop(FCONST_0 + (int)f);
	    else ldc(c);
	    break;
	case DOUBLE:
	    double d = c.doubleValue();
	    if (Double.doubleToLongBits(d) == 0 || d == 1) Gen.emitop(DCONST_0 + (int)d);
	    else Gen.emitop2(LDC2_W, Gen.mkconst(c));
	    break;
	case CLASS:
	    ldc(c);
	    break;
	default:
	    int i = c.intValue();
	    if (-1 <= i && i <= 5) Gen.emitop(ICONST_0 + i);
	    else if (-128 <= i && i <= 127) Gen.emitop1(BIPUSH, i);
	    else if (-32768 <= i && i <= 32767) Gen.emitop2(SIPUSH, i);
	    else ldc(c);
	}
    }

    private static void ldc(ConstTyp c) {
	int idx = Gen.mkconst(c);
	if (idx < 256) Gen.emitop1(LDC, idx);
	else Gen.emitop2(LDC_W, idx);
    }

    /** A boolean constant: a jump always (goto) or never taken.
     */
    CondItem mkCond() {
	return CondItem.make(((ConstTyp)value).intValue() != 0 ? GOTO : DONTGOTO);
    }

    /** The constant converted to base type to; no code.
     */
    Item coerce(Typ from, Typ to) {
	if (value == null || to.tag > BOOLEAN || to.tag == ((ConstTyp)value).tag) return this;
	return make(((ConstTyp)value).constValue(to.tag));
    }

    public static void clearStatics() {
    }
}
