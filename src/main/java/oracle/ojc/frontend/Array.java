package oracle.ojc.frontend;

/** An array type: elemtype[].
 */
class Array extends AST {
    AST elemtype;

    Array(int pos, AST elemtype) {
	super(pos, 14);
	this.elemtype = elemtype;
    }

    void print(int prec) {
	elemtype.print(Pretty.POSTFIXPREC);
	Report.print("[]");
    }
}
