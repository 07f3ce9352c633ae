package oracle.ojc.frontend;

import oracle.ojc.interfaces.SymTags;

/** Names for the numbers that the front end shares: opcodes and
 *  the results of alive().
 */
interface Constants extends SymTags {

    /* results of alive(): how a statement completes */
    int ALIVE = 0;          // can complete normally
    int DEAD_RETURN = 1;    // always returns or throws
    int DEAD_OTHER = 2;     // always breaks or continues

    /* tree tags (AST.tag); binary operators run from BINOPFIRST in the
     * order of Binop.mnem, assignments from ASSIGN in that of Assignop.mnem */
    int ERRONEOUS = 0, IDENT = 1, SELECT = 2, VARDEF = 3, CONDEXPR = 4,
	APPLY = 5, INDEXED = 6, NEWOBJ = 7, NEWARR = 8, TYPECAST = 9,
	TYPETEST = 10, IFSTAT = 11, EXEC = 12, SKIP = 13, TYPEARRAY = 14,
	TYPEIDENT = 15, CLASSDEF = 16, BLOCK = 17, SWITCHSTAT = 18,
	CASEPART = 19, WHILESTAT = 20, DOSTAT = 21, FORSTAT = 22,
	BREAKSTAT = 23, CONTINUESTAT = 24, LABELLED = 25, RETURNSTAT = 26,
	THROWSTAT = 27, TRYSTAT = 28, SYNCSTAT = 29, BINOPFIRST = 30,
	ASSIGN = 49, ASSERTSTAT = 61, CATCHPART = 62, FUNDEF = 65,
	SELFTHIS = 80, SELFSUPER = 81,
	POS = 70, NEG = 71, NOT = 72, COMPL = 73,
	PREINC = 74, PREDEC = 75, POSTINC = 76, POSTDEC = 77,
	INTLIT = 90, LONGLIT = 91, FLOATLIT = 92, DOUBLELIT = 93,
	CHARLIT = 94, STRINGLIT = 95, TOPLEVEL = 100, IMPORTDEF = 101;
    int TYPETREE = 120;     // a type found already (TransUtil.JavaType)
    int LOWERED = 121;      // a tree made by TransInner, generated directly

    /* opcodes named by the tree and item classes */
    int POP = 87;
    int DUP = 89;
    int NEW = 187;
    int NEWARRAY = 188;
    int ANEWARRAY = 189;
    int MULTIANEWARRAY = 197;
    int CHECKCAST = 192;
    int INSTANCEOF = 193;
}
