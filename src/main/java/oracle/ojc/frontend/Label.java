package oracle.ojc.frontend;

/** A chain of jumps still to be resolved: the pc of each jump's
 *  instruction.
 */
class Label {
    int pc;
    int stacksize;
    Label next;

    Label(int pc, int stacksize, Label next) {
	this.pc = pc;
	this.stacksize = stacksize;
	this.next = next;
    }
}
