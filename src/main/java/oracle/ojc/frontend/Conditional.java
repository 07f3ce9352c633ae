package oracle.ojc.frontend;

/** cond ? thenpart : elsepart, and the if statement (other tag).
 */
class Conditional extends AST {
    AST cond;
    AST thenpart;
    AST elsepart;

    Conditional(int pos, int tag, AST cond, AST thenpart, AST elsepart) {
	super(pos, tag);
	this.cond = cond;
	this.thenpart = thenpart;
	this.elsepart = elsepart;
    }
}
