package oracle.ojc.symtab;

import oracle.ojc.util.Convert;

/** A name: a slice of the shared table of UTF-8 bytes.  Names are
 *  unique: equal byte sequences give the same Name, so names are
 *  compared with ==.
 */
public class Name implements Forwardable {

    /** The shared table of name bytes. */
    public static byte[] names;

    /** The number of bytes used in names. */
    private static int nc;

    /** Hash buckets of all names. */
    private static Name[] hashtable;
    private static final int HASHMASK = 0x7fff;

    /** Where this name's bytes start in names, and how many there are. */
    public int index;
    public int len;

    private Name next;   // next name in the same bucket

    public static void clearNamesStorage() {
        names = null;
        hashtable = null;
        nc = 0;
    }

    public static void clearStatics() {
        clearNamesStorage();
    }

    public static void initStatics() {
        if (names == null) {
            names = new byte[0x20000];
            hashtable = new Name[HASHMASK + 1];
            nc = 0;
        }
    }

    static { initStatics(); }

    private static int hashValue(byte[] cs, int start, int len) {
        int h = 0;
        for (int i = 0; i < len; i++)
            h = (h << 5) - h + cs[start + i];
        return h & HASHMASK;
    }

    private static boolean equals(int index, byte[] cs, int start, int len) {
        for (int i = 0; i < len; i++)
            if (names[index + i] != cs[start + i]) return false;
        return true;
    }

    /** The name of the bytes cs[start..start+len).
     */
    public static Name fromUTF(byte[] cs, int start, int len) {
        initStatics();
        int h = hashValue(cs, start, len);
        Name n = hashtable[h];
        while (n != null && (n.len != len || !equals(n.index, cs, start, len)))
            n = n.next;
        if (n == null) {
            while (nc + len > names.length) {
                byte[] newnames = new byte[names.length * 2];
                System.arraycopy(names, 0, newnames, 0, nc);
                names = newnames;
            }
            n = new Name();
            n.index = nc;
            n.len = len;
            System.arraycopy(cs, start, names, nc, len);
            nc += len;
            n.next = hashtable[h];
            hashtable[h] = n;
        }
        return n;
    }

    public static Name fromUTF(byte[] cs) {
        return fromUTF(cs, 0, cs.length);
    }

    public static Name fromString(String s) {
        return fromUTF(Convert.string2ascii(s));
    }

    /** The bytes of this name.
     */
    public byte[] toUTF() {
        byte[] bs = new byte[len];
        System.arraycopy(names, index, bs, 0, len);
        return bs;
    }

    /** Copy this name's bytes into buf at offset.
     */
    public void copyUTF(byte[] buf, int offset) {
        System.arraycopy(names, index, buf, offset, len);
    }

    /** The byte at position i.
     */
    public byte sub(int i) {
        return names[index + i];
    }

    /** The name of the bytes from start up to end (exclusive).
     */
    public Name subName(int start, int end) {
        if (end < start) end = start;
        return fromUTF(names, index + start, end - start);
    }

    /** The first position of b, or -1.
     */
    public int pos(byte b) {
        for (int i = 0; i < len; i++)
            if (names[index + i] == b) return i;
        return -1;
    }

    /** The last position of b, or -1.
     */
    public int lastPos(byte b) {
        for (int i = len - 1; i >= 0; i--)
            if (names[index + i] == b) return i;
        return -1;
    }

    public Name append(Name n) {
        byte[] bs = new byte[len + n.len];
        copyUTF(bs, 0);
        n.copyUTF(bs, len);
        return fromUTF(bs, 0, bs.length);
    }

    public static Name concat(Name[] ns) {
        int l = 0;
        for (int i = 0; i < ns.length; i++)
            l += ns[i].len;
        byte[] bs = new byte[l];
        l = 0;
        for (int i = 0; i < ns.length; i++) {
            ns[i].copyUTF(bs, l);
            l += ns[i].len;
        }
        return fromUTF(bs, 0, bs.length);
    }

    public boolean startsWith(Name prefix) {
        if (prefix.len > len) return false;
        for (int i = 0; i < prefix.len; i++)
            if (names[index + i] != names[prefix.index + i]) return false;
        return true;
    }

    public String toString() {
        return Convert.ascii2string(names, index, len);
    }
}
