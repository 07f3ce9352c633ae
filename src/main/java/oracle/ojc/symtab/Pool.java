package oracle.ojc.symtab;

/** The constant pool of a class being written.  Names, symbols and
 *  types are entered once each; constants and name-and-type pairs once
 *  for each distinct value (putHashed).  A long or a double takes two
 *  entries.
 */
public class Pool {
    public Forwardable[] pool;
    public int pp = 1;            // the next free index; 0 is unused
    private IntBlockList[] hashes; // pool indexes by hash of entry

    public Pool(Forwardable[] pool, IntBlockList[] hashes) {
        this.pool = pool;
        this.hashes = hashes;
    }

    public Pool() {
        this(new Forwardable[64], new IntBlockList[64]);
    }

    private int bucket(Object x, boolean byValue) {
        int h = byValue ? x.hashCode() : System.identityHashCode(x);
        return (h & 0x7fffffff) % hashes.length;
    }

    private int find(Forwardable x, boolean byValue) {
        IntBlockList l = hashes[bucket(x, byValue)];
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                Forwardable y = pool[l.get(i)];
                if (y == x || (byValue && x.equals(y))) return l.get(i);
            }
        }
        return 0;
    }

    private int enter(Forwardable x) {
        boolean byValue = byValue(x);
        int i = find(x, byValue);
        if (i != 0) return i;
        if (pp + 2 > pool.length) {
            Forwardable[] newpool = new Forwardable[pool.length * 2];
            System.arraycopy(pool, 0, newpool, 0, pp);
            pool = newpool;
        }
        if (hashes.length < pool.length) {
            hashes = new IntBlockList[pool.length];
            for (int j = 1; j < pp; j++)
                if (pool[j] != null) addHash(j, byValue(pool[j]));
        }
        i = pp;
        pool[pp++] = x;
        if (x instanceof LongConst || x instanceof DoubleConst) pp++;
        addHash(i, byValue);
        return i;
    }

    /** Constants and name-and-type pairs are equal by value, the rest
     *  only to themselves.
     */
    private static boolean byValue(Forwardable x) {
        return x instanceof ConstTyp || x instanceof NameAndType;
    }

    private void addHash(int i, boolean byValue) {
        int b = bucket(pool[i], byValue);
        if (hashes[b] == null) hashes[b] = new IntBlockList();
        hashes[b].add(i);
    }

    /** The index of a name, a symbol or a type.
     */
    public int put(Forwardable x) {
        return enter(x);
    }

    /** The index of a constant or a name-and-type, entered once for
     *  each distinct value.
     */
    public int putHashed(Forwardable x) {
        return enter(x);
    }
}
