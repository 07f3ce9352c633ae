package oracle.ojc.frontend;

import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Typ;

/** this or super: the object in register 0.  A method selected from
 *  super is called nonvirtually.
 */
class SelfItem extends Item {
    boolean isSuper;

    static final SelfItem thisItem = new SelfItem(false);
    static final SelfItem superItem = new SelfItem(true);

    SelfItem(boolean isSuper) {
	super(3);
	this.isSuper = isSuper;
    }

    void load(Typ t) {
	Gen.emitop(ALOAD_0);
    }

    Item select(int pos, Obj sym) {
	if ((sym.modifiers & STATIC) != 0)
	    return BasedItem.make(pos, sym, false, true);
	load(null);
	return BasedItem.make(pos, sym, isSuper, true);
    }
}
