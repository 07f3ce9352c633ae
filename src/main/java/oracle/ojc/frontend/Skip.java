/*
 * The empty statement: it is given void type, and it generates no code and prints no text.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

/** The empty statement.
 */
class Skip extends AST {
    Skip(int pos) {
	super(pos, SKIP);
    }

    Typ attr(Env env, int c, Typ pt) {
	return typ = Proj.cur.voidTyp;
    }

    Item gen() {
	return Item.voidItem;
    }

    void print(int prec) {
    }
}
