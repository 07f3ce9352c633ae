package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** A primitive type name: int, boolean, ...; tag tells which.
 */
class TypeIdent extends AST {
    int typetag;

    TypeIdent(int pos, int typetag) {
	super(pos, 15);
	this.typetag = typetag;
    }

    /** The keyword of a primitive type, by its Typ tag. */
    static final String[] typeName = {
	null, null, "byte", null, "char", "short", "int", "long", "float",
	"double", "boolean", null, "void"
    };

    void print(int prec) {
	Report.print(typeName[typetag]);
    }
}
