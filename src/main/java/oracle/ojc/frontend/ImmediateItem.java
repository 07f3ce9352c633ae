package oracle.ojc.frontend;

/** A constant value.
 */
class ImmediateItem extends Item {
    Object value;

    ImmediateItem() {
	super(2);
    }

    static ImmediateItem make(Object value) {
	ImmediateItem item = new ImmediateItem();
	item.value = value;
	return item;
    }

    public static void clearStatics() {
    }
}
