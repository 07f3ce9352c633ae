package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** An addressable value during code generation: on the stack (mode 1),
 *  in a local (5), a class (6), a field (7), a method (8), an
 *  assignment (11), a condition (12), ...  This class is the item of
 *  a value on the stack (stackItem) and of no value (voidItem), and
 *  the defaults of the others: an item is loaded before it is used as
 *  a value.
 */
class Item implements ByteCodes {
    int mode;

    static final int LOCALmode = 5;   // the mode of a LocalItem

    /** The shared items. */
    static Item stackItem = new Item(1);
    static Item voidItem = new Item(0);
    static ClassItem classItem = new ClassItem();

    Item(int mode) {
	this.mode = mode;
    }

    /** Push the value (of type t). */
    void load(Typ t) {
	if (this != stackItem && this != voidItem) throw new CompilerError("load");
    }

    /** Store the value on the stack into the item. */
    void store(Typ t) {
	throw new CompilerError("store");
    }

    /** Duplicate the item's operands on the stack. */
    void duplicate(Typ t) {
	if (this == stackItem) dup(Gen.width(t), 0);
    }

    /** Drop the item's operands from the stack. */
    void drop(Typ t) {
	if (this == stackItem) {
	    int w = Gen.width(t);
	    if (w == 2) Gen.emitop(POP2);
	    else if (w == 1) Gen.emitop(POP);
	}
    }

    /** Copy the value of size words on the top of the stack below the
     *  item's operands.
     */
    void stash(Typ t, int size) {
	if (this != stackItem) throw new CompilerError("stash");
	dup(size, Gen.width(t));
    }

    /** dup, dup2 and their _x1, _x2 forms: size words copied below
     *  below words more.
     */
    private static void dup(int size, int below) {
	if (size > 0) Gen.emitop((size == 2 ? DUP2 : DUP) + below);
    }

    /** The words the item's operands take on the stack. */
    int width(Typ t) {
	return this == stackItem ? Gen.width(t) : 0;
    }

    void invoke() {
	throw new CompilerError("invoke");
    }

    /** The member sym of the object of this item. */
    Item select(int pos, Obj sym) {
	if (this != stackItem) {
	    load(Proj.cur.objectTyp);
	    return stackItem.select(pos, sym);
	} else if ((sym.modifiers & STATIC) != 0) {
	    // a static member: the object is not needed
	    drop(sym.owner.typ);
	    return classItem.select(pos, sym);
	} else {
	    return BasedItem.make(pos, sym);
	}
    }

    /** The element of the array whose reference and index are on the
     *  stack.
     */
    Item index() {
	if (this != stackItem) throw new CompilerError("index");
	return IndexedItem.make();
    }

    /** The condition that the boolean value is true. */
    CondItem mkCond() {
	if (this != stackItem) {
	    load(Proj.cur.booleanTyp);
	    return stackItem.mkCond();
	}
	return CondItem.make(IFNE);
    }

    /** Convert the value on the stack from the type of code fromcode
     *  to that of tocode (Gen.typecode, Gen.elemcode).
     */
    void coerce(Typ from, int fromcode, int tocode) {
	if (fromcode == tocode) return;
	if (fromcode >= BYTEcode) fromcode = INTcode;
	if (BYTEcode <= tocode && tocode <= SHORTcode) {
	    int fc = Gen.elemcode(from);
	    if (fromcode != INTcode) Gen.emitop(convop(fromcode, INTcode));
	    else if (fc == tocode || (fc == BYTEcode && tocode == SHORTcode)) return;
	    Gen.emitop(I2B + tocode - BYTEcode);
	} else if (fromcode <= DOUBLEcode && tocode <= DOUBLEcode && fromcode != tocode) {
	    Gen.emitop(convop(fromcode, tocode));
	}
    }

    /** i2l ... d2f */
    private static int convop(int fromcode, int tocode) {
	return I2L + 3 * fromcode + tocode - (tocode > fromcode ? 1 : 0);
    }

    /** The item of the value converted from type from to type to. */
    Item coerce(Typ from, Typ to) {
	int fromcode = Gen.elemcode(from);
	int tocode = Gen.elemcode(to);
	if (fromcode == tocode) return this;
	load(from);
	stackItem.coerce(from, fromcode, tocode);
	return stackItem;
    }

    static Item thisItem() {
	return SelfItem.thisItem;
    }

    static Item superItem() {
	return SelfItem.superItem;
    }

    /** Release all pooled items.
     */
    static void release() {
	BasedItem.release();
	CondItem.release();
	AssignItem.release();
    }
}
