package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.symtab.CompilerErrors;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.storage.Position;
import oracle.ojc.util.Convert;
import oracle.ojc.util.Hashtable;

/** The lexical analyzer: turns the source text into tokens
 *  (JLS 2nd ed., chapter 3).
 */
class Scanner implements Tokens {

    /** The number of source lines read. */
    static int __sourceLineCounter = 0;

    /** The keywords and operators by their text. */
    private static Hashtable tokenOf;

    static final int EOI = -1;   // ch at the end of the input

    /* the current token */
    int token;
    int pos;          // its position
    int endPos;       // the position after its last char
    int prevEndPos;   // the position after the previous token
    Name name;        // an identifier's name
    String stringVal; // a literal's digits or chars
    int radix;        // a number's radix

    /** Whether a doc comment holding @deprecated came before the
     *  token; the parser clears it.
     */
    boolean deprecatedFlag = false;

    /** The number of errors reported, and the position of the last;
     *  errors at or before it are not reported again.
     */
    int errors = 0;
    int lastErrPos = -1;

    private char[] buf;      // the source chars
    private int bp = 0;      // the index of the next raw char
    private int line = 1;    // the line of the next raw char
    private int lineStart = 0; // the index where that line starts
    private int bsRun = 0;   // raw backslashes just read in a row
    private boolean atEnd = false; // whether the end was reached

    private int ch;          // the current char (escapes translated), or EOI
    private int chPos;       // its position
    private int prevChPos;   // the position of the char before it
    private StringBuffer sb = new StringBuffer();

    /** A scanner of the UTF-8 source bytes.
     */
    Scanner(byte[] source) {
	buf = Convert.ascii2string(source, 0, source.length).toCharArray();
	if (tokenOf == null) initStatics();
	nextChar();
	nextToken();
    }

    /** Report a syntax error, unless one was reported at or after pos.
     */
    void error(int pos, ErrorInfo ei, String arg) {
	errors++;
	if (pos > lastErrPos) {
	    if (arg == null) Report.error(pos, ei);
	    else Report.error(pos, ei, arg);
	    lastErrPos = pos;
	}
    }

    void error(int pos, ErrorInfo ei) {
	error(pos, ei, null);
    }

    /** Read the next char into ch, translating unicode escapes.
     */
    private void nextChar() {
	prevChPos = chPos;
	if (bp >= buf.length) {
	    if (!atEnd) __sourceLineCounter += bp > lineStart ? line : line - 1;
	    atEnd = true;
	    chPos = Position.make(line, bp - lineStart + 1);
	    ch = EOI;
	    return;
	}
	chPos = Position.make(line, bp - lineStart + 1);
	char c = buf[bp++];
	if (c == '\\') {
	    if ((bsRun & 1) == 0 && bp < buf.length && buf[bp] == 'u') {
		while (bp < buf.length && buf[bp] == 'u') bp++;
		int v = 0;
		int k = 0;
		while (k < 4 && bp < buf.length) {
		    int d = Character.digit(buf[bp], 16);
		    if (d < 0) break;
		    v = (v << 4) + d;
		    bp++;
		    k++;
		}
		bsRun = 0;
		if (k == 4) {
		    ch = v;
		} else {
		    error(chPos, CompilerErrors.illegalUnicodeEscape);
		    ch = ' ';
		}
		return;
	    }
	    bsRun++;
	} else {
	    bsRun = 0;
	}
	ch = c;
	if (c == '\r') {
	    if (bp < buf.length && buf[bp] == '\n') bp++;
	    ch = '\n';
	    line++;
	    lineStart = bp;
	} else if (c == '\n') {
	    line++;
	    lineStart = bp;
	}
    }

    /** The position one column after the last char read.
     */
    private int afterLastChar() {
	return prevChPos + 1;
    }

    /** Read the next token.
     */
    void nextToken() {
	int errs = errors;
	prevEndPos = endPos;
	skipSpaceAndComments();
	pos = chPos;
	name = null;
	stringVal = null;
	if (ch == EOI) {
	    token = EOF;
	} else if (ch < 128 ? (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
			       || ch == '_' || ch == '$')
		   : Character.isJavaIdentifierStart((char)ch)) {
	    scanIdentifier();
	} else if (ch >= '0' && ch <= '9') {
	    scanNumber();
	} else if (ch == '.') {
	    nextChar();
	    if (ch >= '0' && ch <= '9') {
		sb.setLength(0);
		sb.append('.');
		scanFraction();
	    } else {
		token = DOT;
	    }
	} else if (ch == '\'') {
	    scanChar();
	} else if (ch == '"') {
	    scanString();
	} else {
	    scanOperator();
	}
	endPos = afterLastChar();
	/* no errors in a token already wrong */
	if (errors > errs && endPos > lastErrPos) lastErrPos = endPos;
    }

