package oracle.ojc.frontend;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.util.Hashtable;

/** A compilation unit: its package, imports and class definitions.
 */
class TopLevel extends AST {
    AST pid;              // the package name, or null
    AST[] defs;           // the imports and the class definitions
    Storage source;       // where it was read from
    String realSource;    // the source it stands for, if another
    ClassObj packge;      // the package symbol
    Scope namedImportScope; // the single-type imports
    Scope starImportScope;  // the on-demand imports
    boolean nestedClasses;  // whether it has nested classes
    Env env;              // the environment of its top level

    /** The compilation units, by source path: parsed, and those
     *  whose enterFields has started.
     */
    static Hashtable toplevels = new Hashtable();
    static Hashtable incomplete = new Hashtable();

    /** The number of classes generated. */
    static int __classCounter = 0;

    TopLevel(int pos, AST pid, ASTS defs, Storage source) {
	super(pos, 100);
	this.pid = pid;
	this.defs = defs.shrink();
	this.source = source;
    }

    /** The full name of the local class name in owner.
     */
    Name formLocalFullName(Name name, Obj owner) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    /** The full name of the next anonymous class in owner.
     */
    Name formAnonFullName(Obj owner) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    /** Enter the members of the classes; c, if not null, is the class
     *  that is asked for.
     */
    void enterFields(Env env, ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    /** Finish the enterFields that has started, for class c.
     */
    void completeEnterFields(ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    public static void clearStatics() {
	toplevels = new Hashtable();
	incomplete = new Hashtable();
	__classCounter = 0;
    }
}
