/*
 * A literal expression node: attr accepts it only where a value is wanted and checks its constant
 * type against the expected type, gen pushes the constant as an immediate item, and print writes
 * it back in source form.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Typ;

/** A literal; its tag tells its kind and typ holds its constant type.
 */
class Literal extends AST {
    Typ value;

    Literal(int pos, int tag, Typ value) {
	super(pos, tag);
	this.value = value;
    }

    /** Whether it is a number below zero.
     */
    boolean isNegative() {
	// Strings and chars are never negative; numbers are tested through their double value, so -0.0
	// does not count as negative.
	return tag != STRINGLIT && tag != CHARLIT && ((ConstTyp)value).doubleValue() < 0;
    }

    Typ attr(Env env, int kind, Typ pt) {
	// On a kind mismatch the type becomes errTyp, so later checks see an error type rather than
	// the constant.
	if (Attr.checkKind(pos, VAL, kind))
	    typ = Attr.checkTyp(pos, value, pt);
	else
	    typ = Predef.errTyp;
	return typ;
    }

    Item gen() {
	return ImmediateItem.make(value.constValue());
    }

    /** Whether a number of all zero bits: the default value. */
    boolean isZeroOrNullConstLiteral() {
	ConstTyp c = (ConstTyp)value;
	switch (tag) {
	case STRINGLIT: return false;
	// Comparing bits treats -0.0f, whose sign bit is set, as not zero, unlike ==.
	case FLOATLIT: return Float.floatToIntBits(c.floatValue()) == 0;
	case DOUBLELIT: return Double.doubleToLongBits(c.doubleValue()) == 0;
	default: return c.longValue() == 0;
	}
    }

    void print(int prec) {
	ConstTyp c = (ConstTyp)value;
	switch (tag) {
	case LONGLIT:
	    Report.print(c.longValue() + "L");
	    break;
	case FLOATLIT:
	    Report.print(c.floatValue() + "f");
	    break;
	case DOUBLELIT:
	    Report.print(String.valueOf(c.doubleValue()));
	    break;
	case CHARLIT:
	    Report.print("'" + quote(String.valueOf((char)c.intValue())) + "'");
	    break;
	case STRINGLIT:
	    Report.print("\"" + quote(c.stringValue()) + "\"");
	    break;
	default:
	    Report.print(String.valueOf(c.intValue()));
	}
    }

    /** The chars of s, escaped as in a Java literal.
     */
    static String quote(String s) {
	StringBuffer buf = new StringBuffer();
	for (int i = 0; i < s.length(); i++) {
	    char ch = s.charAt(i);
	    switch (ch) {
	    case '\b': buf.append("\\b"); break;
	    case '\t': buf.append("\\t"); break;
	    case '\n': buf.append("\\n"); break;
	    case '\f': buf.append("\\f"); break;
	    case '\r': buf.append("\\r"); break;
	    case '\'': buf.append("\\'"); break;
	    case '"': buf.append("\\\""); break;
	    case '\\': buf.append("\\\\"); break;
	    default:
		if (ch < ' ' || ch > '~') {
		    String hex = Integer.toHexString(ch);
		    buf.append("\\u").append("0000".substring(hex.length())).append(hex);
		} else {
		    buf.append(ch);
		}
	    }
	}
	return buf.toString();
    }
}
