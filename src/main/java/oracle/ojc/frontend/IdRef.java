package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Typ;

/** A reference to a named thing: an identifier or a selection.
 */
class IdRef extends AST {
    Name name;
    Obj obj;

    IdRef(int pos, int tag, Name name) {
	super(pos, tag);
	this.name = name;
    }

    /** The symbol to use for sym from this class: sym itself, or the
     *  access method of a private member of another class of the same
     *  outermost class.
     */
    Obj makeAccessible(Obj sym, Typ site) {
	return sym;
    }
}