    private void skipSpaceAndComments() {
	while (true) {
	    if (ch == ' ' || ch == '\t' || ch == '\f' || ch == '\n' || ch == '\r'
		|| ch == 0x1a && bp >= buf.length) {
		nextChar();
	    } else if (ch == '/') {
		int slashPos = chPos;
		int save = bp;
		int saveLine = line, saveStart = lineStart, saveRun = bsRun, savePrev = prevChPos;
		nextChar();
		if (ch == '/') {
		    nextChar();
		    while (ch != '\n' && ch != '\r' && ch != EOI) {
			if (ch == '@') scanTag(false);
			else nextChar();
		    }
		} else if (ch == '*') {
		    nextChar();
		    boolean doc = ch == '*';
		    boolean deprecated = false;
		    if (doc) {
			nextChar();
			if (ch == '/') { nextChar(); continue; }  // "/**/"
		    }
		    while (true) {
			if (ch == EOI) {
			    error(slashPos, CompilerErrors.unclosedComment);
			    break;
			} else if (ch == '*') {
			    nextChar();
			    if (ch == '/') { nextChar(); break; }
			} else if (ch == '@') {
			    deprecated |= scanTag(doc);
			} else {
			    nextChar();
			}
		    }
		    if (doc) deprecatedFlag = deprecated;
		} else {
		    /* a division: back to the slash */
		    bp = save;
		    line = saveLine;
		    lineStart = saveStart;
		    bsRun = saveRun;
		    ch = '/';
		    chPos = slashPos;
		    prevChPos = savePrev;
		    return;
		}
	    } else {
		return;
	    }
	}
    }

    /** Read a tag @name in a comment; warn if it is one of the
     *  -warningtag tags; return whether it is @deprecated in a doc
     *  comment.
     */
    private boolean scanTag(boolean doc) {
	int tagPos = chPos;
	nextChar();
	sb.setLength(0);
	while (ch != EOI && Character.isJavaIdentifierPart((char)ch)) {
	    sb.append((char)ch);
	    nextChar();
	}
	String tag = sb.toString();
	String[] tags = Proj.cur.switches.warningTags;
	for (int i = 0; i < tags.length; i++) {
	    if (tags[i].equals(tag))
		Report.warning(new AST(tagPos, 0), CompilerErrors.tagInComment, tag);
	}
	return doc && tag.equals("deprecated");
    }

    private void scanIdentifier() {
	sb.setLength(0);
	while (ch != EOI && (ch < 128 ? (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z'
					  || ch >= '0' && ch <= '9' || ch == '_' || ch == '$')
			      : Character.isJavaIdentifierPart((char)ch))) {
	    sb.append((char)ch);
	    nextChar();
	}
	String s = sb.toString();
	Integer t = (Integer)tokenOf.get(s);
	if (t != null && (t.intValue() != ASSERT || Proj.cur.switches.assertionsEnabled)) {
	    token = t.intValue();
	} else {
	    token = IDENTIFIER;
	    name = Name.fromString(s);
	}
    }

    private void scanDigits(int digitRadix) {
	while (ch != EOI && Character.digit((char)ch, digitRadix) >= 0) {
	    sb.append((char)ch);
	    nextChar();
	}
    }

    /** Read a number; its digits go to stringVal, without prefix or
     *  suffix.
     */
    private void scanNumber() {
	sb.setLength(0);
	radix = 10;
	if (ch == '0') {
	    nextChar();
	    if (ch == 'x' || ch == 'X') {
		nextChar();
		radix = 16;
		scanDigits(16);
		if (sb.length() == 0) {
		    error(pos, CompilerErrors.invalidHexNumber);
		    sb.append('0');
		}
		scanIntSuffix();
		return;
	    }
	    sb.append('0');
	}
	scanDigits(10);
	if (ch == '.') {
	    sb.append('.');
	    nextChar();
	    scanFraction();
	} else if (ch == 'e' || ch == 'E' || ch == 'f' || ch == 'F'
		   || ch == 'd' || ch == 'D') {
	    scanFraction();
	} else {
	    if (sb.length() > 1 && sb.charAt(0) == '0') {
		radix = 8;
		String s = sb.toString();
		for (int i = 0; i < s.length(); i++) {
		    if (s.charAt(i) > '7') {
			error(pos, CompilerErrors.illegalOctalDigit);
			sb.setLength(0);
			sb.append('0');
			break;
		    }
		}
	    }
	    scanIntSuffix();
	}
    }

    private void scanIntSuffix() {
	stringVal = sb.toString();
	if (ch == 'l' || ch == 'L') {
	    nextChar();
	    token = LONGLITERAL;
	} else {
	    token = INTLITERAL;
	}
    }

