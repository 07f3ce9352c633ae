package oracle.ojc.symtab;

/** A list of ints in blocks: the pool indexes of one hash bucket.
 */
public class IntBlockList {
    private int[] elems = new int[4];
    private int size;

    public void add(int x) {
        if (size == elems.length) {
            int[] newelems = new int[size * 2];
            System.arraycopy(elems, 0, newelems, 0, size);
            elems = newelems;
        }
        elems[size++] = x;
    }

    public int size() {
        return size;
    }

    public int get(int i) {
        return elems[i];
    }
}
