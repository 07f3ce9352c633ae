package oracle.ojc.storage;

/** A source position is one int: the line in the high bits, the
 *  column (1-based) in the low COLUMNBITS bits; 0 means no position.
 */
public class Position {
    public static final int COLUMNBITS = 12;
    public static final int COLUMNMASK = (1 << COLUMNBITS) - 1;

    public static int make(int line, int column) {
        if (column > COLUMNMASK) column = COLUMNMASK;
        return (line << COLUMNBITS) | column;
    }

    public static int line(int pos) {
        return pos >>> COLUMNBITS;
    }

    public static int column(int pos) {
        return pos & COLUMNMASK;
    }

    public static int line(Integer pos) {
        return line(pos.intValue());
    }

    public static int column(Integer pos) {
        return column(pos.intValue());
    }
}
