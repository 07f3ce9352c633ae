/*
 * Prints "A uses " followed by the string that B.name() returns.
 */
package a;

import b.B;

public class A {
    public static void main(String[] args) {
        System.out.println("A uses " + B.name());
    }
}
