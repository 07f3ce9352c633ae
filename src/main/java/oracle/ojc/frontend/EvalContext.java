package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Typ;

/** Code that reads the debugged program's values through the context
 *  object of an evaluated expression.
 */
class EvalContext {
    static Obj getter(Typ t) {
	throw new UnsupportedOperationException("issue 9: expression evaluator");
    }

    static Obj setter(Typ t) {
	throw new UnsupportedOperationException("issue 9: expression evaluator");
    }

    static void genGetStatic(int pos, Item context, Name classname, Name field) {
	throw new UnsupportedOperationException("issue 9: expression evaluator");
    }

    static void genGetField(int pos, Item object, Name field) {
	throw new UnsupportedOperationException("issue 9: expression evaluator");
    }

    static void genGetIndexed(int pos, Item array) {
	throw new UnsupportedOperationException("issue 9: expression evaluator");
    }
}
