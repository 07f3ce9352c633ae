package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;

/** A statement that leaves its enclosing statements: break, continue,
 *  return.  finalizers are the finally parts passed on the way.
 */
class Jump extends AST {
    AST[] finalizers;

    Jump(int pos, int tag) {
	super(pos, tag);
    }

    /** The statement that a break or continue with label leaves: with
     *  no label the innermost loop (or switch, for a break), else the
     *  statement labelled label, or the loop or switch it labels.
     *  Null, reported, if there is none in the method.
     */
    JumpTarget findTarget(Env env, Name label) {
	ASTS fins = ASTS.make();
	for (Env e = env; e != null; e = e.next) {
	    AST t = e.tree;
	    if (t == null || t.tag == FUNDEF || t.tag == CLASSDEF) break;
	    if (t.tag == TRYSTAT && ((Try)t).finalizer != null) {
		fins.append(((Try)t).finalizer);
	    } else if (label == null) {
		if (isLoop(t) || t.tag == SWITCHSTAT && tag == BREAKSTAT) {
		    finalizers = fins.shrink();
		    return (JumpTarget)t;
		}
	    } else if (t.tag == LABELLED && ((Labelled)t).label.equals(label)) {
		finalizers = fins.shrink();
		AST body = ((Labelled)t).body;
		return isLoop(body) || body.tag == SWITCHSTAT ? (JumpTarget)body : (JumpTarget)t;
	    }
	}
	if (label != null)
	    Report.error(pos, CompilerErrors.undefLabel, label);
	else if (tag == BREAKSTAT)
	    Report.error(pos, CompilerErrors.breakOutsideSwitchLoop);
	else
	    Report.error(pos, CompilerErrors.contOutsideLoop);
	return null;
    }

    static boolean isLoop(AST t) {
	return t.tag == WHILESTAT || t.tag == DOSTAT || t.tag == FORSTAT;
    }

    /** Generate the finally parts passed on the way out.
     */
    void finalisation() {
	if (finalizers != null && finalizers.length > 0)
	    throw new UnsupportedOperationException("issue 5: jumps out of finally");
    }
}
