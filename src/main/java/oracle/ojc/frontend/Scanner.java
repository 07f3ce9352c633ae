package oracle.ojc.frontend;

/** The lexical analyzer.
 */
class Scanner {
    /** The number of source lines read. */
    static int __sourceLineCounter = 0;

    public static void clearStatics() {
	__sourceLineCounter = 0;
    }

    public static void initStatics() {
    }
}
