package oracle.ojc.frontend;

/** The syntax analyzer: builds the trees of a compilation unit.
 */
class Parser {
    public static void clearStatics() {
    }

    public static void initStatics() {
    }
}
