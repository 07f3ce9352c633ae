package oracle.ojc.frontend;

import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Typ;

/** Builds trees for the translation of nested classes, at one position.
 */
class TransUtil implements Constants {
    int pos;

    TransUtil(int pos) {
	this.pos = pos;
    }

    static AST[] append(AST t, AST[] ts) {
	AST[] res = new AST[ts.length + 1];
	res[0] = t;
	System.arraycopy(ts, 0, res, 1, ts.length);
	return res;
    }

    static AST[] append(AST[] ts, AST t) {
	AST[] res = new AST[ts.length + 1];
	System.arraycopy(ts, 0, res, 0, ts.length);
	res[ts.length] = t;
	return res;
    }

    AST Self(int tag, AST qualifier) {
	return new Self(pos, tag, qualifier);
    }

    AST Select(AST qualifier, Name name) {
	return new Select(pos, qualifier, name);
    }

    AST ClassName(ClassObj c) {
	return JavaType(c.typ);
    }

    /** A type tree that stands for t, found already. */
    AST JavaType(Typ t) {
	return new TypeTree(pos, t);
    }

    AST cast(AST tree, Typ t) {
	return new TypeCast(pos, JavaType(t), tree);
    }

    /** The constructor of an anonymous class: its parameters x0, x1,
     *  ... of types argtyps are passed on to super(...); withOuter: x0
     *  is the enclosing instance of the superclass (x0.super(...)).
     */
    AST DefaultConstructor(int mods, boolean withOuter, Typ[] argtyps) {
	ASTS params = ASTS.make();
	ASTS args = ASTS.make();
	for (int i = 0; i < argtyps.length; i++) {
	    Name x = Name.fromString("x" + i);
	    params.append(new VarDef(pos, x, 0, JavaType(argtyps[i]), null));
	    if (i > 0 || !withOuter) args.append(new Ident(pos, x));
	}
	AST sup = Self(SELFSUPER, withOuter ? new Ident(pos, Name.fromString("x0")) : null);
	ASTS stats = ASTS.make();
	stats.append(new Exec(pos, new Apply(pos, sup, args)));
	return new FunDef(pos, FUNDEF, Basic.initS, mods | SYNTHETIC, null, params, ASTS.make(),
			  new Block(pos, pos, stats));
    }

    /** A type found already: attr gives it back. */
    static class TypeTree extends AST {
	TypeTree(int pos, Typ t) {
	    super(pos, TYPETREE);
	    typ = t;
	}

	Typ attr(Env env, int kind, Typ pt) {
	    return typ;
	}

	void print(int prec) {
	    Report.print(typ.toString());
	}
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
