package oracle.ojc.frontend;

import oracle.ojc.symtab.ConstTyp;
import oracle.ojc.symtab.Typ;

/** Evaluates operations on constants at compile time.
 */
class ConstantFolder {

    /** The constant result of opcode on left and right, of type typ.
     */
    static Typ fold(int pos, ConstTyp left, ConstTyp right, int opcode, Typ typ) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
