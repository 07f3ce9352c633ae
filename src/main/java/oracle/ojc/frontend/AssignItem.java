package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.Typ;

/** Auxiliary item used to translate assignment expressions.
 *  It is used to hold the evaluated lhs of an assignment.
 */
class AssignItem extends Item {
    
    Item lhs;               // The item for the assignment's lhs.
    
    /**
     * Pooled instances. make pops one from free and pushes it onto busy. release returns every
     * busy item to free, so an item from make must not be used after release.
     */
    private AssignItem next;      // Free/busy list 
    private static AssignItem free;
    private static AssignItem busy;
    
    AssignItem(){
        super(11);          // assignment item mode
    }
    
    public static void clearStatics() {
        free = null;
        busy = null;
    }
 
    static AssignItem make (Item lhs) {
        AssignItem item = free;
        if (item != null) free = item.next;
        else item = new AssignItem();
        item.next = busy;
        item.lhs = lhs;
        busy = item;
        return item;
    }
    
    static void release(){                     // Free used entries
        while (busy != null) {
            AssignItem x = busy.next;
            busy.next = free;
            free = busy;
            busy = x;
        }
    }
    
    /**
     * The lhs stashes the value before its store consumes it, leaving the assignment's result on
     * the stack.
     */
    void load(Typ t){
        lhs.stash(t, Gen.width(t));
        lhs.store(t);
    }
    
    void duplicate(Typ t){
        load(t);
        stackItem.duplicate(t);
    }
    
    void drop(Typ t){
        lhs.store(t);
    }
    
    /**
     * An assignment item has no stashable form of its own.
     */
    void stash(Typ t, int size){
        throw new CompilerError("stash");
    }
    
    /**
     * The lhs operands plus the value. For example, a non-static BasedItem lhs contributes 1.
     */
    int width(Typ t){
        return lhs.width(t) + Gen.width(t);
    }
}
