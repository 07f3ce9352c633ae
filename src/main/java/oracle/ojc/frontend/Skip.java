package oracle.ojc.frontend;

/** The empty statement.
 */
class Skip extends AST {
    Skip(int pos) {
	super(pos, SKIP);
    }

    void print(int prec) {
    }
}
