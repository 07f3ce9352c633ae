/*
 * Keeps the set as a growable bit array with 32 members per int word: x lives at bit x & 31 of
 * word x >>> 5.
 */
package oracle.ojc.symtab;

/** A set of small non-negative ints.
 */
public class Bits {
    private int[] bits = new int[4];

    public void incl(int x) {
        int i = x >>> 5;
        if (i >= bits.length) {
            // At least doubles the array so repeated inclusions copy rarely; e.g. incl(200) on 4
            // words needs word 6 and gets max(8, 7) = 8 words.
            int[] newbits = new int[Math.max(bits.length * 2, i + 1)];
            System.arraycopy(bits, 0, newbits, 0, bits.length);
            bits = newbits;
        }
        bits[i] |= 1 << (x & 31);
    }

    public void excl(int x) {
        int i = x >>> 5;
        // A member past the array is already absent, so nothing grows.
        if (i < bits.length) bits[i] &= ~(1 << (x & 31));
    }

    public boolean member(int x) {
        int i = x >>> 5;
        return i < bits.length && (bits[i] & (1 << (x & 31))) != 0;
    }

    public Bits dup() {
        Bits b = new Bits();
        b.bits = (int[]) bits.clone();
        return b;
    }

    /** Keep only the members that xs has too.
     */
    public void andSet(Bits xs) {
        // Words past the end of xs are cleared, since xs has no members there.
        for (int i = 0; i < bits.length; i++)
            bits[i] &= i < xs.bits.length ? xs.bits[i] : 0;
    }
}
