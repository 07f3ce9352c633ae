package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Scope;
import oracle.ojc.symtab.Typ;
import oracle.ojc.symtab.TypSet;
import oracle.ojc.symtab.VarObj;

/** The checks and the name resolution that the tree nodes share.
 */
class Attr implements Constants {

    static boolean checkKind(int pos, int kind, int c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int checkMods(int pos, int mods, int mask, boolean isClass) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkNonAbstract(int pos, Obj sym) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Typ checkNonVoid(int pos, Env env, Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Typ checkObjectTyp(int pos, Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkSourceFile(ClassDef tree, ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkStatic(int pos, Obj sym) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Typ checkTyp(int pos, Typ found, Typ req) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static boolean checkUnique(int pos, Obj sym, Scope s) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkHandled(int pos, Typ ft, TypSet reported) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void includeThrown(Typ ft, TypSet[] thrown) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static boolean canCast(Typ from, Typ to) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Typ join(int pos, Typ t1, Typ t2) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void evalInit(VarObj v) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static boolean existsStatic(Env env, ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void fixupScope(int pos, ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static ErrorInfo frozen(Env env, VarObj v, ErrorInfo err) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj loadPackage(int pos, Env env, Name fullname) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj access(Obj sym, int pos, ClassObj site, Name name, Typ[] argtyps) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj access(Obj sym, int pos, Name name) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj resolveConstructor(AST tree, ClassObj c, Env env, Typ[] argtyps) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj resolveIdent(AST tree, Name name, Env env, int kind, Typ[] argtyps) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj resolveSelectFromPackage(int pos, ClassObj pck, Name name, Env env, int kind) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Obj resolveSelectFromType(int pos, ClassObj c, Name name, Env env, int kind, Typ[] argtyps) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void warnDeprecated(Env env, AST tree, Obj sym, ErrorInfo err) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
