package oracle.ojc.symtab;

/** A set of small non-negative ints.
 */
public class Bits {
    private int[] bits = new int[4];

    public void incl(int x) {
        int i = x >>> 5;
        if (i >= bits.length) {
            int[] newbits = new int[Math.max(bits.length * 2, i + 1)];
            System.arraycopy(bits, 0, newbits, 0, bits.length);
            bits = newbits;
        }
        bits[i] |= 1 << (x & 31);
    }

    public void excl(int x) {
        int i = x >>> 5;
        if (i < bits.length) bits[i] &= ~(1 << (x & 31));
    }

    public boolean member(int x) {
        int i = x >>> 5;
        return i < bits.length && (bits[i] & (1 << (x & 31))) != 0;
    }
}
