package oracle.ojc.frontend;

import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** A primitive type name: int, boolean, ...; tag tells which.
 */
class TypeIdent extends AST {
    int typetag;

    TypeIdent(int pos, int typetag) {
	super(pos, TYPEIDENT);
	this.typetag = typetag;
    }

    /** The keyword of a primitive type, by its Typ tag. */
    static final String[] typeName = {
	null, null, "byte", null, "char", "short", "int", "long", "float",
	"double", "boolean", null, "void"
    };

    Typ attr(Env env, int kind, Typ pt) {
	if (Attr.checkKind(pos, TYP, kind))
	    typ = Proj.cur.typOfTag[typetag];
	else
	    typ = Predef.errTyp;
	return typ;
    }

    void print(int prec) {
	Report.print(typeName[typetag]);
    }
}
