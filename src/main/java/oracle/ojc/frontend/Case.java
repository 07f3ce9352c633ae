/*
 * Represents one case or default arm of a switch; a null pat means default. The label is checked
 * against int and folded to a Literal when constant. The arm's statements share the enclosing Env.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Typ;

class Case extends AST {
    AST pat;
    AST[] stats;
    int val;

    Case(int pos, AST pat, ASTS stats) {
	super(pos, CASEPART);
	this.pat = pat;
	this.stats = stats.shrink();
    }

    Typ attr(Env env, int c, Typ pt) {
	if (pat != null) {
	    Typ t = pat.attr(env, VAL, Proj.cur.intTyp);
	    /* replace a constant expression label by its literal value */
	    if (t instanceof IntConst && !(pat instanceof Literal)) {
		Literal lit = new Literal(pat.pos, INTLIT, (IntConst)t);
		lit.attr(env, VAL, Proj.cur.intTyp);
		pat = lit;
	    }
	}
	typ = pt;
	for (int i = 0; i < stats.length; i++)
	    typ = Attr.join(stats[i].pos, typ, stats[i].attr(env, VAL, pt));
	return typ;
    }

    /**
     * Reachability follows Block.alive's rules, so statements after a break in this arm are
     * reported.
     */
    int alive() {
	return Block.alive(stats);
    }

    /**
     * Unlike Block.gen, locals and items are not released here.
     */
    Item gen() {
	for (int i = 0; i < stats.length; i++) stats[i].genDrop();
	return Item.voidItem;
    }

    void print(int indent) {
	Pretty.align();
	if (pat == null) Report.print("default");
	else { Report.print("case "); pat.print(); }
	Report.print(":\n");
	Pretty.indent();
	AST.printStats(stats);
	Pretty.undent();
    }

}
