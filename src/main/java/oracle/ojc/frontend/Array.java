/*
 * Attributes and prints an array type tree: the element type is resolved as a non-void type and
 * wrapped into an array type.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.ArrayTyp;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Typ;

/** An array type: elemtype[].
 */
class Array extends AST {
    AST elemtype;

    Array(int pos, AST elemtype) {
	super(pos, TYPEARRAY);
	this.elemtype = elemtype;
    }

    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, TYP, kind)) return typ;
	Typ etyp = Attr.checkNonVoid(elemtype.pos, env, elemtype.attr(env, TYP, Predef.anyTyp));
	// An erroneous element type leaves typ as errTyp.
	if (etyp.tag != ERRTYP) typ = ArrayTyp.make(etyp);
	return typ;
    }

    void print(int prec) {
	elemtype.print(Pretty.POSTFIXPREC);
	Report.print("[]");
    }
}
