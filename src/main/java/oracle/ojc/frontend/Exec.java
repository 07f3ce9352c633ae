/*
 * Represents an expression used as a statement: the expression is attributed against any type, and
 * its code starts a line-number entry, then evaluates the expression and drops its value.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** An expression statement.
 */
class Exec extends AST {
    AST expr;

    Exec(int pos, AST expr) {
	super(pos, EXEC);
	this.expr = expr;
    }

    Typ attr(Env env, int c, Typ pt) {
	expr.attr(env, VAL, Predef.anyTyp);
	return typ = Proj.cur.voidTyp;
    }

    Item gen() {
	Gen.statBegin(pos);
	expr.genDrop();
	return Item.voidItem;
    }

    void print(int prec) {
	expr.print();
    }
}
