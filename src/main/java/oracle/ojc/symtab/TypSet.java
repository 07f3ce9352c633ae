package oracle.ojc.symtab;

/** A list of types, as of the exceptions a method throws.
 */
public class TypSet {
    public Typ typ;
    public TypSet next;

    public TypSet(Typ typ, TypSet next) {
        this.typ = typ;
        this.next = next;
    }

    public static int size(TypSet ts) {
        int n = 0;
        for (; ts != null; ts = ts.next) n++;
        return n;
    }

    /** Whether t, or a supertype of it, is in ts.
     */
    public static boolean contains(TypSet ts, Typ t) {
        for (; ts != null; ts = ts.next)
            if (t.subtype(ts.typ)) return true;
        return false;
    }

    /** ts with t added, unless a supertype of t is there already.
     */
    public static TypSet incl(TypSet ts, Typ t) {
        return contains(ts, t) ? ts : new TypSet(t, ts);
    }

    /** The types of both that the other one covers.
     */
    public static TypSet intersect(TypSet ts1, TypSet ts2) {
        TypSet ts = null;
        for (TypSet l = ts1; l != null; l = l.next)
            if (contains(ts2, l.typ)) ts = incl(ts, l.typ);
        for (TypSet l = ts2; l != null; l = l.next)
            if (contains(ts1, l.typ)) ts = incl(ts, l.typ);
        return ts;
    }
}
