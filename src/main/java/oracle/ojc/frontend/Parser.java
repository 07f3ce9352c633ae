/*
 * Recursive-descent parsing that reads a source's bytes, converts them from the project encoding
 * and builds trees from the tokens of the Scanner held in S. Each production expects S at its
 * first token and leaves it at the token after it, and accept and expected report a missing token
 * at the end of the previous one. The statement and member loops note the error count before each
 * item and call skip when it rose, so parsing resumes at a plausible start. State is shared
 * through S, className while a class body is parsed, and typeOK, which unary reads and clears.
 */
package oracle.ojc.frontend;

import java.io.IOException;
import java.math.BigInteger;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.DoubleConst;
import oracle.ojc.symtab.FloatConst;
import oracle.ojc.symtab.IntConst;
import oracle.ojc.symtab.LongConst;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.StringConst;
import oracle.ojc.util.LocalConvert;

/** The syntax analyzer: builds the trees of a compilation unit
 *  (JLS 2nd ed., chapters 7 to 15).  After a syntax error it skips to
 *  a point where a statement or declaration may start, so that later
 *  errors are reported too.
 */
class Parser implements Tokens {

    /**
     * Every method reads the current token, position, name and text from here; the token advances
     * only through next.
     */
    private Scanner S;

    /** The name of the class whose body is parsed, for its constructors. */
    private Name className;

    /** Whether the next primary may be a type (the start of a
     *  statement, the inside of parentheses). */
    private boolean typeOK = false;

    private Parser(Scanner S) {
	this.S = S;
    }

    /** The tree of the compilation unit in source.
     */
    static TopLevel parse(Storage source) {
	// Errors are reported against this source while it is parsed; the finally restores the
	// previous source even if parsing throws.
	Storage prev = Report.useSource(source);
	try {
	    byte[] bytes;
	    try {
		bytes = source.read();
	    } catch (IOException e) {
		// An unreadable source is reported once and then parsed as an empty byte array.
		Report.error(0, CompilerErrors.cannotReadSource, source.getPath());
		bytes = new byte[0];
	    }
	    bytes = LocalConvert.local2source(bytes, Proj.cur.encoding);
	    return new Parser(new Scanner(bytes)).compilationUnit(source);
	} finally {
	    Report.useSource(prev);
	}
    }

/* ------------------------------------------------------ tokens */

    private void next() {
	S.nextToken();
    }

    /** The position just after the last token, where a missing token
     *  is reported.
     */
    private int prevEnd() {
	// Falls back to the current token's position when prevEndPos is 0, as before the first token
	// ends.
	return S.prevEndPos > 0 ? S.prevEndPos : S.pos;
    }

    private void expected(String what) {
	// At end of file a premature-EOF error replaces the "expected" message.
	if (S.token == EOF) S.error(prevEnd(), CompilerErrors.prematureEof);
	else S.error(prevEnd(), CompilerErrors.expected, what);
    }

    private void accept(int token) {
	if (S.token == token) next();
	else expected(Scanner.tokenName(token));
    }

    private Name ident() {
	if (S.token == IDENTIFIER) {
	    Name name = S.name;
	    next();
	    return name;
	}
	expected("<identifier>");
	// The error name lets callers build a tree and go on without a null check.
	return Basic.errorS;
    }

    private AST qualident() {
	// Builds a left-nested chain: a.b.c becomes Select(Select(Ident a, b), c), with each Select
	// placed at its dot.
	AST t = new Ident(S.pos, ident());
	while (S.token == DOT) {
	    int pos = S.pos;
	    next();
	    t = new Select(pos, t, ident());
	}
	return t;
    }

    /** The Typ tag of a primitive type's token, else 0.
     */
    private static int typetag(int token) {
	// VOID is included, so callers that need a value type, such as type and creator, exclude it
	// themselves.
	switch (token) {
	case BYTE: return Constants.BYTE;
	case CHAR: return Constants.CHAR;
	case SHORT: return Constants.SHORT;
	case INT: return Constants.INT;
	case LONG: return Constants.LONG;
	case FLOAT: return Constants.FLOAT;
	case DOUBLE: return Constants.DOUBLE;
	case BOOLEAN: return Constants.BOOLEAN;
	case VOID: return Constants.VOID;
	default: return 0;
	}
    }

    private static int modifier(int token) {
	switch (token) {
	case PUBLIC: return Constants.PUBLIC;
	case PRIVATE: return Constants.PRIVATE;
	case PROTECTED: return Constants.PROTECTED;
	case STATIC: return Constants.STATIC;
	case FINAL: return Constants.FINAL;
	case SYNCHRONIZED: return Constants.SYNCHRONIZED;
	case VOLATILE: return Constants.VOLATILE;
	case TRANSIENT: return Constants.TRANSIENT;
	case NATIVE: return Constants.NATIVE;
	case ABSTRACT: return Constants.ABSTRACT;
	// STRICTFP maps to the ACC_STRICT flag.
	case STRICTFP: return Constants.ACC_STRICT;
	default: return 0;
	}
    }

