package oracle.ojc.frontend;

import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Obj;
import oracle.ojc.symtab.Pool;
import oracle.ojc.symtab.Typ;

/** Emits the code of a method into its Code, keeping track of the
 *  stack, the locals and the jumps.
 */
class Gen implements Constants {

    public static void clearStatics() {
    }

    static void emitop(int op) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void emitop(int op, int stackdiff) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void emitop1(int op, int od) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void emitop2(int op, int od) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void emit1(int od) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void emit2(int od) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Label branch(int opcode) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void resolve(Label chain) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Label mergeLabels(Label l1, Label l2) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int negate(int opcode) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int getStackdiff(int opcode) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int width(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int width(Typ[] ts) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int mkref(Obj sym) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int mkref(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int mkref(Typ t, int pos) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int typecode(Typ t) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkInit(int pos, int adr) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void checkUninit(int pos, int adr) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void letInit(int adr) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void statBegin(int pos) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void endScopes(int limit) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static int nextLocal() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static Pool newPool() {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void genCodeToCallMethod(int pos, ClassObj c, Name name, Typ argtyp) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }

    static void genCodeToCreateClassObject(int pos, ClassObj c) {
	throw new UnsupportedOperationException("issue 4: attribution and code generation");
    }
}
