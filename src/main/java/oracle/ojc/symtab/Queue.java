/*
 * Keeps elements in one array between first, the next to take, and last, the next free slot.
 */
package oracle.ojc.symtab;

/** A first-in first-out queue.
 */
public class Queue {
    private Object[] elems = new Object[8];
    private int first = 0;
    private int last = 0;

    public void append(Object x) {
        if (last == elems.length) {
            // At the array's end, move the live elements to the front of a new array of twice
            // their count, at least eight.
            Object[] newelems = new Object[Math.max(8, (last - first) * 2)];
            System.arraycopy(elems, first, newelems, 0, last - first);
            last -= first;
            first = 0;
            elems = newelems;
        }
        elems[last++] = x;
    }

    public Object next() {
        Object x = elems[first];
        elems[first++] = null;
        return x;
    }

    public boolean isEmpty() {
        return first == last;
    }

    public int length() {
        return last - first;
    }
}