    /** The tag of a binary operator's token, else 0. */
    private static int binopTag(int token) {
	// The tags run consecutively from BINOPFIRST, and binary looks up precedence at
	// Binop.opprec[tag - BINOPFIRST], so this order and that table go together.
	switch (token) {
	case BARBAR: return Constants.BINOPFIRST;
	case AMPAMP: return Constants.BINOPFIRST + 1;
	case EQEQ: return Constants.BINOPFIRST + 2;
	case BANGEQ: return Constants.BINOPFIRST + 3;
	case LT: return Constants.BINOPFIRST + 4;
	case GT: return Constants.BINOPFIRST + 5;
	case LTEQ: return Constants.BINOPFIRST + 6;
	case GTEQ: return Constants.BINOPFIRST + 7;
	case BAR: return Constants.BINOPFIRST + 8;
	case CARET: return Constants.BINOPFIRST + 9;
	case AMP: return Constants.BINOPFIRST + 10;
	case LTLT: return Constants.BINOPFIRST + 11;
	case GTGT: return Constants.BINOPFIRST + 12;
	case GTGTGT: return Constants.BINOPFIRST + 13;
	case PLUS: return Constants.BINOPFIRST + 14;
	case SUB: return Constants.BINOPFIRST + 15;
	case STAR: return Constants.BINOPFIRST + 16;
	case SLASH: return Constants.BINOPFIRST + 17;
	case PERCENT: return Constants.BINOPFIRST + 18;
	default: return 0;
	}
    }

    /** The tag of an assignment operator's token, else 0. */
    private static int assignTag(int token) {
	// Tags run upward from ASSIGN for '='; expressionStatement accepts any tag from ASSIGN below
	// ASSIGN + Assignop.mnem.length as a statement.
	switch (token) {
	case EQ: return Constants.ASSIGN;
	case BAREQ: return Constants.ASSIGN + 1;
	case CARETEQ: return Constants.ASSIGN + 2;
	case AMPEQ: return Constants.ASSIGN + 3;
	case LTLTEQ: return Constants.ASSIGN + 4;
	case GTGTEQ: return Constants.ASSIGN + 5;
	case GTGTGTEQ: return Constants.ASSIGN + 6;
	case PLUSEQ: return Constants.ASSIGN + 7;
	case SUBEQ: return Constants.ASSIGN + 8;
	case STAREQ: return Constants.ASSIGN + 9;
	case SLASHEQ: return Constants.ASSIGN + 10;
	case PERCENTEQ: return Constants.ASSIGN + 11;
	default: return 0;
	}
    }

/* ------------------------------------------------------ recovery */

    /** Whether the token may start a statement. */
    private static boolean statementStart(int token) {
	switch (token) {
	case IDENTIFIER: case INTLITERAL: case LONGLITERAL: case FLOATLITERAL:
	case DOUBLELITERAL: case CHARLITERAL: case STRINGLITERAL: case TRUE:
	case FALSE: case NULL: case THIS: case SUPER: case NEW: case LPAREN:
	case LBRACE: case IF: case WHILE: case DO: case FOR: case TRY:
	case SWITCH: case SYNCHRONIZED: case RETURN: case THROW: case BREAK:
	case CONTINUE: case ASSERT: case FINAL: case CLASS: case INTERFACE: case ABSTRACT:
	case PLUSPLUS: case SUBSUB:
	    return true;
	default:
	    // Primitive type keywords, void among them, may also start a statement, such as a
	    // declaration or a class literal.
	    return typetag(token) != 0;
	}
    }

    /** Whether the token may start a member declaration. */
    private static boolean memberStart(int token) {
	// A modifier keyword, a type, a class keyword or a '{' for an initializer may begin a member.
	return token == IDENTIFIER || token == CLASS || token == INTERFACE
	    || token == LBRACE || typetag(token) != 0 || modifier(token) != 0;
    }

    /** After an error in a statement or member that started at
     *  startPos: skip past a ';', or to a '}', or to a statement
     *  (member) on a later line; skip blocks whole.
     */
    private void skip(int startPos, boolean member) {
	// Advancing at least one token when the error left S at the item's first token keeps recovery
	// from looping on it; '}' and EOF are left for the enclosing loop.
	if (S.pos == startPos && S.token != RBRACE && S.token != EOF) next();
	while (true) {
	    switch (S.token) {
	    case SEMI:
		next();
		return;
	    case RBRACE: case EOF:
		return;
	    case CASE: case DEFAULT:
		// In a statement list case and default end the list, so recovery stops there; in a class
		// body they are skipped.
		if (!member) return;
		next();
		break;
	    case LBRACE:
		// A '{' seen when newLineAfterError holds is left as a fresh start; otherwise the block is
		// skipped whole by counting braces, e.g. for { a { b } } the depth goes 1, 2, 1, 0 and S
		// stops just past the last brace.
		if (S.newLineAfterError()) return;
		int depth = 0;
		do {
		    if (S.token == LBRACE) depth++;
		    else if (S.token == RBRACE) depth--;
		    next();
		} while (depth > 0 && S.token != EOF);
		break;
	    default:
		// Any other token ends recovery only when newLineAfterError holds and it can start a
		// statement (or a member); otherwise it is dropped.
		if (S.newLineAfterError()
		    && (member ? memberStart(S.token) : statementStart(S.token)))
		    return;
		next();
	    }
	}
    }

/* ------------------------------------------------------ declarations */

