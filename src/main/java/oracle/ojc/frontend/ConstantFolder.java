package oracle.ojc.frontend;

import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.DoubleConst;
import oracle.ojc.symtab.FloatConst;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.LongConst;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.symtab.Typ;

/** Evaluates operations on constants at compile time (JLS 15.28).
 *  The opcode is that of the operator symbol (Predef.enterPredefs).
 */
class ConstantFolder implements Constants {

    /* the opcodes that the folder tells apart */
    static final int NOP = 0, IADD = 96, INEG = 116, ISHL = 120, ISHR = 122,
	IUSHR = 124, IAND = 126, IOR = 128, IXOR = 130, LCMP = 148,
	FCMPG = 150, IFEQ = 153, IF_ICMPEQ = 159, IF_ACMPEQ = 165,
	STRING_ADD = 256;

    /** The constant result of opcode on left and right (null for a
     *  unary operator), of type typ; typ itself if it cannot be folded.
     */
    static Typ fold(int pos, ConstTyp left, ConstTyp right, int opcode, Typ typ) {
	try {
	    if (opcode == STRING_ADD)
		return StringConst.make(CLASS, left.stringValue() + right.stringValue());
	    if (opcode >= IADD && opcode < INEG)
		return arith((opcode - IADD) / 4, (opcode - IADD) % 4, left, right, typ);
	    if (right == null)
		return unary(opcode, left, typ);
	    if (opcode >= ISHL && opcode <= IXOR + 1)
		return bitop(opcode, left, right, typ);
	    if ((opcode & 0xff) >= IFEQ && (opcode & 0xff) < IF_ACMPEQ)
		return IntConst.make(BOOLEAN, compare(opcode, left, right) ? 1 : 0);
	} catch (ArithmeticException e) {
	    // integer division by zero: left to run time
	}
	return typ;
    }

    /** op 0..4: + - * / %; t 0..3: int, long, float, double.
     */
    private static Typ arith(int op, int t, ConstTyp l, ConstTyp r, Typ typ) {
	switch (t) {
	case 0: {
	    int x = l.intValue(), y = r.intValue();
	    int v = op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y;
	    return IntConst.make(typ.tag, v);
	}
	case 1: {
	    long x = l.longValue(), y = r.longValue();
	    long v = op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y;
	    return LongConst.make(LONG, v);
	}
	case 2: {
	    float x = l.floatValue(), y = r.floatValue();
	    float v = op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y;
	    return FloatConst.make(FLOAT, v);
	}
	default: {
	    double x = l.doubleValue(), y = r.doubleValue();
	    double v = op == 0 ? x + y : op == 1 ? x - y : op == 2 ? x * y : op == 3 ? x / y : x % y;
	    return DoubleConst.make(DOUBLE, v);
	}
	}
    }

    /** + - ~ ! on one constant.
     */
    private static Typ unary(int opcode, ConstTyp c, Typ typ) {
	switch (opcode) {
	case NOP: return c.constValue(typ.tag);
	case INEG: return IntConst.make(typ.tag, -c.intValue());
	case INEG + 1: return LongConst.make(LONG, -c.longValue());
	case INEG + 2: return FloatConst.make(FLOAT, -c.floatValue());
	case INEG + 3: return DoubleConst.make(DOUBLE, -c.doubleValue());
	case IXOR: return IntConst.make(typ.tag, ~c.intValue());
	case IXOR + 1: return LongConst.make(LONG, ~c.longValue());
	case IFEQ: return IntConst.make(BOOLEAN, c.intValue() == 0 ? 1 : 0);
	default: return typ;
	}
    }

    /** Shifts and & | ^; an odd opcode works on long.
     */
    private static Typ bitop(int opcode, ConstTyp l, ConstTyp r, Typ typ) {
	if ((opcode & 1) == 0) {
	    int x = l.intValue(), y = r.intValue();
	    switch (opcode) {
	    case ISHL: return IntConst.make(typ.tag, x << y);
	    case ISHR: return IntConst.make(typ.tag, x >> y);
	    case IUSHR: return IntConst.make(typ.tag, x >>> y);
	    case IAND: return IntConst.make(typ.tag, x & y);
	    case IOR: return IntConst.make(typ.tag, x | y);
	    default: return IntConst.make(typ.tag, x ^ y);
	    }
	} else {
	    long x = l.longValue(), y = r.longValue();
	    switch (opcode) {
	    case ISHL + 1: return LongConst.make(LONG, x << (int) y);
	    case ISHR + 1: return LongConst.make(LONG, x >> (int) y);
	    case IUSHR + 1: return LongConst.make(LONG, x >>> (int) y);
	    case IAND + 1: return LongConst.make(LONG, x & y);
	    case IOR + 1: return LongConst.make(LONG, x | y);
	    default: return LongConst.make(LONG, x ^ y);
	    }
	}
    }

    /** A comparison: the low byte is the jump (ifXX or if_icmpXX), the
     *  high byte the compare instruction for long, float and double.
     */
    private static boolean compare(int opcode, ConstTyp l, ConstTyp r) {
	int cmp = opcode >> 8;
	int cond = opcode & 0xff;
	cond -= cond >= IF_ICMPEQ ? IF_ICMPEQ : IFEQ;
	boolean eq, lt, gt;
	if (cmp == 0 || cmp == LCMP) {
	    long x = cmp == 0 ? l.intValue() : l.longValue();
	    long y = cmp == 0 ? r.intValue() : r.longValue();
	    eq = x == y; lt = x < y; gt = x > y;
	} else {
	    /* float constants compare exactly as doubles; NaN is none of the three */
	    double x = cmp <= FCMPG ? l.floatValue() : l.doubleValue();
	    double y = cmp <= FCMPG ? r.floatValue() : r.doubleValue();
	    eq = x == y; lt = x < y; gt = x > y;
	}
	/* eq 0, ne 1, lt 2, ge 3, gt 4, le 5 */
	switch (cond) {
	case 0: return eq;
	case 1: return !eq;
	case 2: return lt;
	case 3: return gt || eq;
	case 4: return gt;
	default: return lt || eq;
	}
    }
}
