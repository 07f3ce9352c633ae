package oracle.ojc.frontend;

/** An array element: indexed[index].
 */
class Index extends AST {
    AST indexed;
    AST index;

    Index(int pos, AST indexed, AST index) {
	super(pos, INDEXED);
	this.indexed = indexed;
	this.index = index;
    }

    void print(int prec) {
	indexed.print(Pretty.POSTFIXPREC);
	Report.print("[");
	index.print();
	Report.print("]");
    }
}