    private TopLevel compilationUnit(Storage source) {
	int pos = S.pos;
	AST pid = null;
	// The package clause is optional and only recognized first.
	if (S.token == PACKAGE) {
	    next();
	    pid = qualident();
	    accept(SEMI);
	}
	ASTS defs = ASTS.make();
	boolean classSeen = false;
	while (S.token != EOF) {
	    int errors = S.errors;
	    if (S.token == SEMI) {
		next();
	    } else if (S.token == IMPORT && !classSeen) {
		int ipos = S.pos;
		next();
		AST t = new Ident(S.pos, ident());
		while (S.token == DOT) {
		    int dpos = S.pos;
		    next();
		    if (S.token == STAR) {
			next();
			// A trailing .* is kept as a Select named "*" and ends the import name.
			t = new Select(dpos, t, Name.fromString("*"));
			break;
		    }
		    t = new Select(dpos, t, ident());
		}
		accept(SEMI);
		defs.append(new Import(ipos, t));
	    } else {
		classSeen = true;
		// Modifiers are read before the class keyword and passed in; a null result means no class
		// or interface was found here.
		AST t = classOrInterface(modifiers(), 0);
		if (t != null) defs.append(t);
		else errors = -1;
	    }
	    // errors is -1 only when no type declaration was parsed; then at least one token is
	    // skipped and S moves to the next class, interface or import keyword, so the loop cannot
	    // stall on a bad token.
	    if (errors < 0) {
		/* no class here: skip to the next */
		if (S.token != EOF) next();
		while (S.token != EOF && S.token != CLASS && S.token != INTERFACE
		       && S.token != IMPORT)
		    next();
	    }
	}
	// The tree records the source it came from.
	return new TopLevel(pos, pid, defs, source);
    }

    /** The modifiers; DEPRECATED if a doc comment said so.
     */
    private int modifiers() {
	int mods = 0;
	while (true) {
	    int flag = modifier(S.token);
	    if (flag == 0) break;
	    // A repeated modifier is reported but still ORed in, e.g. static static gives one error
	    // and the STATIC bit.
	    if ((mods & flag) != 0) S.error(S.pos, CompilerErrors.repeatedModifier);
	    mods |= flag;
	    next();
	}
	// The scanner's deprecated flag is consumed here, so it marks only this declaration.
	if (S.deprecatedFlag) mods |= Constants.DEPRECATED;
	S.deprecatedFlag = false;
	return mods;
    }

    /** A class or interface declaration, with extra modifier bits;
     *  null if there is none.
     */
    private ClassDef classOrInterface(int mods, int extra) {
	int pos = S.pos;
	if (S.token == CLASS) {
	    next();
	    Name name = ident();
	    AST extending = null;
	    ASTS implementing = ASTS.make();
	    if (S.token == EXTENDS) {
		next();
		extending = qualident();
	    }
	    if (S.token == IMPLEMENTS) {
		next();
		typeList(implementing);
	    }
	    // A class extends at most one type; an interface's extends list goes in the implementing
	    // slot and INTERFACE is added to its modifiers.
	    return new ClassDef(pos, name, mods | extra, extending, implementing,
				classBody(name));
	} else if (S.token == INTERFACE) {
	    next();
	    Name name = ident();
	    ASTS extending = ASTS.make();
	    if (S.token == EXTENDS) {
		next();
		typeList(extending);
	    }
	    return new ClassDef(pos, name, mods | extra | Constants.INTERFACE, null,
				extending, classBody(name));
	} else {
	    // Nothing is consumed; the caller skips tokens.
	    S.error(pos, CompilerErrors.classOrInterfaceExpected);
	    return null;
	}
    }

    private void typeList(ASTS ts) {
	// One or more comma-separated qualified names, as after extends, implements and throws.
	ts.append(qualident());
	while (S.token == COMMA) {
	    next();
	    ts.append(qualident());
	}
    }

    private Block classBody(Name name) {
	Name outer = className;
	// className is saved and restored so that a nested body sees its own name while it is parsed,
	// which member uses to recognize constructors.
	className = name;
	int pos = S.pos;
	accept(LBRACE);
	ASTS defs = ASTS.make();
	while (S.token != RBRACE && S.token != EOF) {
	    int errors = S.errors;
	    int start = S.pos;
	    member(defs);
	    // Each member that raised errors is skipped from its start in member mode.
	    if (S.errors > errors) skip(start, true);
	}
	int endpos = S.pos;
	accept(RBRACE);
	className = outer;
	return new Block(pos, endpos, defs);
    }

    /** A member declaration: field, method, constructor, class,
     *  initializer.
     */
    private void member(ASTS defs) {
	if (S.token == SEMI) {
	    next();
	    return;
	}
	int mods = modifiers();
	if (S.token == LBRACE) {
	    Block b = block();
	    // An initializer block keeps its other modifiers, such as static, but loses DEPRECATED.
	    b.mods = mods & ~Constants.DEPRECATED;
	    defs.append(b);
	} else if (S.token == CLASS || S.token == INTERFACE) {
	    defs.append(classOrInterface(mods, 0));
	    return;
	} else {
	    int pos = S.pos;
	    boolean isVoid = S.token == VOID;
	    AST type;
	    if (isVoid) {
		type = new TypeIdent(pos, Constants.VOID);
		next();
	    } else {
		type = type();
	    }
	    // A simple name followed directly by '(' is parsed as a constructor named Basic.initS with
	    // no result type; if the name is not the class's, invalidMethDecl is reported and the
	    // constructor is still built.
	    if (S.token == LPAREN && type.tag == Constants.IDENT) {
		if (((Ident)type).name != className)
		    S.error(pos, CompilerErrors.invalidMethDecl);
		defs.append(methodRest(pos, mods, null, Basic.initS));
	    } else {
		pos = S.pos;
		Name name = ident();
		if (S.token == LPAREN) {
		    defs.append(methodRest(pos, mods, type, name));
		} else if (isVoid) {
		    accept(LPAREN);
		} else {
		    // Several declarators in one declaration give one VarDef each, all sharing the
		    // modifiers.
		    variableDeclarators(mods, type, pos, name, defs);
		    accept(SEMI);
		}
	    }
	}
    }

