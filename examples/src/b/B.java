/*
 * Supplies the fixed name "B" that class a.A prints.
 */
package b;

public class B {
    public static String name() {
        return "B";
    }
}
