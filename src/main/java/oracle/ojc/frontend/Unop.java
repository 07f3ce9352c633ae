package oracle.ojc.frontend;

/** A unary operation.
 */
class Unop extends AST {
    AST operand;

    Unop(int pos, int tag, AST operand) {
	super(pos, tag);
	this.operand = operand;
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
