package oracle.ojc.frontend;

/** Turns nested, local and anonymous classes into classes of their own.
 */
class TransInner {
    public static void clearStatics() {
    }
}
