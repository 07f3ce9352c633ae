/*
 * Token codes the scanner produces, as int constants, and the source text of every token that has
 * fixed spelling.
 */
package oracle.ojc.frontend;

/** The tokens of the scanner.
 */
interface Tokens {
    /**
     * The codes from TRUE up must run in the same order as tokenText, since a token's text is
     * tokenText[tok - TRUE]: CLASS = 20 gives index 11, "class", and GTGTGTEQ = 106 gives index
     * 97, the last entry, ">>>=". EOF, IDENTIFIER and the literal codes come below TRUE and have
     * no entry. NTOKENS is one more than the highest code. A new token therefore needs its text
     * inserted at the matching offset, the following codes shifted, and NTOKENS raised.
     */
    int EOF = 0, IDENTIFIER = 2,
	INTLITERAL = 3, LONGLITERAL = 4, FLOATLITERAL = 5, DOUBLELITERAL = 6,
	CHARLITERAL = 7, STRINGLITERAL = 8, TRUE = 9, FALSE = 10, NULL = 11,
	ABSTRACT = 12, ASSERT = 13, BOOLEAN = 14, BREAK = 15, BYTE = 16,
	CASE = 17, CATCH = 18, CHAR = 19, CLASS = 20, CONST = 21,
	CONTINUE = 22, DEFAULT = 23, DO = 24, DOUBLE = 25, ELSE = 26,
	EXTENDS = 27, FINAL = 28, FINALLY = 29, FLOAT = 30, FOR = 31,
	GOTO = 32, IF = 33, IMPLEMENTS = 34, IMPORT = 35, INSTANCEOF = 36,
	INT = 37, INTERFACE = 38, LONG = 39, NATIVE = 40, NEW = 41,
	PACKAGE = 42, PRIVATE = 43, PROTECTED = 44, PUBLIC = 45, RETURN = 46,
	SHORT = 47, STATIC = 48, STRICTFP = 49, SUPER = 50, SWITCH = 51,
	SYNCHRONIZED = 52, THIS = 53, THROW = 54, THROWS = 55,
	TRANSIENT = 56, TRY = 57, VOID = 58, VOLATILE = 59, WHILE = 60,
	LPAREN = 61, RPAREN = 62, LBRACE = 63, RBRACE = 64, LBRACKET = 65,
	RBRACKET = 66, SEMI = 67, COMMA = 68, DOT = 69,
	EQ = 70, GT = 71, LT = 72, BANG = 73, TILDE = 74, QUES = 75,
	COLON = 76, EQEQ = 77, LTEQ = 78, GTEQ = 79, BANGEQ = 80,
	AMPAMP = 81, BARBAR = 82, PLUSPLUS = 83, SUBSUB = 84, PLUS = 85,
	SUB = 86, STAR = 87, SLASH = 88, AMP = 89, BAR = 90, CARET = 91,
	PERCENT = 92, LTLT = 93, GTGT = 94, GTGTGT = 95, PLUSEQ = 96,
	SUBEQ = 97, STAREQ = 98, SLASHEQ = 99, AMPEQ = 100, BAREQ = 101,
	CARETEQ = 102, PERCENTEQ = 103, LTLTEQ = 104, GTGTEQ = 105,
	GTGTGTEQ = 106, NTOKENS = 107;

    /** The source form of each keyword, separator and operator, by
     *  token, from TRUE on.
     */
    String[] tokenText = {
	"true", "false", "null",
	"abstract", "assert", "boolean", "break", "byte", "case", "catch",
	"char", "class", "const", "continue", "default", "do", "double",
	"else", "extends", "final", "finally", "float", "for", "goto", "if",
	"implements", "import", "instanceof", "int", "interface", "long",
	"native", "new", "package", "private", "protected", "public",
	"return", "short", "static", "strictfp", "super", "switch",
	"synchronized", "this", "throw", "throws", "transient", "try",
	"void", "volatile", "while",
	"(", ")", "{", "}", "[", "]", ";", ",", ".",
	"=", ">", "<", "!", "~", "?", ":", "==", "<=", ">=", "!=", "&&",
	"||", "++", "--", "+", "-", "*", "/", "&", "|", "^", "%", "<<",
	">>", ">>>", "+=", "-=", "*=", "/=", "&=", "|=", "^=", "%=", "<<=",
	">>=", ">>>="
    };

}
