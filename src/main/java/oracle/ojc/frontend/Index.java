/*
 * Attributes and generates an array access: attr types it as the element type of the indexed
 * value, and gen pushes the array reference and then the index, leaving an item whose load or
 * store picks the array opcode from the element type.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** An array element: indexed[index].
 */
class Index extends AST {
    AST indexed;
    AST index;

    Index(int pos, AST indexed, AST index) {
	super(pos, INDEXED);
	this.indexed = indexed;
	this.index = index;
    }

    /** An array element is a variable of the element type; the index
     *  is an int.
     */
    Typ attr(Env env, int kind, Typ pt) {
	typ = Predef.errTyp;
	if (!Attr.checkKind(pos, VAR, kind)) return typ;
	Typ atyp = indexed.attr(env, VAL, Predef.anyTyp);
	index.attr(env, VAL, Proj.cur.intTyp);
	// An ERRTYP operand was reported already, so only other non-array types get an error here;
	// either way typ stays errTyp.
	if (atyp.tag == ARRAY)
	    typ = Attr.checkTyp(pos, atyp.elemTyp(), pt);
	else if (atyp.tag != ERRTYP)
	    Report.error(pos, CompilerErrors.differentKindRequired, "array", atyp);
	return typ;
    }

    Item gen() {
	indexed.genLoad();
	index.genLoad();
	return Item.stackItem.index();
    }

    void print(int prec) {
	indexed.print(Pretty.POSTFIXPREC);
	Report.print("[");
	index.print();
	Report.print("]");
    }
}
