package oracle.ojc.frontend;

import oracle.ojc.symtab.CompilerError;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Typ;
import oracle.ojc.util.Vector;

/** The root of all tree nodes.
 */
class AST implements Constants {

    int pos;           // source position
    int tag;           // the kind of node
    Typ typ;           // the type found by attr
    Vector warningInfo; // warning numbers switched off for this tree

    /** The item of a value on the stack. */
    static final Item stackItem = Item.stackItem;

    AST(int pos, int tag) {
	this.pos = pos;
	this.tag = tag;
    }

    /** Pass 1: enter the classes this tree defines.
     */
    void enter(Env env) {
    }

    /** Pass 2: enter the members this tree defines.
     */
    void enterFields(Env env) {
    }

    /** Attribute this tree in env with the kind c expected and the
     *  type pt expected; return its type.
     */
    Typ attr(Env env, int c, Typ pt) {
	throw new CompilerError("attr " + tag);
    }

    /** How this statement completes: ALIVE or one of the DEAD_ values.
     */
    int alive() {
	return ALIVE;
    }

    /** Generate code; return the item for the value.
     */
    Item gen() {
	throw new CompilerError("gen " + tag);
    }

    /** Generate code for a statement: the value, if any, is dropped.
     */
    void genDrop() {
	gen().drop(typ);
    }

    /** Generate code and load the value onto the stack.
     */
    Item genLoad() {
	gen().load(typ);
	return Item.stackItem;
    }

    boolean nonEmpty() {
	return true;
    }

    boolean isZeroOrNullConstLiteral() {
	return false;
    }

    Name fullName() {
	return null;
    }

    void print() {
	print(Pretty.ASSIGNPREC);
    }

    /** Print this tree as Java source; prec is the precedence of the
     *  context.  Here: an erroneous tree.
     */
    void print(int prec) {
	Report.print("<error>");
    }

    static void printSeq(AST[] ts) {
	for (int i = 0; i < ts.length; i++) {
	    if (i > 0) Report.print(", ");
	    ts[i].print();
	}
    }

    static void printStats(AST[] ts) {
	for (int i = 0; i < ts.length; i++) {
	    Pretty.align();
	    Pretty.stat(ts[i]);
	    Report.print("\n");
	}
    }
}
