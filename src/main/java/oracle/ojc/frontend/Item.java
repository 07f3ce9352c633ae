package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Typ;

/** An addressable value during code generation: on the stack (mode 1),
 *  in a local (5), a class (6), a field (7), a method (8), an
 *  assignment (11), a condition (12), ...
 */
class Item implements Constants {
    int mode;

    /** The shared items. */
    static Item stackItem = new Item(1);
    static Item voidItem = new Item(0);
    static ClassItem classItem = new ClassItem();

    Item(int mode) {
	this.mode = mode;
    }

    void load(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void store(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void duplicate(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void drop(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void stash(Typ t, int size) {
	throw new CompilerError("stash");
    }

    int width(Typ t) {
	return 0;
    }

    void invoke() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    Item select(int pos, Obj sym) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    Item index() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    CondItem mkCond() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void coerce(Typ from, int fromcode, int tocode) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    Item coerce(Typ from, Typ to) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Item thisItem() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Item superItem() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    /** Release all pooled items.
     */
    static void release() {
	BasedItem.release();
	CondItem.release();
	AssignItem.release();
    }
}
