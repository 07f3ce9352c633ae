/**
 * Prints a fixed greeting line to standard output.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello, world!");
    }
}
