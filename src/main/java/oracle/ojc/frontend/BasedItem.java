package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Switches;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.VarObj;

/** An item representing the value of an instance variable or method.
 *  This is represented as a combination of an item for the self prefix
 *  (symbolic address = self in register1) and a field.
 */
class BasedItem extends Item {
    
    int pos;			 // source position of item
    Obj field;			 // referenced variable or method
    boolean nonvirtual;	         // whether base qualifier was a super clause
    boolean selfref;             // whether the base qualifier was self.
    
    private BasedItem next;
    private static BasedItem free;
    private static BasedItem busy;
    
    BasedItem(){
	super(7);
    }
    
    public static void clearStatics(){
        free = null;
        busy = null;
    }

    static BasedItem make(int pos, Obj field, boolean nonvirtual, 
	boolean selfref) {
	BasedItem item = free;
	if (item != null) free = item.next;
	else item = new BasedItem();
	item.next = busy;
	// Mode 7 is for a VarObj and mode 8 for a method. load and store assert mode 7.
	item.mode = field instanceof VarObj ? 7 : 8;   // field or method item
	item.pos = pos;
	item.field = field;
	item.nonvirtual = nonvirtual;
	item.selfref = selfref;
	busy = item;
	return item;
    }
    
    static BasedItem make(int pos, Obj field){
	return make(pos, field, false, false);
    }
    
    static void release(){                      // Free used entries
        while (busy != null) {
            BasedItem x = busy.next;
            busy.next = free;
            free = busy;
            busy = x;
        }
    }
    
    void load(Typ t){
        if (Switches.checks) 
            Basic.Assert(mode == 7, "itm372");
        // A final field read through self must already be definitely assigned.
        if (selfref && (field.modifiers & FINAL) !=0)     // final
            Gen.checkInit(pos, ((VarObj)field).adr);
        if ((field.modifiers & STATIC) == 0) {                // not static
	    // 0x10 is ACC_FINAL and 8 is ACC_STATIC. getfield pops the reference and pushes the value,
	    // a net change of width - 1.
	    Gen.emitop(180, Gen.width(t) - 1);           // getfield
	} else {
	    Gen.emitop(178, Gen.width(t));               // getstatic
	}
        Gen.emit2(Gen.mkref(field));
    }
    
    void store(Typ t){
        if (Switches.checks) 
            Basic.Assert(mode == 7, "itm383");
        // The first store to a final through self must find it unassigned and then marks it
        // assigned. Reversing these two calls would reject every initialization.
        if (selfref && (field.modifiers & FINAL) !=0) {
	    int vadr = ((VarObj)field).adr;
	    Gen.checkUninit(pos, vadr);
            Gen.letInit(vadr);
        }
        if ((field.modifiers & STATIC) == 0){
	    // putfield pops both the value and the object reference, a net change of -width - 1.
	    Gen.emitop(181, - Gen.width(t) - 1);         // putfield
	} else {
	    Gen.emitop(179, - Gen.width(t));             // putstatic
	}
        Gen.emit2(Gen.mkref(field));
    }
    
    /**
     * Only the object reference is on the stack. A static field has no operands, so nothing is
     * emitted, matching width 0.
     */
    void duplicate(Typ t){
        if ((field.modifiers & STATIC) == 0){
                Gen.emitop(DUP);                          // dup
        }
    }
    
    void drop(Typ t){
        if ((field.modifiers & STATIC) == 0){
            Gen.emitop(POP);                              // pop
        }
    }
    
    void stash(Typ t, int size){
       if ((field.modifiers & STATIC) == 0){
        Item.stackItem.stash(Proj.cur.intTyp, size);
       } else {
        Item.stackItem.stash(Proj.cur.voidTyp, size); // no operands below
       }
    }
    
    int width(Typ t){
      return ((field.modifiers & STATIC) == 0)? 1: 0;
    }
    
    /**
     * netsize is result width minus argument width. Instance forms subtract one more for the
     * receiver. For example, args of width 3 and a result of width 1 give netsize -2 and a delta
     * of -3 for invokevirtual.
     */
    void invoke(){
	FunTyp fntyp = (FunTyp)field.typ;
	int argsize = Gen.width(fntyp.argtyps);
	int netsize = Gen.width(fntyp.restyp) - argsize;
	if ((field.modifiers & STATIC) != 0){
	    Gen.emitop(184, netsize);                    // invokestatic
	    Gen.emit2(Gen.mkref(field));
	} else if((field.owner.modifiers & INTERFACE) != 0){ // interface owner
	    Gen.emitop(185, netsize-1);                  // invokeinterface
	    Gen.emit2(Gen.mkref(field));
	    // The count operand includes the receiver, and the class-file format requires the trailing
	    // zero byte.
	    Gen.emit1(argsize + 1);
	    Gen.emit1(0);
	} else if (nonvirtual || ((field.modifiers & PRIVATE) != 0) ||
		   field.name.equals(Basic.initS)) {
	    Gen.emitop(183, netsize-1);                  // invokespecial
	    Gen.emit2(Gen.mkref(field));
	} else {
	    Gen.emitop(182, netsize-1);                  // invokevirtual
	    Gen.emit2(Gen.mkref(field));
	}
    }
}
