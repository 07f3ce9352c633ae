package oracle.ojc.frontend;

/** A statement that a break or continue may leave.
 */
class JumpTarget extends AST {
    Label exit;          // the jumps that leave the statement
    boolean exited;      // whether a break leaves it
    boolean eliminated;  // whether no code is generated for it

    JumpTarget(int pos, int tag) {
	super(pos, tag);
    }
}
