package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** label: body
 */
class Labelled extends JumpTarget {
    Name label;
    AST body;

    Labelled(int pos, Name label, AST body) {
	super(pos, LABELLED);
	this.label = label;
	this.body = body;
    }

    void print(int prec) {
	Report.print(label + ": ");
	Pretty.stat(body);
    }
}