    /** Read the rest of a floating-point number after the digits
     *  before its point (and the point) are in sb.
     */
    private void scanFraction() {
	radix = 10;
	scanDigits(10);
	if (ch == 'e' || ch == 'E') {
	    sb.append('e');
	    nextChar();
	    if (ch == '+' || ch == '-') {
		sb.append((char)ch);
		nextChar();
	    }
	    int n = sb.length();
	    scanDigits(10);
	    if (sb.length() == n) {
		error(pos, CompilerErrors.malformedFloat);
		sb.append('0');
	    }
	}
	stringVal = sb.toString();
	if (ch == 'f' || ch == 'F') {
	    nextChar();
	    token = FLOATLITERAL;
	} else {
	    if (ch == 'd' || ch == 'D') nextChar();
	    token = DOUBLELITERAL;
	}
    }

    /** Read a char of a char or string literal, with its escape, into
     *  sb.
     */
    private void scanLitChar() {
	if (ch == '\\') {
	    int escPos = chPos;
	    nextChar();
	    switch (ch) {
	    case 'b': sb.append('\b'); nextChar(); break;
	    case 't': sb.append('\t'); nextChar(); break;
	    case 'n': sb.append('\n'); nextChar(); break;
	    case 'f': sb.append('\f'); nextChar(); break;
	    case 'r': sb.append('\r'); nextChar(); break;
	    case '\'': sb.append('\''); nextChar(); break;
	    case '"': sb.append('"'); nextChar(); break;
	    case '\\': sb.append('\\'); nextChar(); break;
	    case '0': case '1': case '2': case '3':
	    case '4': case '5': case '6': case '7':
		int lead = ch;
		int v = ch - '0';
		nextChar();
		if (ch >= '0' && ch <= '7') {
		    v = v * 8 + ch - '0';
		    nextChar();
		    if (lead <= '3' && ch >= '0' && ch <= '7') {
			v = v * 8 + ch - '0';
			nextChar();
		    }
		}
		sb.append((char)v);
		break;
	    default:
		error(escPos, CompilerErrors.illegalEscapeChar);
	    }
	} else {
	    sb.append((char)ch);
	    nextChar();
	}
    }

    private void scanChar() {
	nextChar();
	sb.setLength(0);
	token = CHARLITERAL;
	stringVal = "\0";
	if (ch == '\'') {
	    error(pos, CompilerErrors.emptyCharLiteral);
	    nextChar();
	} else if (ch == '\n' || ch == '\r' || ch == EOI) {
	    error(pos, CompilerErrors.illegalLineEndInChar);
	} else {
	    scanLitChar();
	    if (ch == '\'') {
		nextChar();
		if (sb.length() > 0) stringVal = sb.toString();
	    } else {
		error(pos, CompilerErrors.unclosedCharLiteral);
		/* skip to a closing quote on the line */
		while (ch != '\'' && ch != '\n' && ch != '\r' && ch != EOI) nextChar();
		if (ch == '\'') nextChar();
	    }
	}
    }

    private void scanString() {
	nextChar();
	sb.setLength(0);
	while (ch != '"' && ch != '\n' && ch != '\r' && ch != EOI)
	    scanLitChar();
	if (ch == '"') nextChar();
	else error(pos, CompilerErrors.unclosedStringLiteral);
	token = STRINGLITERAL;
	stringVal = sb.toString();
    }

    /** Read the longest operator or separator.
     */
    private void scanOperator() {
	sb.setLength(0);
	sb.append((char)ch);
	Integer t = (Integer)tokenOf.get(sb.toString());
	if (t == null) {
	    String hex = Integer.toHexString(ch);
	    error(pos, CompilerErrors.illegalChar, "\\u" + "0000".substring(hex.length()) + hex);
	    nextChar();
	    nextToken();
	    return;
	}
	nextChar();
	while (ch != EOI) {
	    sb.append((char)ch);
	    Integer t1 = (Integer)tokenOf.get(sb.toString());
	    if (t1 == null) break;
	    t = t1;
	    nextChar();
	}
	token = t.intValue();
    }

    /** The text of a token, for messages.
     */
    static String tokenName(int token) {
	switch (token) {
	case EOF: return "<EOF>";
	case IDENTIFIER: return "<identifier>";
	default:
	    if (token >= TRUE && token < NTOKENS)
		return "'" + tokenText[token - TRUE] + "'";
	    return "<literal>";
	}
    }

    /** Whether the current token is the first of its line after the
     *  last error.
     */
    boolean newLineAfterError() {
	return Position.line(pos) > Position.line(lastErrPos);
    }

    public static void clearStatics() {
	__sourceLineCounter = 0;
	tokenOf = null;
    }

    public static void initStatics() {
	tokenOf = new Hashtable();
	for (int i = 0; i < tokenText.length; i++)
	    tokenOf.put(tokenText[i], new Integer(TRUE + i));
    }
}