    /** A method or constructor from its parameters on.
     */
    private FunDef methodRest(int pos, int mods, AST restype, Name name) {
	accept(LPAREN);
	ASTS params = ASTS.make();
	if (S.token != RPAREN) {
	    params.append(formalParameter());
	    while (S.token == COMMA) {
		next();
		params.append(formalParameter());
	    }
	}
	accept(RPAREN);
	// Brackets after the parameter list add dimensions to the result type, as in int f()[]; a
	// constructor has none.
	if (restype != null) restype = brackets(restype);
	ASTS thrown = ASTS.make();
	if (S.token == THROWS) {
	    next();
	    typeList(thrown);
	}
	Block body = null;
	// Without a body a ';' must follow.
	if (S.token == LBRACE) body = block();
	else accept(SEMI);
	return new FunDef(pos, Constants.FUNDEF, name, mods, restype, params, thrown, body);
    }

    private VarDef formalParameter() {
	// Parameters never carry DEPRECATED, though a doc comment may have set it.
	int mods = modifiers() & ~Constants.DEPRECATED;
	AST type = type();
	int pos = S.pos;
	Name name = ident();
	// Brackets after the name add dimensions, as in String args[].
	return new VarDef(pos, name, mods, brackets(type), null);
    }

    /** The declarators after a type and the first name.
     */
    private void variableDeclarators(int mods, AST type, int pos, Name name, ASTS defs) {
	while (true) {
	    AST init = null;
	    // Each declarator applies its own brackets to the shared base type, so int a[], b gives
	    // int[] a and int b.
	    AST vartype = brackets(type);
	    if (S.token == EQ) {
		next();
		init = variableInitializer();
	    }
	    defs.append(new VarDef(pos, name, mods, vartype, init));
	    if (S.token != COMMA) return;
	    next();
	    pos = S.pos;
	    name = ident();
	}
    }

    private AST variableInitializer() {
	// A '{' starts a nested array initializer; the element type stays null here too.
	if (S.token == LBRACE) return arrayInitializer(S.pos, null);
	return expression();
    }

    /** { elems }: a NewArray of type elemtype, null if it comes from
     *  the variable.
     */
    private AST arrayInitializer(int pos, AST elemtype) {
	accept(LBRACE);
	ASTS elems = ASTS.make();
	// A lone ',' gives an empty initializer {,}; otherwise one trailing comma before '}' is
	// allowed.
	if (S.token == COMMA) {
	    next();
	} else {
	    while (S.token != RBRACE && S.token != EOF) {
		elems.append(variableInitializer());
		if (S.token != COMMA) break;
		next();
	    }
	}
	accept(RBRACE);
	// Built with no dimension expressions and the elements set afterward.
	NewArray t = new NewArray(pos, elemtype, ASTS.make());
	t.elems = elems.shrink();
	return t;
    }

/* ------------------------------------------------------ types */

    /** A type: a primitive type or a class name, with brackets.
     */
    private AST type() {
	AST t;
	int tag = typetag(S.token);
	// void is excluded and falls to the error branch.
	if (tag != 0 && S.token != VOID) {
	    t = new TypeIdent(S.pos, tag);
	    next();
	} else if (S.token == IDENTIFIER) {
	    t = qualident();
	} else {
	    S.error(S.pos, CompilerErrors.illegalStartOfType);
	    // No token is consumed; the ERRONEOUS tree lets the caller go on.
	    return new AST(S.pos, Constants.ERRONEOUS);
	}
	return brackets(t);
    }

    private AST brackets(AST t) {
	// Each [] wraps t in an Array, so int[][] becomes Array(Array(int)).
	while (S.token == LBRACKET) {
	    int pos = S.pos;
	    next();
	    accept(RBRACKET);
	    t = new Array(pos, t);
	}
	return t;
    }

    /**
     * Only names, selections, primitive types and array types can be the type of a declaration
     * when an identifier follows.
     */
    private static boolean isType(AST t) {
	switch (t.tag) {
	case Constants.IDENT: case Constants.SELECT:
	case Constants.TYPEIDENT: case Constants.TYPEARRAY:
	    return true;
	default:
	    return false;
	}
    }

/* ------------------------------------------------------ statements */

    private Block block() {
	int pos = S.pos;
	accept(LBRACE);
	ASTS stats = blockStatements();
	int endpos = S.pos;
	accept(RBRACE);
	return new Block(pos, endpos, stats);
    }

    private ASTS blockStatements() {
	ASTS stats = ASTS.make();
	// case and default also end the list, so a switch arm stops at the next label.
	while (S.token != RBRACE && S.token != EOF && S.token != CASE
	       && S.token != DEFAULT) {
	    int errors = S.errors;
	    int start = S.pos;
	    blockStatement(stats);
	    // A statement that raised errors is skipped from its start in statement mode.
	    if (S.errors > errors) skip(start, false);
	}
	return stats;
    }

    /** A statement where no declaration may stand.
     */
    private AST statement() {
	// Used where a lone statement is required, such as the body of if, while or a label; a
	// declaration there, including one of several variables, is reported but still returned.
	int pos = S.pos;
	ASTS stats = ASTS.make();
	blockStatement(stats);
	// Nothing appended after an error gives a Skip, so callers never get null.
	if (stats.length == 0) return new Skip(pos);
	AST t = stats.elems[0];
	if (stats.length > 1 || t.tag == Constants.VARDEF || t.tag == Constants.CLASSDEF)
	    S.error(pos, CompilerErrors.declNotAllowed);
	return t;
    }

