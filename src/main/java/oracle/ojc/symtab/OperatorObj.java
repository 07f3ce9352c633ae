package oracle.ojc.symtab;

import oracle.ojc.interfaces.SymTags;

/** A predefined operator: a method whose code is the instruction opcode
 *  (256: string concatenation).
 */
public class OperatorObj extends FunObj {
    public int opcode;

    public OperatorObj(Name name, Typ typ, int opcode, Obj owner) {
        super(SymTags.PUBLIC | SymTags.STATIC, name, typ, owner);
        this.opcode = opcode;
    }
}
