package oracle.ojc.frontend;

/** switch (selector) { cases }
 */
class Switch extends JumpTarget {
    AST selector;
    Case[] cases;

    Switch(int pos, AST selector, ASTS cases) {
	super(pos, SWITCHSTAT);
	this.selector = selector;
	AST[] cs = cases.shrink();
	this.cases = new Case[cs.length];
	System.arraycopy(cs, 0, this.cases, 0, cs.length);
    }

    void print(int prec) {
	Report.print("switch (");
	selector.print();
	Report.print(") {\n");
	for (int i = 0; i < cases.length; i++) cases[i].print();
	Pretty.align();
	Report.print("}");
    }
}
