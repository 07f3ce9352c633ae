package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** An identifier.
 */
class Ident extends IdRef {
    Ident(int pos, Name name) {
	super(pos, 1, name);
    }

    /** The item of the variable this identifier names.
     */
    Item genVar() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    void print(int prec) {
	Report.print(name.toString());
    }
}
