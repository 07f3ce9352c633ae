package oracle.ojc.frontend;

import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.TypSet;

/** The context that a tree is attributed in.
 */
class Env {
    Env next;             // the environment this one was made from
    Env outer;            // the environment of the enclosing class
    AST tree;             // the tree this environment belongs to
    TopLevel toplevel;    // the compilation unit
    ClassDef enclClass;   // the class we are in
    FunDef enclFun;       // the method we are in
    FunDef enclMeth;      // the method we are in, for selections
    Scope scope;          // the scope of names
    boolean isStatic;     // whether in a static context
    boolean isSelfCall;   // whether in the arguments of this(...) or super(...)
    boolean selectSuper;  // whether a super. selection is attributed
    TypSet reported;      // the exceptions that may be thrown here
    TypSet[] thrown;      // the exceptions thrown, collected

    Env(Env next, AST tree) {
	this.next = next;
	this.tree = tree;
	if (next != null) {
	    this.outer = next.outer;
	    this.toplevel = next.toplevel;
	    this.enclClass = next.enclClass;
	    this.enclFun = next.enclFun;
	    this.enclMeth = next.enclMeth;
	    this.scope = next.scope;
	    this.isStatic = next.isStatic;
	    this.isSelfCall = next.isSelfCall;
	    this.selectSuper = next.selectSuper;
	    this.reported = next.reported;
	    this.thrown = next.thrown;
	}
    }

    Env(Env next, AST tree, Scope scope) {
	this(next, tree);
	this.scope = scope;
    }
}
