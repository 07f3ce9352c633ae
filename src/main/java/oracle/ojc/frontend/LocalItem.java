package oracle.ojc.frontend;

/** A local variable at address adr.
 */
class LocalItem extends Item {
    int pos;
    int adr;

    LocalItem() {
	super(5);
    }

    static LocalItem make(int pos, int adr) {
	LocalItem item = new LocalItem();
	item.pos = pos;
	item.adr = adr;
	return item;
    }

    /** Add d to the int local (iinc).
     */
    void incr(int d) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    public static void clearStatics() {
    }
}
