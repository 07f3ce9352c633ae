package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** An array element: the array's reference and the index are on the
 *  stack.
 */
class IndexedItem extends Item {
    private static final IndexedItem item = new IndexedItem();

    IndexedItem() {
	super(4);
    }

    static IndexedItem make() {
	return item;
    }

    void load(Typ t) {
	Gen.emitop(IALOAD + Gen.elemcode(t));
    }

    void store(Typ t) {
	Gen.emitop(IASTORE + Gen.elemcode(t));
    }

    void duplicate(Typ t) {
	Gen.emitop(DUP2);
    }

    void drop(Typ t) {
	Gen.emitop(POP2);
    }

    void stash(Typ t, int size) {
	stackItem.stash(Proj.cur.longTyp, size);  // below two words
    }

    int width(Typ t) {
	return 2;
    }
}
