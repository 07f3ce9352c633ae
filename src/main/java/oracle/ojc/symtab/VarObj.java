package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** A variable: a field, a local or a parameter.  adr is a local's
 *  address, or the number used to track a final field's assignment.
 */
public class VarObj extends Obj {
    public int adr = -1;

    public VarObj(int mods, Name name, Typ typ, Obj owner) {
        super(mods, SymTags.VAR, name, typ, owner);
    }
}
