package oracle.ojc.frontend;

import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Typ;

/** Builds trees for the translation of nested classes, at one position.
 */
class TransUtil {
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
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    AST Select(AST qualifier, Name name) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    AST ClassName(ClassObj c) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    AST JavaType(Typ t) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    AST cast(AST tree, Typ t) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    AST DefaultConstructor(int mods, boolean withOuter, Typ[] argtyps) {
	throw new UnsupportedOperationException("issue 6: nested classes");
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
