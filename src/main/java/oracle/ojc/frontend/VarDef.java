package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** A variable definition: a field, a local, a parameter.
 */
class VarDef extends Def {
    AST vartype;
    AST init;

    VarDef(int pos, Name name, int mods, AST vartype, AST init) {
	super(pos, 3, name, mods);
	this.vartype = vartype;
	this.init = init;
    }

    /** The assignment name = init, for moving an initializer.
     */
    AST initialAssignment() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
