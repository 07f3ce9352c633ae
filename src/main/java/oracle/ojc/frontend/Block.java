/*
 * Represents a brace-delimited statement list, either inside a method or directly in a class as an
 * initializer. attr gives the block its own Env with a duplicated scope, checks each statement in
 * order and joins their types, starting from the expected type. A class-level block also gets a
 * synthetic method owner and exception limits from initThrows. alive reports the first unreachable
 * statement. gen emits each statement with its value dropped, then ends the local variable scopes
 * the block opened.
 */
package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;

class Block extends AST {
    AST[] stats;
    int mods = 0;
    int endpos;

    Env localEnv;

    Block(int pos, int endpos, ASTS stats) {
	super(pos, BLOCK);
	this.stats = stats.shrink();
	this.endpos = endpos;
    }

    /**
     * With no explicit end, the end position comes from the last statement: that block's endpos if
     * it is a Block, else its pos. An empty list keeps endpos equal to pos.
     */
    Block(int pos, ASTS stats) {
	this(pos, pos, stats);
	if (this.stats.length != 0) {
	    AST last = this.stats[this.stats.length - 1];
	    if (last instanceof Block) this.endpos = ((Block)last).endpos;
	    else this.endpos = last.pos;
	}
    }

    boolean isExpr() {
	return true;
    }

    private boolean isConstructor(AST tree) {
	return tree != null &&
	    tree.tag == FUNDEF && ((FunDef)tree).name.equals(Basic.initS);
    }

    /**
     * Scans stats for a FUNDEF named initS; true as soon as one is found.
     */
    boolean hasConstructors() {
	int i = 0;
	while (i < stats.length && !isConstructor(stats[i])) i++;
	return i < stats.length;
    }

    /**
     * Builds an array one longer. With first set, ast goes to index 0 and the old statements shift
     * up by one: [a,b] becomes [x,a,b]. Otherwise ast is appended: [a,b,x].
     */
    void pushStat(AST ast, boolean first) {
	AST[] newstats = new AST[stats.length+1];
	newstats[first ? 0 : stats.length] = ast;
	System.arraycopy(stats, 0, newstats, first ? 1 : 0, stats.length);
	stats = newstats;
    }

    void pushStat(AST ast) {
	pushStat(ast, true);
    }

    /** Set what an instance initializer or field initializer in class scope may throw.
     */
    static void initThrows(Env localEnv, Scope scope, int pos) {
	// When the class scope holds a non-synthetic constructor, reported becomes the intersection of
	// the thrown sets of every constructor entry in that scope. An initializer may then throw only
	// what all constructors declare.
	Obj obj = scope.lookup(Basic.initS, pos);
	// An anonymous class (its constructor is synthetic) may throw what its creation may.
	boolean anon = obj.scope != null && (obj.obj.modifiers & SYNTHETIC) != 0;
	if (obj.scope != null && !anon) {
	    localEnv.reported = ((FunTyp)obj.obj.typ).thrownExcs();
	    Obj e = obj.next(pos);
	    while (e.scope == scope) {
		localEnv.reported =
		    TypSet.intersect(localEnv.reported,
				     ((FunTyp)e.obj.typ).thrownExcs());
		e = e.next(pos);
	    }
	}
	TypSet[] thrown = new TypSet[1]; //## Pointer.
	thrown[0] = null;
	// For an anonymous class, thrown keeps whatever new Env gave it and is not replaced by a fresh
	// empty holder.
	if (!anon) localEnv.thrown = thrown;
    }

    Typ attr(Env env, int c, Typ pt) {
	if (Attr.checkKind(pos, VAL, c)) {
	    Attr.checkMods(pos, mods, STATIC, false);
	    localEnv = new Env(env, this);
	    // An owner of kind TYP means the block sits directly in a class body. Its statements then
	    // get a FunObj owner named after the class, and the STATIC modifier decides isStatic.
	    if (env.scope.owner.kind == TYP) {
		/* an initializer block directly inside a class */
		localEnv.scope = env.scope.duplicate();
		Obj owner = env.scope.owner;
		localEnv.scope.owner = new FunObj(mods | (PUBLIC | FINAL), owner.name,
					  null, owner);
		localEnv.isStatic = (mods & STATIC) != 0;
		initThrows(localEnv, env.scope, pos);
	    } else {
		localEnv.scope = env.scope.duplicate();
	    }
	    typ = pt;
	    for (int i = 0; i < stats.length; i++)
		typ = Attr.join(stats[i].pos, typ, stats[i].attr(localEnv, VAL, pt));
	    localEnv.scope.leave();
	} else {
	    typ = Predef.errTyp;
	}
	return typ;
    }

    int alive() {
	return alive(stats);
    }

    /**
     * After the first statement that leaves control not ALIVE, the next statement is reported once
     * as unreachable and ALIVE is returned, so the error is not repeated. An empty array yields
     * ALIVE.
     */
    static int alive(AST[] stats) {
	int res = ALIVE;
	for (int i = 0; i < stats.length; i++) {
	    if (res != ALIVE) {
		Report.error(stats[i].pos, CompilerErrors.unreachableStatement);
		return ALIVE;
	    }
	    res = stats[i].alive();
	}
	return res;
    }

    Item gen() {
	// Locals allocated from this index on belong to the block; endScopes releases them after the
	// last statement. Item.release recycles per-statement items between statements.
	int limit = Gen.nextLocal();
	for (int i = 0; i < stats.length; i++) {
	    stats[i].genDrop();
	    Item.release();
	}
	Gen.endScopes(limit);
	return Item.voidItem;
    }

    void print(int indent) {
	if ((mods & STATIC) != 0) System.out.print("static ");
	System.out.print("{\n");
	Pretty.indent();
	AST.printStats(stats);
	Pretty.undent();
	Pretty.align();
	System.out.print("}");
    }


    boolean nonEmpty() {
	for (int i = 0; i < stats.length; i++) {
	    if (stats[i].nonEmpty()) return true;
	}
	return false;
    }

}
