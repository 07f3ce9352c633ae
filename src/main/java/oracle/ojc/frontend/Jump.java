package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** A statement that leaves its enclosing statements: break, continue,
 *  return.  finalizers are the finally parts passed on the way.
 */
class Jump extends AST {
    AST[] finalizers;

    Jump(int pos, int tag) {
	super(pos, tag);
    }

    /** The statement that a break or continue with label leaves.
     */
    JumpTarget findTarget(Env env, Name label) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    /** Generate the finally parts passed on the way out.
     */
    void finalisation() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
