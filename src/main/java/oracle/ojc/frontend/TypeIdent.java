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
}