    private AST parExpression() {
	accept(LPAREN);
	AST t = expression();
	accept(RPAREN);
	return t;
    }

    /** A statement or declaration, appended to stats (a declaration
     *  of several variables gives several trees).
     */
    private void blockStatement(ASTS stats) {
	int pos = S.pos;
	// The deprecated flag does not carry into local declarations.
	S.deprecatedFlag = false;
	switch (S.token) {
	case LBRACE:
	    stats.append(block());
	    return;
	case SEMI:
	    next();
	    stats.append(new Skip(pos));
	    return;
	// These tokens start a local class or a local variable with modifiers; a local interface is
	// reported but still parsed.
	case CLASS: case INTERFACE: case FINAL: case ABSTRACT: case STRICTFP: {
	    int mods = modifiers();
	    if (S.token == CLASS || S.token == INTERFACE) {
		if (S.token == INTERFACE) S.error(S.pos, CompilerErrors.declNotAllowed);   // no local interfaces
		stats.append(classOrInterface(mods, Constants.LOCAL_CLASS));
	    } else {
		AST type = type();
		int vpos = S.pos;
		Name name = ident();
		variableDeclarators(mods & ~Constants.DEPRECATED, type, vpos, name, stats);
		accept(SEMI);
	    }
	    return;
	}
	case IF: {
	    next();
	    AST cond = parExpression();
	    // else binds to the nearest if, because the then part is parsed in full before else is
	    // looked for.
	    AST thenpart = statement();
	    AST elsepart = null;
	    if (S.token == ELSE) {
		next();
		elsepart = statement();
	    }
	    stats.append(new Conditional(pos, Constants.IFSTAT, cond, thenpart, elsepart));
	    return;
	}
	case WHILE: {
	    next();
	    AST cond = parExpression();
	    stats.append(new While(pos, cond, statement()));
	    return;
	}
	case DO: {
	    next();
	    AST body = statement();
	    accept(WHILE);
	    AST cond = parExpression();
	    accept(SEMI);
	    stats.append(new Do(pos, body, cond));
	    return;
	}
	case FOR: {
	    next();
	    accept(LPAREN);
	    ASTS init = ASTS.make();
	    if (S.token != SEMI) forInit(init);
	    accept(SEMI);
	    // Each part of a for is optional; a missing condition is null and the init and step lists
	    // stay empty.
	    AST cond = S.token == SEMI ? null : expression();
	    accept(SEMI);
	    ASTS step = ASTS.make();
	    if (S.token != RPAREN) expressionStatements(step);
	    accept(RPAREN);
	    // The body is parsed last, after the closing parenthesis.
	    stats.append(new For(pos, init, cond, step, statement()));
	    return;
	}
	case TRY: {
	    next();
	    Block body = block();
	    ASTS catchers = ASTS.make();
	    while (S.token == CATCH) {
		int cpos = S.pos;
		next();
		accept(LPAREN);
		VarDef param = formalParameter();
		accept(RPAREN);
		catchers.append(new Catch(cpos, param, block()));
	    }
	    Block finalizer = null;
	    if (S.token == FINALLY) {
		next();
		finalizer = block();
	    }
	    // try needs a catch or a finally; the tree is still built after the error.
	    if (catchers.length == 0 && finalizer == null)
		S.error(pos, CompilerErrors.tryWithoutCatch);
	    stats.append(new Try(pos, body, catchers, finalizer));
	    return;
	}
	case SWITCH: {
	    next();
	    AST selector = parExpression();
	    accept(LBRACE);
	    ASTS cases = ASTS.make();
	    while (S.token != RBRACE && S.token != EOF) {
		int cpos = S.pos;
		AST pat = null;
		if (S.token == CASE) {
		    next();
		    pat = expression();
		} else if (S.token == DEFAULT) {
		    next();
		} else {
		    // Any other token in a switch body is reported and skipped as a statement, and the
		    // loop carries on at the next case.
		    expected("'case', 'default', or '}'");
		    skip(cpos, false);
		    continue;
		}
		accept(COLON);
		// Each case holds the statements up to the next case, default or '}'.
		cases.append(new Case(cpos, pat, blockStatements()));
	    }
	    accept(RBRACE);
	    stats.append(new Switch(pos, selector, cases));
	    return;
	}
	case SYNCHRONIZED: {
	    next();
	    AST lock = parExpression();
	    stats.append(new Synchronized(pos, lock, block()));
	    return;
	}
	case RETURN: {
	    next();
	    // An expression follows return only if the next token is not ';'.
	    AST expr = S.token == SEMI ? null : expression();
	    accept(SEMI);
	    stats.append(new Return(pos, expr));
	    return;
	}
	case THROW: {
	    next();
	    AST expr = expression();
	    accept(SEMI);
	    stats.append(new Throw(pos, expr));
	    return;
	}
	case BREAK: {
	    next();
	    // A label follows break or continue only when the next token is an identifier.
	    Name label = S.token == IDENTIFIER ? ident() : null;
	    accept(SEMI);
	    stats.append(new Break(pos, label));
	    return;
	}
	case CONTINUE: {
	    next();
	    Name label = S.token == IDENTIFIER ? ident() : null;
	    accept(SEMI);
	    stats.append(new Continue(pos, label));
	    return;
	}
	case ASSERT: {
	    next();
	    AST cond = expression();
	    AST detail = null;
	    if (S.token == COLON) {
		next();
		detail = expression();
	    }
	    accept(SEMI);
	    stats.append(new Assert(pos, cond, detail));
	    return;
	}
	case ELSE:
	    S.error(pos, CompilerErrors.elseWithoutIf);
	    return;
	case CATCH: case FINALLY: case CASE: case DEFAULT:
	    // tokenText is indexed from TRUE, so a keyword token's text is at S.token - TRUE.
	    S.error(pos, CompilerErrors.orphaned, Scanner.tokenText[S.token - TRUE]);
	    return;
	default: {
	    // The expression is parsed with typeOK set so a leading type is accepted, and its shape
	    // decides: a type followed by a name is a local variable declaration, a plain identifier
	    // followed by ':' is a label, anything else must be an expression statement ending in ';'.
	    typeOK = true;
	    AST t = expression();
	    if (S.token == IDENTIFIER && isType(t)) {
		// void x is rejected but still parsed as a declaration.
		if (t.tag == Constants.TYPEIDENT && ((TypeIdent)t).typetag == Constants.VOID)
		    S.error(t.pos, CompilerErrors.illegalStartOfExpr);
		int vpos = S.pos;
		Name name = ident();
		variableDeclarators(0, t, vpos, name, stats);
		accept(SEMI);
	    } else if (S.token == COLON && t.tag == Constants.IDENT) {
		next();
		stats.append(new Labelled(pos, ((Ident)t).name, statement()));
	    } else {
		stats.append(expressionStatement(pos, t));
		accept(SEMI);
	    }
	}
	}
    }

