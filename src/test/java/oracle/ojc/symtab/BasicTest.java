/*
 * Checks that Basic.sort returns the index order that sorts its input, including for empty arrays.
 */
package oracle.ojc.symtab;

import static org.junit.Assert.*;

import org.junit.Test;

/** Basic's index sorts. */
public class BasicTest {

    @Test
    public void sortsIndexesAlsoOfEmptyArrays() {
        // Values 5, 1, 3 sort as index 1, then 2, then 0.
        assertArrayEquals(new int[] { 1, 2, 0 }, Basic.sort(new int[] { 5, 1, 3 }));
        // Only the first two chars count, so b, a gives indexes 1, 0.
        assertArrayEquals(new int[] { 1, 0 }, Basic.sort(new char[] { 'b', 'a', 'c' }, 2));
        assertEquals(0, Basic.sort(new int[0]).length);
        assertEquals(0, Basic.sort(new char[0], 0).length);
    }
}
