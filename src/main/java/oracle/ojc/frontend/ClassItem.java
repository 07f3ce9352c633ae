/*
 * Chooses how a member selected from a class reference is accessed.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;

class ClassItem extends Item {
    ClassItem() {
	super(6);
    }

    static ClassItem make() {
	return new ClassItem();
    }

    /**
     * Non-static members are accessed through superItem. Static ones become a BasedItem, except in
     * expression evaluation, where the owner class is neither evalSupportS nor the value, and the
     * value is fetched via EvalContext.
     */
    Item select(int pos, Obj sym) {
	ClassObj c = (ClassObj)sym.owner;
	if ((sym.modifiers & STATIC) == 0)
	    return superItem().select(pos, sym);
	else {
	    if(Proj.cur.switches.evalExpr &&
	       (c.fullname != Basic.evalSupportS)) {
		// static field access during expression evaluation goes through the object in local 1
		LocalItem.make(pos, 1).load (Proj.cur.objectTyp);
		EvalContext.genGetStatic (pos,
					  stackItem,
					  c.fullname,
					  sym.name);
		
		// The fetched value is left on the stack as a RemoteStackItem.
		return RemoteStackItem.make(pos);
		
	    } else {
		return BasedItem.make (pos, sym, false, true);
	    }
	}
    }
}