    /** The init part of a for: declarations or expressions.
     */
    private void forInit(ASTS init) {
	// final starts a declaration outright; otherwise the same test as in blockStatement tells a
	// declaration from expressions.
	if (S.token == FINAL) {
	    int mods = modifiers() & ~Constants.DEPRECATED;
	    AST type = type();
	    int pos = S.pos;
	    variableDeclarators(mods, type, pos, ident(), init);
	    return;
	}
	int pos = S.pos;
	typeOK = true;
	AST t = expression();
	if (S.token == IDENTIFIER && isType(t)) {
	    int vpos = S.pos;
	    variableDeclarators(0, t, vpos, ident(), init);
	} else {
	    init.append(expressionStatement(pos, t));
	    // Further expression statements separated by commas, e.g. for (i = 0, j = 1; ...).
	    if (S.token == COMMA) {
		next();
		expressionStatements(init);
	    }
	}
    }

    private void expressionStatements(ASTS stats) {
	while (true) {
	    int pos = S.pos;
	    // Each comma-separated expression must itself be a valid statement.
	    stats.append(expressionStatement(pos, expression()));
	    if (S.token != COMMA) return;
	    next();
	}
    }

    /** The statement of expression t; only some expressions may be one.
     */
    private AST expressionStatement(int pos, AST t) {
	// Calls, object creation, increments, decrements and assignments may be statements; an
	// erroneous tree passes too, so its error is not reported twice.
	switch (t.tag) {
	case Constants.APPLY: case Constants.NEWOBJ: case Constants.ERRONEOUS:
	case Constants.PREINC: case Constants.PREDEC:
	case Constants.POSTINC: case Constants.POSTDEC:
	    break;
	default:
	    if (t.tag < Constants.ASSIGN || t.tag >= Constants.ASSIGN + Assignop.mnem.length)
		S.error(pos, CompilerErrors.notStmt);
	}
	return new Exec(pos, t);
    }

/* ------------------------------------------------------ expressions */

    AST expression() {
	// The left side is a conditional expression and the right side a recursive expression, so a =
	// b = c groups as a = (b = c).
	AST t = conditional();
	int tag = assignTag(S.token);
	if (tag != 0) {
	    int pos = S.pos;
	    next();
	    /* Assignop's first two parameters are AST's pos and tag */
	    return new Assignop(pos, tag, t, expression());
	}
	return t;
    }

    private AST conditional() {
	AST t = binary(0);
	if (S.token == QUES) {
	    int pos = S.pos;
	    next();
	    AST thenpart = expression();
	    accept(COLON);
	    // The false branch is another conditional, so a ? b : c ? d : e groups as a ? b : (c ? d :
	    // e).
	    return new Conditional(pos, Constants.CONDEXPR, t, thenpart, conditional());
	}
	return t;
    }

    /** The operators of precedence minprec and up, left-associative.
     */
    private AST binary(int minprec) {
	// Precedence climbing: an operator is taken only if its precedence is at least minprec, and
	// its right operand is parsed at prec + 1; for a - b - c the inner call stops at the second
	// '-', and the loop builds (a - b) - c. A token that is no operator gets -1, which is below
	// any minprec, and the loop ends.
	AST t = unary();
	while (true) {
	    int tag = binopTag(S.token);
	    int prec = S.token == INSTANCEOF ? Pretty.TESTPREC
		: tag != 0 ? Binop.opprec[tag - Constants.BINOPFIRST] : -1;
	    if (prec < minprec) return t;
	    int pos = S.pos;
	    next();
	    // instanceof takes a type on its right, at precedence TESTPREC.
	    if (tag == 0) t = new InstanceOf(pos, t, type());
	    else t = new Binop(pos, tag, t, binary(prec + 1));
	}
    }

    private AST unary() {
	// typeOK applies only to this first primary; reading and clearing it here keeps it out of
	// later operands.
	boolean ok = typeOK;
	typeOK = false;
	int pos = S.pos;
	int tag;
	switch (S.token) {
	case PLUS: tag = Constants.POS; break;
	case SUB: tag = Constants.NEG; break;
	case BANG: tag = Constants.NOT; break;
	case TILDE: tag = Constants.COMPL; break;
	case PLUSPLUS: tag = Constants.PREINC; break;
	case SUBSUB: tag = Constants.PREDEC; break;
	default: return primary(ok);
	}
	next();
	/* -2147483648 and -9223372036854775808L are literals */
	if (tag == Constants.NEG && (S.token == INTLITERAL || S.token == LONGLITERAL)
	    && S.radix == 10)
	    return literal(pos, true);
	return new Unop(pos, tag, unary());
    }

