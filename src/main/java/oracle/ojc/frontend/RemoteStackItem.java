package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

//#
//# Implements an item for the stack in a remote debug environment.
//#
//####################################################################
class RemoteStackItem extends Item { 
    int pos;

    RemoteStackItem(int pos) {
	super(1);
	this.pos = pos;
    }

    static RemoteStackItem make(int pos) {
	return new RemoteStackItem(pos);
    }

    //# Load item on stack.
    void load(Typ typ) {
	// Values are read and written by invoking the getter or setter for their type on the stack
	// item.
	Item.stackItem.select(pos, EvalContext.getter(typ)).invoke();
	if (typ.tag == CLASS || typ.tag == ARRAY) Gen.emitop2(CHECKCAST, Gen.mkref(typ));
    }

    //# Store stack top into item.
    void store(Typ typ) {
	Item.stackItem.select(pos, EvalContext.setter(typ)).invoke();
    }

    //# Duplicate stack top onto stack.
    void duplicate(Typ typ) {
	Gen.emitop(DUP);
    }

    //# Drop stack top
    void drop(Typ typ) {
	Gen.emitop(POP);
    }

    //# Put the item on stash at given offset.
    void stash(Typ typ, int size) {
	Item.stackItem.stash(Proj.cur.intTyp, size);
    }

    //# width of item on stack (used for stash & unstash): the one
    //# word of the object it reads from, as stash assumes.
    int width(Typ typ) {
	return 1;
    }

    //# Invoke item.
    void invoke() {
	// Method calls are not supported here; an error is reported and nothing is emitted.
	Report.error(pos, CompilerErrors.noMethodCalls);
    }

    //# Make a member item from this item.
    Item select(int pos, Obj sym) {
	//# 8: static member
	if ((sym.modifiers & STATIC) == 0) {
	    // An instance member is fetched by name, and the result is again a remote stack item.
	    EvalContext.genGetField(pos, Item.stackItem, sym.name);
	    return make(pos);
	} else {
	    // For a static member the object reference is popped and the member is taken from the
	    // class.
	    drop(sym.owner.typ);
	    return Item.classItem.select(pos, sym);
	}
    }


    //# Make an indexed item in this item.
    Item index() {
	EvalContext.genGetIndexed(pos, Item.stackItem);
        // The indexed element is fetched at once, so the item stays a remote stack item.
        return this;
    }
}
