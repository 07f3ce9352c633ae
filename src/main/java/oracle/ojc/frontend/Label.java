package oracle.ojc.frontend;

import oracle.ojc.symtab.Bits;

/** A chain of jumps still to be resolved: the pc of each jump's
 *  instruction, the stack's size and the addresses definitely
 *  assigned and unassigned when it jumps.
 */
class Label {
    int pc;
    int stacksize;
    Label next;
    Bits inits;
    Bits uninits;

    Label(int pc, int stacksize, Label next) {
	this.pc = pc;
	this.stacksize = stacksize;
	this.next = next;
    }
}