    private AST primary(boolean ok) {
	int pos = S.pos;
	AST t;
	switch (S.token) {
	case INTLITERAL: case LONGLITERAL: case FLOATLITERAL: case DOUBLELITERAL:
	case CHARLITERAL: case STRINGLITERAL:
	    t = literal(pos, false);
	    break;
	case TRUE: case FALSE: case NULL:
	    // true, false and null become identifiers named by their token text.
	    t = new Ident(pos, Name.fromString(Scanner.tokenText[S.token - TRUE]));
	    next();
	    break;
	case LPAREN: {
	    next();
	    typeOK = true;
	    // typeOK is set so a type in parentheses can be parsed as a cast's type.
	    t = expression();
	    accept(RPAREN);
	    // If it is a cast, the operand is a unary expression, so (int) a + b casts only a.
	    if (isCast(t)) return new TypeCast(pos, t, unary());
	    break;
	}
	case THIS:
	    next();
	    t = new Self(pos, Constants.SELFTHIS, null);
	    break;
	case SUPER:
	    next();
	    t = new Self(pos, Constants.SELFSUPER, null);
	    break;
	case NEW:
	    t = creator(pos, null);
	    break;
	case IDENTIFIER:
	    t = new Ident(pos, S.name);
	    next();
	    break;
	default:
	    if (typetag(S.token) != 0) {
		t = new TypeIdent(pos, typetag(S.token));
		next();
		break;
	    }
	    S.error(pos, CompilerErrors.illegalStartOfExpr);
	    return new AST(pos, Constants.ERRONEOUS);
	}
	t = selectors(t);
	// A primitive or array type stands as an expression only where a type may, or with .class,
	// which turns it into a Select; otherwise '.class' is reported as expected.
	if (!ok && (t.tag == Constants.TYPEIDENT || t.tag == Constants.TYPEARRAY))
	    expected("'.class'");
	return t;
    }

    /** Whether (t) followed by the current token is a cast.
     */
    private boolean isCast(AST t) {
	// A '+' or '-' after (name) does not make a cast, since it may be a binary operator, so (a) -
	// b stays a subtraction while (a) b is a cast.
	if (t.tag == Constants.TYPEIDENT || t.tag == Constants.TYPEARRAY) return true;
	if (t.tag != Constants.IDENT && t.tag != Constants.SELECT) return false;
	switch (S.token) {
	case IDENTIFIER: case INTLITERAL: case LONGLITERAL: case FLOATLITERAL:
	case DOUBLELITERAL: case CHARLITERAL: case STRINGLITERAL: case TRUE:
	case FALSE: case NULL: case LPAREN: case BANG: case TILDE: case THIS:
	case SUPER: case NEW:
	    return true;
	default:
	    return typetag(S.token) != 0;
	}
    }

    /** The selections, indexes, calls and postfix operators after t.
     */
    private AST selectors(AST t) {
	while (true) {
	    int pos = S.pos;
	    switch (S.token) {
	    case DOT:
		next();
		switch (S.token) {
		case IDENTIFIER:
		    t = new Select(pos, t, S.name);
		    next();
		    break;
		case CLASS:
		    // x.class becomes a Select named Basic.classS.
		    t = new Select(pos, t, Basic.classS);
		    next();
		    break;
		case THIS:
		    t = new Self(pos, Constants.SELFTHIS, t);
		    next();
		    break;
		case SUPER:
		    t = new Self(pos, Constants.SELFSUPER, t);
		    next();
		    break;
		case NEW:
		    // outer.new Inner() passes the tree so far as the enclosing qualifier.
		    t = creator(S.pos, t);
		    break;
		default:
		    expected("<identifier>");
		    return t;
		}
		break;
	    case LBRACKET:
		next();
		// t[] adds an array dimension, as in String[].class; otherwise the brackets hold an index.
		if (S.token == RBRACKET) {
		    next();
		    t = new Array(pos, t);
		} else {
		    AST index = expression();
		    accept(RBRACKET);
		    t = new Index(pos, t, index);
		}
		break;
	    case LPAREN:
		// Only names, selections, this and super can be called; after any other tree a '(' ends
		// the selectors.
		switch (t.tag) {
		case Constants.IDENT: case Constants.SELECT:
		case Constants.SELFTHIS: case Constants.SELFSUPER:
		    t = new Apply(pos, t, arguments());
		    break;
		default:
		    return t;
		}
		break;
	    case PLUSPLUS:
		next();
		t = new Unop(pos, Constants.POSTINC, t);
		break;
	    case SUBSUB:
		next();
		t = new Unop(pos, Constants.POSTDEC, t);
		break;
	    default:
		return t;
	    }
	}
    }

    private ASTS arguments() {
	ASTS args = ASTS.make();
	accept(LPAREN);
	if (S.token != RPAREN) {
	    args.append(expression());
	    while (S.token == COMMA) {
		next();
		args.append(expression());
	    }
	}
	accept(RPAREN);
	return args;
    }

