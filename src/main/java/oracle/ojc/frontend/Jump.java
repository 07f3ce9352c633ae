package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Typ;

/** A statement that leaves its enclosing statements: break, continue,
 *  return.  finalizers are the statements passed on the way whose exit
 *  runs code: a try with a finally part, a synchronized statement.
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
	    if (guards(t)) {
		fins.append(t);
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

    /** Whether leaving t runs code: a finally part or a monitor exit. */
    static boolean guards(AST t) {
	return t.tag == TRYSTAT && ((Try)t).finalizer != null || t.tag == SYNCSTAT;
    }

    /** Generate the exits of the statements passed on the way out,
     *  innermost first; their code is no part of the ranges that those
     *  statements guard.  A value to return waits in a local meanwhile.
     *  A return from a constructor or <clinit> checks its blank finals.
     */
    void finalisation() {
	int n = finalizers == null ? 0 : finalizers.length;
	if (n > 0) {
	    Typ rt = tag == RETURNSTAT && ((Return)this).expr != null ? ((Return)this).resTyp() : null;
	    int limit = Gen.nextLocal();
	    LocalItem value = rt == null ? null : Try.tempLocal(pos, rt);
	    if (value != null) value.store(rt);
	    for (int i = 0; i < n; i++) {
		Try.gapBegin(finalizers[i]);
		Try.genExit(finalizers[i]);
	    }
	    for (int i = 0; i < n; i++) Try.gapEnd(finalizers[i]);
	    if (value != null) value.load(rt);
	    Gen.endScopes(limit);
	}
	if (tag == RETURNSTAT) FunDef.checkFinals(pos);
    }
}
