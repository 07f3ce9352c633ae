package oracle.ojc.frontend;

import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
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

    /** The symbol to call or read for sym: sym itself, but Object's
     *  clone for an array's clone.
     */
    Obj makeAccessible(Obj sym, Typ site) {
	if (sym == Proj.cur.cloneMethod) return objectClone();
	return sym;
    }

    /** Object's clone, the method called for an array's clone (the
     *  predefined one belongs to no class file).
     */
    private static FunObj objectClone;

    static FunObj objectClone() {
	if (objectClone == null || objectClone.owner != Proj.cur.objectClass)
	    objectClone = new FunObj(PUBLIC, Proj.cur.cloneMethod.name,
				     Proj.cur.cloneMethod.typ, Proj.cur.objectClass);
	return objectClone;
    }
}