    /** new ..., at the token new; encl is the qualifier of an inner
     *  class creation, or null.
     */
    private AST creator(int pos, AST encl) {
	accept(NEW);
	AST t;
	int tag = typetag(S.token);
	if (tag != 0 && S.token != VOID) {
	    t = new TypeIdent(S.pos, tag);
	    next();
	} else if (encl != null) {
	    // With a qualifier, as in outer.new Inner(), only a simple name may follow new.
	    t = new Ident(S.pos, ident());
	} else {
	    t = qualident();
	}
	if (S.token == LBRACKET) {
	    ASTS dims = ASTS.make();
	    int n = 0;   // the brackets without a dimension
	    while (S.token == LBRACKET) {
		int bpos = S.pos;
		next();
		// Once one [] is empty, every later bracket must be too: new int[3][] is accepted, but in
		// new int[][3] accept reports the 3.
		if (S.token == RBRACKET || n > 0) {
		    accept(RBRACKET);
		    t = new Array(bpos, t);
		    n++;
		} else {
		    dims.append(expression());
		    accept(RBRACKET);
		}
	    }
	    // With no dimension expressions an initializer must follow, as in new int[] {1, 2};
	    // otherwise arrayDimMissing is reported.
	    if (dims.length > 0) return new NewArray(pos, t, dims);
	    if (S.token == LBRACE) return arrayInitializer(pos, t);
	    S.error(S.pos, CompilerErrors.arrayDimMissing);
	    return new AST(pos, Constants.ERRONEOUS);
	}
	// Only a class type is created with arguments; a following body gives an anonymous class with
	// an empty name and no modifiers.
	if (S.token == LPAREN && tag == 0) {
	    ASTS args = arguments();
	    ClassDef def = null;
	    if (S.token == LBRACE) {
		int cpos = S.pos;
		def = new ClassDef(cpos, null, 0, null, ASTS.make(),
				   classBody(Name.fromString("")));
	    }
	    return new NewClass(pos, encl, t, args, def);
	}
	expected("'(' or '['");
	return new AST(pos, Constants.ERRONEOUS);
    }

    /** The literal at the token; neg: a '-' came before it.
     */
    private AST literal(int pos, boolean neg) {
	String s = S.stringVal;
	AST t;
	switch (S.token) {
	case INTLITERAL:
	    // The (int) cast keeps the low 32 bits, so 0xFFFFFFFF, whose value 4294967295 passes the
	    // check, becomes -1.
	    t = new Literal(pos, Constants.INTLIT,
			    IntConst.make(Constants.INT, (int)integer(pos, s, neg, false)));
	    break;
	case LONGLITERAL:
	    t = new Literal(pos, Constants.LONGLIT,
			    LongConst.make(Constants.LONG, integer(pos, s, neg, true)));
	    break;
	case FLOATLITERAL: {
	    float f = Float.valueOf(s).floatValue();
	    if (Float.isInfinite(f)) S.error(pos, CompilerErrors.floatTooLarge);
	    else if (f == 0 && !isZero(s)) S.error(pos, CompilerErrors.floatTooSmall);
	    t = new Literal(pos, Constants.FLOATLIT, FloatConst.make(Constants.FLOAT, f));
	    break;
	}
	case DOUBLELITERAL: {
	    double d = Double.valueOf(s).doubleValue();
	    if (Double.isInfinite(d)) S.error(pos, CompilerErrors.floatTooLarge);
	    else if (d == 0 && !isZero(s)) S.error(pos, CompilerErrors.floatTooSmall);
	    t = new Literal(pos, Constants.DOUBLELIT, DoubleConst.make(Constants.DOUBLE, d));
	    break;
	}
	case CHARLITERAL:
	    // A char literal's value is the first char of its text.
	    t = new Literal(pos, Constants.CHARLIT, IntConst.make(Constants.CHAR, s.charAt(0)));
	    break;
	default:
	    t = new Literal(pos, Constants.STRINGLIT, StringConst.make(Constants.CLASS, s));
	}
	next();
	return t;
    }

    /** Whether the digits of a floating-point literal are all zero.
     */
    private static boolean isZero(String s) {
	// Only characters before 'e' are checked, so exponent digits do not count: 0.0e5 is zero while
	// 0.1 is not.
	for (int i = 0; i < s.length() && s.charAt(i) != 'e'; i++)
	    if (s.charAt(i) >= '1' && s.charAt(i) <= '9') return false;
	return true;
    }

    /** The value of the integer literal of digits s in S.radix; a
     *  decimal one may reach 2^31 (2^63) only after a '-', the others
     *  fill 32 (64) bits.
     */
    private long integer(int pos, String s, boolean neg, boolean isLong) {
	// s holds the digits in radix S.radix.
	BigInteger v = new BigInteger(s, S.radix);
	int bits = isLong ? 64 : 32;
	// Decimal max is 2^31 - 1 for int, or 2^31 after '-', so -2147483648 passes but 2147483648
	// alone fails; other radixes allow 2^32 - 1, or 2^64 - 1 for long.
	BigInteger max = S.radix == 10
	    ? BigInteger.ONE.shiftLeft(bits - 1).subtract(neg ? BigInteger.ZERO : BigInteger.ONE)
	    : BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
	if (v.compareTo(max) > 0) {
	    S.error(pos, CompilerErrors.intTooLarge, (S.radix == 16 ? "0x" : "") + s);
	    // Returning 0 after the error lets the literal still be built.
	    return 0;
	}
	long l = v.longValue();
	// For int, -(2^31) as a long is -2147483648, which the caller's cast keeps; for long,
	// longValue of 2^63 is already Long.MIN_VALUE and negating leaves it unchanged.
	return neg ? -l : l;
    }

    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
