package oracle.ojc.frontend;

import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;

/** A method or constructor definition.
 */
class FunDef extends Def {
    AST restype;          // null for a constructor
    VarDef[] params;
    AST[] thrown;
    Block body;           // null for an abstract or native method
    FunObj nextConstructor; // the constructor that this(...) calls

    FunDef(int pos, int tag, Name name, int mods, AST restype,
	   ASTS params, ASTS thrown, Block body) {
	super(pos, tag, name, mods);
	this.restype = restype;
	AST[] ps = params.shrink();
	this.params = new VarDef[ps.length];
	System.arraycopy(ps, 0, this.params, 0, ps.length);
	this.thrown = thrown.shrink();
	this.body = body;
    }

    /** Check that method m may override other.
     */
    static void checkOverridden(int pos, Obj m, Obj other) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    /** Add the instance initializers to a constructor that does not
     *  call this(...).
     */
    void normalize(AST[] inits) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
