package oracle.ojc.frontend;

import oracle.ojc.symtab.Name;

/** continue label;
 */
class Continue extends Jump {
    Name label;
    JumpTarget target;

    Continue(int pos, Name label) {
	super(pos, CONTINUESTAT);
	this.label = label;
    }

    void print(int prec) {
	Report.print("continue");
	if (label != null) Report.print(" " + label);
    }
}
