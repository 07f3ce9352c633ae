package oracle.ojc.symtab;

/** The field this$0 of an inner class: its enclosing instance.
 */
public class ThisDollarObj extends VarObj {
    public ThisDollarObj(int mods, Name name, Typ typ, Obj owner) {
        super(mods, name, typ, owner);
    }
}
