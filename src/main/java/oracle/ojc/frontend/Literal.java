package oracle.ojc.frontend;

import oracle.ojc.symtab.Typ;

/** A literal; its tag tells its kind and typ holds its constant type.
 */
class Literal extends AST {
    Typ value;

    Literal(int pos, int tag, Typ value) {
	super(pos, tag);
	this.value = value;
    }
}
